package app.constraint;

import java.util.ArrayList;

public final class ChainState {
    public boolean horizontal;
    public int index;
    public boolean vertical;
    public ConstraintAnchor start;
    public ConstraintAnchor end;
    public ConstraintAnchor lastVisibleWidget;
    public ConstraintAnchor firstVisibleWidget;
    public ConstraintAnchor lastMatchConstraintWidget;
    public ConstraintAnchor firstMatchConstraintWidget;
    public boolean resolved;
    public ArrayList chainMembers;
    public boolean isHorizontalChain;
    public int chainCount;
    public final ConstraintAnchor owner;
    public final int orientation;
    public final boolean isCenter;
    public float bias = 0;

    public ChainState(ConstraintAnchor widget, int orientation, boolean isCenter) {
        this.owner = widget;
        this.orientation = orientation;
        this.isCenter = isCenter;
    }
}
