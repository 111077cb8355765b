/*
 * Keeps one process-wide core that caches the locally stored routes in an id-keyed map, loaded
 * lazily from the ORMLite database by getRoutes and dropped by clear, clearCaches, trimCache or
 * reset. syncRoutes drives synchronisation: it fetches the server route listing, diffs it against
 * the stored routes, deletes stale ones, stores new ones, fetches a description for each route
 * that needs one, writes its route points, POIs and translations, then rebuilds the cache and
 * queues icon downloads. Download gathering runs raw SQL unions over multimedia, additionalInfoStr
 * and icon_link columns, extracts file references by regex and turns those neither bundled nor on
 * disk into FileDownloader downloads. App translations are requested through MySightApi2, with an
 * AtomicBoolean keeping full requests from overlapping.
 */
package pt.beware.RouteCore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.extensions.StringUtils;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.FileDownloader;
import com.renleren.common.utils.ListComparator;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.NetworkingUtils;
import com.renleren.common.utils.TaskUtils;
import com.renleren.common.utils.UIL;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.beware.RouteCore.Sync.MySightApi2;
import pt.beware.RouteCore.Sync.RouteDescriptionJSON;
import pt.beware.RouteCore.Sync.RouteListingJSON;
import pt.beware.common.BewareApi;
import pt.beware.common.Localization;
import pt.beware.common.LocalizationEntry;

/**
 * Core de rotas.
 *
 * Responsável por manter a lista de rotas carregada.
 *
 * Os pontos não são mantidos carregados.
 */
public class RouteCore {

    /**
     * Metadata key: checkMultimedia stores false right after queuing downloads and true when
     * nothing was left to download, so the flag is written before any transfer finishes.
     */
    static final String DOWNLOADED = "Downloaded";
    private static final String TAG = "RouteCore";
    @Nullable
    static Callable<Task<Void>> additionalSync;
    /**
     * Replaced on every init call; getInstance and getCore return null until init has run.
     */
    private static RouteCore instance;
    /**
     * Static getHelper method invoked reflectively by getHelperOrFail; the constructor only fills
     * in the DatabaseHelper default when setHelperClass has not already chosen a class.
     */
    private static Method databaseHelperMethod;
    public Context context;

    /**
     * Null means not loaded; getRoutes fills it keyed by id_route, and the clear, clearCaches and
     * trimCache methods set it back to null.
     */
    @Nullable
    private HashMap<Integer, Route> routes;
    /**
     * Once it holds a non-blank value, getAnyBaseMultimediaUrl returns it without looking at the
     * routes again.
     */
    private String baseMultimediaUrl;
    /**
     * Claimed by the non-partial app translation requests so that a second one is skipped while
     * the first is in flight.
     */
    private AtomicBoolean requestingTranslations = new AtomicBoolean();

    /**
     * When true, saving a route description skips saveRoutePointRatings and savePointRatings.
     */
    public boolean skipB2cStuff = false;

    /**
     * Multimédia a ser automaticamente descarregada.
     */
    EnumSet<Multimedia.Type> limitAutoDownloadTo;

    /**
     * Private constructor.
     *
     * @param context Context
     */
    private RouteCore(Context context) {
        this.context = context;
        // Checking for null keeps a helper class set through setHelperClass before construction
        // instead of overwriting it.
        if (databaseHelperMethod == null) {
            setHelperClass(DatabaseHelper.class);
        }
    }

    /**
     * The route map and DAO object caches are emptied before the database is recreated, so no
     * cached object outlives its rows.
     */
    public void reset() {
        clearCaches();
        getHelperOrFail().recreateDatabase();
    }

    @Nullable
    public static Route getRouteById(final Integer id) {
        // Ids that are null, zero or negative return null without a query; this reads the DAO
        // directly and ignores the in-memory route map.
        return id == null || id <= 0 ? null : DatabaseHelper.getRouteDao().queryForId(id);
    }

    /**
     * Every call builds a new core, replacing any earlier instance, then initialises Localization
     * and preloads the route cache through setups.
     */
    static RouteCore init(Context context) {
        instance = new RouteCore(context);
        Localization.init();
        instance.setups();
        return instance;
    }

    private void setups() {
        getRoutes();
    }

    public static RouteCore getInstance() {
        return instance;
    }

    public static RouteCore getCore() {
        return instance;
    }

    /**
     * The stored method is static, hence the null receiver; an unset method or any reflective
     * failure ends in a RuntimeException, the latter logged first.
     */
    private static DatabaseHelper getHelperOrFail() {
        if (databaseHelperMethod == null) {
            throw new RuntimeException("databaseHelperMethod not set");
        }
        try {
            return (DatabaseHelper) databaseHelperMethod.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * getDeclaredMethod only sees methods declared on the given class itself, so the class must
     * declare its own getHelper or this throws.
     */
    static void setHelperClass(Class<? extends DatabaseHelper> databaseHelperClass) {
        try {
            databaseHelperMethod = databaseHelperClass.getDeclaredMethod("getHelper");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Retorna uma rota.
     *
     * @param id ID da rota
     * @return Objecto da {@link pt.beware.RouteCore.Route} correspondente
     */
    @Nullable
    Route getRoute(final Integer id) {
        // A null id is rejected explicitly, since HashMap.get would otherwise just return null for
        // it.
        if (id == null) throw new NullPointerException("ID is Null!");

        if (this.routes == null) {
            getRoutes();
        }

        // The answer comes from the cached map, so a route written to the database after the last
        // load is not found until the cache is cleared.
        return this.routes.get(id);
    }

    /**
     * Retorna uma lista de objectos {@link pt.beware.RouteCore.Route}.
     * <p/>
     * A partir do segundo uso, as rotas são extraídas do cache - para obter novas rotas ver {@link RouteCore#trimCache()}
     */
    @SuppressLint("UseSparseArrays")
    public Collection<Route> getRoutes() {
        // On the loading call the method returns the list it just queried; on later calls it
        // returns the live values view of the cached map.
        Log.d("MULTIMEDIA_URL", "Get routes " + routes);
        Collection<Route> routes = null;
        if (this.routes == null) {
            // The map is created before the query, so a failed load still leaves an empty,
            // non-null cache that stays until it is cleared.
            this.routes = new HashMap<>();

            final RuntimeExceptionDao<Route, Integer> routeDao = DatabaseHelper.getRouteDao();

            try {
                routes = routeDao.queryForAll();
            } catch (RuntimeException e) {
                // A failed route load wipes the routes, route points and points tables so the app
                // starts from an empty data set; a failure while deleting is only logged.
                try {
                    Log.w(TAG, "Failed to load routes. Deleting the data and starting with empty");
                    final DeleteBuilder<Route, Integer> routeIntegerDeleteBuilder = routeDao.deleteBuilder();
                    routeIntegerDeleteBuilder.delete();
                    final DeleteBuilder<RoutePoint, Integer> routePointDeleteBuilder = DatabaseHelper.getRoutePointDao().deleteBuilder();
                    routePointDeleteBuilder.delete();
                    final DeleteBuilder<Point, Integer> pointDeleteBuilder = DatabaseHelper.getPointRuntimeDao().deleteBuilder();
                    pointDeleteBuilder.delete();
                } catch (SQLException e1) {
                    Log.e(TAG, "Failed to delete route data!", e1);
                }
            }

            // A duplicate id_route keeps the last route in the map, while the list returned by
            // this first call still holds both.
            if (routes != null) {
                for (Route route : routes) {
                    this.routes.put(route.id_route, route);
                }
            }

        }
        // The local list is null when routes were already cached or the query failed; in both
        // cases the map's values are returned.
        return routes == null ? this.routes.values() : routes;
    }

    /**
     * Always returns a fresh database list; when its size differs from the cached collection, e.g.
     * 5 rows against 4 cached routes, the cache is dropped and reloaded so later getRoutes calls
     * agree with the table.
     */
    private ArrayList<Route> getRoutesList() {
        ArrayList<Route> routes = (ArrayList<Route>) DatabaseHelper.getRouteDao().queryForAll();
        if (routes.size() != getRoutes().size()) {
            clearCaches();
            getRoutes();
        }
        return routes;
    }


    /**
     * Rotas com nome traduzido na língua indicada, ordenadas por num_order e válidas na data actual.
     */
    @NonNull
    static List<Route> getValidRoutesForLanguage(@NonNull String lang) {
        // Route ids come from a join of LocalizationEntry keys with route code names for the
        // lowercased language, ordered by num_order; each id is then resolved through the instance
        // cache and kept only when CalendarHelper accepts it for the current date. An SQLException
        // yields an empty list.
        final List<Route> validRoutes = new ArrayList<>();

        try {

            final RuntimeExceptionDao<Route, Integer> routeDao = DatabaseHelper.getRouteDao();

            // Clears the DAO's object cache before querying; the routes themselves are still taken
            // from the RouteCore map below.
            routeDao.clearObjectCache();
            // In SQL LIKE the underscore in Route_name_ is itself a one-character wildcard, and
            // DISTINCT collapses several matching keys for one route into one id.
            final List<String> ids = routeDao.queryRaw("SELECT DISTINCT routes.id_route FROM LocalizationEntry join routes on key = code_name WHERE key like \"Route_name_%\" and lang = ? ORDER BY num_order ASC",
                    (columnNames, resultColumns) -> resultColumns[0],
                    new String[]{lang.toLowerCase()}
            ).getResults();
            Log.d("ROUTES", "Ids size: " + ids.size());
            Date now = new Date();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // A year before 2015 only produces a warning toast; validity is still checked against
            // this device date.
            if (year < 2015) {
                CodeUtils.toast("Your phone seems to have a wrong date.");
            }
            for (String id : ids) {
                Log.d("ROUTES", "Get route for id: " + id);
                // Because the lookup goes through the cached map, an id present in the database
                // but missing from a stale cache resolves to null and is skipped.
                final Route route = getInstance().getRoute(Integer.parseInt(id));
                Log.d("ROUTES", "Route is valid: " + route);
                if (route != null && CalendarHelper.isRouteValidOnDate(route, now)) {
                    validRoutes.add(route);
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }

        return validRoutes;
    }

    @Nullable
    private static RoutePoint getRoutePointById(int id) {
        return DatabaseHelper.getRoutePointDao().queryForId(id);
    }

    /**
     * Retorna o ponto com o ID específico, procurando também pelo ID original.
     *
     * @param id ID do RoutePoint ou POI
     * @return Objecto da {@link Point} correspondente
     */
    @Nullable
    public static Point getPointById(int id) {
        // Lookup order is route point by id, then point by id, then route point by originalId,
        // then POI by originalId within the cached routes; e.g. id 42 with no primary-key match
        // but a route point whose originalId is 42 returns that route point.
        RoutePoint routePoint = getRoutePointById(id);
        if (routePoint != null) return routePoint;

        final Point poi = DatabaseHelper.getPointRuntimeDao().queryForId(id);
        if (poi != null) return poi;

        routePoint = getRoutePointByOriginalId(id);
        if (routePoint != null) return routePoint;

        return getCore().getPoiByOriginalId(id);
    }

    @Nullable
    private static RoutePoint getRoutePointByOriginalId(int id) {
        // Returns the first route point whose originalId matches; SQL failures are logged and give
        // null.
        try {
            final QueryBuilder<RoutePoint, Integer> qb = DatabaseHelper.getRoutePointDao().queryBuilder();
            qb.where().eq("originalId", id);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * @param id POI original id
     * @return POI
     */
    @Nullable
    private Point getPoiByOriginalId(int id) {
        // where.and(2) joins the two preceding clauses, so a POI must match the originalId and
        // belong to one of the routes returned by getRoutes; SQL failures give null.
        try {
            final QueryBuilder<Point, Integer> qb = DatabaseHelper.getPointRuntimeDao().queryBuilder();

            final Where<Point, Integer> where = qb.where();
            where.eq("originalId", id);
            where.in("id_route", getRoutes());
            where.and(2);

            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns an already completed task when translations exist; otherwise requests the partial
     * set and stores it under APP, failing the task if the result is null.
     */
    public Task<Void> getOfflineTranslationsIfNeeded() {
        if (Localization.hasTranslations()) return Task.forResult(null);

        return MySightApi2.getAppTranslations(true).onSuccess(task -> {
            if (task.getResult() == null) {
                throw new RuntimeException("Translations returned nothing!");
            }
            task.getResult().translations.store("APP");
            return null;
        });
    }

    /**
     * When partial is true or Localization is empty the request goes out without touching the
     * guard; otherwise the guard must be claimed or the call is skipped. A partial pass calls
     * itself with false after storing, which then claims the guard for the full set unless
     * Localization is still empty.
     */
    public void getAppTranslations(boolean partial) {
        boolean shouldRequest = partial || Localization.isEmpty();
        if (!shouldRequest && !requestingTranslations.compareAndSet(false, true)) {
            Log.v(TAG, "Skipping app translations");
            return;
        }

        final boolean refetch = shouldRequest;

        MySightApi2.getAppTranslations(shouldRequest).onSuccess(task -> {
            if (task.getResult() == null) {
                throw new RuntimeException("Translations returned nothing!");
            }
            task.getResult().translations.store("APP");
            // Chains the follow-up request from inside the success continuation, so it only starts
            // once the first result has been stored.
            if (refetch) {
                getAppTranslations(false);
            }
            return null;
        }).continueWith(task -> {
            // Only the pass that claimed the guard releases it; an error found by
            // TaskUtils.hasErrors is rethrown, faulting the task, which this void method does not
            // hand back.
            if (!refetch) {
                requestingTranslations.set(false);

            }
            if (TaskUtils.hasErrors(TAG, "handleAppTranslations error", task)) {
                throw task.getError();
            }
            return task.getResult();
        });
    }

    /**
     * Claims the guard and requests the full set, storing it only when logTaskError reports no
     * error; finally releases the guard even if storing throws. If the guard is held, a completed
     * null task is returned at once without waiting for the running request.
     */
    public Task<Void> getOnlineAppTranslations() {
        if (requestingTranslations.compareAndSet(false, true)) {
            return MySightApi2.getAppTranslations(false).continueWith(task -> {
                try {
                    if (!TaskUtils.logTaskError(task)) {
                        task.getResult().translations.store("APP");
                    }
                } finally {
                    requestingTranslations.set(false);
                }
                return null;
            });
        } else {
            Log.v(TAG, "Skipping app translations");
        }
        return Task.forResult(null);
    }

    /**
     * Remove from cache all information.
     */
    public void clear() {
        // Drops the route map and the object caches of the route point, route and point DAOs.
        routes = null;
        DatabaseHelper.getRoutePointDao().clearObjectCache();
        DatabaseHelper.getRouteDao().clearObjectCache();
        DatabaseHelper.getPointRuntimeDao().clearObjectCache();
    }

    /**
     * Same work as clear; used internally after sync writes and before database recreation.
     */
    private void clearCaches() {
        routes = null;
        DatabaseHelper.getRoutePointDao().clearObjectCache();
        DatabaseHelper.getRouteDao().clearObjectCache();
        DatabaseHelper.getPointRuntimeDao().clearObjectCache();
    }

    /**
     * Only routes whose app section is in validRouteTypes are deleted, so syncing one section
     * leaves routes of other sections in place.
     */
    private void deleteRoutes(List<Route> oldObjects, List<Route.AppSectionCode> validRouteTypes) {
        for (Route oldObject : oldObjects) {
            if (validRouteTypes.contains(oldObject.getAppSectionCode())) {
                Log.d("INITIAL_FLOW", "Deleting " + oldObject.getName());
                deleteRoute(oldObject);
            }
        }
    }

    /**
     * Removes route points, POIs, translations for the route's connection and its cache entry
     * before deleting the route row; counts before and after are logged.
     */
    private void deleteRoute(Route route) {
        final RuntimeExceptionDao<Route, Integer> routeDao = DatabaseHelper.getRouteDao();

        deleteRoutePoints(route);
        deletePOIs(route);
        Localization.deleteTranslationsForConnection(route.getTranslationConnection());
        if (routes != null) routes.remove(route.id_route);

        long count = routeDao.countOf();
        int routeId = route.id_route;
        routeDao.delete(route);
        Log.v(TAG, "Deleted route " + routeId + ". Table count before: " + count + " now: " + routeDao.countOf());
    }

    /**
     * Deletes every POI whose id_route equals the route id; an SQL error is logged and swallowed,
     * so the caller carries on deleting the route.
     */
    private static void deletePOIs(Route routeToDelete) {
        if (routeToDelete == null) return;
        final RuntimeExceptionDao<Point, Integer> pointDao = DatabaseHelper.getPointRuntimeDao();
        try {
            final DeleteBuilder<Point, Integer> db = pointDao.deleteBuilder();
            long count = pointDao.countOf();
            db.where().eq("id_route", routeToDelete.getId());
            int deleted = db.delete();
            Log.v(TAG, "Deleted " + deleted + " pois. Table count before: " + count + " now: " + pointDao.countOf());
            Log.d("INITIAL_FLOW", "Deleted " + deleted + " points");
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    /**
     * The delete runs inside the log expression; Java evaluates string concatenation left to
     * right, so the second countOf already reflects the deletion.
     */
    private static void deleteRoutePoints(Route routeToDelete) {
        if (routeToDelete == null) return;
        final RuntimeExceptionDao<RoutePoint, Integer> routePointDao = DatabaseHelper.getRoutePointDao();
        try {
            final DeleteBuilder<RoutePoint, Integer> db = routePointDao.deleteBuilder();
            long count = routePointDao.countOf();
            db.where().eq("id_route", routeToDelete.getId());
            Log.v(TAG, "Deleted " + db.delete() + " route points. Table count before: " + count + " now: " + routePointDao.countOf());
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    /**
     * Releases the ORMLite helper obtained through OpenHelperManager.
     */
    public static void finish() {
        OpenHelperManager.releaseHelper();
    }

    /**
     * Passing null scans with getStuffToDownload(null), which uses the default image pattern
     * rather than limitAutoDownloadTo.
     */
    public void checkMultimedia(@Nullable Collection<FileDownloader.Download> itemsToDownload) {
        if (itemsToDownload == null) itemsToDownload = getStuffToDownload(null);

        Log.d("MULTIMEDIA", "Check multimedia download " + itemsToDownload.size() + " multimedias");
        final int size = itemsToDownload.size();
        Log.i(TAG, "Requesting " + size + " files.");
        for (FileDownloader.Download download : itemsToDownload) {
            Log.v(TAG, download.file + "");
        }
        if (size != 0) {
            FileDownloader.downloadFiles(itemsToDownload);
            Metadata.getMetadata().put(DOWNLOADED, false);
        } else {
            Metadata.getMetadata().put(DOWNLOADED, true);
        }
    }

    /**
     * Applies the limitAutoDownloadTo filter; a null or empty set falls back to the image
     * extensions in getPattern.
     */
    public Collection<FileDownloader.Download> getStuffToDownload() {
        return getStuffToDownload(limitAutoDownloadTo);
    }

    /**
     * Collects only icon links from POIs and route points, resolving relative ones against the
     * baseMultimediaUrl field as it stands; with no cached routes it returns an empty list.
     */
    private Collection<FileDownloader.Download> getIconsToDownload() {
        if (getRoutes().isEmpty()) return new ArrayList<>();

        HashSet<FileDownloader.Download> itemsToDownload = new HashSet<>();
        File dir = Utils.getFullPath("");

        try {
            GenericRawResults<String[]> results;

            results = DatabaseHelper.getRouteDao().
                    queryRaw("select DISTINCT icon_link from pois where icon_link is not NULL" +
                            "\nunion " +
                            "\nselect DISTINCT icon_link from route_points where icon_link is not NULL");


            for (String[] multimedia : results.getResults()) {
                processStrToDownload(itemsToDownload, dir, baseMultimediaUrl, multimedia[0]);
            }


        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }

        // Creates the target directory before returning so it exists when the caller queues the
        // downloads.
        dir.mkdirs();

        return itemsToDownload;
    }

    /**
     * Each selected text can reference several files, so every regex match is processed; e.g.
     * additionalInfoStr holding <img src="img/a.jpg"> yields img/a.jpg because the match cannot
     * cross a quote. UNION already removes duplicate texts, and the HashSet collects the Download
     * objects.
     */
    private Collection<FileDownloader.Download> getStuffToDownload(@Nullable EnumSet<Multimedia.Type> filterTypes) {

        if (getRoutes().isEmpty()) return new ArrayList<>();

        HashSet<FileDownloader.Download> itemsToDownload = new HashSet<>();
        File dir = Utils.getFullPath("");
        String baseMultimediaUrl = getAnyBaseMultimediaUrl();
        final Pattern pattern = getPattern(filterTypes);

        try {
            GenericRawResults<String[]> results;

            results = DatabaseHelper.getRouteDao().
                    queryRaw("SELECT multimedia FROM routes where multimedia is not NULL" +
                            "\nunion " +
                            "\nSelect multimedia from route_points where multimedia is not NULL" +
                            "\nunion " +
                            "\nselect multimedia from pois where multimedia is not NULL" +
                            "\nunion " +
                            "\nselect multimedia from events where multimedia is not NULL" +
                            "\nunion " +
                            "\nselect additionalInfoStr from pois where additionalInfoStr is not NULL" +
                            "\nunion " +
                            "\nselect additionalInfoStr from route_points where additionalInfoStr is not NULL" +
                            "\nunion " +
                            "\nselect DISTINCT icon_link from pois where icon_link is not NULL" +
                            "\nunion " +
                            "\nselect DISTINCT icon_link from route_points where icon_link is not NULL");


            for (String[] multimedia : results.getResults()) {
                Matcher matcher = pattern.matcher(multimedia[0]);
                while (matcher.find()) {
                    processStrToDownload(itemsToDownload, dir, baseMultimediaUrl, matcher.group(1));
                }
            }

            // Localized audio lives in translation entries rather than in the multimedia columns,
            // so it is added only when the filter asks for AUDIO.
            if (filterTypes != null && filterTypes.contains(Multimedia.Type.AUDIO)) {
                final List<String> localizedAudio = getAllMultimediaFilesForCurrentLang(pattern);
                if (localizedAudio != null) {
                    for (String s : localizedAudio) {
                        processStrToDownload(itemsToDownload, dir, baseMultimediaUrl, s);
                    }
                }
            }

        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }

        dir.mkdirs();

        return itemsToDownload;
    }

    /**
     * The filter's enum constants, joined with |, form the allowed extensions; matching ignores
     * case, and a null or empty filter means jpg, jpeg, gif, bmp and png.
     */
    private static Pattern getPattern(@Nullable EnumSet<Multimedia.Type> filterTypes) {
        return (filterTypes != null && !filterTypes.isEmpty()) ?
                Pattern.compile("([^\"]+\\.(?:" + StringUtils.join(filterTypes, "|") + "))", Pattern.CASE_INSENSITIVE) :
                Pattern.compile("([^\"]+\\.(?:jpg|jpeg|gif|bmp|png))", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Takes the first non-blank base URL in route iteration order and caches it; with no routes it
     * returns an empty string without caching, and if every route's value is blank it builds
     * staging or production plus /Upload/ from MySightApi2's current URL.
     */
    public String getAnyBaseMultimediaUrl() {
        if (!StringUtils.isBlank(baseMultimediaUrl)) return baseMultimediaUrl;
        final Collection<Route> routes = getRoutes();
        Log.d("MULTIMEDIA_URL", "Routes size: " + routes.size());
        if (routes.isEmpty()) return "";
        Iterator<Route> iterator = getRoutes().iterator();
        while (StringUtils.isBlank(baseMultimediaUrl) && iterator.hasNext()) {
            baseMultimediaUrl = iterator.next().getBaseMultimediaUrl();
        }
        if (StringUtils.isBlank(baseMultimediaUrl)) {
            Log.w(TAG, "No BaseMultimediaURL found on routes! Falling back to an hardcoded one.");
            final MySightApi2 mySightApi2 = MySightApi2.Get();
            baseMultimediaUrl =
                    (mySightApi2.getUrl().startsWith(BewareApi.URL_STAGING) ?
                            BewareApi.URL_STAGING : BewareApi.URL_PRODUCTION) +
                            "/Upload/";
        }
        return baseMultimediaUrl;
    }

    /**
     * Spaces become %20 before the split, so url and file name both carry the encoded form; e.g.
     * relative img/my photo.jpg becomes base plus img/my%20photo.jpg saved as
     * dir/img/my%20photo.jpg. Strings starting with http, which includes https, are kept as URLs
     * and named after their last segment.
     */
    private static void processStrToDownload(HashSet<FileDownloader.Download> itemsToDownload, File dir, String baseMultimediaUrl, String multimediaUrl) {
        multimediaUrl = multimediaUrl.replace(" ", "%20");
        String url;
        String filename;
        if (multimediaUrl.startsWith("http")) {
            url = multimediaUrl;
            filename = NetworkingUtils.getLastSegmentOfURL(multimediaUrl);
        } else {
            url = baseMultimediaUrl + multimediaUrl;
            filename = multimediaUrl;
        }
        // Files bundled in the package, and files already present on disk, are not queued.
        if (UIL.existsOnPackage(filename)) return;
        final File file = new File(dir, filename);
        if (!file.exists())
            itemsToDownload.add(new FileDownloader.Download(url, file));
    }

    @Nullable
    private static List<String> getAllMultimediaFilesForCurrentLang(@Nullable final Pattern pattern) {
        try {
            final RuntimeExceptionDao<LocalizationEntry, String> dao = DatabaseHelper.getLocalizationEntryDao();
            QueryBuilder<LocalizationEntry, String> qb = dao.queryBuilder();
            qb.selectRaw("translation");
            final String language = StringUtils.defaultString(Localization.getCurrentLanguage(), "%");
            Log.v(TAG, "getAllMultimediaFilesForCurrentLang: " + language);
            qb.where().like("translation", "%.mp3").and().like("lang", language);

            final GenericRawResults<String[]> rawResults = dao.queryRaw(qb.prepareStatementString());

            List<String> result = new ArrayList<>();

            for (String[] multimedia : rawResults.getResults()) {
                if (pattern != null && !pattern.matcher(multimedia[0]).matches()) continue;
                result.add(multimedia[0]);
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            return null;
        }
    }

    /**
     * With isUpdate false the route's points and POIs are removed first. Points get their list
     * index as order; stops are numbered from 0 and each later non-stop point points to the
     * nearest preceding stop, e.g. [A stop, b, C stop, d] gives A 0, b to A, C 1, d to C, and
     * points before the first stop get null.
     */
    private void updateWithRouteDescription(Route route, RouteDescriptionJSON routeDescriptionJSON, boolean isUpdate) {

        final RuntimeExceptionDao<RoutePoint, Integer> routePointDao = DatabaseHelper.getRoutePointDao();
        final RuntimeExceptionDao<Route, Integer> routeDao = DatabaseHelper.getRouteDao();

        if (!isUpdate) {
            deleteRoutePoints(route);
            deletePOIs(route);
        }

        List<RoutePoint> routePointsList = new ArrayList<>();
        RoutePoint lastStop = null;
        int stopCounter = 0;
        for (int i = 0; i < routeDescriptionJSON.routePoints.size(); i++) {
            RoutePoint routePoint = routeDescriptionJSON.routePoints.get(i);
            routePoint.setOrder(i);
            routePoint.setRoute(route);
            if (routePoint.isStop()) {
                routePoint.stopNumber = stopCounter++;
                lastStop = routePoint;
            } else {
                routePoint.parent_stop = lastStop;
            }
            // Icon links are fixed against the route's base URL as stored before this
            // description's baseMultimediaUrl is applied further down.
            routePoint.fixIconLink(route.getBaseMultimediaUrl());
            routePointsList.add(routePoint);
        }
        // Each batch writes all collected objects together; createOrUpdate lets rows that already
        // exist be rewritten instead of failing.
        routePointDao.callBatchTasks(() -> {
            for (RoutePoint routePoint : routePointsList) {
                routePointDao.createOrUpdate(routePoint);
                if (!skipB2cStuff) routePoint.saveRoutePointRatings();
            }
            return null;
        });

        final List<pt.beware.RouteCore.Point> poiList = new ArrayList<>();
        for (Point poi : routeDescriptionJSON.pois) {
            poi.fixIconLink(route.getBaseMultimediaUrl());
            poi.setRoute(route);
            poiList.add(poi);
        }

        final RuntimeExceptionDao<Point, Integer> pointRuntimeDao = DatabaseHelper.getPointRuntimeDao();
        pointRuntimeDao.callBatchTasks(() -> {
            for (Point point : poiList) {
                pointRuntimeDao.createOrUpdate(point);
                if (!skipB2cStuff) point.savePointRatings();
            }
            return null;
        });

        // The route row is updated and refreshed only after its points and POIs are stored, then
        // translations are saved under the route's connection.
        route.setLine(routeDescriptionJSON.mapPoint);
        Log.d("MULTIMEDIA_URL", "Url received from server: " + routeDescriptionJSON.baseMultimediaUrl);
        route.setDownloadStatus(RouteDownloadStatus.TEXT_DOWNLOADED);
        route.setBaseMultimediaUrl(routeDescriptionJSON.baseMultimediaUrl);

        routeDao.update(route);
        routeDao.refresh(route);

        Localization.storeTranslations(routeDescriptionJSON.translations, route.getTranslationConnection());
    }

    /**
     * Runs listing processing on the background executor, then fetches descriptions, then queues
     * icon downloads; a failure at any step skips the later onSuccess steps and reaches the
     * logging continuation.
     */
    public Task<Void> syncRoutes(final List<Route.AppSectionCode> validRouteTypes, final boolean isUpdate) {

        final RouteCore core = this;

        return MySightApi2.getRouteListing().onSuccess(
                task -> processRouteListing(task.getResult(), validRouteTypes, isUpdate),
                Task.BACKGROUND_EXECUTOR
        ).onSuccessTask(task -> {
            Log.d("INITIAL_FLOW", "Download route list");
            return core.getRouteDescription(task.getResult(), validRouteTypes);
        }).onSuccess(task -> {
            core.checkMultimedia(core.getIconsToDownload());
            return null;
        }).continueWith(TaskUtils.getPassThruLogErrorContinuation());
    }

    /**
     * Routes outside validRouteTypes are skipped; once all description tasks finish, the cache is
     * dropped and reloaded so memory reflects the newly written rows.
     */
    private Task<Void> getRouteDescription(List<Route> validRoutes, List<Route.AppSectionCode> validRouteTypes) {
        Log.d("INITIAL_FLOW", "Going to download " + validRoutes.size() + " routes");
        List<Task<Void>> routeDescriptions = new ArrayList<>();

        for (Route route : validRoutes) {
            Log.d("INITIAL_FLOW", "Route type: " + route.getAppSectionCode().name());
            if (validRouteTypes.contains(route.getAppSectionCode())) {
                routeDescriptions.add(fetchRouteDescriptionTask(route));
            }
        }

        final RouteCore core = this;

        return Task.whenAll(routeDescriptions).onSuccess(task -> {
            Log.d("INITIAL_FLOW", "Updating routes in memory");
            core.routes = null;
            core.getRoutes();
            return null;
        });
    }

    /**
     * Keeps only server routes in validRouteTypes, applies the diff, stores the listing's
     * translations, and returns new routes plus existing ones that are not downloaded, or every
     * existing one when isUpdate is true.
     */
    private List<Route> processRouteListing(RouteListingJSON result, List<Route.AppSectionCode> validRouteTypes, boolean isUpdate) {
        List<Route> serverRoutes = result.getRoutes();
        Log.d("INITIAL_FLOW", "Routes received " + serverRoutes.size() + " routes");
        serverRoutes = CFListUtils.filter(serverRoutes, route -> validRouteTypes.contains(route.getAppSectionCode()));
        Log.d("INITIAL_FLOW", "Going to process " + serverRoutes.size() + " routes");
        ListComparator<Route> listComparator = processRoutesFromServer(serverRoutes, validRouteTypes);

        result.getTranslations().store();

        Log.d(TAG, listComparator.toString());

        // The comparator's own new-object list is extended in place rather than copied.
        final List<Route> routesToDownload = listComparator.getNewObjects();

        for (Route r : listComparator.getSameObjects())
            if (!r.isDownloaded() || isUpdate)
                routesToDownload.add(r);

        return routesToDownload;
    }

    /**
     * compute2 compares the fresh database list with the server routes; stale local routes are
     * deleted, new ones are marked NOT_DOWNLOADED and stored.
     */
    private ListComparator<Route> processRoutesFromServer(Collection<Route> serverRoutes, List<Route.AppSectionCode> validRouteTypes) {

        final RuntimeExceptionDao<Route, Integer> routeDao = DatabaseHelper.getRouteDao();

        ListComparator<Route> lc = ListComparator.compute2(getRoutesList(), serverRoutes);

        deleteRoutes(lc.getOldObjects(), validRouteTypes);

        Log.d("INITIAL_FLOW", "Novas rotas: " + lc.getNewObjects().size());

        for (Route route : lc.getNewObjects()) {

            route.setDownloadStatus(RouteDownloadStatus.NOT_DOWNLOADED);
            // A non-empty hackBoostType replaces type, and both hackBoostType and rType are
            // cleared before the route is stored.
            if (route.hackBoostType != null && !route.hackBoostType.isEmpty()) {
                route.type = route.hackBoostType;
                route.hackBoostType = null;
                route.rType = null;
            }
        }

        DatabaseHelper.storeCollectionOnDao(lc.getNewObjects(), routeDao);

        // Clearing the caches makes the next getRoutes read the rows stored just above.
        clearCaches();

        return lc;
    }

    /**
     * Passes isUpdate false, so each fetched description replaces the route's existing points and
     * POIs.
     */
    private Task<Void> fetchRouteDescriptionTask(@NonNull final Route route) {
        final RouteCore core = this;
        return MySightApi2.getRouteDescription(route.id_route).onSuccess(task -> {
            final RouteDescriptionJSON description = task.getResult();
            Log.d("INITIAL_FLOW", "Downloaded route: " + route.getName() + " with: " + description.pois.size() + " points and " + description.routePoints.size() + " routePoints");
            core.updateWithRouteDescription(route, description, false);
            return null;
        }).continueWith(TaskUtils.getLogErrorContinuation(TAG, "Error requesting route " + route));
    }

    /**
     * Only a null value is replaced; an earlier empty string stays, though getAnyBaseMultimediaUrl
     * treats blank as unset.
     */
    public void setBaseMultimediaUrlIfNull(String url) {
        if (baseMultimediaUrl == null) {
            baseMultimediaUrl = url;
        }
    }

    /**
     * Remove o cache de dados, forçando o carregamento de dados da database na próxima chamada.
     */
    public void trimCache() {
        // Unlike clear, this drops only the route map and leaves the DAO object caches intact.
        routes = null;
    }
}
