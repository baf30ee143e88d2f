package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.boxercise.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter that groups items into named sections, flattened into a header row followed by its
 * visible items. Items whose section has no name go under the internal key "NULL_HEADER", and no
 * header rows are produced for them.
 */
public abstract class BaseSectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, LoadMoreAdapter {

    /**
     * The lock is static, so every instance of every subclass shares one monitor.
     */
    private static Object LOCK = new Object();
    protected SectionListener<T> listener;
    private List<String> collapsedSections = new ArrayList<>();
    private int sectionPadding = 0;
    protected int sectionOffset = 0;
    protected boolean collapsible = false;
    private int loadMorePosition = 0;
    private boolean loadingMore = false;
    @LayoutRes
    private int headerLayoutRes;
    @IdRes
    private int headerTextId;
    @LayoutRes
    private int footerLayoutRes;
    @IdRes
    private int progressBarId;
    private Context context;
    private Map<String, ArrayList<T>> visibleSections;
    private Map<String, ArrayList<T>> sections;
    private SectionNamer<T> sectionNamer;

    public BaseSectionAdapter(Context context,
                              @LayoutRes int header,
                              int textId,
                              @LayoutRes int footer,
                              @IdRes int progressBarId,
                              List<T> items,
                              SectionNamer<T> sectionNamer) {
        headerLayoutRes = header;
        headerTextId = textId;
        footerLayoutRes = footer;
        this.progressBarId = progressBarId;
        this.context = context;
        this.visibleSections = new LinkedHashMap<String, ArrayList<T>>();
        this.sections = new LinkedHashMap<String, ArrayList<T>>();
        this.sectionNamer = sectionNamer;
        // The gap above each header after the first is 10dp, converted to pixels for the current
        // screen density.
        sectionPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        // The item lists are filled before refreshSections copies them into visibleSections.
        this.addItemsInternal(items, false);

        refreshSections();
    }

    public BaseSectionAdapter(Context context, List<T> items, SectionNamer<T> sectionNamer) {
        this(context, android.R.layout.simple_list_item_1, android.R.id.text1, items, sectionNamer);
    }

    public BaseSectionAdapter(Context context,
                              @LayoutRes int header,
                              int textId,
                              List<T> items,
                              SectionNamer<T> sectionNamer) {
        this(context, header, textId, R.layout.listview_footer_loading, R.id.pull_to_refresh_progress, items, sectionNamer);
    }

    /**
     * visibleSections is rebuilt from sections after every change. Section names listed in
     * collapsedSections get an empty list, while the order of the sections is kept by the
     * LinkedHashMap.
     */
    protected void refreshSections() {
        synchronized (LOCK) {
            if (this.getFilter() == null) {
                //Clear the previous sections
                this.visibleSections.clear();
                if (this.collapsible) {

                    ArrayList<T> filteredItems;
                    for (String name : this.sections.keySet()) {
                        //Collapsed sections get an empty list, the others keep their items
                        filteredItems = this.isSectionExpanded(name) ? new ArrayList<T>() : sections.get(name);

                        this.visibleSections.put(name, filteredItems);
                    }
                } else {
                    this.visibleSections.putAll(sections);
                }
            } else {
                //Clear the previous sections
                this.visibleSections.clear();

                ArrayList<T> filteredItems;
                for (String name : this.sections.keySet()) {
                    //Collapsed sections get an empty list, the others get their filtered items
                    filteredItems = this.isSectionExpanded(name) ? new ArrayList<T>() : this.filterSectionItems(sections.get(name));

                    this.visibleSections.put(name, filteredItems);
                }
            }
        }
    }

    /**
     * Returns true when the section is collapsible and the name is in collapsedSections, that is,
     * when the section is collapsed.
     */
    protected boolean isSectionExpanded(String name) {
        return this.collapsible && this.collapsedSections.contains(name);
    }

    /**
     * This method is responsible for filtering the given, original section items.
     * The default implementation is to just return the list that is passed-in.
     * A reminder that anything inheriting from this class can be Filterable.
     *
     * @param originalSectionItems the unfiltered items of a section
     * @return the items to show for the section
     */
    protected ArrayList<T> filterSectionItems(ArrayList<T> originalSectionItems) {
        //This is responsible for filtering the given, original section items
        // Default implementation is to just return the list that is passed-in.
        // A reminder that anything inheriting from this class can be Filterable.
        return originalSectionItems;
    }

    /**
     * Names are stored upper-cased and existing names are skipped. Items are keyed by the namer's
     * exact string, so they reach these sections only if the namer also returns upper case.
     */
    public void addSections(String[] names) {
        for (String name : names) {
            if (!this.sections.containsKey(name.toUpperCase())) {
                ArrayList<T> items = new ArrayList<T>();
                this.sections.put(name.toUpperCase(), items);
            }
        }
        refreshSections();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public T getItemAt(int position) {
        int currentIndex;
        int itemIndex;
        int sectionIndex = 0;

        // without the null section the items are grouped under named headers, so walk through them
        if (!this.visibleSections.containsKey("NULL_HEADER")) {
            itemIndex = 0;
            for (String header : this.visibleSections.keySet()) {
                currentIndex = sectionIndex + itemIndex;

                if (position == currentIndex) {
                    return (T) header;
                }

                sectionIndex++;

                ArrayList<T> items = this.visibleSections.get(header);
                // This is the index within the current section, for example 4 - (2 + 2) = 0 gives
                // b0.
                int position2 = position - (itemIndex + sectionIndex);
                // If the position falls inside this section then we found our item
                if (items.size() >= position2 + 1) {
                    return items.get(position2);
                } else {
                    // Otherwise skip past the items of this section
                    itemIndex += items.size();
                }
            }
            // Unable to find the item at this position
            return null;
        } else {
            // In a headerless list the loading-more row comes right after the last item.
            if (this.visibleSections.containsKey("LOADING_MORE_HEADER") && position == this.visibleSections.get("NULL_HEADER").size()) {
                return (T) "LOADING_MORE_HEADER";
            } else {
                return this.visibleSections.get("NULL_HEADER").get(position);
            }
        }
    }

    public T getLastItem() {
        String lastNonEmptyHeader = null;
        // The search walks all sections, not only the visible ones, so collapsed or filtered items
        // still count.
        for (String currentHeader : this.sections.keySet()) {
            if (!this.sections.get(currentHeader).isEmpty()) {
                lastNonEmptyHeader = currentHeader;
            }
        }

        T lastItem = null;
        if (lastNonEmptyHeader != null) {
            List<T> items = this.sections.get(lastNonEmptyHeader);
            if (!items.isEmpty()) {
                lastItem = items.get(items.size() - 1);
            }
        }
        return lastItem;
    }

    protected Set<String> getSectionNames() {
        return this.sections.keySet();
    }

    public boolean isSelectable(int viewType) {
        return true;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // Each named section counts one header row plus its visible items; the null section counts
        // only its items.
        if (!this.visibleSections.isEmpty()) {
            if (!this.visibleSections.containsKey("NULL_HEADER")) {
                for (String header : this.visibleSections.keySet()) {
                    size++;
                    size += this.visibleSections.get(header).size();
                }
            } else {
                size = this.visibleSections.get("NULL_HEADER").size();
                if (this.visibleSections.containsKey("LOADING_MORE_HEADER")) {
                    size++;
                }
            }
        }

        // The loadingMore flag adds one extra row at the end, which is used as the footer.
        if (loadingMore) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // if it's the last item in the list then it will be the footer
        // if the footer exists then the list will be instantiated so we can check to make sure it isn't empty
        if (position == this.getItemCount() - 1 && loadingMore) {
            return -54;
        }

        // see if the position corresponds to a section header or a regular item
        Object itemAt = getItemAt(position);
        int viewType = -59;
        if (itemAt instanceof String) {
            if (itemAt.equals("LOADING_MORE_HEADER")) {
                viewType = -56;
            } else {
                viewType = -55; // Item is a string but doesn't match LOADING_MORE_HEADER
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == -54) {
            View footer = inflater.inflate(getEmptyFooterLayout(), parent, false);
            holder = createFooterHolder(footer);
        } else if (viewType == -55) {
            View content = inflater.inflate(getHeaderLayout(), parent, false);
            holder = createSectionHolder(content);
        } else if (viewType == -56) {
            View footer = inflater.inflate(getFooterLayout(), parent, false);
            holder = createLoadingHolder(footer);
        } else {
            View item = inflater.inflate(getItemLayout(viewType), parent, false);
            holder = createItemHolder(viewType, item);
        }

        return holder;
    }

    private RecyclerView.ViewHolder createLoadingHolder(View content) {
        return new LoadingHolder(content);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -54) {
            bindFooter(position, holder);
        } else if (viewType == -55) {
            bindSectionHeader(position, holder);
        } else if (viewType == -56) {
            bindLoadingMore(position, holder);
        } else {
            bindItem(position, holder, viewType);
        }
    }

    protected void bindFooter(int position, RecyclerView.ViewHolder holder) {
        // no default behavior
    }

    @SuppressWarnings("UnusedParameters")
    private void bindLoadingMore(int position, RecyclerView.ViewHolder holder) {
        // nothing to bind
    }

    protected void bindSectionHeader(int position, RecyclerView.ViewHolder holder) {
        String name = (String) getItemAt(position);
        SectionHeaderHolder sectionHolder = (SectionHeaderHolder) holder;
        // Present for a null-section header, which the list never yields as a row.
        if ("NULL_HEADER".equals(name)) {
            sectionHolder.itemView.setVisibility(View.GONE);
        } else {
            sectionHolder.itemView.setVisibility(View.VISIBLE);
            sectionHolder.setExpanded(isSectionExpanded(name));
            // The first row gets no top padding.
            int padding = position == 0 ? 0 : sectionPadding;
            sectionHolder.itemView.setPadding(0, padding, 0, 0);
            sectionHolder.titleView.setText(name);
            // The empty flag counts visible items, so a collapsed section also counts as empty.
            sectionHolder.bindSubtitle(this.visibleSections.get(name).isEmpty(), isSectionExpanded(name));
        }
    }

    protected abstract int getItemLayout(int viewType);

    protected abstract @Nullable
    CharSequence getEmptyText();

    protected abstract void bindItem(int position, RecyclerView.ViewHolder holder, int viewType);

    protected abstract RecyclerView.ViewHolder createItemHolder(int viewType, View content);

    protected SectionHeaderHolder createSectionHolder(View content) {
        return new SectionHeaderHolder(content);
    }

    @LayoutRes
    protected int getEmptyFooterLayout() {
        return R.layout.view_empty_footer;
    }

    protected RecyclerView.ViewHolder createFooterHolder(View footer) {
        return new EmptyFooterHolder(footer);
    }

    protected int getHeaderLayout() {
        return headerLayoutRes;
    }

    protected int getHeaderTextId() {
        return headerTextId;
    }

    public int getFooterLayout() {
        return footerLayoutRes;
    }

    public int getProgressBarId() {
        return progressBarId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The collapsed names in collapsedSections are kept, so a section that comes back later stays
     * collapsed.
     */
    public void clearSections() {
        synchronized (LOCK) {
            this.sections.clear();
            this.refreshSections();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Adds items to the adapter, duplicates included.
     *
     * @param items the items to add
     */
    public void addItems(Collection<T> items) {
        this.addItemsInternal(items, false);
    }

    /**
     * Adds items to the adapter. If skipDuplicates is set to true, items that
     * already exist in their section are not added again, otherwise it
     * simply gives the behavior of addItems(Collection<T>)
     *
     * @param items the items to add
     * @param skipDuplicates whether items already in their section are left out
     */
    public void addItems(Collection<T> items, boolean skipDuplicates) {
        this.addItemsInternal(items, skipDuplicates);
    }

    /**
     * This is the internal implementation of addItems
     *
     * @param items the items to add
     * @param skipDuplicates whether items already in their section are left out
     */
    private void addItemsInternal(Collection<T> items, boolean skipDuplicates) {
        if (items != null) {
            for (T item : items) {
                addItemToSection(item, skipDuplicates);
            }
            this.refreshSections();
            this.notifyDataSetChanged();
        }
    }

    /**
     * The sections map is written under the shared lock.
     */
    private void addItemToSection(T item, boolean skipDuplicates) {
        synchronized (LOCK) {
            String sectionName = "NULL_HEADER";
            // if a title mapper is provided then get the section name from that
            if (this.sectionNamer != null) {
                sectionName = this.sectionNamer.getSectionName(item);
                // The only exclusion we'll add here is to prohibit developers from using the
                // NULL_HEADER name as header. This name is meant to be internal, and used
                // internally to group sections without header.
                if ("NULL_HEADER".equals(sectionName)) {
                    // A namer that returns "NULL_HEADER" would merge its items into the headerless
                    // group, so that name is rejected.
                    throw new RuntimeException("Section name cannot be 'NULL_HEADER'");
                }
            }
            // if it is null that means we didn't add the header previously, so create it
            ArrayList<T> items = this.sections.get(sectionName);
            if (items == null) {
                items = new ArrayList<T>();
                this.sections.put(sectionName, items);
            }
            // if skipDuplicates is set to true only add items not yet in the section, otherwise always add
            if (skipDuplicates) {
                // contains relies on equals of T.
                if (!items.contains(item)) {
                    items.add(item);
                }
            } else {
                items.add(item);
            }
        }
    }

    public void collapseAllSections() {
        this.collapsedSections.clear();
        this.collapsedSections.addAll(this.getSectionNames());
        this.refreshSections();
        this.notifyDataSetChanged();
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void setSectionListener(SectionListener<T> listener) {
        this.listener = listener;
    }

    public void setSectionOffset(int offset){
        this.sectionOffset = offset;
    }

    /**
     * loadMorePosition is recorded as getItemCount() - 1 before the loading key is added. Removal
     * then notifies that position + 1, which is the same row once it has been counted.
     */
    @Override
    public void setLoadingMore(boolean visible) {
        if (visible) {
            if (!this.visibleSections.containsKey("LOADING_MORE_HEADER")) {
                loadMorePosition = this.getItemCount() - 1;
                this.visibleSections.put("LOADING_MORE_HEADER", new ArrayList<T>());
                notifyItemInserted(loadMorePosition + 1);
            }
        } else {
            if (this.visibleSections.containsKey("LOADING_MORE_HEADER")) {
                this.visibleSections.remove("LOADING_MORE_HEADER");
                notifyItemRemoved(loadMorePosition + 1);
                loadMorePosition = 0;
            }
        }
    }

    protected class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        @SuppressWarnings("unchecked")
        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(getProgressBarId());
        }
    }

    protected class SectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(getHeaderTextId());
            this.subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
            // set the onclick listener on the whole view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // get the name of the section that was clicked, and let the listener
                        // know, if the listener doesn't return 'true' then toggle the section
                        String name = SectionHeaderHolder.this.titleView.getText().toString();
                        if (!listener.onSectionClicked(name)) {
                            // if we aren't a collapsible section list, there's nothing to do
                            if (!collapsible) {
                                return;
                            }
                            // The size is read before toggling and comes from the unfiltered
                            // items, so it is the number of rows that appear or disappear.
                            int size = sections.get(name).size();
                            // toggle the section between expanded and collapsed
                            boolean collapsed = toggleSection(SectionHeaderHolder.this.titleView.getText().toString());
                            // ... and re calculate the hiddenitems list
                            refreshSections();
                            int position = getAdapterPosition();
                            // if the section is hidden then we know we removed items
                            // otherwise we inserted them...
                            if (collapsed) {
                                // The rows directly after the header are the section's items.
                                notifyItemRangeRemoved(position + 1, size);
                            } else {
                                notifyItemRangeInserted(position + 1, size);
                            }
                        }
                    }
                }
            });
        }

        @Nullable
        protected View getIndicatorView() {
            return null;
        }

        public void setExpanded(boolean isExpanded) {
            View indicatorView = getIndicatorView();
            if (indicatorView != null) {
                // A collapsed section is shown at 0 degrees and an expanded one at 90 degrees.
                indicatorView.setRotation(isExpanded ? 0f : 90f);
            }
        }

        public void bindSubtitle(boolean isVisibleSectionEmpty, boolean isExpanded) {
            // If the subtitle view is visible, then set the text to the empty text available at the adapter
            if (subtitleView != null) {
                // The subtitle is shown only for an empty section that is not collapsed, and only
                // when empty text exists.
                subtitleView.setVisibility(isVisibleSectionEmpty && getEmptyText() != null && !isExpanded ? View.VISIBLE : View.GONE);
                subtitleView.setText(getEmptyText());
            }
        }

        private boolean toggleSection(String sectionName) {
            boolean collapsed;
            if (BaseSectionAdapter.this.isSectionExpanded(sectionName)) {
                // we're expanding the section, remove it from the list of collapsed sections
                BaseSectionAdapter.this.collapsedSections.remove(sectionName);
                rotateToCollapsed(getIndicatorView());
                collapsed = false;
            } else {
                BaseSectionAdapter.this.collapsedSections.add(sectionName);
                // we're collapsing the section, re-calculate the hidden items list will take
                // care of hiding that section
                rotateToExpanded(getIndicatorView());
                collapsed = true;
            }
            return collapsed;

        }

        public void rotateToCollapsed(View indicatorView) {
            if (indicatorView != null) {
                indicatorView.animate().setDuration(150).rotation(90f);
            }
        }

        public void rotateToExpanded(View indicatorView) {
            if (indicatorView != null) {
                indicatorView.animate().setDuration(150).rotation(0f);
            }
        }

    }

    public interface SectionListener<T> {
        /**
         * This gets called whenever a section header is clicked.
         * If this returns true then the default behavior is not executed
         * (ie expanding or collapsing the section)
         *
         * @param section the section identifier
         * @return Returns true if you don't wish the default action
         */
        boolean onSectionClicked(String section);

        /**
         * This gets called whenever a regular cell is clicked
         *
         * @param clicked the object that was clicked
         */
        void onItemClicked(T clicked);
    }

    public interface SectionNamer<T> {
        /**
         * @param object The item that you want to get the section name from
         * @return A string containing the name of the section.
         */
        String getSectionName(T object);
    }

    protected class SelectableItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @SuppressWarnings("unchecked")
        public SelectableItemHolder(View view) {
            super(view);
            view.setClickable(true);
            view.setFocusable(true);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // isSelectable is given the position, even though its parameter is named viewType.
            if (listener != null && isSelectable(getLayoutPosition())) {
                listener.onItemClicked((T) getItemAt(getLayoutPosition()));
            }
        }
    }

    private class EmptyFooterHolder extends RecyclerView.ViewHolder {
        public EmptyFooterHolder(View itemView) {
            super(itemView);
        }
    }
}
