/*
 * Makes every row of a grid as tall as its tallest item. After each layout, and each time
 * scrolling brings a different item to the top, it walks the attached children in groups of
 * numColumns. It raises each child's minimum height to the largest height in its group. numColumns
 * has to track the grid's real column count so that the groups match the rows, and
 * firstVisiblePosition both triggers the scroll pass and is the position restored when columns are
 * reset.
 */
package com.brineria.xxyydctbx.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 支持自动设置多行高度的GridView
 */
public class AutoRowHeightGridView extends GridView {
    /**
     * adjustRowHeights groups children by this value, so it must equal the grid's column count;
     * the one-argument constructor leaves it at 1.
     */
    public int numColumns = 1; // 列数，默认值为1
    public int firstVisiblePosition;

    // 构造函数：初始化列数，带默认样式
    public AutoRowHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 从XML属性中获取列数
        numColumns = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "numColumns", 2);
    }

    // 构造函数：从XML初始化，未设置时列数为2
    public AutoRowHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numColumns = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "numColumns", 2);
    }

    // 构造函数：基础初始化
    public AutoRowHeightGridView(Context context) {
        super(context);
    }

    /**
     * 布局改变时（如屏幕旋转）调整高度
     */
    @Override
    public final void onLayout(boolean changed, int leftPos, int topPos, int rightPos, int bottomPos) {
        super.onLayout(changed, leftPos, topPos, rightPos, bottomPos);
        adjustRowHeights();
    }

    /**
     * 配置变化时（如横竖屏切换）重新设置列数
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the same count through setNumColumns, which also scrolls back to the last
        // recorded first visible item.
        setNumColumns(numColumns);
    }

    /**
     * 滚动时第一个可见项变化则重新调整高度
     */
    @Override
    public final void onScrollChanged(int horizStart, int vertStart, int horizOld, int vertOld) {
        int index = getFirstVisiblePosition();
        // Recomputes only when a new item reaches the top, so scrolling within one row does not
        // rerun the height pass.
        if (firstVisiblePosition != index) {
            firstVisiblePosition = index;
            adjustRowHeights();
        }
        super.onScrollChanged(horizStart, vertStart, horizOld, vertOld);
    }

    /**
     * 自动调整每行的高度为该行中最高的子视图高度
     */
    public final void adjustRowHeights() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            GridView grid = this;
            // 遍历所有子视图，按行处理
            for (int row = 0; row < grid.getChildCount(); row += numColumns) {
                int rowHeight = 0;
                // 计算当前行的最大高度
                for (int sib = row; sib < row + numColumns; sib++) {
                    View view = grid.getChildAt(sib);
                    if (view != null && view.getHeight() > rowHeight) {
                        rowHeight = view.getHeight();
                    }
                }
                // 如果有有效高度，设置该行所有视图的最小高度
                if (rowHeight > 0) {
                    for (int sib = row; sib < row + numColumns; sib++) {
                        View view = grid.getChildAt(sib);
                        if (view != null && view.getHeight() != rowHeight) {
                            // setMinimumHeight requests a new layout, which runs this pass again;
                            // once every view in the row equals rowHeight the check above skips
                            // it, so repeated layouts settle.
                            view.setMinimumHeight(rowHeight); // 设置最小高度，而不是直接设置高度
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置列数并恢复到第一个可见项
     */
    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
        Log.d("AutoRowHeightGridView", "setSelection --> " + firstVisiblePosition);
        // Changing the column count can move the list, so the selection jumps back to the last
        // recorded first visible item.
        setSelection(firstVisiblePosition);
    }
}
