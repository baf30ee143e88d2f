/*
 * Recolors a button from one color: its background resource is copied three times, each copy's
 * background layer is painted for the normal, pressed or disabled state, and the copies are
 * combined into a state list that replaces the background, while the text gets black or white for
 * contrast.
 */
package com.weldaza.fma.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.widget.Button;

import com.weldaza.boxercise.R;

public class ButtonStyler {

    public static void styleButton(Button button, @ColorInt int buttonColor) {
        int textColor = ColorUtils.getContrastColor(buttonColor);
        int pressedColor = ColorUtils.adjustBrightness(buttonColor, 0.7f);
        int disabledColor = ColorUtils.scaleAlpha(buttonColor, 0.7f);

        button.setBackgroundResource(R.drawable.fma_button);

        // The mutate calls and the constant-state copies keep the three recolorings apart from
        // each other and from the shared resource.
        Drawable base = button.getBackground().mutate().getCurrent();
        Drawable pressed = base.getConstantState().newDrawable().getCurrent().mutate();
        Drawable disabled = base.getConstantState().newDrawable().getCurrent().mutate();

        // Style them!
        StateListDrawable dList = new StateListDrawable();
        // Throws ClassCastException unless the resource is a LayerDrawable whose layer with id
        // background is a GradientDrawable.
        GradientDrawable pressedShape = (GradientDrawable)((LayerDrawable)pressed).findDrawableByLayerId(R.id.background);
        GradientDrawable baseShape = (GradientDrawable)((LayerDrawable)base).findDrawableByLayerId(R.id.background);
        GradientDrawable disabledShape = (GradientDrawable)((LayerDrawable)disabled).findDrawableByLayerId(R.id.background);
        baseShape.setColor(buttonColor);
        pressedShape.setColor(pressedColor);
        disabledShape.setColor(disabledColor);
        // A state list takes its first matching entry, so disabled goes first to win over pressed,
        // and pressed goes before enabled.
        dList.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        dList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        dList.addState(new int[]{android.R.attr.state_enabled}, base);

        button.setTextColor(textColor);
        button.setBackgroundDrawable(dList);
    }
}
