/*
 * Draws an icon tinted with one colour and, when badge text is present, draws that text centred on
 * the icon and shifted 2dp down. The constructor loads and mutates the icon and sets up a bold,
 * centred, 8sp paint. onBoundsChange passes the drawable's bounds to the icon, so both the icon
 * and the text follow whatever bounds the host assigns. The tint and text-colour setters store the
 * value and call invalidateSelf so the next draw uses it.
 */
package com.weldaza.fma.views.badge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.weldaza.boxercise.R;

/**
 * Drawable that draws badge text over a tinted icon.
 */
public class BadgeDrawable extends Drawable {

    private int tintColor;
    private Paint textPaint;
    private Drawable icon;
    private String badgeText;
    private Context context;

    public BadgeDrawable(Context context) {

        Resources res = context.getResources();
        this.context = context;

        icon = ContextCompat.getDrawable(context, R.drawable.ic_my_classes);
        // mutate gives this drawable its own icon state, so the colour filter set during draw does
        // not change other users of the same drawable resource.
        icon.mutate();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 8sp is converted to pixels with the display metrics and truncated to an int. For
        // example, a scaled density of 2.0 gives 16 px.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                res.getDisplayMetrics());
        textPaint.setTextSize(textSize);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        textPaint.setTypeface(typeface);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.getClipBounds();

        canvas.save();
        // The tint filter is set again on every draw with SRC_ATOP, so it replaces any filter
        // passed in earlier through setColorFilter.
        icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        icon.draw(canvas);
        canvas.restore();

        if (badgeText != null) {
            canvas.save();
            Rect iconBounds = icon.getBounds();

            int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context
                    .getResources().getDisplayMetrics());

            // drawText treats y as the text baseline, so the baseline sits 2dp below the icon's
            // vertical centre. At a density of 3.0, yOffset is 6 px.
            int yPos = iconBounds.centerY() + yOffset;

            // draw without filter
            canvas.drawText(badgeText, iconBounds.centerX(), yPos, textPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        icon.setBounds(bounds);
    }

    @Override
    public void setAlpha(int i) {
        // Alpha is applied to both the icon and the text paint, so the badge fades as a whole.
        icon.setAlpha(i);
        textPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setTintColor(@ColorInt int tintColor) {
        this.tintColor = tintColor;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }
}
