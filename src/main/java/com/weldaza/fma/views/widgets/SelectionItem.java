package com.weldaza.fma.views.widgets;

import java.util.List;

/**
 * One choice in a SmartSpinner: a label, the object it stands for and the choices it leads to in
 * the next spinner.
 */
public class SelectionItem {

    private final String label;
    private final Object value;
    /**
     * Must not be null for items shown in a SmartSpinner, because selecting one copies its
     * children into the next spinner.
     */
    private final List<SelectionItem> children;

    public SelectionItem(String label, Object value, List<SelectionItem> children) {
        this.label = label;
        this.value = value;
        this.children = children;
    }

    /**
     * @return the object this item stands for (a Gym for a studio), or null for a hint or a group
     */
    public Object getValue() {
        return value;
    }

    public List<SelectionItem> getChildren() {
        return children;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return label;
    }
}
