/*
 * Process-wide ORMLite database helper for route data, built on BaseDatabase. It names the
 * database file, lists the entity classes whose tables it manages, and hands out typed runtime
 * DAOs through the inherited getRTDao. getHelper creates one shared instance lazily under a lock.
 * Schema changes rebuild the whole database instead of migrating it. Prepopulation is delegated to
 * BaseDatabase together with the bundled populated-database version.
 */
package pt.beware.RouteCore;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renleren.common.BaseDatabase;
import com.renleren.common.CFApp;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;

import pt.beware.common.LocalizationEntry;

public class DatabaseHelper extends BaseDatabase<DatabaseHelper> {

    public static final String DATABASE_NAME = "routeCore.db";
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    @SuppressWarnings("FieldCanBeLocal")
    private static final int DATABASE_VERSION = 70;
    /**
     * Version of the prebuilt database file, kept separate from the schema version. It is stored
     * in populatedDatabaseVersion and passed to BaseDatabase.placePrePopulatedDatabase.
     */
    private static final int POPULATED_DATABASE_VERSION = 3;
    public static final String INSTALLED_DB_VERSION = "INSTALLED_DB_VERSION";

    /**
     * Get a singleton of this helper class to use in the app.
     */
    public static DatabaseHelper getHelper() {
        // The null check and the assignment both sit inside the lock, so concurrent first callers
        // create at most one helper.
        synchronized (BaseDatabase.class) {
            if (sInstance == null)
                sInstance = new DatabaseHelper();

            return (DatabaseHelper) sInstance;
        }
    }

    public DatabaseHelper() {
        super(CFApp.getContext(), DATABASE_NAME, DATABASE_VERSION);
        // Set after the super constructor has run, because BaseDatabase owns the
        // populatedDatabaseVersion field that is assigned here.
        populatedDatabaseVersion = POPULATED_DATABASE_VERSION;
    }

    @Override
    protected ArrayList<Class<? extends BaseDaoEnabled>> getClassList() {
        // Every entity that has a DAO getter below appears in this list, which tells BaseDatabase
        // which tables to manage.
        return CFListUtils.list(
                Route.class,
                RoutePoint.class,
                Point.class,
                NearByPoint.class,
                Event.class,
                RatingPoints.class,
                LocalizationEntry.class,
                Metadata.class
        );
    }

    /**
     * Recreates the database when downgrading or when upgrading from a version older than 70.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading DB from v" + oldVersion + " to v" + newVersion);
        // A downgrade, for example from 71 to 70, always rebuilds the database. The early return
        // skips the upgrade check below.
        if (oldVersion > newVersion) {
            recreateDatabase(connectionSource);
            return;
        }

        // An upgrade from 65 is rebuilt. An upgrade from 70 or later leaves the database
        // untouched, since this is the only upgrade branch.
        if (oldVersion < 70) {
            recreateDatabase(connectionSource);
        }
    }

    static RuntimeExceptionDao<Route, Integer> getRouteDao() {
        return getRTDao(Route.class);
    }

    public static RuntimeExceptionDao<RoutePoint, Integer> getRoutePointDao() {
        return getRTDao(RoutePoint.class);
    }

    public static RuntimeExceptionDao<Point, Integer> getPointRuntimeDao() {
        return getRTDao(Point.class);
    }

    static RuntimeExceptionDao<Metadata, Integer> getMetadataDao() {
        return getRTDao(Metadata.class);
    }

    static RuntimeExceptionDao<LocalizationEntry, String> getLocalizationEntryDao() {
        return getRTDao(LocalizationEntry.class);
    }

    static RuntimeExceptionDao<RatingPoints, Integer> getRatingsDao() {
        return getRTDao(RatingPoints.class);
    }


    public static RuntimeExceptionDao<NearByPoint, Integer> getNearbyPointsDao() {
        return getRTDao(NearByPoint.class);
    }

    public static RuntimeExceptionDao<Event, Integer> getEventsDao() {
        return getRTDao(Event.class);
    }


    // ---------- PREPOPULATION ----------


    static int placePrePopulatedDatabase(@NonNull String prefix) {
        // Supplies this helper's populated-database version, so callers only pass the file prefix.
        return BaseDatabase.placePrePopulatedDatabase(prefix, POPULATED_DATABASE_VERSION);
    }

    /**
     * @return the database file name, prefixed with dbPrefix
     */
    @NonNull
    static String getDbName(@Nullable String dbPrefix) {
        // The prefix is placed directly before the base name with no separator, so "demo_" gives
        // "demo_routeCore.db".
        return StringUtils.defaultIfEmpty(dbPrefix, "") + DATABASE_NAME;
    }
}
