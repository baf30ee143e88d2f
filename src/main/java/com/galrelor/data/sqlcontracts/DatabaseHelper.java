/*
 * Keeps an OrmLite SQLite file with two tables, one for gift cards and one for countries. onCreate
 * builds both tables when the file is first made. onUpgrade drops both and then calls onCreate, so
 * any version change empties them. Each DAO is built on first request and then reused.
 */
package com.galrelor.data.sqlcontracts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.dataModels.GiftCard;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The OrmLite database of DataCache: saved gift cards and the cached country list.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "datacache.db";
    /**
     * Raising this number makes OrmLite call onUpgrade on the next open, which clears both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<GiftCard, Integer> giftCardsDao;
    private Dao<WorldRegionCountry, Integer> countriesDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, GiftCard.class);
            TableUtils.createTable(connectionSource, WorldRegionCountry.class);
        } catch (SQLException e) {
            // onCreate declares no checked exception, so the SQLException is wrapped and the
            // database open fails.
            throw new RuntimeException("Unable to create the data cache tables", e);
        }
    }

    /**
     * The tables only hold cached data, so an upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag tells OrmLite to ignore drop errors, so a missing table does not stop
            // the rebuild.
            TableUtils.dropTable(connectionSource, GiftCard.class, true);
            TableUtils.dropTable(connectionSource, WorldRegionCountry.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException("Unable to upgrade the data cache tables", e);
        }
    }

    /**
     * Synchronized so that two threads asking at the same time share one DAO instead of each
     * building one.
     */
    public synchronized Dao<GiftCard, Integer> getGiftCardsDao() throws SQLException {
        if (giftCardsDao == null) {
            giftCardsDao = getDao(GiftCard.class);
        }
        return giftCardsDao;
    }

    public synchronized Dao<WorldRegionCountry, Integer> getCountriesDao() throws SQLException {
        if (countriesDao == null) {
            countriesDao = getDao(WorldRegionCountry.class);
        }
        return countriesDao;
    }
}
