/*
 * Icon helpers: look up a FontAwesome icon by its glyph character, build a two-state star drawable
 * for ratings from theme colors, and tint a drawable resource with a color resource.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.StateSet;

import com.weldaza.boxercise.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class IconUtils {

    public static FontAwesomeIcons findIconByCharacter(char character) {

        FontAwesomeIcons icon = null;
        // Linear scan over all icons; returns the first whose character matches, or null when none
        // does.
        for (FontAwesomeIcons anIcon : FontAwesomeIcons.values()) {
            if (anIcon.character() == character) {
                icon = anIcon;
                break;
            }
        }
        return icon;
    }

    public static StateListDrawable getStarRatingDrawable(Context context, @DimenRes int resId) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked},
                new IconDrawable(context, FontAwesomeIcons.fa_star).sizeRes(resId)
                        .color(ColorUtils.getThemeColor(context, R.attr.starFullFill))
        );
        // WILD_CARD matches every state and a state list takes the first match, so this unchecked
        // fallback must be added after the checked entry.
        states.addState(StateSet.WILD_CARD,
                        new IconDrawable(context, FontAwesomeIcons.fa_star_o).sizeRes(resId)
                        .color(ColorUtils.getThemeColor(context, R.attr.starHollowStroke))
        );

        return states;
    }

    public static Drawable getTintedResourceDrawable(Context context, @DrawableRes int drawableId, @ColorRes  int colorId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId));
        // mutate gives the wrapped drawable its own state, so the tint doesn't reach other
        // drawables from the same resource.
        drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
        return drawable;
    }
}
