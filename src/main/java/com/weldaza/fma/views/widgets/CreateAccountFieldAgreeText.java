package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.widget.TextView;

/**
 * An agreement (the liability release): its text, then a box to accept it, stored as "true" or
 * "false". Where the studio wants a signature, the box also opens the signature screen.
 */
public class CreateAccountFieldAgreeText extends CreateAccountFieldCheckbox {

    private TextView agreementView;

    public CreateAccountFieldAgreeText(Context context) {
        super(context);
        agreementView = new TextView(context);
        addView(agreementView, indexOfChild(widget));
    }

    public void setAgreementText(String text) {
        agreementView.setText(text);
    }

    public void setSignatureOnClickListener(OnClickListener listener) {
        widget.setOnClickListener(listener);
    }
}
