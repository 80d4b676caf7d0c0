/*
 * Holds one chain's state as a plain mutable record: every field is public and set by callers, and
 * the class itself computes nothing.
 */
package app.constraint;

import java.util.ArrayList;

public final class ChainState {
    public boolean horizontal;
    public int index;
    public boolean vertical;
    public Object start;
    public Object end;
    public Object lastVisibleWidget;
    public Object firstVisibleWidget;
    public Object lastMatchConstraintWidget;
    public Object firstMatchConstraintWidget;
    public boolean resolved;
    public ArrayList chainMembers;
    public boolean isHorizontalChain;
    public int chainCount;
    public final Object owner;
    public final int orientation;
    public final boolean isCenter;
    public float bias = 0;

    /**
     * Only owner, orientation and isCenter are fixed here; the references and chainMembers start
     * null, the counters start at 0, the flags start false and bias starts at 0.
     */
    public ChainState(Object widget, int orientation, boolean isCenter) {
        this.owner = widget;
        this.orientation = orientation;
        this.isCenter = isCenter;
    }
}
