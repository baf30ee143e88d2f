/*
 * Every load starts a Volley request, and each request is added to one list so that reset and
 * onStop can cancel all of them together. Replies fan out to whichever listener or view is
 * attached at the time they arrive. Both the categories and the services pair receive category and
 * item results, while payment results go to the payment listener and the account view. Catalog
 * items come one of two ways. One is a direct catalog load, optionally filtered by class. The
 * other first fetches a feed reference, by category or by appointment search, and then polls that
 * feed until it is no longer pending. The site id is read from the application session on every
 * call.
 */
package com.weldaza.fma.domain.view;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.HttpResponseMessage;
import com.galrelor.android.api.sales.model.enums.CServiceCategoryType;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.ODataFilters;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogFeedReference;
import com.galrelor.android.util.api.Backoff;
import com.galrelor.connect.utils.time.DateFormatter;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.ServiceCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the store's service categories and their catalog items, and the member's payment
 * configuration and stored payment methods, for the point of sale and My account screens.
 * Screens keep it across recreation, so the loaded categories stay cached here.
 */
public class AccountPresenter extends BasePresenter {

    /**
     * Results for the categories screen.
     */
    public interface CategoriesListener {
        /**
         * Called with the same array that getCategories returns afterwards.
         */
        void onCategoriesLoaded(ServiceCategory[] result);

        /**
         * The items list is never null; it is empty when the reply or its items are null.
         */
        void onCategoryItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> items);

        /**
         * Also receives failures from item loads and feed polls, not only from the category load.
         */
        void onCategoriesError(Exception exception);
    }

    /**
     * Results for the services screen.
     */
    public interface ServiceCallbacks {
        /**
         * The same array that categoriesListener receives.
         */
        void onCategoriesLoaded(ServiceCategory[] categories);

        /**
         * Receives the same list instance that categoriesListener gets, so changes to it show up
         * in both.
         */
        void onItemsLoaded(ServiceCategory category, List<CatalogItemOrPackageContainer> items);

        /**
         * Called for the category load, every catalog load and every feed poll failure.
         */
        void onLoadError(Exception ex);
    }

    /**
     * Results of the payment configuration and payment method calls.
     */
    public interface PaymentListener {
        /**
         * Receives the same configuration object that accountView.onPaymentConfigured gets.
         */
        void onConfigurationLoaded(PaymentConfiguration configuration);

        /**
         * The id is the payment method's string id parsed as a long.
         */
        void onPaymentMethodDeleted(long id);

        /**
         * Only the payment configuration load reports here; deletion failures go to ErrorListener.
         */
        void onLoadError(Exception exception);
    }

    /**
     * Failures of calls that change data (deleting a payment method).
     */
    public interface ErrorListener {
        /**
         * Only deletePaymentMethod calls this.
         */
        void onRequestError(Exception exception);
    }

    /**
     * Results for the My account screen.
     */
    public interface AccountView {
        /**
         * Receives the same configuration object as PaymentListener.
         */
        void onPaymentConfigured(PaymentConfiguration paymentConfiguration);

        /**
         * Reports the same error that PaymentListener.onLoadError gets.
         */
        void onLoadFailed(Exception e);
    }

    /** Id of the category that stands for the whole catalog. */
    private static final int ALL_SERVICES_ID = 0;
    /**
     * Passed together with a start of 0, so each load or poll asks for a single page of this size.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Requests are added here but not removed when they finish; the list is emptied only by reset.
     */
    private final List<Request<?>> requests = new ArrayList<>();
    private CategoriesListener categoriesListener;
    private PaymentListener paymentListener;
    private ErrorListener errorListener;
    private ServiceCallbacks serviceView;
    private AccountView accountView;
    /**
     * Survives onStop and detachView. It is replaced only by a successful loadCategories and
     * cleared only by clearCategories.
     */
    private ServiceCategory[] categories;

    /**
     * The category whose items are the whole catalog, not one category's.
     */
    public static ServiceCategory buildAllServicesCategory() {
        // A new instance is made on each call. Callers recognise it by its id of 0, as
        // loadCategoryItems does, not by identity.
        return new ServiceCategory(ALL_SERVICES_ID, "All", CServiceCategoryType.Service);
    }

    public void addListener(CategoriesListener listener) {
        // Replaces any earlier listener; only one of each kind is kept.
        categoriesListener = listener;
    }

    public void addListener(PaymentListener listener) {
        paymentListener = listener;
    }

    public void addListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void attachView(ServiceCallbacks view) {
        // Unlike the listeners, the views are not cleared by onStop, only by detachView.
        serviceView = view;
    }

    public void attachView(AccountView view) {
        accountView = view;
    }

    /**
     * Drops the views; calls still running finish without anyone to tell.
     */
    public void detachView() {
        serviceView = null;
        accountView = null;
    }

    /**
     * Cancels running calls and drops the listeners; screens add them again when they resume.
     */
    @Override
    public void onStop() {
        // Cancelling first means replies to the cancelled requests are not delivered, whichever
        // listeners are attached.
        reset();
        categoriesListener = null;
        paymentListener = null;
        errorListener = null;
    }

    /**
     * Cancels the calls still running.
     */
    public void reset() {
        for (Request<?> request : requests) {
            // Cancelled Volley requests do not deliver responses or errors, so none of the
            // callbacks below run for them.
            request.cancel();
        }
        // Clearing the list keeps a second reset from cancelling the same requests again.
        requests.clear();
    }

    /**
     * The categories of the last load, or null.
     */
    public ServiceCategory[] getCategories() {
        return categories;
    }

    public void clearCategories() {
        categories = null;
    }

    public void loadCategories() {
        // The site id is taken as a string here, while the sales API calls below take it as an
        // int.
        requests.add(ApiManager.getInstance().getClassRequests().getServiceCategories(String.valueOf(siteId()),
                new Response.Listener<ServiceCategory[]>() {
                    @Override
                    public void onResponse(ServiceCategory[] response) {
                        // The cached categories are stored before the listeners are notified, so a
                        // listener calling getCategories already sees the new array.
                        categories = response;
                        if (categoriesListener != null) {
                            categoriesListener.onCategoriesLoaded(response);
                        }
                        if (serviceView != null) {
                            serviceView.onCategoriesLoaded(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyLoadError(error);
                    }
                }));
    }

    /**
     * Loads the whole catalog, as the all-services category.
     */
    public void loadCategoryItems() {
        loadCategoryItems(buildAllServicesCategory());
    }

    /**
     * Loads the catalog items of the category; null or the all-services category load the whole
     * catalog.
     */
    public void loadCategoryItems(ServiceCategory category) {
        // A null category is treated as the all-services one, so loadCategoryItems(null) and
        // loadCategoryItems() end in the same unfiltered loadCatalog call.
        final ServiceCategory requested = category != null ? category : buildAllServicesCategory();
        // The id alone decides. A category with id 0 loads the whole catalog at once, while one
        // with id 7 first asks for a feed reference and then polls it.
        if (requested.getId() == ALL_SERVICES_ID) {
            loadCatalog(requested, null);
            return;
        }
        // A category with no type is looked up as a Service category.
        CServiceCategoryType type = requested.getType() != null ? requested.getType() : CServiceCategoryType.Service;
        requests.add(SalesApi.getCatalogFeedReferenceByCategory(siteId(), requested.getId(), type,
                new Response.Listener<CatalogFeedReference>() {
                    @Override
                    public void onResponse(CatalogFeedReference reference) {
                        // The feed id comes from the reference, and the items are delivered under
                        // the category that was requested.
                        pollFeed(requested, reference.getCatalogFeedId());
                    }
                }, feedErrorListener()));
    }

    /**
     * The items that pay for the class: what the site sells online for the class's program.
     */
    public void loadItemsForClass(ClassTypeObject classType) {
        // Items are reported under a fresh all-services category, filtered to the class id.
        loadCatalog(buildAllServicesCategory(), forClass(classType.getId()));
    }

    /**
     * The items that pay for the appointment: the site's search for its session type, staff,
     * location and time.
     */
    public void loadItemsForAppointment(Appointment appointment) {
        final ServiceCategory category = buildAllServicesCategory();
        AppointmentSearchDefinition search = new AppointmentSearchDefinition();
        // Start and end are formatted with the API date format that the search expects.
        search.setStart(DateFormatter.API_FORMAT.format(appointment.getStartDateTime()));
        search.setEnd(DateFormatter.API_FORMAT.format(appointment.getEndDateTime()));
        // The staff id is narrowed from its boxed number to an int with intValue.
        search.setStaffId(appointment.getStaff().getId().intValue());
        search.setLocationId(appointment.getLocation().getId());
        search.setSessionTypeId(appointment.getSessionType().getId());
        requests.add(SalesApi.searchCatalogFeed(siteId(), search, new Response.Listener<CatalogFeedReference>() {
            @Override
            public void onResponse(CatalogFeedReference reference) {
                // Search results are reported under an all-services category, because no single
                // category applies.
                pollFeed(category, reference.getCatalogFeedId());
            }
        }, feedErrorListener()));
    }

    /**
     * The items that pay for the enrollment: what the site sells online for its program.
     */
    public void loadItemsForEnrollment(ClassSchedule enrollment) {
        // The enrollment's own id is used as the classId filter value, as for a class.
        loadCatalog(buildAllServicesCategory(), forClass(enrollment.getId()));
    }

    public void loadPaymentConfiguration() {
        requests.add(SalesApi.getPaymentConfiguration(siteId(), new Response.Listener<PaymentConfiguration>() {
            @Override
            public void onResponse(PaymentConfiguration configuration) {
                // Both the listener and the view are told, so a screen registered both ways
                // receives the configuration twice.
                if (paymentListener != null) {
                    paymentListener.onConfigurationLoaded(configuration);
                }
                if (accountView != null) {
                    accountView.onPaymentConfigured(configuration);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (paymentListener != null) {
                    paymentListener.onLoadError(error);
                }
                if (accountView != null) {
                    accountView.onLoadFailed(error);
                }
            }
        }));
    }

    public void deletePaymentMethod(final PaymentMethod method) {
        requests.add(SalesApi.deletePaymentMethod(method.getId(), siteId(), new Response.Listener<HttpResponseMessage>() {
            @Override
            public void onResponse(HttpResponseMessage response) {
                if (paymentListener != null) {
                    // The id is parsed after the server confirms the deletion. An id that is not
                    // numeric throws NumberFormatException inside this callback.
                    paymentListener.onPaymentMethodDeleted(Long.parseLong(method.getId()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete is reported only to errorListener; PaymentListener and the views
                // are not told.
                if (errorListener != null) {
                    errorListener.onRequestError(error);
                }
            }
        }));
    }

    /**
     * The catalog filter for the items that pay for the class or enrollment of that id.
     */
    private static ODataFilters forClass(int classId) {
        // forClass(42) builds one segment comparing classId with 42 using the eq operator, and
        // wraps its filter string.
        return new ODataFilters(new ODataFilters.FilterSegment("classId", "eq", classId).toFilterString());
    }

    private void loadCatalog(final ServiceCategory category, ODataFilters filters) {
        // A null filter loads the whole catalog; the null between the filter and the start is not
        // set by any caller here.
        requests.add(SalesApi.loadCatalogFeed(siteId(), filters, null, 0, PAGE_SIZE,
                new Response.Listener<CatalogFeedResponse>() {
                    @Override
                    public void onResponse(CatalogFeedResponse response) {
                        notifyItemsLoaded(category, response);
                    }
                }, feedErrorListener()));
    }

    /**
     * Asks for the feed's first page until the server no longer reports it pending.
     */
    private void pollFeed(final ServiceCategory category, final String feedId) {
        // A new Backoff is made for each feed, so polls for different feeds do not share retry
        // state.
        final Backoff backoff = new Backoff();
        backoff.scheduleWithDefaults(new Runnable() {
            @Override
            public void run() {
                // Each attempt adds another request to the list, so reset also cancels a poll that
                // is in progress, and siteId is read again on every attempt.
                requests.add(SalesApi.getCatalogFeedResponse(siteId(), feedId, 0, PAGE_SIZE,
                        new Response.Listener<CatalogFeedResponse>() {
                            @Override
                            public void onResponse(CatalogFeedResponse response) {
                                // A pending reply is not delivered; control goes back to the
                                // Backoff through nextBackoff, and only a reply that is not
                                // pending reaches notifyItemsLoaded.
                                if (response.requestPending()) {
                                    backoff.nextBackoff();
                                } else {
                                    notifyItemsLoaded(category, response);
                                }
                            }
                        }, feedErrorListener()));
            }
        });
        // Polling is only configured above; nothing is asked for until this call.
        backoff.startBackoff();
    }

    private void notifyItemsLoaded(ServiceCategory category, CatalogFeedResponse response) {
        List<CatalogItemOrPackageContainer> items = new ArrayList<>();
        // A null response or a null items array is delivered as an empty list rather than as an
        // error.
        if (response != null && response.getItems() != null) {
            items.addAll(Arrays.asList(response.getItems()));
        }
        if (categoriesListener != null) {
            categoriesListener.onCategoryItemsLoaded(category, items);
        }
        if (serviceView != null) {
            serviceView.onItemsLoaded(category, items);
        }
    }

    private Response.ErrorListener feedErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Feed and catalog failures are reported the same way as a failed category load.
                notifyLoadError(error);
            }
        };
    }

    private void notifyLoadError(Exception error) {
        // Only the category and service receivers hear these errors; the payment receivers are not
        // told.
        if (categoriesListener != null) {
            categoriesListener.onCategoriesError(error);
        }
        if (serviceView != null) {
            serviceView.onLoadError(error);
        }
    }

    private int siteId() {
        // The id is read at call time, so requests follow the session as it is when they are sent.
        return Application.getInstance().getSession().getSiteId();
    }
}
