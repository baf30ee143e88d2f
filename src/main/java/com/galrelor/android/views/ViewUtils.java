package com.galrelor.android.views;

import android.content.Context;
import android.util.TypedValue;

/**
 * View measurement helpers.
 */
public class ViewUtils {

    /**
     * Converts density-independent pixels to whole pixels for the context's display, e.g. 8dp is
     * 16px at density 2.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 3dp at density 1.5 is 4.5px, giving 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
