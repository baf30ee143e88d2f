/*
 * Shows the paged list of push messages for the session's gym, fetched with
 * GetAndroidMessagesRequest using the device's push registration id. onResume and pull-to-refresh
 * reload from page 0 with a fresh adapter. Scrolling past 70% of the loaded rows requests the next
 * page, and its response is appended to the existing adapter. The fields page, loadingMore and
 * totalMessages are shared between the scroll listener and the request callbacks; they keep loads
 * from overlapping and stop paging once all messages are loaded. onPause cancels any pending
 * request and resets paging, so each resume starts over.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GetAndroidMessagesResponse;
import com.weldaza.fma.network.api.requests.GetAndroidMessagesRequest;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.GcmMessageAdapter;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class NotificationsFragment extends BaseListFragment {

    /**
     * Pull-to-refresh container. Its refreshing state also decides whether a loading dialog is
     * shown and whether scroll paging may start.
     */
    protected SwipeRefreshLayout swipeContainer;

    /**
     * Last request sent, kept so that onPause can cancel it.
     */
    private GetAndroidMessagesRequest messagesRequest;
    private AppSession accountStore;
    /**
     * Zero-based page index sent with each request.
     */
    private int page;
    /**
     * True while a next-page load is in flight. It stops the scroll listener from starting another
     * load and suppresses the loading dialog.
     */
    private boolean loadingMore;
    /**
     * Total message count from the last response. Paging stops once the list rows (excluding the
     * footer) reach it.
     */
    private int totalMessages = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountStore = getApplicationInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The title is set only when the session holds gym info with a contact.
        Contact contact = accountStore != null && accountStore.getGymInfo() != null ? accountStore.getGymInfo().getContact() : null;
        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }
        setupViews(view);

        // The empty view gets a large exclamation icon above its text.
        TextView empty = ((TextView)view.findViewById(android.R.id.empty));
        empty.setCompoundDrawablesWithIntrinsicBounds(
                null,
                new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                    .colorRes(R.color.menuPrimaryText)
                    .sizeDp(150),
                null, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0, because onPause discards the adapter and the paging
        // state.
        loadMessages(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messagesRequest != null) {
            messagesRequest.cancel();
            messagesRequest = null;
        }
        swipeContainer.setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
        // With the adapter gone, the next response creates a new adapter instead of appending to
        // the old one.
        setListAdapter(null);
        page = 0;
        totalMessages = 0;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Do nothing
    }

    private void setupViews(View view) {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground,
                R.color.neutralAction, R.color.contactAction);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(true);
            }
        });


        // Declare the footer view used to indicate the ListView is loading information that loads
        // more content instead of a full page refresh
        final ListView list = ((ListView) view.findViewById(android.R.id.list));
        final View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_loading,
                list, false);


        // set the listener for when the content is scrolled
        list.addFooterView(footerView, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the loading footer and request the next page once 70% of the loaded
                // items have been scrolled and more messages are available
                int adjustedThreshold = (int) (totalItemCount * 0.7);
                // Example: 20 rows plus the footer give totalItemCount 21 and a threshold of 14
                // (21 * 0.7 = 14.7, truncated). With firstVisibleItem 8 and 7 items visible, 15 >=
                // 14, so the next page loads if 21 - 1 = 20 is below totalMessages, say 45.
                if (firstVisibleItem + visibleItemCount >= adjustedThreshold
                        && totalItemCount > 0 && !swipeContainer.isRefreshing()
                        && !loadingMore && totalItemCount - list.getFooterViewsCount() < totalMessages) {
                    footerView.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    loadNextPage();
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * The page index is advanced before the request, so loadMessages sends the next page.
     */
    protected void loadNextPage() {
        page += 1;
        loadMessages(false);
    }

    /**
     * When newPage is true, the page resets to 0 and the adapter is dropped, so the response
     * builds a new adapter. When it is false, the adapter is kept and the response is appended to
     * it.
     */
    protected void loadMessages(boolean newPage) {
        if (newPage) {
            setListAdapter(null);
            page = 0;
        }
        // The blocking dialog is shown only for loads that no other progress indicator covers;
        // pull-to-refresh has its spinner and paging has the footer.
        if (!swipeContainer.isRefreshing() && !loadingMore) {
            getDialogHelper().showLoadingDialog();
        }
        final String gymId = accountStore.getGymId();
        String registrationId = GcmHelper.getRegistrationId(getActivity());
        // Without a push registration id no request is sent, and every progress indicator is
        // cleared instead.
        if (!"".equals(registrationId)) {
            messagesRequest = new GetAndroidMessagesRequest(gymId, registrationId, page, new Response.Listener<GetAndroidMessagesResponse>() {
                @Override
                public void onResponse(GetAndroidMessagesResponse response) {
                    handleMessages(response);
                }

                public void handleMessages(GetAndroidMessagesResponse response) {
                    GcmHelper.cancelNotification(getActivity());
                    GcmHelper.setNotificationBubble(false);
                    loadingMore = false;
                    totalMessages = response.getTotal();

                    // A null adapter means this is the first page after a reset, so a new adapter
                    // is created; otherwise the page's messages are appended.
                    if (getListAdapter() == null) {
                        setListAdapter(new GcmMessageAdapter(getActivity(), response.getMessages()));
                    } else {
                        GcmMessageAdapter adapter = (GcmMessageAdapter) getListAdapter();
                        adapter.addAll(response.getMessages());
                    }
                    getDialogHelper().dismissProgressDialog();
                    // The activity can be gone by the time the response arrives. When it is
                    // present, it is cast to MainNavigationActivity to refresh its menu drawer and
                    // home indicator.
                    if (getActivity() != null) {
                        ((MainNavigationActivity) getActivity()).refreshMenuDrawer();
                        ((MainNavigationActivity) getActivity()).refreshHomeIndicator();
                    }
                    swipeContainer.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag on error lets a later scroll try the next page again.
                    loadingMore = false;
                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showErrorDialog(error);
                    swipeContainer.setRefreshing(false);
                }
            });
            messagesRequest.send();
        } else {
            // No push registration id, so there are no messages to load
            getDialogHelper().dismissProgressDialog();
            swipeContainer.setRefreshing(false);
            loadingMore = false;
        }
    }
}
