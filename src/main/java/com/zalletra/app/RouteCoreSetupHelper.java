/*
 * Builds one shared RouteCore configuration lazily and hands it to RouteCoreHelper, either for a
 * plain setup or for a setup from a prepopulated database. Both entry points go through
 * getRouteCoreConfiguration. The options are assembled on first use and the same object is
 * returned afterwards, so later changes to Config, Registry or guest settings are not picked up.
 */
package com.zalletra.app;

import com.zalletra.BuildConfig;
import com.zalletra.common.Registry;
import com.zalletra.guest.GuestHelper;
import com.zalletra.services.AppDatabaseHelper;

import java.util.EnumSet;

import pt.beware.RouteCore.Multimedia;
import pt.beware.RouteCore.RouteCoreHelper;
import pt.beware.common.BewareApi;

/**
 * Methods for Beware
 */
public final class RouteCoreSetupHelper {

    private static final String TAG = "RouteCoreSetupHelper";
    static RouteCoreHelper.RouteCoreConfigurationOptions options;
    public static final boolean CLEAN_SYNC = false;

    private RouteCoreSetupHelper() {}

    /**
     * Images are always auto-downloaded, and audio is added only when PRE_DOWNLOAD_AUDIOS is set.
     * The B2C parts are skipped whenever the guest helper hides place ratings.
     */
    static RouteCoreHelper.RouteCoreConfigurationOptions getRouteCoreConfiguration() {
        if (options == null) {
            options = new RouteCoreHelper.RouteCoreConfigurationOptions();
            options.helperClass = AppDatabaseHelper.class;
            options.typesToAutoDownload = BuildConfig.PRE_DOWNLOAD_AUDIOS ? EnumSet.of(Multimedia.Type.IMAGE, Multimedia.Type.AUDIO) : EnumSet.of(Multimedia.Type.IMAGE);

            options.server = Config.SERVER;

            options.appId = Registry.getAppId();

            options.customerId = Config.CustomerID;

            options.skipB2cStuff = !GuestHelper.get().showPlaceRatings();
        }
        return options;
    }

    public static AppDatabaseHelper getHelper() {
        return AppDatabaseHelper.getHelper();
    }

    public static void setup() {
        RouteCoreHelper.Configure(getRouteCoreConfiguration());
    }

    public static RouteCoreHelper.DbState setupWithPrePopulatedDB() {
        // The staging server is selected by passing the "staging-" prefix, and production by
        // passing no prefix, together with the shared options.
        return RouteCoreHelper.setupWithPrePopulatedDB(
                Config.SERVER == BewareApi.ServerType.STAGING ? "staging-" : "",
                false,
                getRouteCoreConfiguration());
    }
}
