/*
 * Relays child add and remove events of a CoordinatorLayout to the layout's own hierarchy
 * listener, when one is set. Removals also notify the layout through onChildViewsChanged first.
 */
package coordinator.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {

     public final CoordinatorLayout coordinatorLayout;

     public HierarchyChangeForwarder(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
         // Additions are only relayed; unlike removals they do not call onChildViewsChanged.
         if (coordinatorLayout.mOnHierarchyChangeListener != null) {
            coordinatorLayout.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
         }

    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // 2: a child view was removed
        coordinatorLayout.onChildViewsChanged(2);
        // The outer listener is called only after onChildViewsChanged returns.
        if (coordinatorLayout.mOnHierarchyChangeListener != null) {
           coordinatorLayout.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
        }

    }
}
