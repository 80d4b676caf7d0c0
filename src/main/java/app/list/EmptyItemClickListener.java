/*
 * List item click listener whose handler ignores every click, whatever the position or id.
 */
package app.list;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
    }
}
