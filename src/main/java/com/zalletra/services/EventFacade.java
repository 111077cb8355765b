/*
 * Keeps the local events table in step with the API and answers queries on it. fetch pipes the API
 * result through processNewEvents, which upserts events in one batch, stores translations and
 * downloads icons. It never deletes events. The query methods order by start date and then start
 * time. The "valid" variants restrict results to events whose dates do not lie wholly before
 * today.
 */
package com.zalletra.services;

import android.support.annotation.NonNull;

import bolts.Task;

import com.renleren.common.utils.Log;
import com.renleren.common.utils.TaskUtils;
import com.zalletra.app.MultimediaDownloader;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import pt.beware.RouteCore.DatabaseHelper;
import pt.beware.RouteCore.Event;

public class EventFacade {
    private static final String TAG = EventFacade.class.getSimpleName();

    /**
     * processNewEvents runs only when the API task succeeds. continueWith then runs in either case
     * with the TaskUtils continuation.
     */
    public static Task<List<Event>> fetch() {
        return API.getEvents()
                .onSuccess(task -> processNewEvents(task.getResult()))
                .continueWith(TaskUtils.getPassThruLogErrorContinuation(TAG, "Error fetching Events"));
    }

    /**
     * Processes eventsList. Overrides or creates new elements in the DB. Does not delete existing elements.
     */
    protected static List<Event> processNewEvents(Event.EventsData newEvents) {
        // Icon URLs are queued while iterating and downloaded only after the database batch and
        // the translation store have finished.
        final MultimediaDownloader downloadQueue = new MultimediaDownloader();

        final RuntimeExceptionDao eventsDao = DatabaseHelper.getEventsDao();

        List<Event> list = new ArrayList<>();

        for (Event event : newEvents.events) {
            list.add(event);
            downloadQueue.addURL(event.icon_link);
        }

        // Runs every createOrUpdate in one batch call instead of one write per event.
        eventsDao.callBatchTasks((Callable<Void>) () -> {
            for (Event event : list) {
                eventsDao.createOrUpdate(event);
            }

            return null;
        });

        newEvents.translations.store();
        downloadQueue.download();

        Log.d("INITIAL_FLOW", "Events processed");
        // Returns the API's list itself, not the copy built above.
        return newEvents.events;
    }

    @NonNull
    public static List<Event> getAll() {
        try {
            // If the query fails, the whole events table is wiped and an empty list is returned,
            // leaving the next fetch to refill it.
            return DatabaseHelper.getEventsDao().queryBuilder().orderBy("startDate", true).orderBy("StartTime", true).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
            DatabaseHelper.deleteAll(DatabaseHelper.getEventsDao());
            return Collections.emptyList();
        }
    }

    @NonNull
    public static List<Event> getAllValid() {
        try {
            return getEventIntegerQueryBuilder().orderBy("startDate", true).orderBy("StartTime", true).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
            return Collections.emptyList();
        }
    }

    /**
     * Unlike getAllValid, a query failure here surfaces as a RuntimeException instead of an empty
     * list.
     */
    @NonNull
    public static List<Event> getValidEvents(int limit) {
        try {
            return getEventIntegerQueryBuilder().orderBy("startDate", true).orderBy("StartTime", true).limit((long) limit).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static long count() {
        return DatabaseHelper.getEventsDao().countOf();
    }

    public static long validCount() {
        try {
            return getEventIntegerQueryBuilder().countOf();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage() + "", e);
            return 0;
        }
    }

    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static QueryBuilder<Event, Integer> getEventIntegerQueryBuilder() throws SQLException {
        // Today's date is formatted as yyyy-MM-dd, and the where clause compares the date columns
        // against this string.
        String todayString = df.format(new Date());

        QueryBuilder<Event, Integer> qb = DatabaseHelper.getEventsDao().queryBuilder();
        // ORMLite combines the clauses postfix, giving (startDate >= today OR endDate >= today) OR
        // (startDate IS NULL AND endDate IS NULL). An event that started earlier but ends today or
        // later is kept, as is one with no dates at all. One with a past startDate and a null
        // endDate is excluded.
        qb.where()
                .ge("startDate", todayString)
                .ge("endDate", todayString)
                .or(2)
                .isNull("startDate")
                .isNull("endDate")
                .and(2)
                .or(2);
        return qb;
    }


    /**
     * Counts all events, not just the valid ones.
     */
    public static boolean isNotEmpty() {
        return count() > 0;
    }
}
