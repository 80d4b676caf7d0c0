/*
 * Holds one flag telling whether sound is switched on.
 */
package app.list;

public final class ToggleState {
    public boolean soundOn;
}
