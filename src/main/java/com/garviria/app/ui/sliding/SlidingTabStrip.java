/*
 * Draws the indicator for SlidingTabLayout, which feeds it a page index and a drag fraction
 * through onViewPagerPageChanged; the tab views themselves are ordinary children laid out by
 * LinearLayout.
 */
package com.garviria.app.ui.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.dordeno.garviria.R;

/**
 * The row of tab views inside SlidingTabLayout. Under the selected tab it draws an indicator line
 * that slides between two tabs as the pager is dragged.
 */
class SlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DIPS = 2;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    /**
     * Defaults to the single theme colour until setSelectedIndicatorColors replaces the array.
     */
    private int[] mIndicatorColors;

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        mIndicatorColors = new int[]{context.getResources().getColor(R.color.themecolor)};
        // Two dp in pixels, e.g. 6 px at density 3.
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * context.getResources().getDisplayMetrics().density);
    }

    void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
        invalidate();
    }

    /**
     * position is the page on the left, offset (0..1) how far the pager has moved toward the next.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the tab views, so the line shows over their backgrounds.
        int childCount = getChildCount();
        // Nothing is drawn while there are no tabs or while the stored page is past the last tab.
        if (childCount == 0 || mSelectedPosition >= childCount) {
            return;
        }
        View selectedTab = getChildAt(mSelectedPosition);
        int left = selectedTab.getLeft();
        int right = selectedTab.getRight();

        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            // The line moves and stretches linearly from the selected tab to the next one.
            View nextTab = getChildAt(mSelectedPosition + 1);
            // Example: offset 0.25 from a tab at left 0 toward one at left 200 puts the line's
            // left edge at 50.
            left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
        }

        // Colours cycle by page: with three colours, page 4 uses colours[1].
        mIndicatorPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
        int height = getHeight();
        // The line spans the strip's bottom mIndicatorThickness pixels.
        canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
    }
}
