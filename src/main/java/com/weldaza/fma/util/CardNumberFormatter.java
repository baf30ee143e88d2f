/*
 * Formats a card number field as the user types. After an insertion the digits are stripped of
 * spaces, regrouped by the detected card type and written back, and the cursor is placed after the
 * change. After every change the field's end-side icon is set to the detected card type. Deletions
 * skip regrouping, so existing spaces stay where they were.
 */
package com.weldaza.fma.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.connect.utils.CatalogItemUtil;

public class CardNumberFormatter implements TextWatcher {

    private EditText editText;

    public CardNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        boolean useCanadianVisaIin = CatalogItemUtil.isExchangeEnabled();

        // count is the number of characters just inserted, so a pure deletion (count 0) only
        // refreshes the icon.
        if (count <= 0) {
            CardIconHelper.setCardIcon(editText, PaymentUtils.detectCardType(sequence.toString().replace(" ", ""), useCanadianVisaIin), Gravity.END);
        } else {

            StringBuilder builder = new StringBuilder(editText.getText().toString().replace(" ", ""));
            int cardType = PaymentUtils.detectCardType(builder.toString(), useCanadianVisaIin);
            // card type 2 is grouped 4-6-5
            if (cardType == 2) {
                // Spaces go in from the rightmost position down so each earlier index still counts
                // digits only; e.g. 123456789012345 becomes 1234567890 12345, then 1234 567890
                // 12345.
                if (builder.length() > 10) {
                    builder.insert(10, ' ');
                }
                if (builder.length() > 4) {
                    builder.insert(4, ' ');
                }
            } else {
                // 4-4-4-4
                if (builder.length() > 12) {
                    // E.g. 1234567812345678 gets spaces at 12, 8, then 4, giving 1234 5678 1234
                    // 5678.
                    builder.insert(12, ' ');
                }
                if (builder.length() > 8) {
                    builder.insert(8, ' ');
                }

                if (builder.length() > 4) {
                    builder.insert(4, ' ');
                }
            }

            // setText fires this watcher again; the regrouped text then equals the field, so this
            // check ends the recursion.
            if (!builder.toString().equals(editText.getText().toString())) {

                int selectionStart = editText.getSelectionStart();

                editText.setText(builder.toString());

                if (cardType == 2) {
                    // Positions 5 and 12 sit just after a separator in 4-6-5 grouping; when more
                    // characters came in than left, the cursor skips past the new space, and when
                    // fewer came in, it steps back.
                    switch (selectionStart) {
                        case 5:
                        case 12:
                            if (count > before) {
                                editText.setSelection(selectionStart + 1);
                            } else if (count < before) {
                                editText.setSelection(selectionStart - 1);
                            }
                            break;
                        default:
                            // Elsewhere the old cursor index is kept, clamped to the new text
                            // length.
                            if (selectionStart < editText.length()) {
                                editText.setSelection(selectionStart);
                            } else {
                                editText.setSelection(editText.length());
                            }
                    }
                } else {
                    switch (selectionStart) {
                        case 5:
                        case 10:
                        case 15:
                            if (count > before) {
                                editText.setSelection(selectionStart + 1);
                            } else if (count < before) {
                                editText.setSelection(selectionStart - 1);
                            }
                            break;
                        default:
                            if (selectionStart < editText.length()) {
                                editText.setSelection(selectionStart);
                            } else {
                                editText.setSelection(editText.length());
                            }
                    }
                }
            }


            CardIconHelper.setCardIcon(editText, PaymentUtils.detectCardType(sequence.toString().replace(" ", ""), useCanadianVisaIin), Gravity.END);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
