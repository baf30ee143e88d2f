/*
 * Lists service categories for point-of-sale purchases and opens POSServicesActivity for a tapped
 * category. On resume, when the host activity's fragment result is 555, it shows a checkout
 * success dialog and loads the categories once that dialog is dismissed; otherwise it loads them
 * at once. Loading first shows any categories the AccountPresenter already holds. It then clears
 * and reloads them when the data is stale or the arguments ask for a clear. The presenter is
 * handed out through saveState and taken back through restoreState.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.AccountPresenter;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.ServiceCategoryAdapter;
import com.weldaza.fma.views.dialog.SelfDismissDialog;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PosCategoriesFragment extends RefreshableListFragment implements AccountPresenter.CategoriesListener,
        BaseSectionAdapter.SectionListener<ServiceCategory>, RetainedStateFragment.EnrollmentResponseListener {

    private AccountPresenter categoryPresenter;
    /**
     * Created again on each resume, with a dismiss listener that reloads the categories.
     */
    private SelfDismissDialog successDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pos_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter may already have been set by restoreState, so a new one is created only
        // when none was restored.
        if (categoryPresenter == null) {
            categoryPresenter = new AccountPresenter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        successDialog = UiUtils.checkoutSuccessDialog(getChildFragmentManager(), "CHECKOUT_SUCCESS_TAG", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadCategories();
            }
        });

        // After the dialog is shown, the result is reset to 0, so the dialog appears only once for
        // a given result.
        if (((MainNavigationActivity)getActivity()).getFragmentResult() == 555) {
            successDialog.show(getChildFragmentManager(), "CHECKOUT_SUCCESS_TAG");
            ((MainNavigationActivity)getActivity()).setFragmentResult(0);
        } else {
            loadCategories();
        }
    }

    private void loadCategories() {
        // The listener is registered on every load, because onPause stops the presenter.
        categoryPresenter.addListener(this);
        boolean refresh = false;

        Bundle arguments = getArguments();
        // The clear flag is removed once it has been read, so it forces only one refresh.
        if (arguments != null && arguments.containsKey("POSCategoriesFragment.ARG_CLEAR_ITEMS")) {
            arguments.remove("POSCategoriesFragment.ARG_CLEAR_ITEMS");
            refresh = true;
        }

        ServiceCategory[] cachedResult = categoryPresenter.getCategories();
        // Cached categories are shown immediately. A null or empty array shows nothing until the
        // reload finishes.
        if (cachedResult != null && cachedResult.length > 0) {
            showCategories(cachedResult);
        }

        // Update if the data for categories is stale or if should refresh
        if (isDataStale() || refresh) {
            // Cached categories are cleared before the reload, so the presenter fetches fresh
            // data.
            categoryPresenter.clearCategories();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getDialogHelper().dismissProgressDialog();
        categoryPresenter.onStop();
    }

    @Override
    public void onRefresh() {
        // The blocking dialog is skipped during pull-to-refresh, which has its own spinner.
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }
        categoryPresenter.loadCategories();
        categoryPresenter.loadCategoryItems();
    }

    @Override
    public Map<String, Object> saveState() {
        Map<String, Object> state = new HashMap<>();
        if (categoryPresenter != null) {
            state.put(categoryPresenter.getClass().getSimpleName(), categoryPresenter);
        }

        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> savedState) {
        categoryPresenter = (AccountPresenter) savedState.get(AccountPresenter.class.getSimpleName());
    }

    @Override
    public void onItemClicked(ServiceCategory category) {
        Intent intent = new Intent(getContext(), POSServicesActivity.class);
        // A category with id 42096 is replaced by the category built by
        // AccountPresenter.buildAllServicesCategory before it is passed on.
        if (category.getId() == 42096) {
            intent.putExtra("POSServicesFragment.ARG_CATEGORY", AccountPresenter.buildAllServicesCategory());
        } else {
            intent.putExtra("POSServicesFragment.ARG_CATEGORY", category);
        }

        startActivity(intent);
    }

    @Override
    public boolean onSectionClicked(String s) {
        return false;
    }

    @Override
    public void onCategoryItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> items) { }

    @Override
    public void onCategoriesLoaded(ServiceCategory[] result) {
        showCategories(result);
        getDialogHelper().dismissProgressDialog();
        setRefreshing(false);
        // Success stops both progress indicators and records the refresh through markRefreshed.
        markRefreshed();
    }

    @Override
    public void onCategoriesError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        setRefreshing(false);
        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
    }

    private ServiceCategoryAdapter showCategories(ServiceCategory[] result) {
        // The result is copied into an ArrayList, so the adapter receives a resizable list instead
        // of the fixed-size view returned by Arrays.asList.
        List<ServiceCategory> categories = new ArrayList<>(Arrays.asList(result));
        ServiceCategoryAdapter adapter = (ServiceCategoryAdapter) getAdapter();
        if (adapter == null) {
            // Create adapter
            adapter = new ServiceCategoryAdapter(getActivity(),  categories);
            setAdapter(adapter);
            adapter.setSectionListener(this);
        } else {
            // An existing adapter is cleared and refilled rather than replaced, so it keeps its
            // section listener.
            adapter.clearSections();
            adapter.addItems(categories);
        }

        updateVisibility();

        return adapter;
    }
}
