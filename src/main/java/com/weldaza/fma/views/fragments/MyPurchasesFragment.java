/*
 * Loads and shows the signed-in client's purchases from the past year in month sections. The
 * verification gate and pull-to-refresh both call loadPurchases, which keeps at most one request
 * in flight in purchasesRequest. The request's callbacks clear that field, dismiss the loading
 * dialog and stop refreshing, and onPause cancels the request. Results go through showPurchases
 * into a new PurchaseAdapter, which names each section by the sale's month and formats amounts
 * with the currency settings the session holds.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetClientPurchasesRequest;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Lists what the client bought in the last year, newest first, by month.
 */
public class MyPurchasesFragment extends VerifiedGatedFragment {

    /**
     * Set in onCreate, so loadPurchases and showPurchases can only run after onCreate.
     */
    private AppSession session;
    /**
     * The request in flight, or null; set in loadPurchases and cleared by both callbacks and by
     * onPause.
     */
    private GetClientPurchasesRequest purchasesRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApplicationInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.purchases_empty;
    }

    @Override
    protected void onVerificationRequired() {
        loadPurchases();
    }

    @Override
    public void onRefresh() {
        loadPurchases();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (purchasesRequest != null) {
            purchasesRequest.cancel();
            purchasesRequest = null;
        }
        getDialogHelper().dismissProgressDialog();
    }

    private void loadPurchases() {
        // Cancelling the earlier request means that when refreshes overlap, only the latest answer
        // reaches the list.
        if (purchasesRequest != null) {
            purchasesRequest.cancel();
        }
        // With no client there is nothing to ask for, so an empty list is shown, no request is
        // sent and no loading dialog is opened.
        if (!session.hasClient()) {
            setRefreshing(false);
            showPurchases(Collections.<SaleItem>emptyList());
            return;
        }
        // During pull-to-refresh the refresh indicator already shows progress, so the modal
        // loading dialog is shown only on other loads.
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }
        // The window runs from one year before now up to now, both read from the device clock when
        // the call is made.
        Calendar yearAgo = new GregorianCalendar();
        yearAgo.add(Calendar.YEAR, -1);
        purchasesRequest = new GetClientPurchasesRequest(yearAgo.getTime(), new Date(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                purchasesRequest = null;
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showNetworkErrorDialog();
                setRefreshing(false);
            }
        }, new Response.Listener<GetPurchasesResponse>() {
            @Override
            public void onResponse(GetPurchasesResponse response) {
                purchasesRequest = null;
                List<SaleItem> purchases = new ArrayList<>();
                // A failed answer or one with no sale items still reaches showPurchases with an
                // empty list, so the old rows are replaced by the empty state.
                if (response.isSuccess() && response.getSaleItems() != null) {
                    purchases.addAll(response.getSaleItems());
                    // Reversing after the sort turns the comparator's order around.
                    Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
                    Collections.reverse(purchases);
                }
                showPurchases(purchases);
                getDialogHelper().dismissProgressDialog();
                setRefreshing(false);
            }
        });
        purchasesRequest.send();
    }

    private void showPurchases(List<SaleItem> purchases) {
        // The answer can arrive after the fragment has been detached, and with no activity there
        // is no context for the adapter, so the result is dropped.
        if (getActivity() != null) {
            setAdapter(new PurchaseAdapter(getActivity(), purchases, session.getMboSettings()));
        }
    }

    /**
     * A purchase per row: what was bought, on which day and for how much.
     */
    private static class PurchaseAdapter extends BaseSectionAdapter<SaleItem> {

        /**
         * A short date in the device's default locale, created once for each adapter.
         */
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        private final NumberFormat currencyFormat;

        /**
         * Section names are the full month name followed by the four-digit year, upper-cased. An
         * item with no sale, or with no sale date, falls under the empty section name "".
         */
        PurchaseAdapter(Context context, List<SaleItem> purchases, LocationMBOSettings settings) {
            super(context, R.layout.collapsible_header_row, android.R.id.text1, purchases, new SectionNamer<SaleItem>() {
                private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

                @Override
                public String getSectionName(SaleItem item) {
                    Date date = item.getSale() != null ? item.getSale().getSaleDate() : null;
                    return date != null ? monthFormat.format(date).toUpperCase() : "";
                }
            });
            // As on My account: without location settings amounts are in US currency.
            currencyFormat = settings != null
                    ? CurrencyFormatter.getCurrencyFormat(settings.getStudioLocale(), settings.getUseRegionCurrency())
                    : CurrencyFormatter.getLocaleCurrencyFormat("en-US");
        }

        @Override
        protected int getItemLayout(int viewType) {
            // The built-in two-line row: text1 holds the description and text2 holds the date and
            // the amount.
            return android.R.layout.simple_list_item_2;
        }

        @Override
        protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
            return new SelectableItemHolder(itemView);
        }

        @Override
        protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
            SaleItem item = getItemAt(position);
            Date date = item.getSale() != null ? item.getSale().getSaleDate() : null;
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getDescription());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(String.format("%s  %s",
                    date != null ? dateFormat.format(date) : "",
                    item.getAmountPaid() != null ? currencyFormat.format(item.getAmountPaid()) : ""));
        }

        @Override
        protected CharSequence getEmptyText() {
            return null;
        }
    }
}
