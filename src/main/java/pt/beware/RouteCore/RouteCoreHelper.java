/*
 * Wires up the route core and answers route queries through static methods. Configure sets the
 * database helper class, creates the shared RouteCore, copies the options onto it and sets up the
 * API client only when server, app id and customer id are all given. setupWithPrePopulatedDB first
 * deletes or places the database file, then calls Configure, then inspects the stored routes and
 * the "Downloaded" metadata to report a DbState. The route getters filter the routes valid for the
 * current language by app section, so they need Configure to have run first.
 */
package pt.beware.RouteCore;

import android.support.annotation.Nullable;

import bolts.Task;

import com.renleren.common.BaseDatabase;
import com.renleren.common.CFApp;
import com.renleren.common.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.Callable;

import pt.beware.RouteCore.Sync.MySightApi2;
import pt.beware.common.BewareApi;
import pt.beware.common.Localization;

/**
 * RouteCoreHelper Class
 *
 * Initializes RouteCore, its database and the API setup.
 */
public final class RouteCoreHelper {
    /**
     * Assigned by Configure.
     */
    protected static RouteCore routeCore;

    private static final String TAG = "RouteCoreHelper";

    /**
     * setupWithPrePopulatedDB returns only DB_EMPTY, DOWNLOAD_INCOMPLETE or ALL_SET.
     */
    public enum DbState {
        ALL_SET, DB_EMPTY, DOWNLOAD_INCOMPLETE, UPDATE_REQUIRED
    }


    /**
     * server, appId and customerId must all be set for the API setup to run; a null
     * typesToAutoDownload keeps RouteCore's own setting.
     */
    public static class RouteCoreConfigurationOptions {
        public BewareApi.ServerType server;
        public int appId;
        public String customerId;
        public Class<? extends DatabaseHelper> helperClass = DatabaseHelper.class;
        public EnumSet<Multimedia.Type> typesToAutoDownload = EnumSet.of(Multimedia.Type.IMAGE);
        public boolean skipB2cStuff = false;
        public Callable<Task<Void>> additionalSync;
    }

    public static String YES = "yes";
    public static String NO = "no";


    private RouteCoreHelper() {
        // Nothing.
    }

    public static RouteCore Configure(RouteCoreConfigurationOptions config) {
        // The helper class is set before RouteCore.init, so the database opened during init uses
        // it.
        BaseDatabase.DBClass = config.helperClass;
        RouteCore.setHelperClass(config.helperClass);
        
        routeCore = RouteCore.init(CFApp.getContext());

        routeCore.skipB2cStuff = config.skipB2cStuff;
        if (config.typesToAutoDownload != null) {
            routeCore.limitAutoDownloadTo = config.typesToAutoDownload;
        }

        // An appId of 0 counts as not configured.
        if (config.server != null && config.appId != 0 && config.customerId != null) {
            // Any server type other than PRODUCTION is treated as STAGING.
            BewareApi.ServerType serverType = config.server == BewareApi.ServerType.PRODUCTION ? BewareApi.ServerType.PRODUCTION : BewareApi.ServerType.STAGING;
            MySightApi2.Get().setup(serverType, config.customerId, config.appId);
        }

        // Assigned even when null, which replaces any earlier value.
        RouteCore.additionalSync = config.additionalSync;

        return routeCore;
    }

    /**
     * Keeps the order in which RouteCore returns the routes.
     */
    public static ArrayList<Route> getLocalExpertRoutes() {
        ArrayList<Route> localExpertRoutes = new ArrayList<>();
        for (Route r : RouteCore.getValidRoutesForLanguage(Localization.getCurrentLanguage())) {
            if (r.getAppSectionCode() == Route.AppSectionCode.LOCAL_EXPERT) {
                localExpertRoutes.add(r);
            }
        }
        return localExpertRoutes;
    }

    public static ArrayList<Route> getRegularRoutesSorted() {
        ArrayList<Route> regularRoutes = new ArrayList<>();
        Log.d("ROUTES-GET", "Current lang: " + Localization.getCurrentLanguage());
        for (Route r : RouteCore.getValidRoutesForLanguage(Localization.getCurrentLanguage())) {
            if (r.getAppSectionCode() == Route.AppSectionCode.COLLECTIONS || r.getAppSectionCode() == Route.AppSectionCode.COLLECTIONS_PLACES) {
                regularRoutes.add(r);
            }
        }
        // Sorts ascending by num_order; Collections.sort is stable, so routes with equal num_order
        // keep their original relative order.
        Collections.sort(regularRoutes, (r1, r2) -> Integer.compare(r1.num_order, r2.num_order));
        return regularRoutes;
    }

    @SuppressWarnings("WeakerAccess")
    public static DbState setupWithPrePopulatedDB(@Nullable String dbName, boolean forceRecreate, RouteCoreConfigurationOptions config) {

        String s = DatabaseHelper.getDbName(dbName);
        if (forceRecreate) {
            // Deleting the file skips placing the pre-populated copy, and forceRecreate then
            // forces the DB_EMPTY result below.
            CFApp.getContext().deleteDatabase(s);
        } else {
            DatabaseHelper.placePrePopulatedDatabase(s);
        }

        Configure(config);

        
        boolean empty = RouteCore.getInstance().getRoutes().isEmpty() || forceRecreate;
        Log.v(TAG, "DB is empty? " + empty);

        if (empty) {
            return DbState.DB_EMPTY;
        }

        // Not empty, check metadata

        Boolean allDownloaded = (Boolean) Metadata.getMetadata().get("Downloaded");

        // Missing metadata counts as not downloaded and leads to DOWNLOAD_INCOMPLETE.
        boolean downloadComplete = allDownloaded != null && allDownloaded;

        Log.v(TAG, "DB All downloaded?? " + allDownloaded);

        boolean checkForImages = !downloadComplete;
        Log.v(TAG, "DB checkForImages? " + checkForImages);

        if (checkForImages) {
            return DbState.DOWNLOAD_INCOMPLETE;
        }

        return DbState.ALL_SET;

    }

}
