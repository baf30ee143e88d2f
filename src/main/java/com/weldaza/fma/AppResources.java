package com.weldaza.fma;

import com.weldaza.boxercise.R;

/**
 * The attribute sets the custom widgets read from layouts. Each array is ordered as the widget
 * reads it by index.
 */
public class AppResources {

    /**
     * Code reads these arrays by the indexes listed below. A change in the attribute declaration
     * order shifts those indexes.
     */
    public static class Styleable {
        /**
         * customTypeface (index 0, a TypefaceName ordinal), fitTextToBox (1), minFitTextSize (2).
         */
        public static final int[] TypedfaceTextView = R.styleable.TypedfaceTextView;

        /**
         * dividerPaddingLeading (index 0), dividerPaddingTrailing (1).
         */
        public static final int[] MBLinearLayoutCompat = R.styleable.MBLinearLayoutCompat;
    }
}
