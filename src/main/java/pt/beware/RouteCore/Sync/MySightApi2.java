/*
 * Single API client for the app that fixes the production and staging base URLs and offers static
 * helpers returning Task results for translations, the route listing and one route's description,
 * each parsed into its JSON class; all helpers go through the one instance.
 */
package pt.beware.RouteCore.Sync;

import bolts.Task;

import com.renleren.common.ApiClient;
import com.renleren.common.VolleyApiClient;

import pt.beware.common.BewareApi;
import pt.beware.common.TranslationsJSON;

public class MySightApi2 extends BewareApi {

    private static MySightApi2 sInstance;


    // The URLs are set before the instance is created.
    static {
        // System properties can override both base URLs; without them the built-in defaults apply.
        URL_PRODUCTION = System.getProperty("beware.url.production", "https://app.tourguide.example");
        URL_STAGING = System.getProperty("beware.url.staging", "https://app.qa.tourguide.example");
        sInstance = new MySightApi2();
    }

    public static MySightApi2 Get() {
        return sInstance;
    }

    private MySightApi2() {
        super(new VolleyApiClient());
    }

    @SuppressWarnings("unused")
    private MySightApi2(ApiClient apiClient) {
        super(apiClient);
    }

    private static Task<TranslationsJSON.TranslationsContainerJSON> getAppTranslations() {
        return Get().get("translationlabels=true",TranslationsJSON.TranslationsContainerJSON.class);
    }

    @SuppressWarnings("WeakerAccess")
    public static Task<TranslationsJSON.TranslationsContainerJSON> getAppTranslations(boolean useBundledFile) {
        // When true, translationlabels.json is read through load instead of a network get.
        return useBundledFile ? Get().load("translationlabels.json",TranslationsJSON.TranslationsContainerJSON.class) : getAppTranslations();
    }

    public static Task<RouteListingJSON> getRouteListing() {
        return Get().get("routelisting=true",RouteListingJSON.class);
    }

    public static Task<RouteDescriptionJSON> getRouteDescription(int routeid) {
        // Parameters are joined with semicolons; route 42 gives routedescription=true;routeid=42.
        return Get().get("routedescription=true;routeid=" + routeid,RouteDescriptionJSON.class);
    }
}
