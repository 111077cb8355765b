/*
 * Runs one shared ORMLite SQLite helper and the per-entity DAOs built on it. A subclass is named
 * in the static DBClass and created by reflection on the first getHelper or tryGetHelper call, so
 * DBClass must be set first and the subclass needs a no-argument constructor. The static helpers
 * (getRTDao, getDao_, callInTransaction and the rest) all reach the database through that
 * instance, and close() clears both the instance and the cached DAOs so the next call starts over.
 * Table creation follows getClassList(), and the installed database version is kept under
 * INSTALLED_DB_VERSION in the "db" shared preferences, which onCreate and
 * placePrePopulatedDatabase both write.
 */
package com.renleren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.extensions.ObservableExtensionsKt;
import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.FileUtils;
import com.renleren.common.utils.Log;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import io.reactivex.Single;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public abstract class BaseDatabase<T extends BaseDatabase> extends OrmLiteSqliteOpenHelper {
    public static Class<? extends BaseDatabase> DBClass;
    /**
     * Result codes of placePrePopulatedDatabase, together with PLACED and NOT_PLACED below.
     */
    public static final int ERROR = 2;
    private static final String INSTALLED_DB_VERSION = "INSTALLED_DB_VERSION";
    private static final int NOT_PLACED = 1;
    private static final int PLACED = 0;
    private static final String TAG = BaseDatabase.class.getSimpleName();
    protected static BaseDatabase sInstance = null;
    /**
     * DAO caches keyed by entity class, one for RuntimeExceptionDao and one for checked Dao; both
     * are bound to sInstance and are emptied in close().
     */
    private static HashMap<Class, RuntimeExceptionDao> sDaos = new HashMap<>();
    private static HashMap<Class, Dao> sDaos_ = new HashMap<>();
    /**
     * Version that onCreate records under INSTALLED_DB_VERSION, so a database built from scratch
     * counts as installed at this version.
     */
    protected int populatedDatabaseVersion;

    protected abstract List<Class<? extends BaseDaoEnabled>> getClassList();

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Same as getHelper except that it returns null instead of throwing when DBClass is unset; a
     * failed construction still throws.
     */
    @Nullable
    public static synchronized BaseDatabase tryGetHelper() {
        if (sInstance == null) {
            if (DBClass == null) {
                return null;
            }
            try {
                sInstance = DBClass.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e);
                throw new RuntimeException(e);
            }
        }
        return sInstance;
    }

    public static synchronized BaseDatabase getHelper() {
        if (sInstance == null) {
            if (DBClass == null) {
                throw new RuntimeException("Helper not set!");
            }
            try {
                sInstance = DBClass.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e);
                throw new RuntimeException(e);
            }
        }
        return sInstance;
    }

    protected BaseDatabase(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        Log.i(TAG, "Initializing the Database " + databaseName);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        if (getClass().equals(BaseDatabase.class)) {
            return;
        }
        ConnectionSource connectionSource = getConnectionSource();
        // An existing special connection is reused; otherwise the given database is wrapped and
        // saved so that ORMLite calls made from onAppUpdate go through the database being opened.
        DatabaseConnection conn = connectionSource.getSpecialConnection(null);
        boolean clearSpecial = false;
        if (conn == null) {
            conn = new AndroidDatabaseConnection(database, true, this.cancelQueriesEnabled);
            try {
                connectionSource.saveSpecialConnection(conn);
                clearSpecial = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        // onAppUpdate runs in one transaction: if it throws, setTransactionSuccessful is skipped
        // and endTransaction rolls everything back.
        try {
            database.beginTransaction();
            try {
                onAppUpdate(database, connectionSource);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            // Only a connection saved by this call is cleared, leaving one set up by a caller in
            // place.
            if (clearSpecial) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(BaseDatabase.class.getName(), "onCreate");
            createTables(connectionSource);
            // Recording the version here means a later placePrePopulatedDatabase with the same
            // version and an existing file returns NOT_PLACED instead of overwriting the new
            // database.
            getDBPreferences().edit().putInt("INSTALLED_DB_VERSION", this.populatedDatabaseVersion).apply();
        } catch (SQLException e) {
            Log.e(BaseDatabase.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    protected void onAppUpdate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    private void createTables(ConnectionSource connectionSource) throws SQLException {
        for (Class c : getClassList()) {
            TableUtils.createTable(connectionSource, c);
        }
    }

    private void destroyTables(ConnectionSource connectionSource) throws SQLException {
        for (Class c : getClassList()) {
            // The true flag makes a missing table be ignored rather than throw.
            TableUtils.dropTable(connectionSource, c, true);
        }
    }

    /**
     * Each class is dropped (ignoring a missing table) and created again in array order, so its
     * rows are lost.
     */
    public static void recreateTables(ConnectionSource connectionSource, Class... classes) throws SQLException {
        for (Class cls : classes) {
            Log.i(TAG, "Recreating Table " + cls.getSimpleName());
            TableUtils.dropTable(connectionSource, cls, true);
            TableUtils.createTable(connectionSource, cls);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading DB from v" + oldVersion + " to v" + newVersion);
        // Only a downgrade rebuilds the schema: from 5 to 3 all tables are recreated, while from 3
        // to 5 the call only logs.
        if (oldVersion > newVersion) {
            recreateDatabase();
        }
    }

    public void recreateDatabase() {
        recreateDatabase(getConnectionSource());
    }

    /**
     * A failed drop is logged and skipped, so creation is still attempted; neither step throws to
     * the caller.
     */
    protected void recreateDatabase(ConnectionSource connectionSource) {
        if (connectionSource != null) {
            try {
                destroyTables(connectionSource);
            } catch (SQLException e) {
                Log.e(TAG, "recreateDatabase " + e.getMessage(), e);
            }
            try {
                createTables(connectionSource);
            } catch (SQLException e2) {
                Log.e(TAG, "recreateDatabase " + e2.getMessage(), e2);
            }
        } else {
            Log.w(TAG, "connection source is null");
        }
    }

    public static void deleteDbFile(String dbName) {
        // The log shows whether File.delete succeeded; a missing file just logs false.
        Log.i(TAG, "Delete " + dbName + ": " + CFApp.getContext().getDatabasePath(dbName).delete());
    }

    @Override
    public void close() {
        super.close();
        // Locks the same monitor as the static synchronized methods, so no getHelper or DAO lookup
        // can see a half-cleared state, and the next lookup builds a new helper and new DAOs.
        synchronized (BaseDatabase.class) {
            sInstance = null;
            sDaos.clear();
            sDaos_.clear();
        }
    }

    /**
     * The first call per class creates the DAO with object caching on and keeps it; later calls
     * return that same DAO until close() drops it with the helper.
     */
    public static synchronized <T, I> RuntimeExceptionDao<T, I> getRTDao(Class<T> cls) {
        RuntimeExceptionDao runtimeExceptionDao = sDaos.get(cls);
        if (runtimeExceptionDao == null) {
            runtimeExceptionDao = getHelper().getRuntimeExceptionDao(cls);
            runtimeExceptionDao.setObjectCache(true);
            sDaos.put(cls, runtimeExceptionDao);
        }
        return runtimeExceptionDao;
    }

    /**
     * Checked-DAO twin of getRTDao with the same per-class caching; a SQLException while creating
     * the DAO is rethrown as RuntimeException.
     */
    public static synchronized <T, I> Dao<T, I> getDao_(Class<T> cls) {
        Dao<T, I> dao = sDaos_.get(cls);
        if (dao == null) {
            try {
                dao = getHelper().getDao(cls);
                dao.setObjectCache(true);
                sDaos_.put(cls, dao);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return dao;
    }

    /**
     * Null or empty input is a no-op. A non-Set collection is copied into a HashSet so equal items
     * are written once, e.g. [a, a, b] gives two createOrUpdate calls, in no set order. All writes
     * run in one callBatchTasks call, and failures propagate as runtime exceptions.
     */
    public static <T, I> void storeCollectionOnDao(@Nullable Collection<T> collection, @NonNull final RuntimeExceptionDao<T, I> dao) {
        if (collection != null && !collection.isEmpty()) {
            final Collection<T> hashSet = !(collection instanceof Set) ? new HashSet(collection) : collection;
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T item : hashSet) {
                        dao.createOrUpdate(item);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Same as the overload above, but any exception from the batch is logged and swallowed, so the
     * caller cannot tell whether items were stored.
     */
    public static <T, I> void storeCollectionOnDao(@Nullable Collection<T> collection, @NonNull final Dao<T, I> dao) {
        if (collection != null && !collection.isEmpty()) {
            final Collection<T> hashSet = !(collection instanceof Set) ? new HashSet(collection) : collection;
            try {
                dao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T item : hashSet) {
                            dao.createOrUpdate(item);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }
    }

    @NonNull
    public static <T, I> List<T> queryByIds(List<I> ids, RuntimeExceptionDao<T, I> dao) {
        QueryBuilder<T, I> builder = dao.queryBuilder();
        try {
            builder.where().in("id", ids);
            return builder.query();
        } catch (SQLException e) {
            Log.e("get(" + ids + ") -> " + e.getMessage(), e);
            return new ArrayList();
        }
    }

    /**
     * Copies the pre-populated database from the assets unless an up-to-date one already exists.
     * Returns 0 when placed, 1 when not placed and 2 on error.
     */
    protected static int placePrePopulatedDatabase(String dbName, int populatedDatabaseVersion) {
        Context context = CFApp.getContext();
        File dbFile = context.getDatabasePath(dbName);
        // A missing preference reads as -1, so with no recorded version the file is always copied.
        int installedDBVersion = getDBPreferences(context).getInt(INSTALLED_DB_VERSION, -1);
        Log.v("[placePrePopulatedDatabase] force? false installedDBVersion: " + installedDBVersion + " populatedDatabaseVersion: " + populatedDatabaseVersion + " DB exists? " + dbFile.exists());
        // With installed 4 and populated 4 the existing file is kept; with installed 3 and
        // populated 4, or a deleted file, the asset is copied.
        if (installedDBVersion >= populatedDatabaseVersion && dbFile.exists()) {
            Log.v(TAG, "Existing DB looks cool");
            return NOT_PLACED;
        }
        Log.i(TAG, "Placing pre-populated DB " + dbName);
        if (FileUtils.copyFromAssets(context, dbName, dbFile)) {
            // The version is recorded only after a successful copy, so a failed copy returns ERROR
            // and is tried again on the next call.
            getDBPreferences(context).edit().putInt(INSTALLED_DB_VERSION, populatedDatabaseVersion).apply();
            return PLACED;
        }
        return ERROR;
    }

    /**
     * Returns null when the transaction fails, which callers cannot tell apart from a callable
     * that itself returned null.
     */
    public static <T> T callInTransaction(Callable<T> callable) {
        try {
            return (T) TransactionManager.callInTransaction(getHelper().getConnectionSource(), callable);
        } catch (SQLException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * Unlike callInTransaction, a failure is not swallowed: the returned task faults with the
     * thrown exception.
     */
    public static <T> Task<T> callInTransactionBackground(final Callable<T> callable) {
        return Task.callInBackground(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return (T) TransactionManager.callInTransaction(BaseDatabase.getHelper().getConnectionSource(), callable);
            }
        });
    }

    public static <T> Single<T> callInTransactionBackgroundSingle(Function0<T> callable) {
        return ObservableExtensionsKt.singleAsync(callable);
    }

    /**
     * The suffix is put in front of the name, e.g. "a_" and "x.db" give "a_x.db"; a null suffix is
     * replaced by "".
     */
    public static String getDbName(@Nullable String suffix, String dbName) {
        return StringUtils.defaultIfEmpty(suffix, "") + dbName;
    }

    private static SharedPreferences getDBPreferences() {
        return getDBPreferences(CFApp.getContext());
    }

    private static SharedPreferences getDBPreferences(Context context) {
        // The "db" preferences file holds INSTALLED_DB_VERSION.
        return context.getSharedPreferences("db", Context.MODE_PRIVATE);
    }

    /**
     * Runs an unconditioned delete, removing every row of the DAO's table; a SQLException is only
     * logged.
     */
    public static void deleteAll(RuntimeExceptionDao<?, ?> dao) {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            Log.w(TAG, "Error while deleting everything from " + dao.getTableName());
        }
    }
}
