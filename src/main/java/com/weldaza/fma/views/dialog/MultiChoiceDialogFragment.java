/*
 * Lets the user pick one or several items from a list in an alert dialog and hands the picks to a
 * selection listener. newInstance puts the title, items, initially selected items and choice mode
 * into the arguments, but keeps the listener only in a field. onCreateDialog unpacks them, builds
 * the list with its select-all controls and checks the starting rows. The list view, adapter and
 * select-all checkbox it stores are shared by the row, checkbox and button handlers and by
 * getCheckedItems, so that method works only after onCreateDialog has run.
 */
package com.weldaza.fma.views.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This dialog fragment will take a list of items that can be interacted through full multiple choice,
 * or single choice. For full multiple choice pass in the appropriate ListView constant, or single choice
 * with ListView.CHOICE_MODE_SINGLE. This will allow the list to be interacted with. Make sure that the
 * generic type extends the NamedItem interface. When the user has finished selecting, SelectionListener is
 * called back.
 *
 * @see NamedItem
 * @see SelectionListener
 */
@Instrumented
public class MultiChoiceDialogFragment<T extends MultiChoiceDialogFragment.NamedItem> extends DialogFragment implements TraceFieldInterface {

    /**
     * Every item shown in the list; the adapter is built over this list, and after OK with at
     * least one checked row this field is replaced by the checked subset.
     */
    private ArrayList<T> items;
    /**
     * Items to check when the dialog opens; when the argument is missing or empty it becomes a
     * copy of every item, so all rows start checked.
     */
    private ArrayList<T> selectedItems;
    private SelectionListener<T> callback;
    private ListView listView;
    private ArrayAdapter<T> adapter;
    private CheckBox selectAllCheckbox;
    /**
     * One of the ListView choice mode constants; single mode hides the select-all row and draws
     * rows as radios.
     */
    private int choiceMode;
    private boolean optionFlag = false;

    /**
     * Creates a new instance of MultiChoiceDialogFragment
     *
     * @param listener                  the listener for when selection is made
     * @param items                     the items to show
     * @param initiallySelectedItems    the items initially selected selected
     * @param title                     the desired dialog title
     * @param choiceMode                the choice mode
     * @return                          a new instance of MultiChoiceDialogFragment with selected items initialized
     */
    public static MultiChoiceDialogFragment newInstance(String title, List<?> items, List<?> initiallySelectedItems, int choiceMode, SelectionListener listener) {
        // The listener goes in a field, not the bundle, so a fragment rebuilt from its saved
        // arguments has no callback, and OK with checked rows then dismisses without reporting
        // anything.
        MultiChoiceDialogFragment fragment = new MultiChoiceDialogFragment<>();
        fragment.callback = listener;
        Bundle bundle = new Bundle();
        bundle.putString("key_title", title);
        // The casts need both lists to be serializable types such as ArrayList, or they fail here
        // with a ClassCastException; their items must be serializable too for the arguments to be
        // saved.
        bundle.putSerializable("key_items", (Serializable) items);
        bundle.putSerializable("key_selected_items", (Serializable) initiallySelectedItems);
        bundle.putInt("key_choice_mode", choiceMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.FMAAlertDialogTheme);
        final android.app.a_2.a_3 alertBuilder = DialogHelper.createAlertBuilder((Context) getActivity());

        Bundle arguments = getArguments();
        if (arguments != null) {
            List<T> list = (List) arguments.getSerializable("key_items");
            items = new ArrayList<>();
            if (list != null) {
                items.addAll(list);
            }
            List<T> tempList = (List) arguments.getSerializable("key_selected_items");
            if (tempList != null) {
                selectedItems = new ArrayList<>(tempList);
            }
            choiceMode = arguments.getInt("key_choice_mode");
            if (items == null) {
                throw new IllegalArgumentException("A list must be provided");
            }
            // No initial selection means everything starts selected: with items [A, B, C] and an
            // empty list, selectedItems becomes [A, B, C], all three rows are checked and, in
            // multiple mode, so is select-all.
            if (tempList == null || tempList.size() == 0) {
                selectedItems = new ArrayList<>(items);
                Collections.copy(selectedItems, items);
            }
        }

        alertBuilder.a(arguments.getString("key_title"));
        alertBuilder.a(optionFlag);
        // OK has three outcomes: with rows checked, the checked items go to the listener and the
        // dialog closes; with no items at all it just closes; otherwise it stays open and shows a
        // toast asking for a selection.
        alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getCheckedItems().size() > 0) {
                    items = getCheckedItems();
                    if (callback != null) {
                        callback.onSelected(items);
                    }
                    dismiss();
                } else if ((items == null || items.isEmpty())) {
                    dismiss();
                } else {
                    if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.please_select_item_single, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        LayoutInflater inflater = (LayoutInflater) alertBuilder.getContext().getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_multiple_choice_list, (ViewGroup) getView(), false);

        selectAllCheckbox = (CheckBox) view.findViewById(R.id.allStaffCheckbox);
        listView = (ListView) view.findViewById(R.id.staffListView);
        final TextView allStaffLabel = (TextView) view.findViewById(R.id.allStaffLabel);
        View topDiv = view.findViewById(R.id.topDiv);

        // Rows are inflated from the custom list item layout in the getView override, not from the
        // built-in layout passed to the constructor.
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.view_select_multiple_list_item, parent, false);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.staffNameLabel);
                T item = getItem(position);
                // Names are parsed as HTML, so markup returned by getName is shown formatted
                // rather than literally.
                tv.setText(Html.fromHtml(item.getName()));

                // In multiple mode a tap toggles the row and keeps select-all in step: unchecking
                // any row clears it, and with 2 of 3 rows checked, checking the third makes the
                // checked count 3 equal the adapter's 3 and sets it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckableRelativeLayout) v).isChecked()) {
                            listView.setItemChecked((Integer) v.getTag(), false);
                            selectAllCheckbox.setChecked(false);
                        } else {
                            listView.setItemChecked((Integer) v.getTag(), true);
                            if (listView.getCheckedItemCount() == adapter.getCount()) {
                                selectAllCheckbox.setChecked(true);
                            }
                        }
                    }
                });
                // The position is stored on the row at every bind because recycled rows move
                // between positions and the click handlers read it back from this tag.
                convertView.setTag(position);

                // In single mode this second listener replaces the toggling one, so a tap only
                // checks a row and never unchecks it; the list's single choice mode clears the
                // previous check.
                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                    ((CheckableRelativeLayout) convertView).setRadio();
                    final int selectedPosition = listView.getSelectedItemPosition();
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((Integer) v.getTag() != selectedPosition) {
                                listView.setItemChecked((Integer) v.getTag(), true);
                            }
                        }
                    });

                }

                return convertView;
            }
        };

        listView.setAdapter(adapter);
        // Choice mode is set before the initial checks below, so setItemChecked follows the single
        // or multiple rules.
        listView.setChoiceMode(choiceMode);

        // Single mode hides the select-all checkbox, its label and the divider, then checks
        // whichever rows equal the first selected item.
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
            selectAllCheckbox.setVisibility(View.GONE);
            allStaffLabel.setVisibility(View.GONE);
            topDiv.setVisibility(View.GONE);

            for (int i = 0; i < adapter.getCount(); i++) {
                if (items.get(i).equals(selectedItems.get(0))) {
                    listView.setItemChecked(i, true);
                }
            }
        } else {
            // Every row equal to any selected item is checked, so what counts as a match is
            // decided by the items' equals method.
            for (int i = 0; i < adapter.getCount(); i++) {
                for (int j = 0; j < selectedItems.size(); j++) {
                    if (items.get(i).equals(selectedItems.get(j))) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
            // Select-all starts checked when the counts match, comparing sizes rather than
            // contents.
            if (selectedItems.size() == items.size()) {
                selectAllCheckbox.setChecked(true);
            }
        }

        // By the time this click listener runs the checkbox has already toggled, so its new state
        // is pushed to every row.
        selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                if (checkbox.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        listView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        listView.setItemChecked(i, false);
                    }
                }
            }
        });

        allStaffLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle changes the checkbox without firing its click listener, so the same loops
                // are repeated here.
                selectAllCheckbox.toggle();
                if (selectAllCheckbox.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        listView.setItemChecked(i, true);
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        listView.setItemChecked(i, false);
                    }
                }
            }
        });

        alertBuilder.setView(view);

        return alertBuilder.create();

    }

    /**
     * Builds the result from the list view's checked positions in display order, for example
     * positions 0 and 2 of [A, B, C] give [A, C]; it reads listView and adapter, which exist only
     * after onCreateDialog.
     */
    private ArrayList<T> getCheckedItems() {
        ArrayList<T> tempItems = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions never touched are missing from the sparse array and count as unchecked
            // through the false default.
            if (positions.get(i, false)) {
                tempItems.add(adapter.getItem(i));
            }
        }
        return tempItems;
    }

    /**
     * Stored for onCreateDialog, which reads it once while building the dialog, so it must be set
     * before the dialog is created.
     */
    public void setOptionFlag(boolean flag) {
        optionFlag = flag;
    }

    /**
     * Callback interface when a selection has been made
     *
     * @param <T> The type of object that will be passed to the callback upon completion of selection
     */
    public interface SelectionListener<T> {

        /**
         * Callback method for when item(s) have been selected
         *
         * @param selectedItems     an arraylist of items selected by the user
         */
        void onSelected(List<T> selectedItems);

    }

    /**
     * Simple interface that objects need to implement in order to be used within a MultiChoiceDialogFragment.
     * Just provide the name of the objects to display, and the Selection Listener will return the items that
     * were selected.
     */
    public interface NamedItem {

        /**
         * The string that represents this object in the Dialog
         *
         * @return the name of this object as it will appearing in the item list
         */
        String getName();

    }

    /**
     * Reports the start to the application state monitor after the usual fragment start.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    /**
     * Reports the stop to the application state monitor once the fragment has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
