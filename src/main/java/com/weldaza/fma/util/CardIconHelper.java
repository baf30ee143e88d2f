package com.weldaza.fma.util;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.widget.TextView;

import com.galrelor.connect.utils.PaymentUtils;

/**
 * Shows the icon of a detected card type inside a card number field.
 */
public class CardIconHelper {

    /**
     * Card type 0 (none detected) clears the icon; gravity START or END picks the side.
     */
    public static void setCardIcon(TextView view, int cardType, int gravity) {
        Drawable icon = cardType == 0 ? null : PaymentUtils.getCardIcon(cardType, view.getContext());
        // Only the relative horizontal bits are compared, so anything but START, including LEFT,
        // puts the icon at the end.
        boolean start = (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START;
        // Relative drawables follow the layout direction, so start is the right side in
        // right-to-left layouts.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view,
                start ? icon : null, null, start ? null : icon, null);
    }
}
