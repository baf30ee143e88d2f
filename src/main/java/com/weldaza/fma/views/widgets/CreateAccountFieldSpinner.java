package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.adapters.FieldSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An account field picked from a list. The shown name of each item can differ from the value
 * stored in the field (a location name and its id, for example).
 */
public class CreateAccountFieldSpinner extends CreateAccountFieldView<Spinner> {

    /**
     * One entry of the list: the name shown and the value stored.
     */
    public static class FieldSpinnerItem {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Anything that shows the item as text shows its name.
            return name;
        }
    }

    /**
     * Empty until setItems runs, so a value set before then matches nothing.
     */
    private List<FieldSpinnerItem> items = new ArrayList<>();

    public CreateAccountFieldSpinner(Context context) {
        super(context);
    }

    @Override
    protected Spinner createWidget(Context context) {
        Spinner spinner = new Spinner(context);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value is stored before the subclass hook runs, so the hook sees it already
                // written. This also runs when the Spinner selects an item by itself, not only
                // when the user picks one.
                updateValue(items.get(position).getValue());
                CreateAccountFieldSpinner.this.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        return spinner;
    }

    /**
     * Called after the field value has taken the item at this position. Does nothing by default.
     */
    protected void onItemSelected(int position) {}

    public void setItems(List<FieldSpinnerItem> items) {
        // The caller's list is kept, not copied. Positions reported by the widget index into it.
        this.items = items;
        FieldSpinnerAdapter adapter = new FieldSpinnerAdapter(getContext(),
                R.layout.create_account_spinner_selected_row, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widget.setAdapter(adapter);
    }

    /**
     * Lists plain strings, each shown and stored as itself.
     */
    public void setStringItems(List<String> strings) {
        List<FieldSpinnerItem> items = new ArrayList<>();
        for (String string : strings) {
            FieldSpinnerItem item = new FieldSpinnerItem();
            item.setName(string);
            item.setValue(string);
            items.add(item);
        }
        setItems(items);
    }

    /**
     * Selects the item whose value, or else whose name, matches (ignoring case). Nothing changes
     * when none does.
     */
    @Override
    public void setWidgetValue(String value) {
        if (value == null) {
            return;
        }
        // Values are searched across all items before any name is tried. Among duplicates, the
        // first match wins.
        for (int i = 0; i < items.size(); i++) {
            if (value.equalsIgnoreCase(items.get(i).getValue())) {
                select(i);
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (value.equalsIgnoreCase(items.get(i).getName())) {
                select(i);
                return;
            }
        }
    }

    private void select(int position) {
        widget.setSelection(position);
        // setSelection on the position that is already selected fires no selection event, so the
        // value is written here as well.
        updateValue(items.get(position).getValue());
    }
}
