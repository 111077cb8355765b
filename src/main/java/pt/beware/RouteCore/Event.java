/*
 * A Point stored in the "events" table. Events are read from JSON and then normalized by
 * afterDeserialization, which copies the JSON-only fields into the inherited Point fields and the
 * multimedia map, prepares the update and marks the point as an event. EventsData wraps a batch of
 * events plus translations and runs that step on each event. Start and end are stored as separate
 * date and time strings, and tryToParseDates combines each pair into a Calendar on demand using
 * one shared static formatter.
 */
package pt.beware.RouteCore;

import android.support.annotation.Nullable;

import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.NetworkingUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pt.beware.common.TranslationsJSON;

@DatabaseTable(tableName = "events")
@SuppressWarnings("UnusedDeclaration")
public class Event extends Point implements JSONDeserializable {

    private static final String TAG = Event.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String HOUR_FORMAT = "HH:mm";

    /**
     * tryToParseDates switches this formatter's pattern between the date and hour formats, so
     * every use sets the pattern and time zone first.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

    String descriptionCode;
    String nameCode;
    EventType eventType;
    @DatabaseField
    String eventNameCode;
    @DatabaseField
    boolean isFree;
    @DatabaseField
    String startDate;
    @DatabaseField
    String endDate;

    @DatabaseField
    String StartTime;
    @DatabaseField
    String EndTime;

    @SerializedName("multimedias")
    ArrayList<String> simpleMultimedias;

    private double latitude;
    private double longitude;

    public static class EventsData implements JSONDeserializable {
        public List<Event> events;
        public TranslationsJSON translations;

        @Override
        public void afterDeserialization() {
            // A payload without an events list is accepted and does nothing.
            if (events != null) {
                for (final Event e : events) {
                    e.afterDeserialization();
                }
            }
        }
    }

    @Nullable
    public static Event getById(Integer id) {
        return DatabaseHelper.getEventsDao().queryForId(id);
    }

    @Override
    public void afterDeserialization() {
        code_name = nameCode;
        code_description = descriptionCode;
        transformMultimedias();
        lat = latitude;
        lng = longitude;
        // With no event type, eventNameCode, subTypeNameCode and icon_link keep their previous
        // values.
        if (eventType != null) {
            eventNameCode = eventType.nameCode;
            subTypeNameCode = eventType.nameCode;
            if (eventType.icon != null) {
                icon_link = eventType.icon;
                // icon_link keeps the full value, while the "icon" entry of the multimedia map
                // gets a one-element list built from getLastSegmentOfURL of it.
                getMultimedia().put("icon", CFListUtils.list(NetworkingUtils.getLastSegmentOfURL(icon_link)));
            }
        }
        Log.d(TAG, "Event experiences");
        // Runs only after every copied field has been assigned, so it sees the normalized values.
        prepareUpdate();

        setPointType(PointType.event);
    }

    public void transformMultimedias() {
        Multimedia m = getMultimedia();
        // Replaces any existing "gallery" entry. If the JSON had no multimedias, the value stored
        // is null.
        m.put("gallery", simpleMultimedias);
    }

    @Nullable
    public Calendar getStartDate() {
        return tryToParseDates(startDate, getStartTime());
    }

    @Nullable
    public Calendar getEndDate() {
        return tryToParseDates(endDate, getEndTime());
    }

    @Nullable
    private static Calendar tryToParseDates(String date_string, @Nullable String time_string) {
        // A date-only input gives midnight of that day. A time-only input gives the current day
        // with the hour and minute replaced, for example "18:30" sets hour 18 and minute 30. A
        // failed time parse returns null even when the date parsed.
        Calendar date = null;

        TimeZone tz = TimeZone.getDefault();

        if (date_string != null) {
            date = Calendar.getInstance(tz);
            try {
                dateFormat.applyPattern(DATE_FORMAT);
                dateFormat.setTimeZone(tz);
                date.setTime(dateFormat.parse(date_string));
            } catch (ParseException e) {
                Log.w(TAG, e);
                date = null;
            }
        }
        if (time_string != null) {
            // If the date string failed to parse, date is null at this point, so a valid time
            // still yields a calendar for the current day rather than null.
            if (date == null) date = Calendar.getInstance(tz);
            dateFormat.applyPattern(HOUR_FORMAT);
            dateFormat.setTimeZone(tz);
            try {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(dateFormat.parse(time_string));
                // Only the hour and minute are copied. The seconds and milliseconds stay at
                // whatever the date calendar already held, which is zero after a date parse or the
                // current moment otherwise.
                date.set(Calendar.HOUR_OF_DAY, gc.get(Calendar.HOUR_OF_DAY));
                date.set(Calendar.MINUTE, gc.get(Calendar.MINUTE));
            } catch (ParseException e) {
                Log.w(TAG, e);
                date = null;
            }
        }
        return date;
    }

    public String getStartTime() {
        return StringUtils.stripToNull(StartTime);
    }

    public String getEndTime() {
        return StringUtils.stripToNull(EndTime);
    }

    /**
     * Shape of the JSON event type. Its nameCode feeds both eventNameCode and subTypeNameCode.
     */
    private static class EventType {
        String nameCode;
        String icon;
        @SuppressWarnings("unused")
        int id;
    }
}
