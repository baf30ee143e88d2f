/*
 * Layered drawable whose whole stack is tinted with SRC_IN in one of three colours chosen from the
 * drawable state. Each setter stores its colour and reapplies it at once against the current
 * state. onStateChange reapplies the tint whenever the host view's state changes, which happens
 * only because isStateful returns true.
 */
package com.weldaza.fma.views.widgets;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layered icon tinted by the state of the view it sits on: normal, selected, or unavailable
 * (disabled).
 */
public class LabelStateDrawable extends LayerDrawable {
    private int normalColor;
    private int selectedColor;
    private int unavailableColor;

    public LabelStateDrawable(Drawable[] layers) {
        super(layers);
    }

    /**
     * One tint for every state.
     */
    public void setColor(int color) {
        normalColor = color;
        selectedColor = color;
        unavailableColor = color;
        applyColor(getState());
    }

    public void setNormalColor(int color) {
        normalColor = color;
        applyColor(getState());
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        applyColor(getState());
    }

    public void setUnavailableColor(int color) {
        unavailableColor = color;
        applyColor(getState());
    }

    @Override
    public boolean isStateful() {
        // Without this the view would not pass state changes down, and the tint would never follow
        // them.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        applyColor(state);
        return true;
    }

    private void applyColor(int[] state) {
        boolean enabled = false;
        boolean selected = false;
        for (int s : state) {
            if (s == android.R.attr.state_enabled) {
                enabled = true;
            } else if (s == android.R.attr.state_selected || s == android.R.attr.state_pressed) {
                selected = true;
            }
        }
        // Selected or pressed wins even when disabled, and an empty state counts as normal. For
        // example, {state_enabled} gives normal, {state_pressed} gives selected, and
        // {state_window_focused} alone gives unavailable.
        int color = selected ? selectedColor : (enabled || state.length == 0 ? normalColor : unavailableColor);
        // SRC_IN keeps each layer's alpha shape and paints it in the single colour.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
