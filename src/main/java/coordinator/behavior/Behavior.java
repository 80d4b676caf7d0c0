/*
 * Base class for per-child hooks that receive the CoordinatorLayout, the child view and touch,
 * measure, layout, dependency, nested scroll and saved-state events. Most hooks do nothing or
 * return false, so a subclass overrides only those it needs. LayoutParams calls
 * onAttachedToLayoutParams once it has built a Behavior from XML.
 */
package coordinator.behavior;

import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class Behavior {

    public void onAttachedToLayoutParams(android.view.ViewGroup.LayoutParams params) {
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean blocksInteractionBelow(View child) {
        return false;
    }

    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }

    public boolean onDependentViewChanged(View child, View dependency) {
        return false;
    }

    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
        return false;
    }

    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }

    /**
     * Defaults to false, declining every nested scroll start.
     */
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        return false;
    }

    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int type) {
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed, int type) {
    }

    public void onNestedScrollConsumed(CoordinatorLayout coordinatorLayout, View child, int axes, int consumedX, int consumedY, int[] accumulated) {
        // Adds the consumed distances into accumulated, which needs at least two slots: with
        // accumulated {3, 0}, consumedX 2 and consumedY 5 it becomes {5, 5}.
        accumulated[0] += consumedX;
        accumulated[1] += consumedY;
    }

    public boolean onRequestChildRectangleOnScreen(CoordinatorLayout coordinatorLayout, View child, Rect rectangle, boolean immediate) {
        return false;
    }

    public boolean getInsetDodgeRect(View child, Rect rect) {
        return false;
    }

    public void onRestoreInstanceState(View child, Parcelable state) {
    }

    public Parcelable onSaveInstanceState(View child) {
        // Returns the empty state marker rather than null, so a default behavior still yields a
        // Parcelable to store.
        return View.BaseSavedState.EMPTY_STATE;
    }

    public void onAttachedFromCoordinatorLayout(CoordinatorLayout coordinatorLayout, View child) {
    }
}
