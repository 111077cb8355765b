/*
 * Holds one map point as both an ORMLite row and a Gson object, and after Gson fills it,
 * prepareUpdate turns multimediaObj into the stored multimedia string before update writes the
 * row. Ratings, multimedia, point type, location and additional info are built lazily from stored
 * columns or JSON fields and then kept in instance fields, so later reads return the first result.
 * The Task variants do that lazy work on a given Executor unless the cached value already exists.
 * The point also answers the map bridge and the Requestable contract, and it prefers the server id
 * over the local id where one is needed.
 */
package pt.beware.RouteCore;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.extensions.StringUtils;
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
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import junit.framework.Assert;

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;
import pt.beware.common.Localization;

/**
 * Os pontos que aparecem no mapa
 */
@DatabaseTable(tableName = Point.TABLE_NAME)
public class Point extends BaseDaoEnabled<Point, Integer> implements Multimedia.Contains, Cloneable, BaseRouteCoreGoogleMapBridge.MapItem, HasExperiences,
        ContentMultimedia, Requestable {
    public static final String TABLE_NAME = "pois";
    /**
     * Used as columnName by the route and originalId annotations below, and package-private so
     * other classes in the package can name the same columns.
     */
    static final String FIELD_NAME_ROUTE = "id_route";
    static final String FIELD_NAME_SERVERID = "originalId";
    private static final String TAG = "Point";
    @DatabaseField
    public int requestTypeId;
    /**
     * A default of 0.0 on both coordinates means no location to hasLocation.
     */
    @DatabaseField
    protected Double lat = 0.0;
    /**
     * The JSON key is "long", which is a Java keyword and so cannot be the field name.
     */
    @DatabaseField
    @SerializedName("long")
    protected Double lng = 0.0;
    /**
     * ORMLite fills this eager collection when the row is read through a DAO. It stays null on
     * objects that Gson builds, and getRatings treats that as no ratings.
     */
    @ForeignCollectionField(eager = true) @SerializedName("_ratings")
    private ForeignCollection<RatingPoints> ratings;
    /**
     * This is the server id. getAnyId and getRequestContentId return it before the local id.
     */
    @DatabaseField(columnName = FIELD_NAME_SERVERID) @Nullable
    private Integer originalId;
    /**
     * These ratings come from the JSON "ratings" key. Both save methods loop over this field, so
     * it must be non-null before either is called.
     */
    @SerializedName("ratings")
    protected ArrayList<RatingPoints> ratingsJSON;
    /**
     * Once set, this copy is returned as it is, even if the stored ratings change later.
     */
    protected ArrayList<RatingPoints> ratingsCache;
    /**
     * Built from lat and lng on the first getLocation call and not rebuilt afterwards.
     */
    RCLocation location = null;
    /**
     * A foreign field that is not auto-refreshed holds only the route id, which is why getRoute
     * may reload the route.
     */
    @DatabaseField(columnName = FIELD_NAME_ROUTE, foreign = true) @Nullable
    Route route;
    @SerializedName("tripProfiles")
    protected List<Integer> tripProfiles_list;
    @DatabaseField
    protected String code_name;
    /**
     * With useGetSet, ORMLite reads this column through getAdditionalInfoStr, so it stores the
     * JSON form of additionalInfo when no string was set.
     */
    @DatabaseField(useGetSet = true) @Nullable
    private String additionalInfoStr;
    @Nullable
    protected ArrayList<AdditionalInfo> additionalInfo;
    @DatabaseField
    protected String code_description;
    @DatabaseField
    @Nullable
    public String icon_link;
    /**
     * Atributo que guarda a informação acerca dos elementos multimédia deste Point.
     */
    @SerializedName("multimedia")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected Multimedia multimediaObj;
    /**
     * The JSON key "_m" maps to this string form of the multimedia, and getMultimedia parses it
     * when multimediaObj is null.
     */
    @SerializedName("_m")
    @DatabaseField
    private String multimedia;
    @DatabaseField
    protected boolean isTop;
    @DatabaseField
    protected String subTypeNameCode;
    @DatabaseField
    protected String link;
    private PointType pointType;
    @SerializedName("type")
    @DatabaseField
    protected String point_type;
    /**
     * The primary key is not generated, so it must be set before the row is created; equals and
     * hashCode depend on it.
     */
    @DatabaseField(id = true)
    protected Integer id;
    /**
     * The interaction radius in metres, 15 unless the JSON or the row gives another value.
     */
    @DatabaseField
    protected int radius = 15;
    @DatabaseField
    protected String requestURL;
    /**
     * Distancia da última vez que o .setDistanceTo() foi calculado.
     */
    @Nullable private Float lastDistance;
    private String firstGalleryStringCache;

    /**
     * Rethrows the checked SQLException as unchecked, so getRatingsTask can call refresh without a
     * try block.
     */
    @Override public int refresh() {
        try {
            return super.refresh();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the eager collection once. A point that was never loaded from the database gets an
     * empty list.
     */
    public ArrayList<RatingPoints> getRatings() {
        if (ratingsCache == null) {
            if (ratings == null) {
                ratingsCache = new ArrayList<>();
            } else {
                ratingsCache = new ArrayList<>(ratings);
            }
        }
        return ratingsCache;
    }

    /**
     * The checks run in order: the cached copy, then an empty list when there is neither a
     * collection nor a DAO, then a refresh on the caller's thread to fill the collection. An eager
     * collection is copied at once. Only a lazy one is copied on the executor, because walking it
     * queries the database.
     */
    public Task<ArrayList<RatingPoints>> getRatingsTask(Executor executor) {
        if (ratingsCache != null) return Task.forResult(ratingsCache);

        if (ratings == null && dao == null) return Task.forResult(new ArrayList<>());
        if (ratings == null) refresh(); // Do this on the same thread
        if (ratings != null && ratings.isEager()) {
            ratingsCache = ratings == null ? new ArrayList<>() : new ArrayList<>(ratings);
            return Task.forResult(ratingsCache);
        }

        return Task.call(() -> {
            // Fails when the executor runs on the main thread, so callers must pass a background
            // executor.
            Assert.assertFalse(CodeUtils.isMainThread());
            ratingsCache = new ArrayList<>(ratings);
            return ratingsCache;
        } , executor);
    }

    /**
     * Requires a set id. For example, point 100 with JSON ratings of types 1 and 2 runs two
     * deletes and two writes, which leaves one row per type.
     */
    void savePointRatings() throws SQLException {
        RuntimeExceptionDao<RatingPoints, Integer> ratingsDao = DatabaseHelper.getRatingsDao();
        Log.d("RATINGS ", "Ratings for " + code_name + " are " + ratingsJSON);
        Log.d("POINT", "Save rating Point id " + getId());
        for (RatingPoints r : ratingsJSON) {
            if (!ratingsJSON.isEmpty()) {
                Log.d("RATINGS ", "Saving " + getClass().getSimpleName() + " ratings " + ratingsJSON.size());
                // A rating replaces the one stored for this point and rating type. The database
                // numbers the rows, so points 100 and 101 keep their own ratings of types 2 and 1.
                deleteSameRating(ratingsDao, "pointId", r);
                r.setPoint(this);
                ratingsDao.createOrUpdate(r);
            }
        }
    }

    /**
     * Casts this point to RoutePoint, so it may only be called on RoutePoint objects. Setting the
     * owner before the delete does not change which rows are deleted, because the delete matches
     * on getId.
     */
    void saveRoutePointRatings() throws SQLException {
        RuntimeExceptionDao<RatingPoints, Integer> ratingsDao = DatabaseHelper.getRatingsDao();
        for (RatingPoints r : ratingsJSON) {
            if (!ratingsJSON.isEmpty()) {
                Log.d("RATINGS", "Saving " + getClass().getSimpleName() + " ratings " + ratingsJSON.size());
                r.setRoutePoint((RoutePoint) this);
                deleteSameRating(ratingsDao, "routePointId", r);
                ratingsDao.createOrUpdate(r);
            }
        }
    }

    /**
     * Deletes the stored rating of r's type whose owner column holds this point's id. The rows are
     * not read, so no stale copy of this point is loaded and cached with them.
     */
    private void deleteSameRating(RuntimeExceptionDao<RatingPoints, Integer> ratingsDao, String ownerColumn, RatingPoints r) throws SQLException {
        DeleteBuilder<RatingPoints, Integer> sameRating = ratingsDao.deleteBuilder();
        sameRating.where().eq(ownerColumn, getId()).and().eq("ratingTypeId", r.getRatingTypeId());
        sameRating.delete();
    }

    /**
     * Each element gets afterDeserialization when it supports it, and is then inserted with
     * create. The first element's class must declare ratingTypeId, or NoSuchFieldException is
     * thrown before anything is inserted. An empty list only logs.
     */
    protected static <T> void store(RuntimeExceptionDao<T, Integer> dao, ArrayList<T> ratingsArray) throws NoSuchFieldException {
        for (T o : ratingsArray)
            Log.d("Ratings", o.toString());
        Log.d("Ratings", "Store " + ratingsArray.size() + " ratings");
        Field idField = null;
        for (T bpo : ratingsArray) {
            if (idField == null) {
                idField = bpo.getClass().getDeclaredField("ratingTypeId");
            }
            if (bpo instanceof JSONDeserializable) {
                ((JSONDeserializable) bpo).afterDeserialization();
            }
            dao.create(bpo);
        }
    }

    /**
     * The gallery check may parse the multimedia string on this thread.
     */
    public boolean hasContents() {
        return StringUtils.isNotBlank(this.getDescription()) || StringUtils.isNotBlank(this.getFirstGalleryUrl());
    }

    /**
     * Devolve o Link para aceder a mais informação acerca do Ponto (se suportado via servidor)
     *
     * @return a string com o link, ou null, se não houver nenhum.
     */
    public String getLink() {
        return link;
    }

    /**
     * Guarda a distancia até uma localização
     *
     * @param loc the location
     */
    public void setDistanceTo(Location loc) {
        // The result is stored for getLastDistance, and nothing updates it until this method is
        // called again.
        lastDistance = getLocation().distanceTo(loc);
    }

    @Nullable public Float getLastDistance() {
        return lastDistance;
    }

    /**
     * @return true se tiver o atributo <B>isTop</B> a true.
     */
    public boolean isTop() {
        return isTop;
    }

    void fixIconLink(String baseUrl) {
        // Links that already start with "http", including "https", are left as they are. No
        // separator is added, so base "B/" and "i.png" give "B/i.png", while base "B" gives
        // "Bi.png".
        if (icon_link != null && !icon_link.startsWith("http")) {
            icon_link = baseUrl + icon_link;
        }
    }

    @Override
    public boolean hasLocation() {
        // A point at exactly 0,0 counts as having no location; lat 0 and lng 5 gives true.
        return lat != 0 || lng != 0;
    }

    /**
     * @return o id deste ponto.
     */
    @Override
    public int getId() {
        // Unboxes id, so the id must be set.
        return this.id;
    }

    /**
     * Radius espacial em metros, para a interação entre o ponto e o utilizador.
     *
     * @return o valor do raio em metros.
     */
    public int getRadius() {
        return radius;
    }

    @Override
    public RCLocation getLocation() {
        if (location == null)
            location = new RCLocation(lat, lng);
        return location;
    }

    /**
     * @return a Route a que este RP pertence, ou null se nenhuma.
     */
    @Nullable
    public Route getRoute() {
        if (route == null) return null;
        // Assigning the reloaded route means later calls return it without loading it again.
        if (route.route_points == null) // if points are null, the object is not full, so we reload.
            route = RouteCore.getCore().getRoute(route.getId());
        return route;
    }

    public void setRoute(@Nullable Route route) {
        this.route = route;
    }

    @Override
    public Multimedia getMultimedia() {
        if (multimediaObj == null) {
            // Parses the stored string once, and later calls reuse the object.
            multimediaObj = Multimedia.createMultimediaObject(multimedia);
        }
        return multimediaObj;
    }

    @Override public Task<Multimedia> getMultimediaTask() {
        return getMultimediaTask(Task.BACKGROUND_EXECUTOR);
    }

    private Task<Multimedia> getMultimediaTask(Executor executor) {
        if (multimediaObj != null) return Task.forResult(multimediaObj);
        // Building the object on the executor also caches it in multimediaObj for the synchronous
        // getter.
        return Task.call(this::getMultimedia, executor);
    }

    @Nullable @Override
    public String getFirstGalleryUrl() {
        // A null result is not cached, so a point with no gallery URL runs this lookup on every
        // call.
        if (firstGalleryStringCache == null) {
            firstGalleryStringCache = getMultimedia().getFirstGalleryUrl();
        }
        return firstGalleryStringCache;
    }

    public Task<String> getFirstGalleryUrlTask(Executor executor) {
        if (firstGalleryStringCache != null) return Task.forResult(firstGalleryStringCache);
        // Runs only when the multimedia task succeeds; a failure passes through as the error of
        // the returned task.
        return getMultimediaTask(executor).onSuccess(task -> {
            firstGalleryStringCache = task.getResult().getFirstGalleryUrl();
            return firstGalleryStringCache;
        });
    }


    @Nullable
    public String getSubTypeMultimedia() {
        return icon_link;
    }

    public PointType getType() {
        if (pointType == null) {
            // The match is exact, so "POI" gives POI while "poi" is logged and becomes OTHER.
            try {
                pointType = PointType.valueOf(point_type);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage() + "", e);
                pointType = PointType.OTHER;
            }
        }
        return pointType;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /** Returns the original server id, if known, or null */
    @Nullable public Integer getOriginalId() {
        return originalId;
    }

    /** Returns the original server id if known, or the local id if unknown */
    public int getAnyId() {
        // An originalId of 42 with id 7 gives 42, and a null originalId gives 7.
        return originalId != null ? originalId : id;
    }

    @Override
    public String getName() {
        // User points show the stored text as it is, while every other type treats code_name as a
        // key for Localization.t.
        return (getType() == Point.PointType.user ? code_name : Localization.t(code_name));
    }

    public String getNameEn() {
        return Localization.tfEN(code_name);
    }

    @Override
    public String getDescription() {
        return (getType() == PointType.user) ? code_description : Localization.t(code_description);
    }

    public String getSubTypeNameCode() {
        return subTypeNameCode;
    }

    @NonNull
    public String getSubTypeNameEN() {
        return subTypeNameCode != null && !subTypeNameCode.isEmpty() ? Localization.tfEN(subTypeNameCode) : "";
    }

    /**
     * Serializes multimediaObj into the multimedia string, so a later save stores the multimedia
     * that Gson parsed.
     */
    public void performAfterJSONSerialization() {
        this.prepareUpdate();
    }

    protected void setPointType(PointType pointType) {
        // Keeps the stored string and the cached enum in agreement, so getType does not parse it
        // again.
        this.point_type = String.valueOf(pointType);
        this.pointType = pointType;
    }

    @Nullable public String getAdditionalInfoStr() {
        // A stored string comes first. Otherwise a non-empty list is serialized, so two parsed
        // items with no string give a JSON array of two entries.
        if (additionalInfoStr != null) return additionalInfoStr;
        if (additionalInfo != null && !additionalInfo.isEmpty()) return new Gson().toJson(additionalInfo);
        return null;
    }

    public void setAdditionalInfoStr(@Nullable String additionalInfoStr) {
        this.additionalInfoStr = additionalInfoStr;
    }

    @NonNull public List<AdditionalInfo> getAdditionalInfo() {
        // Parsed once. A blank or absent string gives an empty list, which is not stored.
        if (additionalInfo == null && StringUtils.isNotBlank(additionalInfoStr)) {
            additionalInfo = new Gson().fromJson(additionalInfoStr, new TypeToken<ArrayList<AdditionalInfo>>() {}.getType());
        }
        return additionalInfo == null ? Collections.emptyList() : additionalInfo;
    }

    @Override
    public int update() throws SQLException {
        this.prepareUpdate();
        return super.update();
    }

    void prepareUpdate() {
        multimedia = new Gson().toJson(multimediaObj);
        // Warms the gallery URL cache, but only when a base multimedia URL is configured.
        if (StringUtils.isNotBlank(RouteCore.getCore().getAnyBaseMultimediaUrl())) getFirstGalleryUrl();
    }

    @Override
    public boolean equals(Object other) {
        // Points are equal by id alone, so two copies of the same row are equal whatever their
        // other fields hold.
        return other instanceof Point && id.equals(((Point) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override public String toString() {
        //noinspection StringConcatenation
        return "{P " + id + " " + getName() + " (" + point_type + ")}";
    }

    @Override public boolean isRequestable() {
        return Utils.isRequestable(this);
    }

    @Override public String getRequestURL() {
        // A blank URL is returned as null, which is what the Requestable contract expects.
        return StringUtils.stripToNull(requestURL);
    }

    @Override public int getRequestTypeId() {
        return requestTypeId;
    }

    /**
     * Gives the same choice as getAnyId, but boxed, so it is null only when both ids are null.
     */
    @Override public Integer getRequestContentId() {
        if (originalId != null) return originalId;
        return id;
    }

    @Override
    public Double getItemLatitude() {
        return lat;
    }

    @Override
    public Double getItemLongitude() {
        return lng;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    /**
     * Tipos de Pontos que podem aparecer no mapa
     */
    public enum PointType {
        /**
         * The names must match point_type strings exactly, including case and the underscore, and
         * getName and getDescription skip translation for user only.
         */
        Stop, Audio, pos, POI, fake, OTHER, nearby, event, _slave, user
    }
}
