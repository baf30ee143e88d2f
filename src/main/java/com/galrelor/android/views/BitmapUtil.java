package com.galrelor.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for signed documents: a text block rendered to an image, stacked above a
 * signature and compressed for upload.
 */
public class BitmapUtil {

    /**
     * Scales keeping the aspect ratio, so the result is exactly {@code width} pixels wide.
     */
    public static Bitmap scaleToWidth(Bitmap source, int width, Bitmap.Config config) {
        // For example, 400x300 scaled to width 200 gives height 150. Height is at least 1, so a
        // very flat image never asks for a zero-height bitmap.
        int height = Math.max(1, Math.round(source.getHeight() * (width / (float) source.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // Copies only when the scaled bitmap's config differs from the one asked for.
        return scaled.getConfig() == config ? scaled : scaled.copy(config, false);
    }

    /**
     * Draws the text wrapped to {@code width} less the padding on each side, on a background.
     */
    public static Bitmap createTextBitmap(String text, int backgroundColor, int textColor, int width,
                                          int padding, Bitmap.Config config) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // Text size follows the width but is never below 12px: width 800 gives 20px, while width
        // 400 gives 10, raised to 12.
        paint.setTextSize(Math.max(12, width / 40f));
        // Wraps at the width less padding on both sides, with line spacing 1 and no extra spacing.
        StaticLayout layout = new StaticLayout(text, paint, width - 2 * padding,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // The height grows with the number of wrapped lines, plus padding above and below.
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 2 * padding, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.translate(padding, padding);
        layout.draw(canvas);
        return bitmap;
    }

    /**
     * Stacks {@code top} above {@code bottom} in a new bitmap as wide as the wider of the two.
     */
    public static Bitmap combineVertically(Bitmap top, Bitmap bottom, Bitmap.Config config) {
        Bitmap combined = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), config);
        Canvas canvas = new Canvas(combined);
        // White fills the strip beside the narrower bitmap; both are drawn from the left edge.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return combined;
    }

    /**
     * PNG bytes of the bitmap; PNG ignores the quality, which is passed on as given.
     */
    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the output depends only on the bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return out.toByteArray();
    }
}
