/*
 * Deserialized route listing that holds the routes and their translations, with accessors and a
 * toString that reports both sizes and tolerates either being null.
 */
package pt.beware.RouteCore.Sync;

import com.renleren.common.utils.JSONDeserializable;

import java.util.ArrayList;

import pt.beware.RouteCore.Route;
import pt.beware.common.TranslationsJSON;

public class RouteListingJSON implements JSONDeserializable {
    private ArrayList<Route> routes;

    private TranslationsJSON translations;

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public TranslationsJSON getTranslations() {
        return translations;
    }

    @Override
    public String toString() {
        // routes or translations may be null if missing from the JSON.
        return "[RouteJSON R:" + (routes == null ? "null" : String.valueOf(routes.size()))
                + " translations: " + (translations == null ? "null" : String.valueOf(translations.size())) + "]";
    }

    @Override
    public void afterDeserialization() {
        // A listing without routes leaves the list null, so the hook is skipped; otherwise each
        // route gets its own afterDeserialization call.
        if (routes!=null) for (Route route : routes) route.afterDeserialization();
    }
}
