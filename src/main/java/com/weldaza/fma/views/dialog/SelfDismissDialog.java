/*
 * Shows an icon and a message in a fixed layout. Callers pass resource ids through setIcon and
 * setMessageRes before the dialog is shown. onViewCreated finds the views, and updateViews turns
 * the ids into a drawable and a string. The drawable and tint ids and the resolved message text
 * are saved across recreation and restored in onCreate, before the views are built.
 */
package com.weldaza.fma.views.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.android.views.dialog.base.BaseDialog;

/**
 * Simple dialog that shows an optional, optionally tinted icon and a message.
 */
public class SelfDismissDialog extends BaseDialog<SelfDismissDialog> {

    private static final String TAG = SelfDismissDialog.class.getSimpleName();
    private static final String STATE_MESSAGE_KEY = TAG + ".SAVED_INSTANCE_MESSAGE";
    private static final String STATE_DRAWABLE_RES_KEY = TAG + ".SAVED_INSTANCE_DRAWABLE_RES";
    private static final String STATE_TINT_RES_KEY = TAG + ".SAVED_INSTANCE_TINT_RES";

    private ImageView imageView;
    private TextView messageView;
    /**
     * Resolved from drawableRes in updateViews. Once set it is reused, so a later drawableRes is
     * not picked up.
     */
    private Drawable drawable;
    /**
     * The resolved text. Saved state stores this rather than messageRes, so the message survives
     * recreation once it has been shown.
     */
    private String message;
    /**
     * 0 means no message resource.
     */
    @StringRes
    private int messageRes;
    @DrawableRes
    private int drawableRes;
    @ColorRes
    private int tintRes;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_dismiss_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(com.facebook.R.id.image);
        messageView = view.findViewById(R.id.message);
        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_DRAWABLE_RES_KEY, drawableRes);
        outState.putInt(STATE_TINT_RES_KEY, tintRes);
        outState.putString(STATE_MESSAGE_KEY, message);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys give 0, which means no icon or no tint.
            drawableRes = savedInstanceState.getInt(STATE_DRAWABLE_RES_KEY, 0);
            tintRes = savedInstanceState.getInt(STATE_TINT_RES_KEY, 0);
            message = savedInstanceState.getString(STATE_MESSAGE_KEY);
        }
    }

    private void updateViews() {
        // An id of 0 means nothing was set. Positive ids go through AppCompatResources, which can
        // also load vector drawables on older versions.
        if (drawable == null && drawableRes > 0) {
            drawable = AppCompatResources.getDrawable(getContext(), drawableRes);
        }
        if (drawable != null) {
            if (tintRes > 0) {
                // mutate() gives this drawable its own state, so the tint does not change other
                // users of the same resource.
                DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(getContext(), tintRes));
            }
        }
        imageView.setImageDrawable(drawable);

        // A message already present, such as one restored from saved state, wins over messageRes.
        if (message == null && messageRes > 0) {
            message = getString(messageRes);
        }
        messageView.setText(message);
    }

    /**
     * A tintRes of 0 keeps the icon's own colours.
     */
    public SelfDismissDialog setIcon(@DrawableRes int drawableRes, @ColorRes int tintRes) {
        this.drawableRes = drawableRes;
        this.tintRes = tintRes;
        return this;
    }

    public SelfDismissDialog setMessageRes(@StringRes int messageRes) {
        this.messageRes = messageRes;
        return this;
    }
}
