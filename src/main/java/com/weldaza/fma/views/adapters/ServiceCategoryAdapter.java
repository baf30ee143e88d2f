/*
 * Shows service categories in a sectioned list under one shared, upper-cased header name, binding
 * only each category's name into the category row layout.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.domain.ServiceCategory;

import java.util.List;

/**
 * an adapter for selecting a service category in the list
 */
public class ServiceCategoryAdapter extends BaseSectionAdapter<ServiceCategory> {

    public ServiceCategoryAdapter(Context context, List<ServiceCategory> items) {
        super(context, R.layout.pos_header_row, android.R.id.text1, items, new SectionNamer<ServiceCategory>() {
            @Override
            public String getSectionName(ServiceCategory item) {
                // Ignores the item, so every category gets the same section name.
                return context.getString(R.string.pos_categories).toUpperCase();
            }
        });
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.pos_category_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return new CategoryViewHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        CategoryViewHolder categoryVH = (CategoryViewHolder) holder;
        ServiceCategory cat = getItemAt(position);
        categoryVH.nameView.setText(cat.getName());
    }

    @Override
    protected CharSequence getEmptyText() {
        // No empty-state text is supplied for this list.
        return null;
    }

    /**
     * Adds only the name view; click handling comes unchanged from SelectableItemHolder.
     */
    private class CategoryViewHolder extends SelectableItemHolder {

        private TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
