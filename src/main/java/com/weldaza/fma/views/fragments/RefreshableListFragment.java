/*
 * Provides a base fragment for a RecyclerView list with an optional SwipeRefreshLayout, an
 * optional empty view, paging and a staleness timer. initViews finds the views and adds a scroll
 * listener that calls onLoadMore near the end of the list while hasMorePages returns true.
 * updateVisibility switches between the list and the empty view based on the item count.
 * markRefreshed, isDataStale and expireData share lastRefreshMillis, which is saved and restored
 * with instance state. onRefresh, onLoadMore and hasMorePages do nothing here and are meant for
 * subclasses.
 */
package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.adapters.LoadMoreAdapter;
import com.weldaza.fma.views.adapters.decorations.DividerItemDecoration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;

public class RefreshableListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int REFRESH_EXPIRATION_MS = 300 * 1000; // 5 mins

    /**
     * Bundle key under which lastRefreshMillis is saved and restored.
     */
    private static final String SAVED_STATE_TIMESTAMP = "ScheduleMainAbstract" + ".SAVED_STATE_TIMESTAMP";

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept on the fragment as well as on the RecyclerView, so onViewCreated can reattach it when
     * the view is recreated.
     */
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;

    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * Set when a page load is triggered and cleared by setLoadingMore(false); while true, the
     * scroll listener triggers nothing.
     */
    private boolean loadingMore;
    /**
     * Epoch milliseconds of the last refresh; 0 means never refreshed, which isDataStale does not
     * treat as expired.
     */
    private long lastRefreshMillis;
    /**
     * When true, the list stays visible even with no items and the empty view stays hidden.
     */
    private boolean keepEmptyVisible;

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh spinner and the loading flag, so a load interrupted by the pause
        // doesn't leave loadingMore blocking paging after resume.
        this.setRefreshing(false);
        this.setLoadingMore(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            lastRefreshMillis = savedInstanceState.getLong(SAVED_STATE_TIMESTAMP);
        }

        // Views are looked up first, then the empty view, then a retained adapter is reattached;
        // setAdapter recomputes visibility against the new views.
        initViews(view);

        initEmptyView(view);

        if(adapter != null){
            this.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(SAVED_STATE_TIMESTAMP, lastRefreshMillis);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {}

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public boolean isRefreshing(){
        return (swipeRefreshLayout != null) ? swipeRefreshLayout.isRefreshing(): false;
    }

    public View getEmptyView() {
        return emptyView;
    }

    protected void updateVisibility(){
        int cnt = 0;
        if(recyclerView !=null && recyclerView.getAdapter() != null){
            // Counts items through the layout manager, so the list needs one whenever an adapter
            // is set.
            cnt = recyclerView.getLayoutManager().getItemCount();
        }

        // The list shows when keepEmptyVisible is set, when there is no empty view, or when items
        // exist. For example, 0 items with an empty view and the flag off hides the list and shows
        // the empty view.
        boolean show = keepEmptyVisible || emptyView == null || cnt > 0;

        // When a SwipeRefreshLayout exists it is toggled as a whole; otherwise the RecyclerView is
        // toggled directly.
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setVisibility(show ? View.VISIBLE: View.GONE);
        } else if(recyclerView != null){
            recyclerView.setVisibility(show ? View.VISIBLE: View.GONE);
        }

        if(emptyView != null){
            emptyView.setVisibility(!show ? View.VISIBLE: View.GONE);
        }
    }

    protected void initEmptyView(View view) {
        emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) {
            // Only a TextView empty view gets the large exclamation icon above its text; any empty
            // view starts hidden until updateVisibility decides.
            if (emptyView instanceof TextView) {
                Activity activity = getActivity();

                IconDrawable icon = new IconDrawable(activity, FontAwesomeIcons.fa_exclamation_circle)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(150);
                ((TextView) emptyView).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }

            emptyView.setVisibility(View.GONE);
        }
    }


    public void addListDecoration(RecyclerView recyclerView){
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
    }

    public void initViews(View view){
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if(swipeRefreshLayout != null){
            // Configure the refreshing colors
            swipeRefreshLayout.setColorSchemeResources(R.color.primaryAction,
                    R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);

            swipeRefreshLayout.setOnRefreshListener(this);
        }

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // The layout must provide a RecyclerView with android.R.id.list; a divider decoration is
        // added each time the views are initialised.
        addListDecoration(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No paging starts while a pull-to-refresh or a page load is in progress.
                if (isRefreshing() || loadingMore) {
                    return;
                }

                // Requires a LinearLayoutManager; any other layout manager makes this cast fail.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleThreshold = 3;

                // Triggers when the last visible position is within 3 of the end. With 20 items, a
                // last visible position of 17 gives 20 ≥ 20 and loads; 16 gives 19 and does not.
                if (hasMorePages()) {
                    lastVisibleItem = lastVisibleItem + visibleThreshold;
                    if (lastVisibleItem >= totalItemCount) {
                        // The flag is set before onLoadMore so scroll events arriving meanwhile
                        // return early; setLoadingMore then passes the state to a LoadMoreAdapter.
                        loadingMore = true;
                        onLoadMore();
                        setLoadingMore(true);
                    }
                }
            }
        });

        updateVisibility();
    }

    public void setKeepEmptyVisible(boolean keepEmptyVisible) {
        this.keepEmptyVisible = keepEmptyVisible;
        updateVisibility();
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
        if(recyclerView != null){
            recyclerView.setAdapter(adapter);
        }
        updateVisibility();
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter(){
        return this.adapter;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;

        RecyclerView recyclerView = this.getRecyclerView();
        // Only a LoadMoreAdapter is told; with any other adapter, just the field changes.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof LoadMoreAdapter) {
            LoadMoreAdapter adapter = (LoadMoreAdapter)recyclerView.getAdapter();
            adapter.setLoadingMore(loadingMore);
        }
    }

    protected void onLoadMore(){}
    protected boolean hasMorePages(){
        return false;
    }

    public void markRefreshed(){
        lastRefreshMillis = Calendar.getInstance().getTime().getTime();
    }

    public boolean isDataStale() {
        long now = Calendar.getInstance().getTime().getTime();
        int cnt = (adapter != null)? adapter.getItemCount(): 0;
        // The data is stale when the adapter has no items, or when it was refreshed at some point
        // more than 300000 ms ago; a never-refreshed list with items counts as fresh.
        return (lastRefreshMillis > 0 && now - lastRefreshMillis > REFRESH_EXPIRATION_MS) || cnt == 0;
    }

    public void expireData(){
        markRefreshed();
        // Backdates the timestamp to now − 300001, so now − last = 300001 > 300000 and the next
        // isDataStale call returns true.
        lastRefreshMillis = lastRefreshMillis - REFRESH_EXPIRATION_MS - 1;
    }
}
