/*
 * Creates and upgrades the app's single SQLite database through ORMLite and hands out a Dao per
 * table class. The TABLES array drives both onCreate and onUpgrade, so a class added there is
 * created on a fresh install and again after every upgrade. getTable works for any class ORMLite
 * can map, but only the listed classes get a table here.
 */
package com.alsanix.android.eo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.eo.database.model.MYTDbCollectionItem;
import com.alsanix.android.eo.database.model.MYTDbCollectionItemCategoryJoin;
import com.alsanix.android.eo.database.model.MYTDbGeoFence;
import com.alsanix.android.eo.database.model.MYTDbMediaObject;
import com.alsanix.android.eo.database.model.MYTDbPotentialAction;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;

import java.sql.SQLException;

/**
 * The app's ORMLite database: tours with their stops, attachments and polylines, geofences and
 * collections.
 */
public class MYTDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "myt.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which wipes all
     * stored tours, geofences and collections.
     */
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {
            MYTTour.class, MYTTourStop.class, MYTTourStopAttachment.class, MYTPolyline.class,
            MYTDbGeoFence.class,
            MYTDbCollection.class, MYTDbCollectionItem.class, MYTDbMediaObject.class,
            MYTDbPotentialAction.class, MYTDbCategory.class, MYTDbCollectionItemCategoryJoin.class
    };

    public MYTDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists rather than createTable, so running onCreate over tables
                // that already exist does not fail.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops and recreates every table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table that is missing from an older schema
                // does not abort the loop before the remaining tables are dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Rebuilds an empty schema; nothing is migrated, so every row from the old version is
        // lost.
        onCreate(database, connectionSource);
    }

    /**
     * The Dao of a table; ORMLite caches it. A failure to build it is thrown unchecked.
     */
    public <T> Dao<T, Integer> getTable(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
