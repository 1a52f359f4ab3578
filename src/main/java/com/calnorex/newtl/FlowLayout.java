/*
 * Wraps children into rows, and the two passes must stay in step. onMeasure runs the same
 * row-breaking walk as onLayout to find the height. onLayout then places each child at the size
 * measured for it. GONE children take no space in either pass, and both passes must break rows in
 * the same places, or the drawn rows overflow the measured height.
 */
package com.calnorex.newtl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, in the order of their indexes, and starts a new row when
 * the next child does not fit in the current one.
 */
public class FlowLayout extends ViewGroup {
    /**
     * The gap in raw pixels, used both between children in a row and between rows.
     */
    private static final int SPACING = 8;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every child fits on one row.
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x test keeps the first child of a row in place even when it is wider than the
            // space, so no row is left empty. With maxRight 100 and widths 40, 40, 40, x runs 0,
            // 48, 96, and the third child wraps because 96 + 40 > 100.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + SPACING;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // x already includes the gap after this child, so the gap is taken off. In the example
            // above, widest ends at 88.
            widest = Math.max(widest, x - SPACING);
        }
        setMeasuredDimension(resolveSize(Math.max(widest + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(y + rowHeight + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Uses the width actually given. When it equals the measured width, rows break where
        // onMeasure broke them.
        int maxRight = right - left - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + width > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + height);
            x += width + SPACING;
            rowHeight = Math.max(rowHeight, height);
        }
    }
}
