package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.content.res.AppCompatResources;

public class DrawableCache {

    private ArrayMap<Integer, ArrayMap<Integer, Drawable>> drawableCache;

    private void ensureCache() {
        drawableCache = drawableCache != null ? drawableCache : new ArrayMap<Integer, ArrayMap<Integer, Drawable>>();
    }

    @Nullable
    public Drawable getDrawable(Context context, @DrawableRes int id, @ColorRes int color /* 0 specifies no tint */) {
        return getTintedDrawable(context, id, color == 0 ? Color.WHITE /* white means no tint */ : ContextCompat.getColor(context, color));
    }

    @Nullable
    public Drawable getTintedDrawable(Context context, @DrawableRes int id, @ColorInt int color) {
        // The cache is created lazily on first use.
        ensureCache();

        ArrayMap<Integer, Drawable> tintMap = drawableCache.get(id);
        // Inflated on every call even if it is already cached. The new drawable is what the
        // caller receives, so no two callers share one instance.
        Drawable drawable = AppCompatResources.getDrawable(context, id);

        if (drawable == null) {
            return null;
        }

        drawable = DrawableCompat.wrap(drawable);

        // White means no tint
        if (color != Color.WHITE) {
            // Mutate first so the tint does not leak into other drawables sharing the same
            // constant state.
            DrawableCompat.setTint(drawable.mutate(), color);
        }

        if (tintMap == null) {
            tintMap = new ArrayMap<>();
            tintMap.put(color, drawable);
            drawableCache.put(id, tintMap);
        } else if (!tintMap.containsKey(color)) {
            tintMap.put(color, drawable);
        }

        // Each caller gets its own freshly inflated and tinted drawable.
        return drawable;
    }
}
