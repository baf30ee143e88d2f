package com.weldaza.fma.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.AccountPresenter;
import com.weldaza.fma.util.PaymentSessionState;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.views.AddPaymentCardActivity;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.PaymentMethodAdapter;
import com.weldaza.fma.views.dialog.BaseDialogFragment;
import com.weldaza.fma.views.dialog.CreditCardTypesFragment;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.CatalogItemUtil;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows saved payment methods and lets the user add or delete cards.
 */
public class PosCreditCardProfileFragment extends RefreshableListFragment implements
        AccountPresenter.PaymentListener, AccountPresenter.ErrorListener,
        ScheduleDialogListener.ScheduleDialogCallback {


    private AccountPresenter paymentPresenter;
    private PaymentMethodAdapter paymentAdapter;
    private PaymentSessionState paymentState;
    private SwipeRefreshLayout paymentSwipeRefresh;

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        // Restores cached configuration and methods so a recreated fragment need not reload them.
        paymentState = PaymentSessionState.fromBundle(saved);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pos_cc_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Kept when restoreState has already supplied the retained presenter.
        if (paymentPresenter == null) {
            paymentPresenter = new AccountPresenter();
        }
        // Looked up before super.onViewCreated, which may call updateVisibility that uses it.
        paymentSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        paymentPresenter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added on every resume; onPause stops the presenter.
        registerCallbacks();
        // This result code clears the cached payment state so the list reloads from the server.
        if (((MainNavigationActivity)getActivity()).getFragmentResult() == 4095) {
            paymentState.clear();
            ((MainNavigationActivity)getActivity()).setFragmentResult(0);
        }

        updatePaymentList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used when starting AddPaymentCardActivity; after a card is
        // added the configuration is reloaded to pick it up.
        if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
            getDialogHelper().showLoadingDialog();
            // load payment configuration
            paymentPresenter.loadPaymentConfiguration();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key fromBundle reads in onCreate.
        outState.putBundle(PaymentSessionState.POS_CACHE_KEY, paymentState.toBundle());
    }

    // This is called any time the view is resumed or the configuration/methods are loaded/updated
    private void updatePaymentList() {
        if (paymentState.getPaymentConfiguration() == null) {
            getDialogHelper().showLoadingDialog();
            paymentPresenter.loadPaymentConfiguration();
        } else if (paymentAdapter == null ||
                        getRecyclerView().getAdapter() == null) {
            paymentAdapter = new PaymentMethodAdapter(paymentState.getPaymentConfiguration(), new PaymentMethodAdapter.PaymentSelectListener() {
                @Override
                public void onMethodSelected(final PaymentMethod method) {
                    UiUtils.deletePaymentMethodDialog(getChildFragmentManager(), "DeletePaymentCardDialog", CartItemUtil.isSubscriberCard(method),
                            getResources(), new BaseDialogFragment.ButtonClickListener() {
                                @Override
                                public void onClick(BaseDialogFragment instance, View clicked) {
                                    instance.dismiss();
                                    getDialogHelper().showLoadingDialog();
                                    // The row is removed only when onPaymentMethodDeleted confirms
                                    // the deletion.
                                    paymentPresenter.deletePaymentMethod(method);
                                }
                            }).show(getChildFragmentManager());
                }
            }, new PaymentMethodAdapter.PaymentActionListener() {
                @Override
                public void onAddCard() {
                    startActivityForResult(AddPaymentCardActivity.createIntent(getActivity(), paymentState.getPaymentConfiguration(), false), 444);
                }

                @Override
                public void onInfoClick() {
                    CreditCardTypesFragment fragment = (CreditCardTypesFragment) getChildFragmentManager().findFragmentByTag("CARD_INFO_DIALOG_TAG");
                    // Reuses a dialog already shown under this tag so two do not stack.
                    if (fragment == null) {
                        fragment = CreditCardTypesFragment.newInstance(paymentState.getPaymentConfiguration());
                        fragment.setTitleRes(R.string.accepted_here_title)
                                .setPositiveButtonRes(android.R.string.ok);
                    }

                    fragment.show(getChildFragmentManager(), "CARD_INFO_DIALOG_TAG");
                }
            });
            setAdapter(paymentAdapter);
        } else {
            paymentAdapter.setMethods(paymentState.getPaymentMethods());
            paymentAdapter.notifyDataSetChanged();
        }
    }

    private void registerCallbacks() {
        paymentPresenter.addListener((AccountPresenter.ErrorListener) this);
        paymentPresenter.addListener((AccountPresenter.PaymentListener) this);
    }

    private boolean isListEmpty() {
        // A missing adapter counts as empty, so the swipe view stays hidden until data arrives.
        return paymentAdapter == null || paymentAdapter.getItemCount() <= 0;
    }

    @Override
    protected void updateVisibility() {
        paymentSwipeRefresh.setVisibility(isListEmpty() ? View.GONE : View.VISIBLE);
        super.updateVisibility();
    }

    @Override
    public void onRefresh() {
        paymentPresenter.loadPaymentConfiguration();
    }

    @Override
    public void onPaymentMethodDeleted(long id) {
        PaymentMethod payment = CatalogItemUtil.findPaymentMethodById(paymentState.getPaymentMethods(), id);
        getDialogHelper().dismissProgressDialog();
        // An id not found in the cached list is ignored beyond hiding progress.
        if (payment != null) {
            paymentState.getPaymentMethods().remove(payment);
            paymentAdapter.removeMethod(payment);
            updateVisibility();
        }
    }

    @Override
    public void onConfigurationLoaded(PaymentConfiguration configuration) {
        getDialogHelper().dismissProgressDialog();
        setRefreshing(false);
        paymentState.setPaymentConfiguration(configuration);
        // The cast assumes the configuration returns an ArrayList.
        paymentState.setPaymentMethods((ArrayList<PaymentMethod>) configuration.getPaymentMethods());
        updatePaymentList();
    }

    @Override
    public void onLoadError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(exception);
    }

    @Override
    public void onRequestError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(exception);
    }

    @Override
    public Map<String, Object> saveState() {
        Map<String, Object> state = new HashMap<>();
        // The key is the presenter's simple class name, which restoreState uses to look it up
        // again.
        state.put(paymentPresenter.getClass().getSimpleName(), paymentPresenter);
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> savedState) {
        paymentPresenter = (AccountPresenter)savedState.get(AccountPresenter.class.getSimpleName());
    }
}
