/*
 * Builds a table from Lifecycle.Event ordinals to case numbers 1 to 4, with 0 for unmapped events,
 * so switches can branch on the table value.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMap {
    // Maps lifecycle event ordinals to switch case indices
    public static final int[] EVENT_CASES;

    static {
        int[] map = new int[Lifecycle.Event.values().length];
        // Each entry has its own try, so a missing constant skips only that mapping.
        try {
            map[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_STOP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Lifecycle.Event.ON_DESTROY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        EVENT_CASES = map;
    }
}
