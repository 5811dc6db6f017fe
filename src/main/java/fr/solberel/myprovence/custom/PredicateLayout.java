/*
 * Flows its visible children in rows. onMeasure measures each child against the inner width and
 * works out the total height; onLayout repeats the same walk to place them. Both passes use the
 * same wrap test, and onLayout steps between rows by the lineHeight field that onMeasure leaves
 * behind, so a layout must follow a measure.
 */
package fr.solberel.myprovence.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: lays its children out left to right and wraps them onto a new line when the width
 * runs out. Each child's LayoutParams give the space kept after it, horizontally and vertically.
 */
public class PredicateLayout extends ViewGroup {

    /**
     * The tallest visible child plus its vertical spacing, taken over all children; written by
     * onMeasure and read by onLayout.
     */
    private int lineHeight;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Children get an AT_MOST height only when this view is AT_MOST; under EXACTLY or
        // UNSPECIFIED they measure freely.
        int childHeightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child must carry this class's LayoutParams, since both passes cast to it.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The running maximum is never reset on a new row, and it takes in the child being
            // placed before the wrap test.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
            // A child wraps only when its row already holds something, so a child wider than the
            // whole width sits alone on its row instead of wrapping forever. Example: with an
            // inner width of 300 and widths of 120 with spacing 10, x goes 0, 130, 260; the third
            // child overflows at 260 + 120 = 380 and starts the next row.
            if (x > getPaddingLeft() && x + childWidth > getPaddingLeft() + width) {
                x = getPaddingLeft();
                y += lineHeight;
            }
            x += childWidth + lp.horizontalSpacing;
        }
        this.lineHeight = lineHeight;

        int totalHeight = y + lineHeight + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            totalHeight = Math.min(totalHeight, MeasureSpec.getSize(heightMeasureSpec));
        }
        // The width is always the spec's size, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default spacing of 1 pixel each way.
        return new LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The same wrap test as onMeasure, since width minus paddingRight here equals
            // paddingLeft plus the inner width there.
            if (x > getPaddingLeft() && x + childWidth > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + lp.horizontalSpacing;
        }
    }
}
