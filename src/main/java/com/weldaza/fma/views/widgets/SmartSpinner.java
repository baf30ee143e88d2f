package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner of SelectionItems that can feed the next spinner of a chain: whenever its selection
 * changes, the next one gets the children of the selected item. With more than one item a hint
 * comes first, standing for no choice.
 */
public class SmartSpinner extends AppCompatSpinner {

    private SmartSpinner nextSmartSpinner;
    private boolean visibleOnlyWithMultipleItems;
    @StringRes
    private int hintResId;
    private OnItemSelectedListener itemSelectedListener;

    /**
     * The item whose children the next spinner shows, so a repeated selection does not reset it.
     */
    private SelectionItem cascadedItem;

    public SmartSpinner(Context context) {
        super(context);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmartSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set on the superclass so cascading always runs; the override below only stores the
        // caller's listener.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cascades first, so the caller's listener already sees the next spinner filled.
                cascade((SelectionItem) parent.getItemAtPosition(position));
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                cascade(null);
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    /**
     * The listener is told after the next spinner has been filled.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Not passed on, because replacing the internal listener would stop cascading.
        itemSelectedListener = listener;
    }

    public void setNextSmartSpinner(SmartSpinner nextSmartSpinner) {
        this.nextSmartSpinner = nextSmartSpinner;
    }

    /**
     * True hides the spinner unless it has more than one item to choose from.
     */
    public void setVisibleOnlyWithMultipleItems(boolean visibleOnlyWithMultipleItems) {
        this.visibleOnlyWithMultipleItems = visibleOnlyWithMultipleItems;
    }

    public void setHint(@StringRes int hintResId) {
        this.hintResId = hintResId;
    }

    /**
     * Shows the items, the first one selected, and fills the next spinner from it at once.
     */
    public void setSelectionItems(List<SelectionItem> items) {
        List<SelectionItem> shown = new ArrayList<>(items);
        // The hint has no value and no children, so while it is selected the next spinner is
        // empty. For example, three states show four entries, with the hint first.
        if (items.size() > 1 && hintResId != 0) {
            shown.add(0, new SelectionItem(getContext().getString(hintResId), null, new ArrayList<SelectionItem>()));
        }
        ArrayAdapter<SelectionItem> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, shown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        if (visibleOnlyWithMultipleItems) {
            // The hint is not counted.
            setVisibility(items.size() > 1 ? VISIBLE : GONE);
        }
        // Cascades now rather than waiting for the selection callback. When that callback later
        // reports the same item, it does nothing. An empty list empties every following spinner in
        // turn.
        cascade(shown.isEmpty() ? null : shown.get(0));
    }

    private void cascade(SelectionItem selected) {
        // Compared by identity, so items from a new list always refill the next spinner.
        if (nextSmartSpinner != null && selected != cascadedItem) {
            cascadedItem = selected;
            nextSmartSpinner.setSelectionItems(selected != null ? selected.getChildren() : new ArrayList<SelectionItem>());
        }
    }
}
