/*
 * Draws a drawable divider between the children of a RecyclerView and reserves room for it in each
 * item's offsets. The orientation is checked in setOrientation and decides both the drawing path
 * and the offset direction: a vertical list gets horizontal lines under its items, and a
 * horizontal list gets vertical lines to the right of its items. The one-argument constructor uses
 * the app's row separator drawable with vertical orientation.
 */
package com.weldaza.fma.views.adapters.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.boxercise.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.class_row_separator);
        setOrientation(LinearLayoutManager.VERTICAL);
    }

    public DividerItemDecoration(Context context, @DrawableRes int drawableResId, int orientation) {
        this.divider = ContextCompat.getDrawable(context, drawableResId);
        setOrientation(orientation);
    }

    /**
     * Only LinearLayoutManager.HORIZONTAL or VERTICAL are accepted; any other value throws,
     * leaving the current orientation unchanged.
     */
    public void setOrientation(int orientation) {
        if(orientation !=LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each line spans the parent's height inside its padding and starts just past the child's
        // right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The last visible child gets no line under it, and neither does the empty footer row. A
        // child with bottom 200, margin 0 and a 1-pixel drawable gets bounds from 200 to 201.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            if (child.getId() != R.id.view_empty_footer) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
