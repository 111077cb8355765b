/*
 * Extends the RouteCore database helper with the app's own tables and keeps one shared instance.
 * It tracks its own schema version in app preferences, separately from the base helper, and
 * onAppUpdate applies cumulative table rebuilds based on the version last stored. Two clear
 * methods empty different sets of tables inside a transaction, and clearAllTables empties every
 * class listed by getClassList. Static accessors hand out RuntimeExceptionDao instances for the
 * app tables.
 */
package com.zalletra.services;

import android.database.sqlite.SQLiteDatabase;

import com.renleren.common.BaseDatabase;
import com.renleren.common.CFApp;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.Log;
import com.zalletra.concierge.db.CMessage;
import com.zalletra.concierge.db.DBMessage;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import pt.beware.RouteCore.DatabaseHelper;
import pt.beware.RouteCore.Event;
import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RatingPoints;
import pt.beware.RouteCore.Route;
import pt.beware.RouteCore.RoutePoint;

public class AppDatabaseHelper extends DatabaseHelper {

    private static final String TAG = AppDatabaseHelper.class.getSimpleName();
    /**
     * Preferences key holding the schema version that onAppUpdate last finished. It reads -1 when
     * the key is absent.
     */
    private static final String WDAA_DB_V = "WDAA_DB_V";
    /**
     * Raising this without adding a matching step in onAppUpdate only rewrites the stored version.
     */
    private static final int CURRENT_DB_VERSION = 36;
    private int wdaa_db_v;

    /**
     * Creates the instance lazily under a lock on BaseDatabase.class, sharing sInstance with the
     * base helper. The cast requires that sInstance was first created here.
     */
    public static AppDatabaseHelper getHelper() {
        synchronized (BaseDatabase.class) {
            if (sInstance == null) {
                sInstance = new AppDatabaseHelper();
            }
            return (AppDatabaseHelper) sInstance;
        }
    }

    public AppDatabaseHelper() {
        // Read once at construction, so onAppUpdate compares against this snapshot.
        wdaa_db_v = CFApp.getAppPreferences().getInt(WDAA_DB_V, -1);

        Log.i(TAG, String.format("Initializing the Database. Existing version: %s.%s", wdaa_db_v,
                wdaa_db_v != CURRENT_DB_VERSION ? " New version: " + CURRENT_DB_VERSION : ""));
    }


    /**
     * The steps are cumulative. For example, a stored version of 30 runs the steps for below 32,
     * 34, 35 and 36, while a stored 35 runs only the last. A missing version of -1 rebuilds the
     * whole database instead. After an SQLException the method returns before saving the version,
     * so all pending steps run again next time.
     */
    @Override
    protected void onAppUpdate(final SQLiteDatabase database, final ConnectionSource connectionSource) {
        Log.i(TAG, "onAppUpdate. Existing: " + wdaa_db_v + " New:" + CURRENT_DB_VERSION);

        if (wdaa_db_v >= CURRENT_DB_VERSION) return;

        if (wdaa_db_v == -1) {
            recreateDatabase(connectionSource);
        } else
            try {
                if (wdaa_db_v < 12) {
                    recreateTables(connectionSource, RatingTypes.class, Entity.Facility.class, Entity.Service.class, Entity.Contact.class);
                }
                if (wdaa_db_v < 22) {
                    recreateTables(connectionSource, Entity.EntityRequest.class, Event.class);
                }
                if (wdaa_db_v < 32) {
                    recreateTables(connectionSource, Entity.Contact.class);
                }

                if (wdaa_db_v < 34) {
                    recreateTables(connectionSource, Entity.class, Configuration.class);
                }

                if (wdaa_db_v < 35) {
                    // The old CMessage table is dropped, ignoring errors, and DBMessage is created
                    // only if it does not exist yet.
                    TableUtils.dropTable(connectionSource, CMessage.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, DBMessage.class);
                }

                if (wdaa_db_v < 36) {
                    recreateTables(connectionSource, RequestType.class);
                }
            } catch (SQLException e) {
                Log.e(TAG, "" + e.getMessage(), e);
                return;
            }


        // Reached only after the recreate path or after every step has succeeded.
        CFApp.getAppPreferences().edit().putInt(WDAA_DB_V, CURRENT_DB_VERSION).apply();
    }


    /**
     * Appends the app's entity classes to the base list. clearAllTables iterates this list, so a
     * class added here is also cleared there.
     */
    @Override
    protected ArrayList<Class<? extends BaseDaoEnabled>> getClassList() {
        return (ArrayList) CFListUtils.add(super.getClassList(), new Class[]{Entity.class, Configuration.class, RatingTypes.class, RequestType.class, Entity.Contact.class, Entity.Facility.class, Entity.Service.class, Entity.EntityRequest.class, DBMessage.class});
    }

    /**
     * All clears run in one transaction and are rolled back together on failure. Compared with
     * clearSomeTablesKeepUserData, this also empties Entity and DBMessage. Contacts, facilities,
     * services, requests, rating types and request types are left alone by both methods.
     */
    public void clearSomeTablesToChangeEntity() throws SQLException {

        final ConnectionSource connectionSource = getConnectionSource();
        TransactionManager.callInTransaction(connectionSource, () -> {
            TableUtils.clearTable(connectionSource, Entity.class);

            TableUtils.clearTable(connectionSource, Route.class);
            TableUtils.clearTable(connectionSource, Point.class);
            TableUtils.clearTable(connectionSource, RoutePoint.class);
            TableUtils.clearTable(connectionSource, Event.class);
            TableUtils.clearTable(connectionSource, pt.beware.RouteCore.NearByPoint.class);
            TableUtils.clearTable(connectionSource, RatingPoints.class);
            TableUtils.clearTable(connectionSource, Configuration.class);
            TableUtils.clearTable(connectionSource, DBMessage.class);
            Log.d(TAG, "Data deleted");
            return null;
        });
    }

    /**
     * Same route, event and configuration tables as clearSomeTablesToChangeEntity, but Entity and
     * DBMessage rows survive.
     */
    public void clearSomeTablesKeepUserData() throws SQLException {

        final ConnectionSource connectionSource = getConnectionSource();
        TransactionManager.callInTransaction(connectionSource, () -> {
            TableUtils.clearTable(connectionSource, Route.class);
            TableUtils.clearTable(connectionSource, Point.class);
            TableUtils.clearTable(connectionSource, RoutePoint.class);
            TableUtils.clearTable(connectionSource, Event.class);
            TableUtils.clearTable(connectionSource, pt.beware.RouteCore.NearByPoint.class);
            TableUtils.clearTable(connectionSource, RatingPoints.class);
            TableUtils.clearTable(connectionSource, Configuration.class);
            Log.d(TAG, "Data deleted");
            return null;
        });
    }

    /**
     * Empties every table of the database, the app's and RouteCore's, for a change of member.
     * Callers run it inside a transaction.
     */
    public static void clearAllTables(ConnectionSource connectionSource) throws SQLException {
        // Goes through getHelper, so it creates the shared instance if it does not exist yet.
        for (Class<? extends BaseDaoEnabled> clazz : getHelper().getClassList()) {
            TableUtils.clearTable(connectionSource, clazz);
        }
        Log.d(TAG, "All tables cleared");
    }

    /**
     * The DAO accessors are package-private except getDBMessageDao, and each delegates to the base
     * helper's getRTDao.
     */
    static RuntimeExceptionDao<Entity, Integer> getEntityDao() {
        return getRTDao(Entity.class);
    }

    static RuntimeExceptionDao<Configuration, Integer> getConfigurationDao() {
        return getRTDao(Configuration.class);
    }

    static RuntimeExceptionDao<Entity.Contact, Integer> getContactDao() {
        return getRTDao(Entity.Contact.class);
    }

    static RuntimeExceptionDao<Entity.Facility, Integer> getFacilityDao() {
        return getRTDao(Entity.Facility.class);
    }

    static RuntimeExceptionDao<Entity.EntityRequest, Integer> getEntityRequestsDao() {
        return getRTDao(Entity.EntityRequest.class);
    }

    static RuntimeExceptionDao<RequestType, Integer> getRequestTypesDao() {
        return getRTDao(RequestType.class);
    }

    static RuntimeExceptionDao<RatingTypes, Integer> getRatingsTypesDao() {
        return getRTDao(RatingTypes.class);
    }

    static RuntimeExceptionDao<Entity.Service, Integer> getServicesDao() {
        return getRTDao(Entity.Service.class);
    }

    public static RuntimeExceptionDao<DBMessage, Long> getDBMessageDao() {
        return getRTDao(DBMessage.class);
    }
}
