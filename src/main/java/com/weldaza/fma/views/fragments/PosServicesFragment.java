/*
 * Lists sale items and packages in a refreshable list, either for a class, appointment or
 * enrollment passed in the arguments, or for a service category. An AccountPresenter does the
 * loading and reports back through onItemsLoaded or onLoadError. It is attached in onResume and
 * detached in onPause, and saveState and restoreState keep it across a rebuild. A reload runs on
 * resume when the data is stale or the clear-items flag was passed. Tapping an entry opens
 * checkout or contract details, carrying along whichever class, appointment or enrollment started
 * the screen.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.AccountPresenter;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.views.ContractDetailsActivity;
import com.weldaza.fma.views.POSCheckoutActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.CatalogItemAdapter;
import com.weldaza.fma.views.widgets.BookAndBuyHeader;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import d.a.a_2;

public class PosServicesFragment extends RefreshableListFragment
        implements AccountPresenter.ServiceCallbacks,
        BaseSectionAdapter.SectionListener<CatalogItemOrPackageContainer>, RetainedStateFragment.EnrollmentResponseListener {

    /**
     * Argument keys read in onCreateView and onResume.
     */
    private static final String ARG_CLASS = "POSServicesFragment.ARG_CLASS";
    private static final String ARG_APPOINTMENT = "POSServicesFragment.ARG_APPOINTMENT";
    private static final String ARG_ENROLLMENT = "POSServicesFragment.ARG_ENROLLMENT";
    private static final String ARG_CATEGORY = "POSServicesFragment.ARG_CATEGORY";
    private static final String ARG_CLEAR_ITEMS = "POSServicesFragment.ARG_CLEAR_ITEMS";

    private ServiceCategory category; // this is just a caller identifier to know which request to make

    private BookAndBuyHeader header;
    
    private ClassTypeObject classType;
    private Appointment appointment;
    private ClassSchedule enrollment;

    private AccountPresenter presenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pos_services, container, false);
        header = view.findViewById(R.id.item_header_info);

        Bundle args = getArguments();
        // Reset before reading, so no argument, or an empty bundle, leaves the three item sources
        // null and the list falls back to the category load.
        classType = null;
        appointment = null;
        enrollment = null;
        if(args != null && !args.isEmpty()) {
            classType = args.getParcelable(ARG_CLASS);
            appointment = args.getParcelable(ARG_APPOINTMENT);
            enrollment = args.getParcelable(ARG_ENROLLMENT);
            category = args.getParcelable(ARG_CATEGORY);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter may already come from restoreState; a new one is only made when none is
        // set.
        if (presenter == null) {
            presenter = new AccountPresenter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with detachView in onPause.
        presenter.attachView(this);

        boolean clearItems = false;
        // reload item list if the clear flag was passed in the arguments
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CLEAR_ITEMS)) {
            // The flag is removed once used, so the forced reload happens on one resume only and
            // not on every return to the screen.
            args.remove(ARG_CLEAR_ITEMS);
            clearItems = true;
        }

        // markRefreshed in onItemsLoaded is what clears the stale state after a successful load.
        if (isDataStale() || clearItems) {
            presenter.reset();
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.detachView();
    }

    @Override
    public void onRefresh() {
        // Makes sure the adapter exists before loading starts, so onItemsLoaded always has one to
        // fill.
        getCatalogItemAdapter();
        setLoading(true);
        presenter.reset();
        // A class, appointment or enrollment argument takes precedence over the category.
        if (hasItemArgs()) {
            showServices();
        } else {
            presenter.loadCategoryItems(category);
        }

    }

    private void setLoading(boolean isLoading) {
        // While loading, the empty view stays visible and the refresh spinner runs; the load-more
        // indicator is always turned off.
        setKeepEmptyVisible(isLoading);
        setRefreshing(isLoading);
        setLoadingMore(false);
    }

    @Override
    public void onCategoriesLoaded(ServiceCategory[] categories) {
        // not used, all categories come at once
    }

    @Override
    public void onItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> itemOrPackageContainerList) {
        a_2.b("Finished call for category (%1$s), with list item of %2$d", category.getName(), itemOrPackageContainerList.size());
        CatalogItemAdapter adapter = getCatalogItemAdapter();
        // Sections are cleared before adding, so each load replaces the whole list instead of
        // adding to it.
        adapter.clearSections();
        adapter.addItems(itemOrPackageContainerList);
        setLoading(false);
        markRefreshed();
    }

    @Override
    public void onLoadError(Exception ex) {
        // markRefreshed is not called here, so the data keeps whatever stale state it had.
        setLoading(false);
        Toast.makeText(getContext(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClicked(CatalogItemOrPackageContainer container) {
        CatalogItem catalogItem = container.getItem();
        CatalogPackage catalogPackage = container.getPackage();

        // A plain item goes to checkout first. A package goes to contract details when it is a
        // contract, and to checkout otherwise. A container with neither does nothing.
        if (catalogItem != null) {
            startActivity(POSCheckoutActivity.createItemIntent(getContext(), catalogItem, classType, appointment, enrollment));
        } else if (catalogPackage != null) {
            if (catalogPackage.isContract()) {
                startActivity(ContractDetailsActivity.createIntent(getContext(), container.getPackage()));
            } else {
                startActivity(POSCheckoutActivity.createPackageIntent(getContext(), catalogPackage, classType, appointment, enrollment));
            }
        }
    }

    @Override
    public boolean onSectionClicked(String section) {
       return false;
    }

    @Override
    public Map<String, Object> saveState() {
        Map<String, Object> state = new HashMap<>();
        if (presenter != null) {
            // The presenter is stored under its class's simple name, the same key restoreState
            // reads for a plain AccountPresenter.
            state.put(presenter.getClass().getSimpleName(), presenter);
        }
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> state) {
        // A missing entry sets the presenter to null; onViewCreated then creates a fresh one.
        presenter = (AccountPresenter)state.get(AccountPresenter.class.getSimpleName());
    }

    /**
     * Getter function to get the configured CatalogItem adapter, creating it if needed
     * @return CatalogItemAdapter adapter
     */
    public CatalogItemAdapter getCatalogItemAdapter() {
        // Created once, lazily, with an empty list; later calls return the same adapter set on the
        // list.
        CatalogItemAdapter adapter = (CatalogItemAdapter)getAdapter();
        if (adapter == null) {
            adapter = new CatalogItemAdapter(getActivity(), Application.getInstance().getSession(), new ArrayList<CatalogItemOrPackageContainer>());
            setAdapter(adapter);
            adapter.setSectionListener(this);
        }
        return adapter;
    }

    private boolean hasItemArgs() {
        return classType != null || appointment != null || enrollment != null;
    }
    
    private void showServices() {
        // The header is shown only when an item argument is present.
        header.setVisibility(hasItemArgs() ? View.VISIBLE : View.GONE);
        header.inflate();
        initHeader();
        getCatalogItemAdapter().setCollapsible(false);
        // The order here (class, then appointment, then enrollment) matches initHeader, so the
        // header and the loaded items describe the same source.
        if (classType != null) {
            presenter.loadItemsForClass(classType);
        } else if (appointment != null) {
            presenter.loadItemsForAppointment(appointment);
        } else if (enrollment != null) {
            presenter.loadItemsForEnrollment(enrollment);
        }
    }
    
    private void initHeader() {
        if (classType != null) {
            header.initWithClass(classType);
        } else if (appointment != null) {
            header.initWithAppointment(appointment);
        } else if (enrollment != null) {
            header.initWithEnrollment(enrollment);
        }
    }

    @Override
    protected boolean hasMorePages() {
        // Paging is off, so the list never asks for further pages.
        return false;
    }

    @Override
    protected void onLoadMore() {
        // Loading more would reload the whole category.
        presenter.loadCategoryItems(category);
    }
}
