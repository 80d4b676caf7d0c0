package app.list;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.mine.SelectBookActivity;

import app.util.AppUtils;

/**
 * The book-type tab listener of SelectBookActivity (kind 1): the selected tab's group shows its
 * items as cells in llBase, three to a row; a tapped cell loads its books (NavBackListener).
 */
public final class BookTypeTabListener implements TabLayout.OnTabSelectedListener {
    public final SelectBookActivity activity;
    public final int kind;

    public BookTypeTabListener(SelectBookActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            default:
                ItemGroup group = (ItemGroup) tab.getTag();
                activity.baseLayout.removeAllViews();
                int padding = AppUtils.dpToPx(activity, 8.0F);
                LinearLayout row = null;
                for (int i = 0; i < group.items.size(); i++) {
                    if (i % 3 == 0) {
                        row = new LinearLayout(activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setWeightSum(3.0F);
                        activity.baseLayout.addView(row, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    String item = (String) group.items.get(i);
                    TextView cell = new TextView(activity);
                    cell.setText(item);
                    cell.setTag(item);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(14.0F);
                    cell.setPadding(padding, padding, padding, padding);
                    cell.setBackgroundColor(Color.WHITE);
                    cell.setTextColor(activity.getResources().getColor(R.color.colorAndroidText, null));
                    cell.setOnClickListener(new NavBackListener(activity, 1));
                    row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                }
                return;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // the next selected tab refills llBase
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // the cells of this tab are already shown
    }
}
