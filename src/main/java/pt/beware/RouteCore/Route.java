/*
 * Holds one route as a database row and as an object read from JSON, and builds its derived data
 * lazily on first use. After the JSON is read, afterDeserialization turns the date strings into
 * dates, stores the multimedia object back as a JSON string, caches the first gallery file and
 * packs the colour map into one int. getRoutePoints loads the route points, refreshing from the
 * database if the collection is missing, then indexes the stops by stop number, flags the highest
 * as last and sorts all points by order. getLine parses the stored line text into segments of
 * locations and flattens them, and setLine clears both caches.
 */
package pt.beware.RouteCore;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import bolts.Task;

import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import pt.beware.common.BaseSync;
import pt.beware.common.Localization;

/**
 * Route class
 * <p>
 * Contains the Route attributes and objects (stops, POIs and calendar dates)
 */
@DatabaseTable(tableName = Route.TABLE_NAME)
public class Route
        extends BaseSync<Route, Integer>
        implements JSONDeserializable, Comparable<Route>, Multimedia.Contains, Localization.Connection, HasExperiences, ContentMultimedia, Requestable {

    /**
     * The route's database table name.
     */
    public static final String TABLE_NAME = "routes";
    private static final String TAG = "Route";
    /**
     * Also the foreign-key column on route point rows, which is why getStopCount filters with it.
     */
    static final String COLUMN_NAME_ID = "id_route";

    // Basic Info
    // --------------------------------------------------------------------------------------------

    @DatabaseField(columnName = COLUMN_NAME_ID, id = true)
    Integer id_route;

    /**
     * Returned as the request content id and printed after the '#' in toString.
     */
    @DatabaseField
    private Integer originalRouteId;

    /**
     * Part of equals, hashCode and the translation key, so the same id with another version is a
     * different route.
     */
    @DatabaseField
    private int version;

    /**
     * Stays white unless afterDeserialization finds a colour map with exactly three entries.
     */
    @DatabaseField
    private int colorValue = Color.WHITE;

    @DatabaseField
    private String code_description;

    @DatabaseField
    private String code_name;

    /**
     * Eager foreign collection; getPois refreshes the row when it is null.
     */
    @ForeignCollectionField(eager = true)
    @Nullable
    private ForeignCollection<Point> pois;

    @DatabaseField
    private String exec_time;

    @DatabaseField
    private String appSectionCode;

    /**
     * Transient, so Gson neither reads nor writes it, and it has no database column;
     * getAppSectionCode fills it once from appSectionCode.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private transient AppSectionCode appSectionCodeCache;

    /**
     * Filled from the JSON key "routeTypeCode" and must name a RouteType constant, because getType
     * parses it with valueOf, which throws IllegalArgumentException for any other text.
     */
    @SerializedName("routeTypeCode")
    @DatabaseField
    String type = RouteType.sequential.toString();

    /**
     * Receives the JSON key "type", so that value never reaches the field above; it has no
     * database column.
     */
    @SerializedName("type")
    String hackBoostType;

    @ForeignCollectionField
    ForeignCollection<RoutePoint> route_points;

    /**
     * Gson-only map read by afterDeserialization under the keys "red", "green" and "blue".
     */
    private Map<String, Integer> color;

    @DatabaseField
    @Deprecated
    String code_schedule;

    /**
     * Raw JSON date text, turned into startDate by afterDeserialization; it is not a column, so
     * after a database load only startDate is set.
     */
    private String start_date;

    @DatabaseField
    public Date startDate;

    @DatabaseField
    int num_order;

    /**
     * Converted into endDate only when start_date is also present.
     */
    @SuppressWarnings("unused")
    private String end_date;

    @DatabaseField
    public Date endDate;

    /**
     * Stored as a serialized File and written once by setFirstGalleryCache.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Nullable
    private File firstGalleryCache;

    /**
     * Gets the JSON key "_m", but afterDeserialization overwrites it with the multimedia object's
     * JSON, and that is the text getMultimedia parses after a database load.
     */
    @SuppressWarnings("unused")
    @SerializedName("_m")
    @DatabaseField
    private String multimedia;

    /**
     * Not a column, so it is null after a database load until getMultimedia or getMultimediaTask
     * rebuilds it from the string above.
     */
    @SerializedName("multimedia")
    private Multimedia multimediaObj;

    /**
     * isDownloaded treats both TEXT_DOWNLOADED and ALL_DOWNLOADED as downloaded.
     */
    @DatabaseField
    private RouteDownloadStatus downloadStatus = RouteDownloadStatus.NOT_DOWNLOADED;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @DatabaseField()
    private String contentCategoryIcon;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @DatabaseField
    private String contentCategoryName;

    /**
     * Served through the Requestable getters below, together with requestURL.
     */
    @DatabaseField
    private int requestTypeId;
    @DatabaseField
    private String requestURL;

    // Getters for Fields & Points
    // --------------------------------------------------------------------------------------------

    /** Cached. Which app section this route belongs to. */
    public AppSectionCode getAppSectionCode() {
        // Parsed at most once while appSectionCode is set; a name that is not an AppSectionCode
        // constant makes valueOf throw IllegalArgumentException.
        if (appSectionCodeCache == null && appSectionCode != null) {
            appSectionCodeCache = AppSectionCode.valueOf(appSectionCode);
        }
        // Null if appSectionCode isn't set.
        return appSectionCodeCache;
    }

    public enum AppSectionCode {
        PLACES, COLLECTIONS, COLLECTIONS_PLACES, LOCAL_EXPERT
    }

    @Override
    public String getTranslationConnection() {
        // For example, id 7 at version 3 gives "Route-7-3", so a new version gets new translation
        // keys.
        return "Route-" + id_route + '-' + version;
    }

    /**
     * Called lazily from getRoutePoints. It fills routePointsList and stopsByStopNumber together,
     * so getStopCount and toString see both as set or neither.
     */
    private void indexRoutePoints() {
        if (route_points == null) {
            // Reloads the row so the foreign collection is populated; if it is still null the
            // method returns before routePointsList is assigned, and getRoutePoints then returns
            // null.
            refresh();
            if (route_points == null) {
                Log.wtf(TAG, "There are no stops?");
                return;
            }
        }

        // Copies the foreign collection into a list that can be sorted and indexed.
        routePointsList = new ArrayList<>(route_points);
        stopsByStopNumber = new SparseArray<>();

        // Get stops and index them
        for (RoutePoint point : routePointsList) {
            if (point.isStop()) {
                // When two stops share a stop number, the later one in iteration order replaces
                // the earlier one.
                stopsByStopNumber.put(point.getStopNumber(), point);
            }
        }

        if (stopsByStopNumber.size() == 0) {
            Log.wtf(TAG, "There are no stops?");
        } else {
            // SparseArray keeps its keys in ascending order, so the last slot holds the highest
            // stop number. For example, stops 0, 1 and 2 mark stop 2 as last, whatever their order
            // values are.
            stopsByStopNumber.valueAt(stopsByStopNumber.size() - 1).isLast = true;
        }

        // Sort
        Collections.sort(routePointsList);
    }

    @Override
    public int getRequestTypeId() {
        return requestTypeId;
    }

    @Override
    public String getRequestURL() {
        return requestURL;
    }

    @Override
    public boolean isRequestable() {
        return Utils.isRequestable(this);
    }

    @Override
    public Integer getRequestContentId() {
        return originalRouteId;
    }

    public enum MapOptions {
        DISPLAY_ROUTE,
        DISPLAY_ALL_POINTS,
        DISPLAY_STOPS,
        DISPLAY_RADIUS,
        DISPLAY_ONLY_NEXT,
        DISPLAY_MAP
    }

    /**
     * Goes through getPois, so it can trigger a refresh, and returns a new list; an empty type set
     * gives an empty list.
     */
    public List<Point> getPoisOfType(EnumSet<Point.PointType> types) {
        ArrayList<Point> result = new ArrayList<>();
        final Collection<Point> pois = getPois();
        for (Point point : pois) {
            if (types.contains(point.getType())) {
                result.add(point);
            }
        }
        return result;
    }

    public int getStopCount() {
        // Uses the in-memory index when it holds stops. Otherwise it counts route point rows whose
        // COLUMN_NAME_ID equals this route's id and whose type is "stop" in any case, as isStop reads it.
        if (stopsByStopNumber != null && stopsByStopNumber.size() != 0) return stopsByStopNumber.size();

        // Stays 0 when the query throws SQLException, so a failed count reads as a route with no
        // stops.
        long cnt = 0;
        try {
            RuntimeExceptionDao<RoutePoint, Integer> dao = DatabaseHelper.getRoutePointDao();
            final QueryBuilder<RoutePoint, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq(COLUMN_NAME_ID, id_route).and().like("point_type", "stop");
            cnt = dao.countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
        return (int) cnt;
    }

    @Override
    public String toString() {
        // Does not build the route points; the point count prints as "-" until getRoutePoints has
        // run, and getType can throw here on an unknown type name.
        return String.format("%s • #%s/%s %s %s • Pnts:%s",
                Localization.anyTranslation(code_name),
                originalRouteId,
                id_route,
                getType().toShortString(),
                appSectionCode,
                routePointsList != null ? routePointsList.size() : "-");
    }

    @Override
    public Integer getId() {
        return id_route;
    }

    public Integer getOriginalRouteId() {
        return originalRouteId;
    }

    void setDownloadStatus(RouteDownloadStatus status) {
        downloadStatus = status;
    }

    // App Specific Fields
    // --------------------------------------------------------------------------------------------

    public RouteType getType() {
        // Parses once and caches in rType; a null type falls back to sequential, the field's own
        // default.
        if (rType == null) {
            if (type != null) {
                rType = RouteType.valueOf(type);
            } else {
                rType = RouteType.sequential;
            }
        }
        return rType;
    }

    @SuppressWarnings("unused")
    public EnumSet<MapOptions> mapOptions() {
        // Only sequential routes draw the route line and stops; types without a case get an empty
        // set.
        EnumSet<MapOptions> ret;
        switch (getType()) {
            case sequential:
                ret = EnumSet.of(MapOptions.DISPLAY_MAP, MapOptions.DISPLAY_ROUTE, MapOptions.DISPLAY_STOPS);
                break;
            case invisible_sequence:
                ret = EnumSet.of(MapOptions.DISPLAY_MAP);
                break;
            case no_sequence:
                ret = EnumSet.of(MapOptions.DISPLAY_MAP);
                break;
            default:
                ret = EnumSet.noneOf(MapOptions.class);
                break;
        }
        return ret;
    }

    public String getContentCategoryIcon() {
        return contentCategoryIcon;
    }

    // SECTION Multimedia
    // =============================================================================================

    @Override
    @NonNull
    public Multimedia getMultimedia() {
        // Built from the stored JSON string on first call and reused afterwards.
        if (multimediaObj == null) {
            multimediaObj = Multimedia.createMultimediaObject(multimedia);
        }
        return multimediaObj;
    }

    /** This ensures the content of the Multimedia object is loaded before returning */
    @Override
    @NonNull
    public Task<Multimedia> getMultimediaTask() {
        // Returns a completed task when the object is cached; otherwise it builds the object on a
        // background thread and stores it in the same field that getMultimedia uses.
        if (multimediaObj != null) {
            return Task.forResult(multimediaObj);
        } else {
            return Task.callInBackground(() -> {
                multimediaObj = Multimedia.createMultimediaObject(multimedia);
                return multimediaObj;
            });
        }
    }

    /**
     * Keeps the first file found, since it only assigns while the cache is null.
     */
    private void setFirstGalleryCache() {
        if (firstGalleryCache == null) {
            firstGalleryCache = getMultimedia().getFirstFile("gallery");
        }
    }

    @Override
    public String getFirstGalleryUrl() {
        // Reads through the multimedia object, not through firstGalleryCache.
        return getMultimedia().getFirstGalleryUrl();
    }

    // /SECTION Multimedia
    // =============================================================================================

    // Collective getters
    // --------------------------------------------------------------------------------------------

    public List<RoutePoint> getRoutePoints() {
        // Stays null after indexing when no route points could be loaded, so callers such as
        // getFirstStop then fail.
        if (routePointsList == null) {
            indexRoutePoints();
        }
        return routePointsList;
    }

    private Collection<Point> getPois() {
        // Returns whatever the refresh leaves in pois.
        if (pois == null) {
            refresh();
        }
        return pois;
    }

    // Utils
    // --------------------------------------------------------------------------------------------

    /** Updates the object and re-populates its collections. */
    @Override
    public int refresh() {
        // Wraps any exception from the database refresh in a RuntimeException, so indexRoutePoints
        // and getPois do not declare checked exceptions.
        try {
            return super.refresh();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    boolean isDownloaded() {
        return downloadStatus == RouteDownloadStatus.TEXT_DOWNLOADED
                || downloadStatus == RouteDownloadStatus.ALL_DOWNLOADED;
    }

    @SuppressWarnings("unused")
    public String calendarToString() {
        // Example output: "Name [start > end]", or "Name [start > -]" when there is no end date,
        // and the bare name when there is no start date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder sb = new StringBuilder();
        sb.append(code_name);
        if (startDate != null) {
            sb.append(" [").append(simpleDateFormat.format(startDate));
            sb.append(" > ").append(endDate != null ? simpleDateFormat.format(endDate) : "-").append(']');
        }
        return sb.toString();
    }

    // JSON DESERIALIZATION
    // --------------------------------------------------------------------------------------------

    private ArrayList<List<RCLocation>> linesObj;

    /**
     * Concatenation of all segments in linesObj, built by getLine.
     */
    private ArrayList<RCLocation> lineObj;

    /**
     * Cache for getType.
     */
    RouteType rType;

    /**
     * Persisted raw line text: either a comma-separated list of "lng lat" pairs or a JSON array of
     * such strings, one per segment.
     */
    @DatabaseField
    private String line;

    /**
     * Maps a stop number to its stop; it is null until indexRoutePoints runs.
     */
    private SparseArray<RoutePoint> stopsByStopNumber;

    void setLine(String line) {
        this.line = line;
        // Drops the cached segments and flattened point list so that getLine() builds them again
        // on its next call.
        linesObj = null;
        lineObj = null;
    }

    private static final String LINE_COORDINATE_LIST_SPLITTER = ",";

    /**
     * Caches the result even when it is empty, so a missing line is logged only once per cache.
     * For example, the text ["1 2,3 4","5 6"] gives two segments with two locations and one
     * location.
     */
    private ArrayList<List<RCLocation>> getLines() {
        if (linesObj == null) {
            linesObj = new ArrayList<>();
            if (line == null || line.isEmpty()) {
                Log.i(TAG, toString() + "It seems that there is no line. One will be made for you.");
            } else {
                if (line.startsWith("[")) {
                    // Line is actually a List<String>
                    List<String> split = new Gson().fromJson(line, new TypeToken<List<String>>() {
                    }.getType());
                    for (String line : split) {
                        ArrayList<RCLocation> converted = convertSingleLine(line);
                        // Empty strings in the array give null from convertSingleLine and are
                        // skipped.
                        if (converted != null) linesObj.add(converted);
                    }
                } else {
                    ArrayList<RCLocation> converted = convertSingleLine(line);
                    if (converted != null) linesObj.add(converted);
                }
            }
        }
        return linesObj;
    }

    /**
     * Joins the segments in order; for example, segments of 2 and 1 points give 3 locations, and
     * the links between locations are kept only inside a segment.
     */
    public ArrayList<RCLocation> getLine() {
        if (lineObj == null) {
            lineObj = new ArrayList<>();
            List<List<RCLocation>> lines = getLines();
            for (List<RCLocation> locations : lines) {
                lineObj.addAll(locations);
            }
        }
        return lineObj;
    }

    @Nullable
    private ArrayList<RCLocation> convertSingleLine(String line) {
        // An empty string gives null so that callers skip it.
        if (line.isEmpty()) return null;
        ArrayList<RCLocation> linesObj = new ArrayList<>();
        RCLocation before = null;
        String[] split = line.split(LINE_COORDINATE_LIST_SPLITTER);
        // Happens only when the text is made of commas alone, because split drops trailing empty
        // strings.
        if (split.length == 0) {
            Log.w(TAG, toString() + "Can't split the line.");
            return null;
        }

        // Each coordinate is "lng lat"
        int i = 0;
        for (String coordinate : split) {
            // A coordinate with fewer than two space-separated parts throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException;
            // neither is caught here.
            String[] coordinateSplit = coordinate.split(" ");
            double lat = Double.parseDouble(coordinateSplit[1]);
            double lng = Double.parseDouble(coordinateSplit[0]);
            // NaN pairs are skipped but i still advances, so each location keeps its position in
            // the text. For example, "NaN NaN,1 2" gives one location with index 1, whose
            // predecessor is the last location kept, here none.
            if (!(Double.isNaN(lat) || Double.isNaN(lng))) {
                before = new RCLocation(lat, lng, before, i);
                linesObj.add(before);
            }
            i++;
        }
        return linesObj;
    }

    @Override
    public int compareTo(@NonNull Route o) {
        // Orders routes by id_route only, ignoring version.
        return id_route - o.id_route;
    }

    /**
     * Read through getDistance, which hides values that are null or not positive.
     */
    @SuppressWarnings("unused")
    transient public Double distance;
    @DatabaseField
    private String baseMultimediaUrl;
    /**
     * Route points sorted by order; getRoutePoints builds it.
     */
    private ArrayList<RoutePoint> routePointsList;

    public RoutePoint getFirstStop() {
        // Returns the route point with the lowest order, whether or not it is a stop.
        // The route points are built through getRoutePoints() if not yet done.
        return getRoutePoints().get(0);
    }

    // Localization.Connection
    // START =======================================================
    @Override
    public String getName() {
        // Falls back to the id, for example "R:7", when there is no name key.
        if (code_name == null) return "R:" + id_route;
        return Localization.t(code_name);
    }

    @SuppressWarnings("unused")
    public String getNameEn() {
        return Localization.tfEN(code_name);
    }

    @Override
    public String getDescription() {
        return Localization.t(code_description);
    }

    // /Localization.Connection

    @Override
    public boolean equals(Object o) {
        //noinspection SimplifiableIfStatement
        if (o instanceof Route) return id_route.equals(((Route) o).id_route) && version == ((Route) o).version;
        else return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return CodeUtils.hash(id_route, version);
    }

    @Override
    public void afterDeserialization() {
        // Dates are converted only when start_date is present. If parsing end_date throws,
        // startDate is already set and endDate keeps its earlier value.
        if (start_date != null) {
            try {
                startDate = CalendarHelper.convertDate(start_date);
                endDate = CalendarHelper.convertDate(end_date);
            } catch (ParseException e) {
                Log.e(TAG, "Exception", e);
            }
        }
        // Writes the multimedia object back as JSON, so the database column holds the form that
        // getMultimedia parses after a reload.
        multimedia = getMultimedia().toJson();
        setFirstGalleryCache();
        // For example, {red: 255, green: 0, blue: 0} gives Color.rgb(255, 0, 0), an opaque red;
        // any other entry count leaves colorValue unchanged.
        if (color != null && color.size() == 3) {
            colorValue = Color.rgb(color.get("red"), color.get("green"), color.get("blue"));
        }
    }

    String getBaseMultimediaUrl() {
        return baseMultimediaUrl;
    }

    void setBaseMultimediaUrl(String baseMultimediaUrl) {
        this.baseMultimediaUrl = baseMultimediaUrl;
    }

    public int getColor() {
        return colorValue;
    }

    public String getExecTime() {
        // Shows "-" when no execution time is set.
        return exec_time != null ? exec_time : "-";
    }

    @Nullable
    public Double getDistance() {
        return distance != null && distance > 0 ? distance : null;
    }

    @Override
    public RCLocation getLocation() {
        // Depends on getFirstStop(), which builds the route points if needed.
        return getFirstStop().getLocation();
    }
}
