/*
 * Lists services the signed-in client can buy, optionally narrowed to a class, appointment or
 * enrollment passed in the arguments. Loading takes two chained requests. First, a
 * GetServicesRequest chosen by that context runs. When it succeeds, a ServicesByLocationRequest
 * runs, and its results are intersected with the first list, enriched, deduplicated, sorted by the
 * gym's setting and shown in a ServiceListAdapter. Selecting services opens a support action mode
 * whose checkout item starts POS checkout with the first selected service and the same context.
 * onPause cancels the requests and ends the action mode.
 */
package com.weldaza.fma.views.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetServicesRequest;
import com.weldaza.fma.client.request.ServicesByLocationRequest;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.views.POSCheckoutActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.ServiceListAdapter;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The fragment is the error listener for both requests and the success listener for the first; the
 * adapter reports selection changes back through SectionListener.
 */
public class BuyServicesFragment extends RefreshableListFragment implements Response.ErrorListener, Response.Listener<GetServicesResponse>, BaseSectionAdapter.SectionListener {

  private GetServicesRequest servicesRequest;
  private ServicesByLocationRequest locationServicesRequest;

  private TextView loggedOutView;
  private ViewGroup loggedInView;
  private ActionMode actionMode;

  /**
   * These four context fields choose the services query and are forwarded to checkout; they
   * survive recreation through onSaveInstanceState.
   */
  private ClassTypeObject classType;
  private ClassSchedule enrollment;
  private Appointment appointment;
  private boolean isForWaitlist;
  @Override
  public void onResponse(GetServicesResponse response) {
    onServicesLoaded(response);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_buyservices, container, false);
    loggedOutView = (TextView) v.findViewById(R.id.store_loggedout);
    loggedInView = (ViewGroup) v.findViewById(R.id.store_loggedin);

    TextView almostThereView = (TextView) v.findViewById(R.id.almost_there);
    Bundle extras = getArguments();
    // Missing or empty arguments reset the context, so loadServices falls back to the gym's
    // service category filter.
    if(extras != null && !extras.isEmpty()) {
      classType = extras.getParcelable("BuyServicesFragment.ARG_CLASS");
      appointment = extras.getParcelable("BuyServicesFragment.ARG_APPOINTMENT");
      enrollment = extras.getParcelable("BuyServicesFragment.ARG_ENROLLMENT");
      isForWaitlist = extras.getBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST");
    } else {
      classType = null;
      enrollment = null;
      appointment = null;
      isForWaitlist = false;
    }

    // Saved state is read after the arguments and so overrides them.
    if(savedInstanceState != null) {
      appointment = savedInstanceState.getParcelable("BuyServicesFragment.ARG_APPOINTMENT");
      enrollment = savedInstanceState.getParcelable("BuyServicesFragment.ARG_ENROLLMENT");
      classType = savedInstanceState.getParcelable("BuyServicesFragment.ARG_CLASS");
      isForWaitlist = savedInstanceState.getBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST");

    }
    // Only the three context objects decide this header; isForWaitlist is not consulted here.
    boolean showAlmostThere = classType != null || enrollment != null || appointment != null;
    if (showAlmostThere) {
      int classTypeId = 1;
      almostThereView.setText(getString(R.string.getclasses_almost_there, classTypeId));
    }

    int visibility = showAlmostThere ? View.VISIBLE : View.GONE;
    almostThereView.setVisibility(visibility);

    return v;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("BuyServicesFragment.ARG_CLASS", classType);
    outState.putParcelable("BuyServicesFragment.ARG_APPOINTMENT", appointment);
    outState.putParcelable("BuyServicesFragment.ARG_ENROLLMENT", enrollment);
    outState.putBoolean("BuyServicesFragment.ARG_IS_FOR_WAITLIST", isForWaitlist);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // In guest mode only the logged-out view is shown and nothing is loaded.
    boolean loggedOut = getApplicationInstance().getSession().isGuestMode();
    setLoggedOutVisibility(loggedOut);

    if (!loggedOut && isDataStale()) {
      loadServices();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Ending the action mode and cancelling both requests here keeps a paused fragment from
    // holding a selection or waiting on loads; the progress dialog is closed too.
    setActionModeActive(false);

    if (servicesRequest != null) {
      servicesRequest.cancel();
    }

    if (locationServicesRequest != null) {
      locationServicesRequest.cancel();
    }

    getDialogHelper().dismissProgressDialog();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The adapter is released with the view and rebuilt on the next successful load.
    setAdapter((RecyclerView.Adapter) null);
  }

  @Override
  public void onRefresh() {
    loadServices();
  }

  private void setLoggedOutVisibility(boolean isLoggedOut) {
    loggedOutView.setVisibility(isLoggedOut ? View.VISIBLE : View.GONE);
    loggedInView.setVisibility(isLoggedOut ? View.GONE : View.VISIBLE);

  }

  protected void loadServices() {
    // Any open selection mode ends first, since a new adapter will replace the selected items.
    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }

    // Without a client no request is sent; both progress indicators are simply cleared.
    if (!getApplicationInstance().getSession().hasClient()) {
      getDialogHelper().dismissProgressDialog();
      setRefreshing(false);
    } else {
      // A pull-to-refresh already shows its own spinner, so the dialog is shown only for other
      // loads.
      if (!isRefreshing()) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_loading_message);
      }
      AppSession session = getApplicationInstance().getSession();

      // Context priority is class type, then appointment, then enrollment, then the gym category
      // filter. For an Enrollment the class type id is sent, for any other class type its own id.
      if(classType != null){
        if(classType instanceof Enrollment) {
          int classTypeId = classType.getClassTypeId();
          servicesRequest = new GetServicesRequest(classTypeId, this, this);
        } else {
          Integer classId = classType.getId();
          servicesRequest = new GetServicesRequest(classId, this, this);
        }

      } else if(appointment != null){
        servicesRequest = new GetServicesRequest(appointment,this, this);
      } else if(enrollment != null){
        servicesRequest = new GetServicesRequest(enrollment.getId().intValue(),this, this);
      } else {
        // Unlike the location step, this branch calls getGymInfo() without a null check.
        GymSettings settings = session.getGymInfo().getSettings();
        servicesRequest = new GetServicesRequest(settings.getServiceCategoriesIdsFilter(), this, this);
      }

      servicesRequest.send();

    }
  }

  public void onServicesLoaded(GetServicesResponse response) {
    // Cleared so a later onPause does not cancel a request that has already answered.
    servicesRequest = null;

    if (!isDetached()) {

      if (response.isSuccess()) {
        final AppSession session = getApplicationInstance().getSession();
        final List<Service> servicesList = response.getServices();
        // The location request starts only after the first list succeeds, and the closure keeps
        // that list and session for merging.
        locationServicesRequest = new ServicesByLocationRequest(session.getClientId(), this, new Response.Listener<GetServicesResponse>() {
          @Override
          public void onResponse(GetServicesResponse response) {
            onLocationServicesLoaded(response);
          }

          public void onLocationServicesLoaded(GetServicesResponse locationResponse) {
            locationServicesRequest = null;

            if (!isDetached()) {

              if (locationResponse.isSuccess()) {
                final List<Service> locationList = locationResponse.getServices();
                List<Service> newServicesList = new ArrayList<Service>();
                // An empty contact location id is treated the same as having none.
                String locationId = null;

                if (session != null && session.getContact() != null) {
                  locationId = session.getContact().getLocationid();
                  if ("".equals(locationId)) {
                    locationId = null;
                  }
                }

                // A location service is kept only if Service.equals finds it in the first list and
                // it either has no location ID or matches the contact's. For contact location "5",
                // IDs "5", "" or null are kept and "7" is dropped. The first list's entry is kept
                // and gains the location entry's type group, description and category.
                for (Service locationService : locationList) {
                  boolean hasLocationId = (locationService.getLocationID() != null && !"".equals(locationService.getLocationID()));
                  if (servicesList.contains(locationService) && (!hasLocationId || locationService.getLocationID().equals(locationId))) {
                    Service s = servicesList.get(servicesList.indexOf(locationService));
                    s.setTypeGroup(locationService.getTypeGroup());
                    s.setTypeGroupID(locationService.getTypeGroupID());
                    s.setDescription(locationService.getDescription());
                    s.setCategoryID(locationService.getCategoryID());
                    newServicesList.add(s);
                  }
                }

                // Remove duplicates
                HashSet<Service> filteredServices = new HashSet<Service>(newServicesList);
                // Passing through the HashSet loses the order, which the sort below restores.
                newServicesList.clear();
                newServicesList.addAll(filteredServices);

                // Get sort order preference
                GymSettings settings = null;
                if (session.getGymInfo() != null) {
                  settings = session.getGymInfo().getSettings();
                }

                // Alphabetical order is used when no gym settings are available.
                GetServicesSortOrder sortOrder = settings != null ? settings.getGetServicesSortOrder() : GetServicesSortOrder.ALPHABETICALLY;
                Collections.sort(newServicesList, sortOrder.getComparator());

                // Present list
                ServiceListAdapter adapter = new ServiceListAdapter(getActivity(), session, newServicesList);

                boolean showAlmostThere = classType != null || appointment != null || enrollment != null || isForWaitlist;
                // Unlike the header check in onCreateView, a waitlist purchase alone also gives an
                // offset of 1.
                int sectionOffset = showAlmostThere ? 1 : 0;

                adapter.setSectionOffset(sectionOffset);
                adapter.setSectionListener(BuyServicesFragment.this);
                BuyServicesFragment.this.setAdapter(adapter);

              }

              // Reached whether or not the location response succeeded; on failure the old adapter
              // stays in place.
              BuyServicesFragment.this.getDialogHelper().dismissProgressDialog();
              setRefreshing(false);
            }
          }
        });

        locationServicesRequest.send();
      }else{
        getDialogHelper().dismissProgressDialog();
        setRefreshing(false);
      }
    }

  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Both requests share this listener, so neither reference can be assumed to be the failing one
    // and both are cleared.
    servicesRequest = null;
    locationServicesRequest = null;

    if (!isDetached()) {
      getDialogHelper().dismissProgressDialog();
      setRefreshing(false);
      getDialogHelper().showErrorDialog(error);
    }
  }

  private void setActionModeActive(boolean active) {
    // Repeated calls do nothing: a mode starts only when none exists, and finishes only when one
    // does.
    if (active && actionMode == null) {
      actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ServicesActionModeCallback());
    } else if (!active && actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }
  }

  @Override
  public boolean onSectionClicked(String item) {
    // not clickable
    return false;
  }

  @Override
  public void onItemClicked(Object changeObj) {
    // when cart changes check to see if we should be showing action mode
    ArrayList<Object> servicesList = new ArrayList<Object>(((ServiceListAdapter) getAdapter()).getSelectedServices());

    // The action mode exists exactly while at least one service is selected.
    boolean actionsVisible = servicesList.size() > 0;
    setActionModeActive(actionsVisible);
  }

  class ServicesActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
      // The toolbar is tagged with the live mode, and the cast below requires the mode to be a
      // StandaloneActionMode.
      toolbar.setTag(mode);
      StandaloneActionMode standaloneMode = (StandaloneActionMode) mode;

      try {
        // The private field of StandaloneActionMode is reached by reflection so the action mode
        // bar can get a start margin and the rest of the toolbar's width. If the field cannot be
        // found, the bar keeps its default layout.
        Field ctxViewField = StandaloneActionMode.class.getDeclaredField("mContextView");

        if (ctxViewField != null && toolbar != null) {

          ctxViewField.setAccessible(true);
          View ctxView = (View) ctxViewField.get(standaloneMode);
          ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ctxView.getLayoutParams();
          int margin = (int) getResources().getDimension(R.dimen.actionModeMargin);
          MarginLayoutParamsCompat.setMarginStart(layoutParams, margin);
          // For example, with a toolbar 1080 px wide and a 48 px margin, the action bar gets 1032
          // px.
          layoutParams.width = toolbar.getWidth() - margin;
        }

      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException ex) {
        ex.printStackTrace();
      }

      // A single checkout item is added and is always shown as an action.
      MenuItemCompat.setShowAsAction(menu.add(0, R.id.getclasses_checkout, 0, R.string.getclasses_checkout), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
      (new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
          return null;
        }
      }).execute();

      // Returning false reports that the menu was not changed.
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      boolean actionHandled = false;

      switch (item.getItemId()) {
        case R.id.getclasses_checkout: {
          startCheckout();
          actionHandled = true;
          break;
        }
      }

      // startCheckout runs before the mode finishes, because finishing calls onDestroyActionMode,
      // which clears the selection it reads.
      mode.finish();
      return actionHandled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      ((ServiceListAdapter) getAdapter()).clearSelection();
      // Clearing here keeps the adapter and field in step even when the mode is closed by the
      // system, such as by the back button.
      actionMode = null;
    }

  }

  private void startCheckout() {
    ArrayList<Object> servicesList = new ArrayList<Object>(((ServiceListAdapter) getAdapter()).getSelectedServices());

    // Only the first selected service goes to checkout; the list is not empty because the checkout
    // item exists only while something is selected.
    Service service = (Service) servicesList.get(0);
    startActivity(POSCheckoutActivity.createIntent(getContext(), service.getProductID(), classType, appointment, enrollment));
  }


}
