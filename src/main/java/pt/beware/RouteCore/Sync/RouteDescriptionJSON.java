package pt.beware.RouteCore.Sync;

import com.renleren.common.utils.JSONDeserializable;
import com.renleren.common.utils.Log;
import com.google.gson.Gson;

import java.util.ArrayList;

import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.RouteCore;
import pt.beware.RouteCore.RoutePoint;
import pt.beware.common.TranslationsJSON;

@SuppressWarnings("CanBeFinal")
public class RouteDescriptionJSON implements JSONDeserializable {
    private static final String TAG = RouteDescriptionJSON.class.getSimpleName();
    public ArrayList<RoutePoint> routePoints;
    public String mapPoint;
    public ArrayList<Point> pois;
    public String baseMultimediaUrl;
    public TranslationsJSON translations;

    /**
     * Strips the "LINESTRING(" prefix and the closing parenthesis, leaving only the coordinates.
     * Returns an empty string for anything else.
     */
    private String convertLineString(String lineString) {
        // Stays empty when the prefix is missing or when the substring throws. For example, the
        // bare text "LINESTRING" throws and returns "".
        String result = "";
        try {
            if (lineString.startsWith("LINESTRING")) {
                // Example: "LINESTRING(1 2,3 4)" becomes "1 2,3 4". The 11-character prefix and
                // the last character are removed.
                result = lineString.substring("LINESTRING(".length(), lineString.length() - 1);
            }
        } catch (Exception e) {
            Log.e(TAG, lineString);
            Log.e(TAG, "Exception", e);
        }
        return result;
    }

    @Override
    public void afterDeserialization() {
        RouteCore.getCore().setBaseMultimediaUrlIfNull(baseMultimediaUrl);
        for (RoutePoint routePoint : routePoints) {
            routePoint.performAfterJSONSerialization();
        }
        for (Point point : pois) {
            point.performAfterJSONSerialization();
        }
        // An empty mapPoint is left unchanged.
        if (mapPoint.length() > 0) {
            if (mapPoint.startsWith("GEOMETRYCOLLECTION(")) {

                // Splits on the geometry type names and the parentheses and commas around them,
                // and stores the pieces as a JSON array
                String[] split = mapPoint.split("(\\)?\\(?,?[A-Z]+\\(?|\\)\\))+");
                // Example: "GEOMETRYCOLLECTION(LINESTRING(1 2,3 4),LINESTRING(5 6))" splits to "",
                // "1 2,3 4", "5 6" and is stored as ["","1 2,3 4","5 6"]. The leading match gives
                // the empty first element.
                mapPoint = new Gson().toJson(split);

            } else {
                mapPoint = convertLineString(mapPoint);
            }


        }
    }
}
