package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

public class ColorUtils {

    /**
     * 255 * 0.6 is 153.0, so this is 153, the alpha byte for 60% opacity.
     */
    public static final int ALPHA_60 = Float.valueOf(255 * 0.6f).intValue();

    @ColorInt
    public static int scaleAlpha(@ColorInt int color, float factor) {
        // Scales the existing alpha rather than replacing it: alpha 200 with factor 0.5 gives 100.
        // A factor above 1 can push the value past 255.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // Sets an absolute alpha from a 0..1 fraction, ignoring the color's own alpha: 0.5 gives
        // 128.
        int alphaInt = Math.round(255 * alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alphaInt, red, green, blue);
    }

    /**
     * Calculate the luminance for a given color.
     * @param color The color
     * @return A float, between 0 and 1, which is an indication of how bright the color is
     */
    public static float getLuminance(@ColorInt int color) {
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        // Weights green most, then red, then blue. Pure green gives about 0.715 and white gives
        // 1.0.
        float lum = (g * 0.7152f) + (r * 0.2126f) + (b * 0.0722f);
        return lum / 255f;
    }

    /**
     * Adjust the brightness of the given color automatically by lightening or darkening,
     * depending on whether the color is already fairly bright.
     * @param color The color to brighten or darken
     * @param amount 0 - 1, The amount to lighten or darken (depending)
     * @return A new color, slightly changed.
     */
    @ColorInt
    public static int adjustBrightness(@ColorInt int color, float amount) {
        float luminance = getLuminance(color);
        // Colors at or above 0.75 luminance are darkened and all others are lightened. This keeps
        // the result visibly different from the input in both cases.
        return (luminance >= 0.75f) ? darken(color, amount) : lighten(color, amount);
    }

    /**
     * Return a slightly darker version of the given color.
     * @param color the starting color
     * @param amount 0 -1, amount to darken.
     * @return A darker version of the given color.
     */
    @ColorInt
    public static int darken(@ColorInt int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value is multiplied by amount, so a smaller amount means a darker result: 0.7 turns
        // value 1.0 into 0.7.
        hsv[2] *= amount;
        return Color.HSVToColor(hsv);
    }

    /**
     * Return a slightly lighter version of the given color.
     * @param color the starting color
     * @param amount 0 - 1, amount to lighten.
     * @return A lighter version of the given color.
     */
    @ColorInt
    public static int lighten(@ColorInt int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The gap to full brightness is scaled instead. Value 0.4 with amount 0.7 gives 1 -
        // 0.6*0.7 = 0.58, so a smaller amount means a lighter result.
        hsv[2] = 1.0f - (1.0f - hsv[2]) * amount;
        return Color.HSVToColor(hsv);
    }

    /**
     * Return a color that will contrast with the given color.
     * This method simply returns white or black, depending on the brightness of the color.
     * @param color The color we need a contrasting color for
     * @return The color we think looks best next to the given color.
     */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        float lum = getLuminance(color);
        // The cutoff is strictly greater than 0.75, while adjustBrightness uses >=. A color at
        // exactly 0.75 is darkened there but still gets white text here.
        return (lum > 0.75f) ? Color.BLACK : Color.WHITE;
    }

    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final color value rather than a
        // reference id.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
