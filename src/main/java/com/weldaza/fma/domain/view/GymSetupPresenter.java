/*
 * Loads a gym's configuration into a shared AppSession and reports one combined result to
 * GymSetupCallbacks on the thread that constructed the presenter. loadGymInfo looks up a gym by
 * subdomain. loadGymData starts four independent requests plus a location selection against a
 * CountDownLatch of five. awaitAndNotify waits on that latch in a background thread for up to ten
 * seconds, then posts onError if loadError was set and onLoaded otherwise. Each request is kept in
 * a field so that a repeat call or onStop can cancel it.
 */
package com.weldaza.fma.domain.view;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.client.request.mbo.GetClientModeTabRequest;
import com.weldaza.fma.client.request.mbo.GetLocationMBOSettingsRequest;
import com.weldaza.fma.client.request.GetLocationsRequest;
import com.weldaza.fma.client.request.mbo.GetStudioBillingInfoRequiredRequest;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.GetClientModeTabResponse;
import com.weldaza.fma.model.GetLocationMBOSettingsResponse;
import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.GetStudioBillingInfoRequiredResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.client.request.rest.GymInfoRequest;
import com.galrelor.data.cache.DataCache;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.Location;
import com.galrelor.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GymSetupPresenter extends BasePresenter {

    private GetClientModeTabRequest tabsRequest;
    private GetLocationMBOSettingsRequest settingsRequest;
    private GetStudioBillingInfoRequiredRequest billingRequest;
    private GetLocationsRequest locationsRequest;
    private GymInfoRequest gymInfoRequest;
    /**
     * A no-argument Handler binds to the Looper of the thread constructing the presenter, so
     * anything posted through it runs on that thread.
     */
    private Handler handler = new Handler();

    public interface GymSetupCallbacks {
        void onLoaded(AppSession state);

        void onError(Exception error);

        void onGymNotFound(AppSession state);
    }

    private AppSession sessionState;
    private GymSetupCallbacks listener;
    /**
     * Replaced on every load; each listener counts down whichever latch the field holds when that
     * listener fires.
     */
    private CountDownLatch loadLatch;
    /**
     * Only loadGymInfo resets this. Each failure in loadGymData passes the current value into the
     * new AlertMessage it creates.
     */
    private Exception loadError;

    public GymSetupPresenter(AppSession sessionState, GymSetupCallbacks listener) {
        this.sessionState = sessionState;
        this.listener = listener;
    }

    /**
     * Cancels any outstanding requests. The listener is not cleared here, so a wait that
     * awaitAndNotify has already started still posts to it when it ends.
     */
    @Override
    public void onStop() {
        if (gymInfoRequest != null) {
            gymInfoRequest.cancel();
        }
        if (settingsRequest != null) {
            settingsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (tabsRequest != null) {
            tabsRequest.cancel();
        }
        if (billingRequest != null) {
            billingRequest.cancel();
        }
        if (locationsRequest != null) {
            locationsRequest.cancel();
        }
    }

    /**
     * Does nothing for a siteId of 0. A site already in the cache is resolved at once; otherwise
     * the site's locations are fetched and cached before selection.
     */
    public void loadLocation(final int siteId, final int locationId) {
        if (siteId != 0) {
            DataCache cache = DataCache.getInstance();
            if (cache.hasSite(siteId)) {
                selectLocation(siteId, locationId);
            } else {
                ApiManager.getInstance().getLocationRequests().getLocations(
                        siteId,
                        new Response.Listener<Location[]>() {
                            @Override
                            public void onResponse(Location[] locations) {
                                DataCache.getInstance().cacheLocations(Arrays.asList(locations));
                                selectLocation(siteId, locationId);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure no location is chosen: the master id is reset to 0,
                                // and the latch is still counted down so the wait is not held up.
                                Logger.error(error, "Unable to get locations for siteId %d", siteId);
                                sessionState.setMasterLocationId(0);
                                loadLatch.countDown();
                            }
                        }
                );
            }
        }
    }

    /**
     * A locationId of -1 selects all of the site's locations as the domain locations, and one of
     * them becomes master only when the site has exactly one. Example: a site with three locations
     * gives three domain locations and master id 0, while a site with one location makes that
     * location's id the master.
     */
    private void selectLocation(final int siteId, final int locationId) {
        Location location = null;
        DataCache cache = DataCache.getInstance();
        if (locationId != -1) {
            location = cache.getLocation(siteId, locationId);
            sessionState.setDomainLocations(Arrays.asList(location));
        } else {
            List<Location> sites = cache.getLocationsForSite(siteId);
            sessionState.setDomainLocations(sites);
            if (sites.size() == 1) {
                location = sites.get(0);
            }
        }
        if (location != null) {
            sessionState.setMasterLocationId(location.getId());
        } else {
            sessionState.setMasterLocationId(0);
        }
        // Counts down once per selection, which fills the location slot among the five counts in
        // loadGymData.
        loadLatch.countDown();
    }

    /**
     * loadError is cleared only here, so errors left from an earlier loadGymData do not carry into
     * this lookup's result.
     */
    public void loadGymInfo(String subdomain) {
        Logger.info("Requesting Info for: %s", subdomain);
        loadError = null;
        if (gymInfoRequest != null) gymInfoRequest.cancel();
        gymInfoRequest = new GymInfoRequest(
                subdomain,
                sessionState,
                new Response.Listener<GymInfo>() {
                    @Override
                    public void onResponse(GymInfo gymInfo) {
                        // A response whose contact carries a site id goes straight to
                        // onGymNotFound without using the latch; any other response is turned into
                        // an AlertMessage error.
                        if (gymInfo.getContact() != null && gymInfo.getContact().getSiteid() != null) {
                            if (listener != null)
                                listener.onGymNotFound(sessionState);
                        } else {
                            loadError = new AlertMessage();
                            // A latch with a count of zero makes await return immediately, so this
                            // reuses the background-thread-and-post path to deliver onError at
                            // once.
                            loadLatch = new CountDownLatch(0);
                            awaitAndNotify();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error itself becomes the reported error, delivered through
                        // the same zero-count latch path.
                        loadError = error;
                        // set up load latch counter
                        loadLatch = new CountDownLatch(0);
                        // set up wait and push update thread...
                        awaitAndNotify();

                    }
                }
        );
        gymInfoRequest.send();
    }

    /**
     * The latch needs five count-downs: one from each of the four requests and one from the
     * location step, or an immediate one when the session has no gym info. It has to exist before
     * any step starts, because a cached site is selected synchronously and counts it down within
     * this call.
     */
    public void loadGymData() {
        loadLatch = new CountDownLatch(5);

        // load settings
        loadSettings();

        // load tabs
        loadTabs();

        // load billing info required
        loadBillingInfo();

        // load locations
        loadLocationList();

        // select location
        if (sessionState.getGymInfo() != null) {
            loadLocation(sessionState.getGymInfo().getSiteId(), sessionState.getGymInfo().getSiteLocationId());
        } else {
            loadLatch.countDown();
        }

        // set up wait and push update thread...
        awaitAndNotify();

    }

    private void loadLocationList() {
        if (locationsRequest != null) locationsRequest.cancel();
        locationsRequest = new GetLocationsRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failing request still counts down, so one error does not hold up the
                        // wait. Its message and any earlier loadError go into a new AlertMessage.
                        loadError = new AlertMessage(error.getMessage(), loadError);
                        loadLatch.countDown();
                    }
                },
                new Response.Listener<GetLocationsResponse>() {
                    @Override
                    public void onResponse(GetLocationsResponse getLocationsResponse) {
                        // A null location list is stored as an empty list, so this call never
                        // leaves null locations in the session.
                        ArrayList<com.weldaza.fma.model.Location> locations = new ArrayList<>();
                        if (getLocationsResponse.getLocations() != null)
                            locations.addAll(getLocationsResponse.getLocations());
                        sessionState.setLocations(locations);
                        loadLatch.countDown();
                    }
                }
        );
        locationsRequest.send();

    }

    private void loadSettings() {
        if (settingsRequest != null) settingsRequest.cancel();
        settingsRequest = new GetLocationMBOSettingsRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadError = new AlertMessage(error.getMessage(), loadError);
                        loadLatch.countDown();
                    }
                },
                new Response.Listener<GetLocationMBOSettingsResponse>() {
                    @Override
                    public void onResponse(GetLocationMBOSettingsResponse getLocationMBOSettingsResponse) {
                        sessionState.setMboSettings(getLocationMBOSettingsResponse.getLocationSettings());
                        loadLatch.countDown();
                    }
                }
        );
        settingsRequest.send();
    }

    private void loadTabs() {
        if (tabsRequest != null) tabsRequest.cancel();
        tabsRequest = new GetClientModeTabRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadError = new AlertMessage(error.getMessage(), loadError);
                        loadLatch.countDown();
                    }
                },
                new Response.Listener<GetClientModeTabResponse>() {
                    @Override
                    public void onResponse(GetClientModeTabResponse getClientModeTabResponse) {
                        sessionState.setMboTabs(getClientModeTabResponse.getMboTabs());
                        loadLatch.countDown();
                    }
                }
        );
        tabsRequest.send();
    }

    private void loadBillingInfo() {
        if (billingRequest != null) billingRequest.cancel();
        billingRequest = new GetStudioBillingInfoRequiredRequest(
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadError = new AlertMessage(error.getMessage(), loadError);
                        loadLatch.countDown();
                    }
                },
                new Response.Listener<GetStudioBillingInfoRequiredResponse>() {
                    @Override
                    public void onResponse(GetStudioBillingInfoRequiredResponse response) {
                        ArrayList<ClientAlert> alerts = new ArrayList<>();
                        // Client alerts follow the same rule: a null list is stored as empty.
                        if (response.getClientAlerts() != null)
                            alerts.addAll(response.getClientAlerts());
                        sessionState.setClientAlerts(alerts);
                        loadLatch.countDown();
                    }
                }
        );
        billingRequest.send();
    }

    /**
     * Waits on a new thread so the caller's thread is not blocked. The wait is capped at ten
     * seconds and its boolean result is not checked, so when time runs out the report depends on
     * loadError at that moment: onLoaded when it is null, onError otherwise.
     */
    private void awaitAndNotify() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadLatch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt is folded into loadError so that it is reported as an error.
                    loadError = new AlertMessage(e.getMessage(), loadError);
                }
                // Posting through handler runs the callback on the presenter's constructing thread
                // instead of this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (loadError != null) {
                                listener.onError(loadError);
                            } else {
                                listener.onLoaded(sessionState);
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
