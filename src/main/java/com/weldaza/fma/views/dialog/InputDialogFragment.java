package com.weldaza.fma.views.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.weldaza.boxercise.R;

/**
 * A dialog fragment that prompts the user with an {@link EditText} and reports the text the user enters.
 */
public final class InputDialogFragment extends BaseDialogFragment<InputDialogFragment>  {

    /**
     * Uses the base TAG, so these keys share its prefix and differ only by suffix.
     */
    private static final String STATE_HINT = TAG + ".SIS_HINT";
    private static final String STATE_INPUT_TYPE = TAG + ".SIS_INPUT_TYPE";

    /**
     * Local copy of input hint text
     */
    @Nullable
    private String hint;

    /**
     * String resource ID representing the hint
     */
    @StringRes
    private int hintResId;

    /**
     * Listener notified when the input text changes
     */
    @Nullable
    private TextChangedListener textListener;

    /**
     * {@link EditText#setInputType(int)}
     * @see EditText#setInputType(int)
     */
    private int inputType;

    /**
     * The input view
     */
    private EditText editText;

    /**
     * Watcher added to the input view for the current listener
     */
    private TextWatcher textWatcher;

    /**
     * Sets up the input view once the dialog's views are created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before super, because the base setupCustomView reads the layout resource during
        // onViewCreated.
        setCustomLayoutRes(R.layout.dialog_material_input);
        super.onViewCreated(view, savedInstanceState);
        // Cache views
        editText = (EditText)customView;

        setupHint();
        // Attaches a listener set before the view existed; a watcher already present is not added
        // twice.
        if (textWatcher == null && textListener != null) setTextChangedListener(textListener);
        // Zero means unset, keeping the layout's own input type.
        if (inputType != 0) editText.setInputType(inputType);

        // Focus and keyboard are only requested when the input is shown.
        if (contentVisibility == View.VISIBLE) {
            editText.requestFocus();
            // Show IME automatically
            getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Called to ask the fragment to save its current dynamic state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString(STATE_HINT, hint);
        savedInstanceState.putInt(STATE_INPUT_TYPE, inputType);
    }

    /**
     * Override this method to restore state in subclasses.
     *
     * @param savedInstanceState Dialog state
     */
    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Super is only called for a non-null bundle; with null the base has nothing to
            // restore either.
            super.restoreState(savedInstanceState);
            hint = savedInstanceState.getString(STATE_HINT);
            inputType = savedInstanceState.getInt(STATE_INPUT_TYPE);
        }
    }

    /**
     * Applies the hint text to the input view
     */
    private void setupHint() {
        // Non-empty hint text wins over the resource, as with the base titles.
        String hint = (TextUtils.isEmpty(this.hint) && hintResId != 0)
            ? getString(hintResId)
            : this.hint;
        editText.setHint(hint);
        // The resolved hint is kept so it is saved with the instance state.
        this.hint = hint;
    }

    /**
     * Sets the hint with a string resource
     * @param messageResId string resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public InputDialogFragment setHintRes(@StringRes int messageResId) {
        hintResId = messageResId;
        return InputDialogFragment.this;
    }

    /**
     * Sets a listener to be notified when the input text changes
     * @param listener a {@link TextChangedListener} to be called with the current text
     */
    public void setTextChangedListener(@Nullable final TextChangedListener listener) {
        // Each call with a view present adds another watcher; earlier ones are not removed.
        this.textListener = listener;
        if (editText != null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (listener != null) listener.onTextChanged(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {}
            };
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets the {@link EditText#setInputType(int)}
     * @see EditText#setInputType(int)
     * @param inputType {@link EditText#setInputType(int)}
     */
    public InputDialogFragment setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Gets the text of the {@link EditText} in the dialog, or null if it isn't created yet
     */
    @Nullable
    public String getText(){
        // Returns null until onViewCreated has cached the input view.
        return (editText != null) ? editText.getText().toString() : null;
    }

    /**
     * Set text to {@link EditText} in the dialog
     */
    public void setText(String setText){
        // Ignored before the view exists; the text is not kept for later.
        if (editText != null) {
            editText.setText(setText);
        }
    }

    /**
     * Set up listener for text changed in {@link EditText}
     * @see #setTextChangedListener(TextChangedListener)
     */
    public interface TextChangedListener {
        void onTextChanged(String text);
    }
}
