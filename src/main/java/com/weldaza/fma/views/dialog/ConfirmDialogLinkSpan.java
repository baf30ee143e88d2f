/*
 * A tappable span that opens a browser on the login terms URL from app settings, using the owning
 * fragment's context.
 */
package com.weldaza.fma.views.dialog;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.util.NavigationHelper;

class ConfirmDialogLinkSpan extends ClickableSpan {

    final ConfirmDialogFragment fragment;

    ConfirmDialogLinkSpan(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        Intent browserIntent = NavigationHelper.browserIntent(fragment.getContext(), AppSettings.mbLoginTosUrl);
        fragment.getContext().startActivity(browserIntent);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        super.updateDrawState(drawState);
        // Keeps the link styling from the base class but turns the underline off.
        drawState.setUnderlineText(false);
    }
}
