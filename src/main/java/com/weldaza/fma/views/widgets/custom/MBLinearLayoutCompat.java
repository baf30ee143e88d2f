package com.weldaza.fma.views.widgets.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.annotation.Px;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.ViewUtils;
import android.util.AttributeSet;
import android.view.View;

import com.weldaza.fma.AppResources;

public class MBLinearLayoutCompat extends LinearLayoutCompat {
    /**
     * The end padding of the divider.
     */
    private @Px int dividerPaddingEnd;

    /**
     * The start padding of the divider.
     */
    private @Px int dividerPaddingStart;

    public MBLinearLayoutCompat(Context context) {
        super(context);
        extractDrawablePadding(null);
    }

    public MBLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractDrawablePadding(attrs);
    }

    public MBLinearLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extractDrawablePadding(attrs);
    }

    /**
     * Extracts the dimensions of the drawable padding from Attrs.xml.
     *
     * @param attrs attributes supplied in layout resource.
     */
    private void extractDrawablePadding(AttributeSet attrs) {
        // Default values are equal to dividerPadding attribute.
        dividerPaddingEnd = dividerPaddingStart = getDividerPadding();

        if (attrs != null) {
            // Obtain a typed array of attributes
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, AppResources.Styleable.MBLinearLayoutCompat, 0, 0);

            try {
                // Index 0 is the start padding, index 1 the end padding
                dividerPaddingStart = a.getDimensionPixelSize(0, dividerPaddingStart);
                dividerPaddingEnd = a.getDimensionPixelSize(1, dividerPaddingEnd);
            } finally {
                // Clean up.
                a.recycle();
            }
        }
    }

    /**
     * Draws the dividers according to the orientation.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With no divider drawable nothing is drawn at all, not even the base onDraw.
        if (getDividerDrawable() == null) {
            return;
        }
        if (getOrientation() == VERTICAL) {
            drawDividersVertical(canvas);
        } else {
            drawDividersHorizontal(canvas);
        }
    }

    /**
     * Decides whether a divider is drawn before the child at the given index.
     *
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDividerBeforeChildAt(int childIndex) {
        // An index equal to the child count means the slot after the last child, so it is
        // controlled by SHOW_DIVIDER_END.
        if (childIndex == getChildCount()) {
            return (getShowDividers() & SHOW_DIVIDER_END) != 0;
        } else if (allViewsAreGoneBefore(childIndex)) {
            return (getShowDividers() & SHOW_DIVIDER_BEGINNING) != 0;
        } else {
            return (getShowDividers() & SHOW_DIVIDER_MIDDLE) != 0;
        }
    }

    /**
     * Helper method.
     *
     * @return whether all children before the given index are GONE.
     */
    private boolean allViewsAreGoneBefore(int childIndex) {
        for (int i = childIndex - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extract helper method to draw horizontal dividers for a vertical layout.
     */
    void drawDividersVertical(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // The divider sits just above the child's top margin. For example, a child at
                    // top 100 with a 10px margin and an 8px-high divider gives a divider top of
                    // 82.
                    final int top = child.getTop() - lp.topMargin -
                            (getDividerDrawable()).getIntrinsicHeight();
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            View child = getLastNonGoneChild();
            int bottom = 0;
            // If there are no visible children, the end divider is placed against the bottom
            // padding.
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() -
                        (getDividerDrawable()).getIntrinsicHeight();
            } else {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                bottom = child.getBottom() + lp.bottomMargin;
            }

            drawHorizontalDivider(canvas, bottom);
        }
    }

    /**
     * Gets the last child that is not GONE.
     *
     * @return the last child that is not GONE, or null if there are none.
     */
    private View getLastNonGoneChild() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != GONE) {
                return child;
            }
        }
        return null;
    }

    /**
     * Extract helper method to draw vertical dividers for a Horizontal layout.
     */
    void drawDividersHorizontal(Canvas canvas) {
        final int count = getChildCount();
        final boolean isLayoutRtl = ViewUtils.isLayoutRtl(this);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    final int position;
                    if (isLayoutRtl) {
                        // In RTL layouts the "before" side of a child is its right edge, so the
                        // divider starts right after the child's right margin.
                        position = child.getRight() + lp.rightMargin;
                    } else {
                        position = child.getLeft() - lp.leftMargin - getDividerWidth();
                    }

                    drawVerticalDivider(canvas, position);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            View child = getLastNonGoneChild();
            int position;
            if (child == null) {
                // In RTL the end of the row is at the left padding; in LTR it is at the right
                // padding minus the divider width.
                if (isLayoutRtl) {
                    position = getPaddingLeft();
                } else {
                    position = getWidth() - getPaddingRight() - getDividerWidth();
                }
            } else {
                final LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                if (isLayoutRtl) {
                    position = child.getLeft() - lp.leftMargin - getDividerWidth();
                } else {
                    position = child.getRight() + lp.rightMargin;
                }
            }
            drawVerticalDivider(canvas, position);
        }
    }

    /**
     * Draws a horizontal divider between two items in a column.
     *
     * @param canvas the canvas on which to draw
     * @param top the top position of the horizontal divider to be drawn, in
     *        pixels
     */
    void drawHorizontalDivider(Canvas canvas, int top) {
        (getDividerDrawable()).setBounds(getPaddingLeft() + dividerPaddingStart, top,
                getWidth() - getPaddingRight() - dividerPaddingEnd,
                top + (getDividerDrawable()).getIntrinsicHeight());
        (getDividerDrawable()).draw(canvas);
    }

    /**
     * Draws a vertical divider between two items in a row.
     *
     * @param canvas the canvas on which to draw
     * @param left the left position of the vertical divider to be drawn, in
     *        pixels
     */
    void drawVerticalDivider(Canvas canvas, int left) {
        (getDividerDrawable()).setBounds(left, getPaddingTop() + dividerPaddingStart,
                left + getDividerWidth(),
                getHeight() - getPaddingBottom() - dividerPaddingEnd);
        (getDividerDrawable()).draw(canvas);
    }
}
