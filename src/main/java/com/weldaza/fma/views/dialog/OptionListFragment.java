/*
 * Shows a vertical list of text options in the base dialog and reports which one was tapped.
 * setOptions must supply the list before the view is created. onCreateView builds an empty
 * container with dividers and hands it to the base class. onViewCreated fills it with one tappable
 * TextView per option, and the click handler maps the tapped view back to its index and text for
 * the OptionSelectedListener. The options are saved as an ArrayList so recreation restores them;
 * the listener is not saved and must be set again.
 */
package com.weldaza.fma.views.dialog;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.widgets.custom.MBLinearLayoutCompat;
import com.galrelor.android.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays list of options to select from, and callback that returns the index of the selected item.
 */
public final class OptionListFragment extends BaseDialogFragment {
    /**
     * Bundle key for the option strings in the saved state.
     */
    private static final String STATE_OPTIONS = "OptionListFragment.options";
    private List<String> options;
    private OptionSelectedListener listener;
    /**
     * Only option views are added to this layout, in list order, so a child's index equals the
     * option's index.
     */
    private MBLinearLayoutCompat optionsLayout;

    // The option list supplies its own content, so a custom layout or view is ignored
    @Override
    public OptionListFragment setCustomLayoutRes(@LayoutRes int layoutRes) {
        return this;
    }

    @Override
    public OptionListFragment setCustomView(View view) {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        optionsLayout = new MBLinearLayoutCompat(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 8dp top margin separates the list from the content above it. Dividers at the start,
        // between items and at the end frame every option.
        params.setMargins(0, ViewUtils.dpToPx(getContext(), 8), 0, 0);
        optionsLayout.setOrientation(LinearLayoutCompat.VERTICAL);
        optionsLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        optionsLayout.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_BEGINNING | LinearLayoutCompat.SHOW_DIVIDER_MIDDLE | LinearLayoutCompat.SHOW_DIVIDER_END);
        optionsLayout.setLayoutParams(params);
        // super.setCustomView is called because this class's own override ignores its argument.
        super.setCustomView(optionsLayout);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping the third row gives index 2 and options.get(2).
                int index = optionsLayout.indexOfChild(v);
                if (listener != null) {
                    listener.onOptionSelected(OptionListFragment.this, index, options.get(index));
                }
            }
        };
        // A list passed to setOptions wins over saved state. The saved list is used only when the
        // field is null after recreation.
        if (options == null && savedInstanceState != null) {
            options = savedInstanceState.getStringArrayList(STATE_OPTIONS);
        }
        // options has to be set with setOptions before the view is created (it is restored from
        // the saved state after recreation); a null list throws here.
        for (String option : options) {
            View optionView = createOptionView(option);
            optionView.setOnClickListener(optionClickListener);
            optionsLayout.addView(optionView);
        }
    }

    public OptionListFragment setOptions(List<String> options) {
        this.options = options;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (options != null) {
            // The list is copied into a new ArrayList because the Bundle stores only ArrayList,
            // whatever List type setOptions received.
            outState.putStringArrayList(STATE_OPTIONS, new ArrayList<String>(options));
        }
    }

    /**
     * The listener is stored only in this field, so recreation loses it and taps are then ignored.
     */
    public void setPositiveListener(OptionSelectedListener listener) {
        this.listener = listener;
    }

    private View createOptionView(String text) {
        int horizontalPadding = ViewUtils.dpToPx(getContext(), 16);
        int verticalPadding = ViewUtils.dpToPx(getContext(), 8);

        TextView optionTextView = new TextView(getContext());
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        optionTextView.setText(text);
        // The size is taken as pixels from the dimension resource with COMPLEX_UNIT_PX, so the
        // text is not scaled a second time.
        optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.header_font_size));
        optionTextView.setGravity(Gravity.CENTER);
        // One line per row keeps every option the same height.
        optionTextView.setLines(1);
        optionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryAction));
        optionTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        optionTextView.setLayoutParams(params);

        // Set background based on selection state
        Drawable selector = ContextCompat.getDrawable(getContext(), R.drawable.white_light_gray_selector);
        // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            optionTextView.setBackground(selector);
        } else {
            optionTextView.setBackgroundDrawable(selector);
        }

        return optionTextView;
    }

    public interface OptionSelectedListener {
        void onOptionSelected(OptionListFragment dialog, int position, String option);
    }
}
