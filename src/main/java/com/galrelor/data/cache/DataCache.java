package com.galrelor.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;

import com.android.volley.Response;
import com.weldaza.fma.Application;
import com.weldaza.fma.session.AppSession;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galrelor.android.util.log.LogUtil;
import com.galrelor.data.sqlcontracts.DatabaseHelper;
import com.galrelor.domain.Location;
import com.galrelor.domain.Rating;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;
import com.galrelor.domain.dataModels.GiftCard;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The data cache holds cacheable data that needs to be accessed synchronously and is used as a singleton.
 * Locations, ratings and provinces are kept in memory; giftcards and countries are also kept in the database.
 */
public class DataCache {
    private static final String logTag = DataCache.class.getSimpleName();
    private static final DataCache instance = new DataCache();
    private static DatabaseHelper dbHelper;

    /**
     * Ratings older than 15 minutes (900000 ms) count as expired; see isRatingsExpired.
     */
    private static final long ratingTtlMillis = TimeUnit.MINUTES.toMillis(15);
    /**How long, in Milliseconds before the country cache will be expired*/
    private static final long countryCacheMaxAgeMillis  = TimeUnit.DAYS.toMillis(30);

    /**
     * Eight hours, 28800000 ms. No method in this class reads it.
     */
    private static final long shortTtlMillis  = TimeUnit.HOURS.toMillis(8);



    private final SparseArray<Location> locationsById = new SparseArray<>();
    /**
     * Keyed by site ID, then by the site-local location ID. The same Location is also stored in
     * locationsById under its global ID, so both maps hold the same objects.
     */
    private final SparseArray<SparseArray<Location>> locationsBySite = new SparseArray<>();
    private final LongSparseArray<Rating> ratingsByVisitId = new LongSparseArray<>();
    /**
     * Keyed by user ID first, then by site ID. Each leaf list holds that user's cards for one
     * site.
     */
    private final SparseArrayCompat<SparseArray<List<GiftCard>>> giftCardsByUser = new SparseArrayCompat<>();
    /**
     * Zero means "never fetched", so isRatingsExpired reports true until cacheRatings runs.
     */
    private long ratingsFetchTime = 0;

    private final ArrayMap<String, List<WorldRegionProvince>> provincesByCountry = new ArrayMap<>();
    private final ArrayList<WorldRegionCountry> countries = new ArrayList<>();


    private DataCache() {
    }

    /**
     * Only ratings are dropped. Locations, gift cards, provinces and countries survive a clear.
     */
    public void clear() {
        clearRatings();
    }

    public static DataCache getInstance() {
        // The helper is fetched lazily on first access and kept for the life of the process. Every
        // disk method depends on getInstance having run at least once.
        if(dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(Application.getInstance(),DatabaseHelper.class);
        }
        return instance;
    }

    /**
     * Returns null when either the site or the location within it is unknown.
     */
    public Location getLocation(int siteId, int siteLocationId) {
        SparseArray<Location> locations = locationsBySite.get(siteId);
        return locations != null ? locations.get(siteLocationId) : null;
    }

    public boolean hasSite(int siteId) {
        return locationsBySite.indexOfKey(siteId) >= 0;
    }
    /**
     * Returns a fresh copy in the site map's key order. An unknown site gives an immutable empty
     * list, so callers must not add to the result.
     */
    public List<Location> getLocationsForSite(int siteId) {
        SparseArray<Location> siteLocations = locationsBySite.get(siteId);
        List<Location> locations;
        if (siteLocations != null) {
            locations = new ArrayList<>(siteLocations.size());
            for (int i = 0, size = siteLocations.size(); i < size; i++) {
                locations.add(siteLocations.valueAt(i));
            }
        } else {
            locations = Collections.emptyList();
        }
        return locations;
    }

    /**
     * Caching the same location twice replaces the earlier entry in both maps. The site map is
     * created on first use.
     */
    public void cacheLocation(Location location) {
        int siteId = location.getSiteId();
        locationsById.put(location.getId(), location);
        SparseArray<Location> siteLocations = locationsBySite.get(siteId);
        if (siteLocations == null) {
            siteLocations = new SparseArray<>();
            locationsBySite.put(siteId, siteLocations);
        }
        siteLocations.put(location.getSiteLocationId(), location);
    }
    public void cacheLocations(Collection<Location> locations) {
        for (Location location : locations) {
            cacheLocation(location);
        }
    }

    //
    // Ratings
    //

    public Rating getRating(long visitId){
        return ratingsByVisitId.get(visitId);
    }

    /**
     * Replaces the whole rating set rather than merging, and restarts the TTL. A null array still
     * counts as a fetch, leaving an empty cache that is fresh for 15 minutes.
     */
    public void cacheRatings(Rating[] ratings){
        clearRatings();
        ratingsFetchTime = System.currentTimeMillis();
        if (ratings != null)
        for(Rating rating: ratings){
            ratingsByVisitId.put(rating.getVisitId(), rating);
        }
    }

    public void removeRating(long visitId){
        ratingsByVisitId.remove(visitId);
    }

    public void clearRatings(){
        ratingsFetchTime = 0;
        ratingsByVisitId.clear();
    }

    /**
     * With fetch time 0 the difference is the current epoch time, which is always over the TTL.
     * The clock moving backwards makes the cache look fresh.
     */
    public boolean isRatingsExpired(){
        return System.currentTimeMillis()-ratingsFetchTime > ratingTtlMillis;
    }

    //
    // GiftCards
    //

    public List<GiftCard> getGiftCards(int siteId, int userId){
        List<GiftCard> cards = getGiftCardsFromMemory(siteId, userId);

		/*If memory cache is empty, load from disk cache */
        if(cards == null){
            cards = loadGiftCardsFromDisk(siteId, userId);
            //Put the loaded cards into the memory cache
            if (cards != null)
                for(GiftCard card : cards){
                    addGiftCardToMemory(card);
                }
        }
        return cards;
    }

    /**
     *
     * @param siteId
     * @param userId
     * @return a list of giftcards that are associated with the passed in user and site ID
     *
     */
    private List<GiftCard> getGiftCardsFromMemory(int siteId, int userId){
        SparseArray<List<GiftCard>> siteCardArray = giftCardsByUser.get(userId);
        return siteCardArray != null ? siteCardArray.get(siteId) : null;
    }

    /**
     * Loads giftcards from the disk cache.
     *
     * @param siteId
     * @param userId
     * @return - list of giftcards that are associated with the passed in user and site ID, or null on a db error
     */
    private List<GiftCard> loadGiftCardsFromDisk(int siteId, int userId) {
        // Stays null when the query throws, so callers can tell a failure apart from an empty
        // result.
        List<GiftCard> giftCards = null;
        try {
            // Both conditions must match: siteId AND userId.
            Dao<GiftCard, Integer> dao = dbHelper.getGiftCardsDao();
            QueryBuilder<GiftCard,Integer> qb = dao.queryBuilder();
            Where<GiftCard,Integer> where = qb.where();
            where.eq("siteId",siteId);
            where.and();
            where.eq("userId",userId);
            PreparedQuery<GiftCard> pq = qb.prepare();
            giftCards = dao.query(pq);
        } catch (SQLException e) {
            LogUtil.error(logTag, "Unable to get giftcards from disk", e);
        }
        return giftCards;
    }

    /**
     * Removes a giftcard from memory and from the db.
     *
     * @param giftCard
     */
    public void removeGiftCard(GiftCard giftCard){
        // Memory is updated even if the database delete later fails and only logs the error.
        removeGiftCardFromMemory(giftCard);
        deleteGiftCardFromDisk(giftCard);
    }

    /**
     * Removes giftcards from the current memory.
     * @param giftCard
     */
     private void removeGiftCardFromMemory(GiftCard giftCard){
        SparseArray<List<GiftCard>> siteCardArray = giftCardsByUser.get(giftCard.getUserId());
        if(siteCardArray!=null){
            List<GiftCard> gcList = siteCardArray.get(giftCard.getSiteID());
            if(gcList != null){
                // Removal relies on GiftCard.equals. An emptied list is kept in the map, so later
                // reads return an empty list instead of going to disk.
                gcList.remove(giftCard);
            }
        }
    }

    private void deleteGiftCardFromDisk(GiftCard giftCard){
        try {
            Dao<GiftCard, Integer> dao = dbHelper.getGiftCardsDao();
            dao.delete(giftCard);
        } catch (SQLException e){
            LogUtil.error(logTag, "Unable to delete giftcards from disk", e);
        }
    }


    /**
     * Saves a giftcard to the db.
     *
     * @param giftCard - giftcard to be cached
     * @return whether the giftcard was created or updated in the db
     */
    public boolean saveGiftCard(GiftCard giftCard){
        boolean saved = saveGiftCardToDisk(giftCard);
        if (saved && getGiftCardsFromMemory(giftCard.getSiteID(), giftCard.getUserId()) != null) {
            removeGiftCardFromMemory(giftCard);
            addGiftCardToMemory(giftCard);
        }
        return saved;
    }

    /**
     * Adds giftcard to the memory cache unless it is already there.
     *
     * @param giftCard
     */
    private boolean addGiftCardToMemory(GiftCard giftCard){
        // Returns true only when the card was actually inserted. A card that equals one already
        // present returns false.
        SparseArray<List<GiftCard>> siteCardArray = giftCardsByUser.get(giftCard.getUserId());
        boolean addedGiftCardToCache = false;
        // If there is already a list of GiftCards for the user...
        if(siteCardArray!=null){
            List<GiftCard> gcList = siteCardArray.get(giftCard.getSiteID());
            // If there is a list of giftcards for the GiftCard's site...
            if(gcList!=null){
                // Quick check to make sure we don't have any duplicates.
                if(!gcList.contains(giftCard)) {
                    gcList.add(giftCard);
                    addedGiftCardToCache = true;
                }
            } else {
                gcList = new ArrayList<>();
                gcList.add(giftCard);
                // Add the list for the site to the user's array.
                siteCardArray.append(giftCard.getSiteID(), gcList);
                // Set the boolean.
                addedGiftCardToCache = true;
            }
        } else {
            siteCardArray = new SparseArray<>();
            List<GiftCard> gcList = new ArrayList<>();
            gcList.add(giftCard);
            siteCardArray.append(giftCard.getSiteID(), gcList);
            // Add the giftcards to the cache by user.
            giftCardsByUser.append(giftCard.getUserId() ,siteCardArray);
            // Set the boolean.
            addedGiftCardToCache = true;
        }
        return addedGiftCardToCache;
    }

    private boolean saveGiftCardToDisk(GiftCard giftCard){
        boolean success = false;
        try {
            Dao.CreateOrUpdateStatus status = dbHelper.getGiftCardsDao().createOrUpdate(giftCard);
            // Treated as success only when the DAO reports that a row was created or updated.
            if(status.isCreated()||status.isUpdated()){
                success = true;
            }
        } catch (SQLException e) {
            LogUtil.error(logTag, "Unable to add or update giftcard from disk", e);
        }
        return success;
    }

    //
    // Countries & Provinces
    //

    public synchronized void cacheCountries(List<WorldRegionCountry> cList){
        // Deletes the old rows before inserting the new ones. If the insert then fails, the table
        // is left empty and getCountries refetches, because fewer than 10 rows count as invalid.
        clearCountriesFromDisk();
        saveCountriesToDisk(cList);
    }

    private void saveCountriesToDisk(List<WorldRegionCountry> cList) {
        try {
            Dao<WorldRegionCountry, Integer> dao = dbHelper.getCountriesDao();
            if(cList != null)
            for(WorldRegionCountry country: cList){
                // createIfNotExists skips rows whose ID already exists. A failure partway through
                // stops the loop and leaves a partial list.
                dao.createIfNotExists(country);
            }
        } catch (Exception e) {
            LogUtil.error(logTag,"DB Error adding countries to cache", e);
        }

    }

    private void clearCountriesFromDisk() {
        try {
            Dao<WorldRegionCountry, Integer> dao = dbHelper.getCountriesDao();
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
            LogUtil.error(logTag,"DB error clearing country cache", e);
        }
    }
    /**
     * @return a long value that represents the time in millis since epoch when the last country cache update occurred
     */
    private long getCountryCacheDate(){
        SharedPreferences prefs = Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        // A missing key gives 0, which makes the cache look expired.
        return prefs.getLong("country_cache_date", 0);
    }

    /**
     * Store a long value that represents the time in millis since epoch.
     * @param countryCacheDate
     * @return Nothing.
     */
    private void setCountryCacheDate(long countryCacheDate){
        SharedPreferences prefs = Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        // apply writes asynchronously. A read right after this call sees the new value in memory.
        prefs.edit().putLong("country_cache_date", countryCacheDate).apply();
    }

    /**
     * Calculates whether the country cache is more than 30 days old.
     * @return isCountryCacheExpired indicates whether country cache is older than 30 days
     */
    private boolean isCountryCacheExpired(){
        // Example: cached at day 0, it expires once the current time passes day 0 plus 30 days
        // (2592000000 ms).
        long cacheExpirationDate = this.getCountryCacheDate() + countryCacheMaxAgeMillis;
        long nowInMilis = new Date().getTime();
        boolean isCountryCacheExpired = cacheExpirationDate < nowInMilis;
        return isCountryCacheExpired;
    }


    private void fetchCountries(final Response.Listener<List<WorldRegionCountry>> listener,
                                final Response.ErrorListener errorListener) {
        // The response array must not be null, because Arrays.asList would throw. The list it
        // returns is fixed-size.
        ApiManager.getInstance().getUserApi().getWorldRegionCountries(
            new Response.Listener<WorldRegionCountry[]>() {
                @Override
                public void onResponse(WorldRegionCountry[] response) {
                    // Cache countries.
                    List<WorldRegionCountry> countryList = Arrays.asList(response);
                    // The disk is rewritten before the date is stored, so a crash in between only
                    // leads to another fetch.
                    cacheCountries(countryList);

                    // Cache the date and time of the query.
                    setCountryCacheDate(new Date().getTime());

                    // Use this as the countries response.
                    listener.onResponse(countryList);
                }
            }, errorListener
        );
    }


    /**
     *
     * If Country Cache is expired then fetch Countries from API, other wise fetch from Cache and fall back to API if no
     * countries are found
     *
     * Between 0 and 10 is considered an invalid result because there are more countries than that. a blank result need
     * to be check for so that the valid country list can be gathered from the API
     * @param listener
     * @param errorListener
     */
    public void getCountries(final Response.Listener<List<WorldRegionCountry>> listener,
                             final Response.ErrorListener errorListener) {
        //Check to see if Country Cache is expired
        if (this.isCountryCacheExpired()) {
            // Country cache has "expired" (30 days old)
            this.fetchCountries(listener,errorListener);
        } else {
            // Try to get the countries from the cache
            List<WorldRegionCountry> countryList = getMemoryCountries();
            // If countries are null...
            if (countryList == null) {
                // ...then attempt get the countries from the disk cache.
                countryList = loadCountriesFromDisk();
            }


            // A failed disk read yields an empty list, which is below 10 and triggers a network
            // fetch instead of failing.
            if (countryList.size() < 10) {

                /* There should be way more than 10 countries stored for this cache to be considered valid.
                     * This indicates that the country cache is empty, so we'll re-load the countries from the API. */
                this.fetchCountries(listener,errorListener);
            } else {
                // Invoke the onResponse method of the listener interface
                listener.onResponse(countryList);
            }
        }
    }

    public List<WorldRegionCountry> loadCountriesFromDisk(){
        List<WorldRegionCountry> countries;
        try {
            Dao<WorldRegionCountry, Integer> dao = dbHelper.getCountriesDao();
            if(dao != null) {
                QueryBuilder<WorldRegionCountry,Integer> qb = dao.queryBuilder();
                // Ordered by dbId so the list keeps its insertion order, which findCountryIndex's
                // index depends on.
                qb.orderBy("dbId",true);
                PreparedQuery<WorldRegionCountry> pq = qb.prepare();
                countries = dao.query(pq);
            } else {
                LogUtil.error(logTag, "getCountriesDao was NULL");
                countries = Collections.emptyList();
            }
        } catch (Exception e){
            LogUtil.error(logTag, "DB error getting country cache", e);
            countries = Collections.emptyList();
        }
        return countries;
    }


    /**
     *
     * @return null if countries are empty
     */
    private List<WorldRegionCountry> getMemoryCountries(){
        // Null rather than empty, which tells getCountries to try the disk.
        return countries.isEmpty() ? null : countries;
    }

    /**
     * Returns index of default country using the locationCountryCode from the mboSettings or the studio. Or if empty
     * it will use the device's country
     * @return countryIndex, or 0 if the country is not in the list
     */
    public static int findCountryIndex(List<WorldRegionCountry> countryList){
        // Priority: the location code from settings, then the studio code, then the device locale.
        // The first non-empty one wins, and there is no fallback if that code is missing from the
        // list.
        String locationCountryCode = null;
        String studioCountryCode = null;
        String countryCodeToUse = null;

        AppSession session = Application.getInstance().getSession();
        if(session.getMboSettings() != null){
            locationCountryCode = session.getMboSettings().getLocationCountryCode();
            studioCountryCode = session.getMboSettings().getStudioCountryCode();
        }

        //If our locationCountryCode is not null, then use it for countryCodeToUse
        if(locationCountryCode != null && !locationCountryCode.isEmpty()){
            countryCodeToUse = locationCountryCode;
        }
        //otherwise, if our studioCountryCode is not null, then use that for countryCodeToUse
        else if(studioCountryCode != null && !studioCountryCode.isEmpty()){
            countryCodeToUse = studioCountryCode;
        }
        else {
            //otherwise, grab the device's default country
            countryCodeToUse = Locale.getDefault().getCountry();
        }

        //If the chosen country code is not empty...
        boolean foundCountryInList = false;
        int countryIndex = 0;
        // The device locale can have an empty country, in which case index 0 is returned.
        if(!countryCodeToUse.isEmpty()) {
            // Iterate over the list of countries
            for (WorldRegionCountry country : countryList) {
                // Stop at the first country with a matching code
                if (countryCodeToUse.equals(country.getCode())) {
                    // Set the country index
                    foundCountryInList = true;
                    break;
                } else countryIndex++;
            }
        }

        // Without this reset, a missed search would leave the index equal to the list size.
        if(!foundCountryInList) countryIndex = 0;
        return countryIndex;
    }

    /**
     * This method will retrieve a list of WorldRegionProvinces for the given country, from memory or else from the
     * server.
     * @param country the country you want provinces for is passed in
     * @param listener in the response, the provinces retrieved from the server are provided
     * @param errorListener a callback in the case of an error
     */
    public void getProvinces(final WorldRegionCountry country,
                             final Response.Listener<List<WorldRegionProvince>> listener,
                             final Response.ErrorListener errorListener) {
        final WorldRegionCountry c = country;
        // A null country returns without calling either listener.
        if(c!=null){
            // Cached per country code for the life of the process, with no expiry. An empty list
            // counts as cached.
            List<WorldRegionProvince> memProvinces = provincesByCountry.get(c.getCode());
            if(memProvinces == null) {
                ApiManager.getInstance().getUserApi().getWorldRegionProvinces(c,
                    new Response.Listener<WorldRegionProvince[]>() {
                        @Override
                        public void onResponse(WorldRegionProvince[] response) {
                                List<WorldRegionProvince> pList = Arrays.asList(response);
                                // Cache provinces for later use.
                                DataCache.this.cacheProvinces(c, pList);
                                // If a listener was passed in...
                                if (listener != null) {
                                    // ...send the pList through the listener
                                    listener.onResponse(pList);
                                }
                        }
                    }, errorListener
                );

            } else {
                // If a listener was passed in...
                if(listener!=null){
                    // ...send the memProvinces through the listener
                    listener.onResponse(memProvinces);
                }
            }
        }
    }

    private void cacheProvinces(WorldRegionCountry country, List<WorldRegionProvince> pList) {
        if(country != null) {
            provincesByCountry.put(country.getCode(), pList);
        }
    }
}
