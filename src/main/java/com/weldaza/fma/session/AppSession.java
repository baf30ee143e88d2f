/*
 * Process-wide singleton that holds the selected gym, its info and settings, schedule tabs,
 * locations, the gym list, favorite location ids, the client and saved credentials. The
 * constructor restores these from the private "FitnessPref" store, each object kept as a string
 * produced by SerializationUtils; the client is restored only when a gym id was saved. Setters
 * store the new value in memory and write it back at once, so the store follows the object.
 * setGyms ties the pieces together: it drops the selection when the selected gym is no longer
 * listed, and marks favorites from the stored id list.
 */
package com.weldaza.fma.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppState;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAlert;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.SerializationUtils;
import com.galrelor.data.session.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppSession {

    private static final String FITNESS_PREF = "FitnessPref";

    private static AppSession instance = null;

    private Context context;           // context is required for saving values in SharedPreferences
    private String gymId;              // This is the current gymId
    /**
     * Stored under "mbo_settings"; null when absent or unreadable.
     */
    private LocationMBOSettings mboSettings;
    private GymInfo gymInfo;
    /**
     * Kept in memory only; nothing writes it to preferences.
     */
    private List<com.galrelor.domain.Location> domainLocations;
    private Client client;
    /**
     * Memory only, and null until setClientAlerts is called.
     */
    private ArrayList<ClientAlert> clientAlerts;

    /**
     * Stays null when nothing was stored, unlike the two lists below.
     */
    private ArrayList<Location> locations;
    private ArrayList<MBOTab> mboTabs = new ArrayList<>();
    /**
     * Starts empty, but setGyms can replace it with null.
     */
    private ArrayList<Gym> gyms = new ArrayList<>(); // all gyms

    /**
     * Final so load and updates change its contents only; stored under "app_favorite_locations".
     */
    private final ArrayList<String> favoriteLocationIds = new ArrayList<>();
    /**
     * 0 means no master location; isReviewsTabEnabled treats any other value as enabled.
     */
    private int masterLocationId = 0;

    /**
     * The context from the first call is kept for the whole process; contexts passed later are
     * ignored.
     */
    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            instance = new AppSession(context);
        }
        return instance;
    }

    private AppSession(Context context) {
        // Save the context for later preference access
        this.context = context;

        loadFromPreferences();

        // Without a saved gym id, client, username and password all stay null.
        if (gymId != null) {
            loadClient();
        }
    }

    /**
     * Null-safe: a null id or list gives false rather than an exception.
     */
    private static boolean containsGymId(List<Gym> gyms, String gymId) {
        if (gymId == null || gyms == null) {
            return false;
        }

        for (Gym g : gyms) {
            if (gymId.equals(g.getId())) {
                return true;
            }
        }

        return false;
    }

    public synchronized Contact getContact() {
        GymInfo gymInfo = getGymInfo();
        return (gymInfo != null ? gymInfo.getContact() : null);
    }

    /**
     * Returns 0 when no gym info is held.
     */
    public int getSiteId() {
        GymInfo gymInfo = getGymInfo();
        return (gymInfo != null ? gymInfo.getSiteId() : 0);
    }

    // Accessors
    public synchronized GymInfo getGymInfo() {
        return gymInfo;
    }

    public synchronized void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
        saveGymInfo();
    }

    public synchronized Client getClient() {
        return client;
    }

    /**
     * A null client also removes stored credentials; a new client is merged into the existing
     * object with setClient, so others holding that object see the update. The result is saved
     * either way.
     */
    public synchronized void setClient(Client client) {

        if (client == null) {
            this.client = null;
            // kill credentials if we no longer have a client
            clearCredentials();
        } else {
            if (this.client != null) {
                this.client.setClient(client);
            } else {
                this.client = client;
            }
        }
        saveClient();
    }

    /**
     * Depends only on the SessionManager login state, not on whether a client is held here.
     */
    public synchronized boolean isGuestMode() {
        return !SessionManager.isLoggedIn();
    }

    public synchronized boolean hasClient() {
        return client != null;
    }

    public synchronized String getClientId() {
        return client != null ? client.getId() : null;
    }

    /**
     * Resets the gym selection data, each setter persisting its value; the gym list, tabs, client
     * and favorites are left as they are.
     */
    public synchronized void clear() {
        setGymId(null);
        setMboSettings(null);
        setGymInfo(null);
        setLocations(null);
        setMasterLocationId(0);
    }

    /**
     * Removes the credentials from the store with commit, which writes before returning, and
     * clears the in-memory copies.
     */
    private synchronized void clearCredentials() {
        SharedPreferences preferences = new android.content.a_2(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("password");
        editor.remove("username");
        editor.commit();

        username = null;
        password = null;
    }

    public synchronized String getGymId() {
        return gymId;
    }

    public synchronized void setGymId(String gymId) {
        this.gymId = gymId;
        saveGymId();
    }

    /**
     * Each entry is decoded on its own, so one unreadable entry does not stop the others; a
     * failure resets that value to null or an empty list. Missing or empty strings leave the field
     * at its initial value.
     */
    private synchronized void loadFromPreferences() {

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        gymId = settings.getString("gymId", null);

        String gymsStringEncoded = settings.getString("gymsString", null);
        String settingsString = settings.getString("mbo_settings", null);
        String mboTabsString = settings.getString("mbo_tabs", null);
        String locationsStringEncoded = settings.getString("mbo_locations", null);
        String locationInfoString = settings.getString("locationInfoString", null);
        String favoritesJson = settings.getString("app_favorite_locations", null);

        if (!TextUtils.isEmpty(settingsString)) {
            try {
                mboSettings = (LocationMBOSettings) SerializationUtils.deserialize(settingsString);
            } catch (IOException | ClassNotFoundException e) {
                mboSettings = null;
                d.a.a_2.c(e, "Error while trying to load locationSettings data from preferences");
            }
        }

        if (!TextUtils.isEmpty(locationInfoString)) {
            try {
                gymInfo = (GymInfo) SerializationUtils.deserialize(locationInfoString);
            } catch (IOException | ClassNotFoundException e) {
                gymInfo = null;
                d.a.a_2.c(e, "Error while trying to load locationInfoString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(mboTabsString)) {
            try {
                mboTabs = (ArrayList<MBOTab>) SerializationUtils.deserialize(mboTabsString);
            } catch (IOException | ClassNotFoundException e) {
                mboTabs = new ArrayList<>();
                d.a.a_2.c(e, "Error while trying to load scheduleTabsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(locationsStringEncoded)) {
            try {
                locations = (ArrayList<Location>) SerializationUtils.deserialize(locationsStringEncoded);
            } catch (IOException | ClassNotFoundException e) {
                locations = new ArrayList<>();
                d.a.a_2.c(e, "Error while trying to load locationsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(gymsStringEncoded)) {
            try {
                gyms = (ArrayList<Gym>) SerializationUtils.deserialize(gymsStringEncoded);
            } catch (IOException | ClassNotFoundException e) {
                gyms = new ArrayList<>();
                d.a.a_2.c(e, "Error while trying to load gymsString data from preferences");
            }
        }

        if (!TextUtils.isEmpty(favoritesJson)) {
            try {
                // Cleared before adding so the restored ids are not appended to any existing ones.
                favoriteLocationIds.clear();
                favoriteLocationIds.addAll((ArrayList<String>) SerializationUtils.deserialize(favoritesJson));
            } catch (IOException | ClassNotFoundException e) {
                favoriteLocationIds.clear();
                d.a.a_2.c(e, "Error while trying to load favoriteLocationsString data from preferences");
            }
        }
        // A missing key gives 0, meaning no master location.
        masterLocationId = settings.getInt("masterLocationId", 0);
    }

    /**
     * If serialize fails the string stays null, and putString with null removes the key, so the
     * next load finds nothing and keeps the default.
     */
    private void saveMboSettings() {
        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String locationConfigString = null;
        try {
            locationConfigString = SerializationUtils.serialize(mboSettings);
        } catch (IOException e) {
            d.a.a_2.c(e, "Error while trying to save locationSettings data");
        }

        // store the configuration...
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mbo_settings", locationConfigString);
        editor.apply();
    }

    private void saveMboTabs() {
        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String scheduleTabsString = null;
        try {
            scheduleTabsString = SerializationUtils.serialize(mboTabs);
        } catch (IOException e) {
            d.a.a_2.c(e, "Error while trying to save locationSettings data");
        }

        // store the configuration...
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mbo_tabs", scheduleTabsString);
        editor.apply();
    }

    private void saveLocations() {

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String locationsStringEncoded = null;
        try {
            locationsStringEncoded = SerializationUtils.serialize(locations);
        } catch (IOException e) {
            d.a.a_2.c(e, "Error while trying to save locations data");
        }

        // store the configuration...
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("mbo_locations", locationsStringEncoded);
        editor.apply();
    }

    private void saveGymInfo() {

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String locationInfoString = null;
        try {
            locationInfoString = SerializationUtils.serialize(gymInfo);
        } catch (IOException e) {
            // ignore
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("locationInfoString", locationInfoString);
        editor.apply();
    }

    private void saveGymId() {

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("gymId", gymId);
        editor.apply();
    }

    /**
     * Credentials come from a separate preferences object, the client from "clientString"; an
     * unreadable client string leaves client null.
     */
    private synchronized void loadClient() {
        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String clientString = settings.getString("clientString", null);

        SharedPreferences preferences = new android.content.a_2(context);
        username = preferences.getString("username", null);
        password = preferences.getString("password", null);

        // deserialize client into a client object
        if (null != clientString) {
            try {
                client = (Client) SerializationUtils.deserialize(clientString);
            } catch (IOException | ClassNotFoundException e) {
                client = null;
                d.a.a_2.c(e, "Error while trying to load Client data from preferences");
            }
        }
    }

    private void saveClient() {
        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String cString = null;
        try {
            cString = SerializationUtils.serialize(client);
        } catch (IOException e) {
            d.a.a_2.c(e, "Error while trying to save Client data");
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("clientString", cString);
        editor.apply();
    }

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getStudioLocale() {
        return mboSettings != null ? mboSettings.getStudioLocale() : null;
    }

    public LocationMBOSettings getMboSettings() {
        return mboSettings;
    }

    public void setMboSettings(LocationMBOSettings mboSettings) {
        this.mboSettings = mboSettings;
        saveMboSettings();
    }

    public void setClientAlerts(ArrayList<ClientAlert> clientAlerts) {
        this.clientAlerts = clientAlerts;
    }

    /**
     * True when any alert is of type MISSING_BILLING_INFO; false when alerts were never set.
     */
    public boolean hasMissingBillingInfo() {
        if (clientAlerts != null) {
            for (ClientAlert alert : clientAlerts) {
                if (alert.getType() == ClientAlert.ClientAlertType.MISSING_BILLING_INFO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Guests always get false. For a logged-in user the card must exist and have non-empty last
     * four digits, holder, expiry month and expiry year; for example an empty holder name makes
     * the result false.
     */
    public boolean hasValidCreditCard() {
        boolean hasValidCreditCard = false;
        if (!isGuestMode()) {
            ClientCreditCard creditCard = client.getClientCreditCard();
            hasValidCreditCard = creditCard != null;
            if (hasValidCreditCard == true) {
                boolean hasLastFour = creditCard.getLastFour() != null && !creditCard.getLastFour().isEmpty();
                boolean hasCardHolder = creditCard.getCardHolder() != null && !creditCard.getCardHolder().isEmpty();
                boolean hasExpMonth = creditCard.getExpMonth() != null && !creditCard.getExpMonth().isEmpty();
                boolean hasExpYear = creditCard.getExpYear() != null && !creditCard.getExpYear().isEmpty();

                hasValidCreditCard = hasLastFour && hasCardHolder && hasExpMonth && hasExpYear;
            }
        }
        return hasValidCreditCard;
    }

    public synchronized ArrayList<MBOTab> getMboTabs() {
        return mboTabs;
    }

    /**
     * Copies into the existing list so callers holding it see the change; a null argument leaves
     * the tabs unchanged but still saves them.
     */
    public void setMboTabs(List<MBOTab> mboTabs) {
        if (mboTabs != null) {
            this.mboTabs.clear();
            this.mboTabs.addAll(mboTabs);
        }
        saveMboTabs();
    }

    public List<com.galrelor.domain.Location> getDomainLocations() {
        return domainLocations;
    }

    public void setDomainLocations(List<com.galrelor.domain.Location> domainLocations) {
        this.domainLocations = domainLocations;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
        saveLocations();
    }

    /**
     * Allowed unless the gym settings explicitly disable it; missing info or settings count as
     * allowed.
     */
    public synchronized boolean isGpsSignInAllowed() {
        GymInfo locationInfo = getGymInfo();
        return locationInfo == null
                || locationInfo.getSettings() == null
                || !locationInfo.getSettings().getDisableGPSSignIn();
    }

    /**
     * The user preference defaults to true, but a gym that disables GPS sign-in turns geofencing
     * off regardless.
     */
    public synchronized boolean isGeofenceEnabled() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String geofenceEnabledKey = context.getString(R.string.preference_key_geofence);
        boolean geofenceEnabled = prefs.getBoolean(geofenceEnabledKey, true);

        return isGpsSignInAllowed() // override user preference if gym setting disallows gps signin
                && geofenceEnabled;
    }

    /**
     * All three must hold; for example a masterLocationId of 0 gives false even when the gym
     * allows the tab.
     */
    public boolean isReviewsTabEnabled() {

        boolean isAppEnabled = AppState.firstRun;

        boolean gymDisallows = getGymSettings() != null && getGymSettings().getDisableReviewsTab();
        boolean isNpsEnabled = getMasterLocationId() != 0;
        return isAppEnabled && !gymDisallows && isNpsEnabled;
    }

    /**
     * Also false whenever the reviews tab itself is disabled.
     */
    public synchronized boolean isReviewNotificationEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.preference_key_review_notification);
        boolean notificationEnabled = prefs.getBoolean(key, true);

        return isReviewsTabEnabled() && notificationEnabled;
    }

    public synchronized List<Gym> getGyms() {
        return gyms;
    }

    /**
     * For example, if the selected id is "5" and no gym in the new list has id "5", clear() drops
     * the selection; each gym's favorite flag is then set from the stored id list before the list
     * is saved.
     */
    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;

        if (gyms != null) {

            if (getGymId() != null && !containsGymId(gyms, getGymId())) {
                // deselect gym
                clear();
            }

            // mark the user's favorite locations
            for (Gym gym : gyms) {
                gym.setFavorite(favoriteLocationIds.contains(gym.getId()));
            }
        }

        saveGyms();
    }

    private void saveGyms() {

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        String gymsStringEncoded = null;
        try {
            gymsStringEncoded = SerializationUtils.serialize(gyms);
        } catch (IOException e) {
            // ignore
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("gymsString", gymsStringEncoded);
        editor.apply();
    }

    public int getMasterLocationId() {
        return masterLocationId;
    }

    public void setMasterLocationId(int masterLocationId) {
        this.masterLocationId = masterLocationId;

        SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("masterLocationId", masterLocationId);
        editor.apply();
    }

    public GymSettings getGymSettings() {
        GymInfo gymInfo = getGymInfo();
        return gymInfo != null ? gymInfo.getSettings() : null;
    }

    /**
     * Writes only when the set actually changes; the contains check keeps ids unique. Favorite
     * flags on loaded Gym objects are set only by setGyms.
     */
    public void setFavoriteLocation(String locationId, boolean isFavorite) {

        boolean changed = false;

        if (isFavorite) {
            if (!favoriteLocationIds.contains(locationId)) {
                favoriteLocationIds.add(locationId);
                changed = true;
            }
        } else {
            if (favoriteLocationIds.contains(locationId)) {
                favoriteLocationIds.remove(locationId);
                changed = true;
            }
        }

        if (changed) {
            SharedPreferences settings = context.getSharedPreferences(FITNESS_PREF, Context.MODE_PRIVATE);

            String favoritesJson = null;
            try {
                favoritesJson = SerializationUtils.serialize(favoriteLocationIds);
            } catch (IOException e) {
                // ignore
            }

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("app_favorite_locations", favoritesJson);
            editor.apply();
        }
    }

    /**
     * Returns the first gym whose non-null id equals the argument; a null argument never matches,
     * so it returns null.
     */
    public Gym findGymById(String selectedGymId) {

        for (Gym gym : gyms) {
            if (gym.getId() != null && gym.getId().equals(selectedGymId)) {
                return gym;
            }
        }

        return null;
    }

}
