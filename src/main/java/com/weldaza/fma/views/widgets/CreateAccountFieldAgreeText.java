package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.view.View;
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
        // Inserted at the box's index, so the agreement text sits between the hidden label and the
        // box.
        addView(agreementView, indexOfChild(widget));
    }

    public void setAgreementText(String text) {
        agreementView.setText(text);
    }

    /**
     * The tap only opens the signature screen: the box is ticked by the signed release (the
     * field's value), not by the tap.
     */
    public void setSignatureOnClickListener(final OnClickListener listener) {
        widget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already flipped itself before this listener runs. Flipping it
                // back restores the old state, so the value is written twice and ends at the old
                // one.
                widget.setChecked(!widget.isChecked());
                listener.onClick(view);
            }
        });
    }
}
