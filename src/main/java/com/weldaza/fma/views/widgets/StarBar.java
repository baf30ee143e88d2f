package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.IconUtils;

/**
 * A row of five stars showing a rating from 0 to 5: the first rating stars are full, the rest
 * hollow. Made selectable, a tap on a star sets the rating to that star's place.
 */
public class StarBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private int starRating;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            CheckBox star = new CheckBox(context);
            star.setButtonDrawable(IconUtils.getStarRatingDrawable(context, R.dimen.star_bar_star_size));
            // The stars only show the rating until setSelectable turns taps on.
            star.setClickable(false);
            star.setFocusable(false);
            addView(star);
        }
    }

    public int getStarRating() {
        return starRating;
    }

    /**
     * Values outside 0..5 are clamped.
     */
    public void setStarRating(int rating) {
        // For example, 7 gives 5 and -1 gives 0.
        starRating = Math.max(0, Math.min(STAR_COUNT, rating));
        // Star i, counted from 0, is full when i < rating; a rating of 3 fills the first three
        // stars.
        for (int i = 0; i < STAR_COUNT; i++) {
            ((CheckBox) getChildAt(i)).setChecked(i < starRating);
        }
    }

    public void setSelectable(boolean selectable) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Places count from 1, so a tap can never set the rating to 0.
            final int place = i + 1;
            View star = getChildAt(i);
            star.setClickable(selectable);
            star.setOnClickListener(selectable ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws every star, which undoes the toggle the CheckBox makes on its own
                    // click.
                    setStarRating(place);
                }
            } : null);
        }
    }
}
