/*
 * Persists ORMLite entities that carry an active flag and a stored hash, and gives subclasses
 * static query and update helpers that work on a runtime-exception DAO. store marks a row active
 * and writes it with createOrUpdate, alone or in one batch. The deactivate and setActive helpers
 * flip the flag in bulk instead of deleting rows. The read helpers add an active = true condition
 * to each query, so they return only rows still marked active. Parcelling sends only the id, and
 * the creator loads the row again from the database by that id.
 */
package pt.beware.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renleren.common.BaseDatabase;
import com.renleren.common.utils.Id;
import com.renleren.common.utils.Log;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base Class for DB Classes
 * Implements a number of useful functions for querying the databases.
 *
 * @param <T> this class
 * @param <I> Id column type
 */
public abstract class BaseSync<T extends BaseSync, I> extends BaseDaoEnabled<T, I>
        implements Id<I> {

    private static final String TAG = BaseSync.class.getSimpleName();

    /**
     * Soft-delete flag: store sets it to true, the setActive family changes it in bulk, and every
     * query helper below matches only true.
     */
    @DatabaseField
    protected boolean active;

    /**
     * Snapshot of hashCode() taken on each store, so the stored value follows whatever the
     * subclass's hashCode() computes at write time.
     */
    @DatabaseField
    protected int hashCode;

    public BaseSync() {
        super();
    }

    /**
     * Falls back to the database's DAO when none is attached.
     */
    @Override
    public Dao<T, I> getDao() {
        // Uses the DAO that BaseDaoEnabled already holds if it has one; otherwise it looks one up
        // from the database by the runtime class of this object.
        final Dao<T, I> dao = super.getDao();
        return (dao == null) ? BaseDatabase.getDao_((Class<T>) getClass()) : dao;
    }

    @NonNull
    private RuntimeExceptionDao<T, I> getRTDaoAuto() {
        return BaseDatabase.getRTDao((Class<T>) getClass());
    }

    public int store() {
        return store(getRTDaoAuto());
    }

    public int store(@NonNull final RuntimeExceptionDao<T, I> dao) {
        // Both fields are set before the write, so the saved row always holds the current hash and
        // comes back active even if it had been deactivated.
        hashCode = hashCode();
        active = true;

        return dao.createOrUpdate((T) this).getNumLinesChanged();
    }

    public static <T extends BaseSync<T, I>, I> void store(@Nullable final Collection<T> collection, @NonNull final RuntimeExceptionDao<T, I> dao) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        // Copying into a HashSet removes elements that are equal by equals/hashCode, so two equal
        // entities in a list are stored only once.
        final Collection set = (collection instanceof Set) ? collection : new HashSet(collection);

        // callBatchTasks runs every store in one batch; the callable has to return a value, hence
        // the null.
        dao.callBatchTasks(() -> {
            for (final Object obj : set) {
                ((BaseSync) obj).store(dao);
            }
            return null;
        });
    }

    public static <T> void deleteAndStore(RuntimeExceptionDao<T, Integer> dao, List<T> in) {
        try {
            // A delete builder with no WHERE clause removes every row in the table; if it fails,
            // the error is only logged and the inserts below still run.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            Log.w(TAG, "Error deleting objs for dao " + dao.getTableName(), e);
        }

        dao.callBatchTasks(() -> {
            for (Object o : in) {
                // Uses create rather than createOrUpdate, so each element of the list becomes a
                // new insert with no removal of duplicates.
                dao.create((T) o);
            }
            return null;
        });
    }

    @NonNull
    private static RuntimeExceptionDao<?, Object> getRTDao_() {
        return BaseDatabase.getRTDao(getSubclass());
    }

    private static Class<?> getSubclass() {
        return new Object() {
        }.getClass().getEnclosingClass();
    }

    protected static <T, I> T queryForId(@NonNull final RuntimeExceptionDao<T, Integer> dao, final I id) {
        try {
            final QueryBuilder<T, Integer> qb = dao.queryBuilder();

            final Where<T, Integer> where = qb.where();
            // Produces "active = true AND id = ?"; queryForFirst then returns null when no active
            // row has that id.
            final Where<T, Integer> and = filterActiveAnd(where);
            and.eq("id", id);

            return qb.queryForFirst();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    protected static <T> List<T> queryForAll(@NonNull RuntimeExceptionDao<T, ?> dao) {
        try {
            QueryBuilder<T, ?> qb = dao.queryBuilder();
            return filterActive(qb).query();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a new WHERE with only the active condition; the builder is returned so the caller can
     * run query() on it directly.
     */
    private static <T, I> QueryBuilder<T, I> filterActive(QueryBuilder<T, I> qb) {
        try {
            qb.where().eq("active", true);
            return qb;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends "AND active = true" to a condition already built, while filterActiveAnd puts the
     * active test first and leaves an open AND for the caller's next clause.
     */
    protected static <T, I> Where<T, I> andFilterActive(Where<T, I> where) {
        try {
            return where.and().eq("active", true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T, I> Where<T, I> filterActiveAnd(Where<T, I> where) {
        try {
            return where.eq("active", true).and();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    public static <T, I> List<T> queryByIds(final List<I> ids, @NonNull RuntimeExceptionDao<T, Integer> dao) {
        try {
            QueryBuilder<T, Integer> qb = dao.queryBuilder();

            // Builds "active = true AND id IN (ids)", so inactive rows are left out even when
            // their ids are listed.
            filterActiveAnd(qb.where()).in("id", ids);
            return qb.query();
        } catch (SQLException e) {
            Log.e("get(" + ids + ") -> " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public static <T, O> List<T> queryForEq(String columnName, O value, @NonNull RuntimeExceptionDao<T, ?> dao) {
        try {
            final QueryBuilder<T, ?> qb = dao.queryBuilder();
            // The same Where instance is kept, so the column test below attaches to the open AND
            // that filterActiveAnd leaves behind.
            final Where where = qb.where();
            filterActiveAnd(where);

            where.eq(columnName, value);

            return qb.query();
        } catch (SQLException e) {
            Log.e(getSubclass().getSimpleName(), "" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Falls back to the runtime DAO when no DAO is attached.
     */
    @Override
    public int refresh() {
        try {
            // With an attached DAO, the row count from super.refresh() is returned.
            if (super.getDao() != null) {
                return super.refresh();
            } else {
                // Refreshes this object through the DAO of its runtime class; a SQLException from
                // either branch is logged and rethrown unchecked.
                return getRTDaoAuto().refresh((T) this);
            }
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public int update() {
        try {
            // Wraps the checked SQLException so callers see only runtime exceptions, the same way
            // refresh does.
            return super.update();
        } catch (SQLException e) {
            Log.e(getClass().getSimpleName(), "" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    public static <I, T extends BaseSync<T, I>> int deactivateAll(final RuntimeExceptionDao<T, I> dao) {
        return setActive(dao, false);
    }

    public static <I, T extends BaseSync<T, I>> int deactivate(@NonNull Iterable<I> ids, final RuntimeExceptionDao<T, I> dao) {
        return deactivate(dao, "id", ids);
    }

    public static <I, T extends BaseSync<T, I>> int deactivate(@NonNull RuntimeExceptionDao<T, I> dao, @NonNull String field, final Iterable<I> values) {
        return setActiveIn(dao, field, values, false);
    }

    /**
     * Sets active on rows whose field value is in values and returns the number of rows the UPDATE
     * changed.
     */
    public static <I, T extends BaseSync<T, I>> int setActiveIn(@NonNull RuntimeExceptionDao<T, I> dao, String field, final Iterable<I> values, boolean active) {
        final UpdateBuilder<T, I> builder = dao.updateBuilder();
        try {
            builder.updateColumnValue("active", active);
            builder.where().in(field, values);
            return builder.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static <I, T extends BaseSync<T, I>> int setActive(@NonNull RuntimeExceptionDao<T, I> dao, boolean active) {
        // With null field and values, setActiveNotIn adds no WHERE, so every row in the table gets
        // the new flag.
        return setActiveNotIn(dao, null, null, active);
    }

    public static <I, T extends BaseSync<T, I>> int setActiveNotIn(@NonNull RuntimeExceptionDao<T, I> dao, @Nullable String field, @Nullable Iterable<I> values, boolean active) {
        final UpdateBuilder<T, I> builder = dao.updateBuilder();
        try {
            builder.updateColumnValue("active", active);
            // When field or values is null, or values is empty, the update runs without a WHERE
            // and affects all rows; for example, deactivateOthers(dao, emptyList) deactivates the
            // whole table.
            if (field != null && values != null && values.iterator().hasNext()) {
                builder.where().notIn(field, values);
            }
            return builder.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static <I, T extends BaseSync<T, I>> int deactivateOthers(@NonNull RuntimeExceptionDao<T, I> dao, final Iterable<I> toKeep) {
        return setActiveNotIn(dao, "id", toKeep, false);
    }

    @NonNull
    public static <I, T extends BaseSync<T, I>> HashSet<I> getIds(@NonNull List<T> list) {
        // Returns a set, so entities that share an id give one entry.
        HashSet<I> ids = new HashSet<>();
        for (final T t : list) {
            ids.add(t.getId());
        }
        return ids;
    }

    @Override
    public abstract I getId();

    public int describeContents() {
        return 0;
    }

    // region Parcelable Implementation

    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written: an Integer id as an int, a String id as a string, and any other
        // id type throws.
        final I id = getId();
        if (id instanceof Integer) {
            dest.writeInt((Integer) id);
        } else if (id instanceof String) {
            dest.writeString((String) id);
        } else {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    public void readFromParcel(final Parcel source) {
        throw new UnsupportedOperationException("Not implemented");
    }

    protected static <T, I> Parcelable.Creator<T> getCreator(final Class<T> clazz, final Class<I> classId) {
        return new Parcelable.Creator<T>() {
            public T createFromParcel(Parcel source) {
                // Reads the id back in the same form it was written and loads the row with the
                // DAO's plain queryForId, which has no active filter, so the returned object may
                // be inactive.
                if (classId.equals(Integer.class)) {
                    return BaseDatabase.getRTDao(clazz).queryForId(source.readInt());
                } else if (classId.equals(String.class)) {
                    return BaseDatabase.getRTDao(clazz).queryForId(source.readString());
                } else {
                    throw new UnsupportedOperationException("Not implemented");
                }
            }

            public T[] newArray(int size) {
                // Uses reflection because a generic T[] cannot be created directly.
                return (T[]) Array.newInstance(clazz, size);
            }
        };
    }

    // endregion

}
