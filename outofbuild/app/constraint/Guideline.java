/*
 * Wraps one widget, the first entry of widgets, in a helper. applyConstraints pins that widget
 * centered inside the helper, and measure sizes the helper from its padding plus that widget's
 * size. Both methods ignore every entry after index 0.
 */
package app.constraint;

import android.view.View.MeasureSpec;

import core.ConstraintWidget;

public final class Guideline extends HelperWidget {
    /**
     * Centers the first widget on this helper by connecting its left, right, top and bottom sides.
     */
    @Override
    public final void applyConstraints(ConstraintWidget constraintWidget, boolean optimize) {
        super.applyConstraints(constraintWidget, optimize);
        if (widgetCount > 0) {
            ConstraintAnchor anchor = widgets[0];
            // Clearing first stops connections left from an earlier pass from pulling the widget
            // off center; side codes 2, 4, 3 and 5 are the ones constraintSideName calls LEFT,
            // RIGHT, TOP and BOTTOM.
            anchor.resetAllConstraints();
            anchor.horizontalBias = 0.5f;
            anchor.verticalBias = 0.5f;
            anchor.connect(2, this, 2, 0);
            anchor.connect(4, this, 4, 0);
            anchor.connect(3, this, 3, 0);
            anchor.connect(5, this, 5, 0);
        }
    }

    /**
     * We measure the Guideline's size ourselves
     */
    @Override
    public final void measure(int widthMode, int widthSize, int heightMode, int heightSize) {
        int width = paddingLeft + paddingRight;
        int height = paddingTop + paddingBottom;
        if (widgetCount > 0) {
            width += widgets[0].getWidth();
            height += widgets[0].getHeight();
        }

        // Example: padding 8 + 8 around a 100-wide widget gives 116, which stays above a minWidth
        // of 50; AT_MOST 80 then yields 80, EXACTLY 200 yields 200, and UNSPECIFIED keeps 116.
        width = Math.max(minWidth, width);
        height = Math.max(minHeight, height);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            // Any mode value other than the three MeasureSpec modes makes the width 0.
            default:
                width = 0;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                height = 0;
                break;
        }

        measuredWidth = width;
        measuredHeight = height;
        setWidth(width);
        setHeight(height);
        // Layout is requested only when there is a wrapped widget to place.
        needsLayout = widgetCount > 0;
    }
}
