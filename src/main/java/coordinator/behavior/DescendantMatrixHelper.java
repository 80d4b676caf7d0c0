/*
 * Builds, into a caller's Matrix, the transform from a descendant view's coordinates to a
 * CoordinatorLayout's. It recurses up the parent chain until it reaches the layout or a non-View
 * parent. Two static per-thread holders are also declared here.
 */
package coordinator.behavior;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantMatrixHelper {
    public static final ThreadLocal sMatrixThreadLocal = new ThreadLocal();
    public static final ThreadLocal sRectThreadLocal = new ThreadLocal();

    // Accumulates into out the transform from the descendant's coordinates to the layout's.
    public static void getDescendantMatrix(CoordinatorLayout coordinatorLayout, View descendant, Matrix out) {
        ViewParent parent = descendant.getParent();
        if(parent instanceof View && parent != coordinatorLayout) {
            View viewParent = (View)parent;
            getDescendantMatrix(coordinatorLayout, viewParent, out);
            out.preTranslate(-viewParent.getScrollX(), -viewParent.getScrollY());
        }

        // Ancestors are applied first, so for a child at (10, 20) in a parent at the origin
        // scrolled by (0, 5), point (0, 0) maps to (10, 15).
        out.preTranslate(descendant.getLeft(), descendant.getTop());
        if(!descendant.getMatrix().isIdentity()) {
            out.preConcat(descendant.getMatrix());
        }

    }

}
