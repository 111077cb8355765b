/*
 * Checks the route rules on routes parsed from JSON with Gson: the dates a route is valid, which
 * routes a language's list keeps and in what order, and the map line read from WKT text. It also
 * checks the stop count of a stored route and the ratings of a point saved twice. The storing
 * tests write through DatabaseHelper's DAOs and call clear() on RouteCore's instance before
 * reading back.
 */
package pt.beware.RouteCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.beware.RouteCore.Sync.RouteDescriptionJSON;
import pt.beware.common.TranslationsJSON;

/** The rules the route lists and maps rest on: the dates a route is valid, the translated names, the path. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    @Test
    public void aRouteIsValidStrictlyBetweenItsDatesOrAlwaysWithoutThem() {
        Route season = route("{\"id_route\":1,\"start_date\":\"2024-06-01..00:00:00\",\"end_date\":\"2024-06-30..00:00:00\"}");
        // GregorianCalendar counts months from 0: (2024, 5, 15) is 15 June, inside the season;
        // (2024, 4, 31) is 31 May, before it; (2024, 6, 1) is 1 July, after it.
        assertTrue(CalendarHelper.isRouteValidOnDate(season, new GregorianCalendar(2024, 5, 15).getTime()));
        assertFalse(CalendarHelper.isRouteValidOnDate(season, new GregorianCalendar(2024, 4, 31).getTime()));
        assertFalse(CalendarHelper.isRouteValidOnDate(season, new GregorianCalendar(2024, 6, 1).getTime()));
        // Id 2 has no dates and is valid; id 4 has only a start date and is still valid a month
        // later.
        assertTrue(CalendarHelper.isRouteValidOnDate(route("{\"id_route\":2}"), new GregorianCalendar(2024, 6, 1).getTime()));
        Route fromJune = route("{\"id_route\":4,\"start_date\":\"2024-06-01..00:00:00\"}");
        assertTrue(CalendarHelper.isRouteValidOnDate(fromJune, new GregorianCalendar(2024, 6, 1).getTime()));
    }

    @Test
    public void theListsTakeOnlyRoutesWithARouteNameTranslatedInTheLanguage() {
        DatabaseHelper.getRouteDao().createOrUpdate(route("{\"id_route\":11,\"code_name\":\"Route_name_11\",\"num_order\":2}"));
        DatabaseHelper.getRouteDao().createOrUpdate(route("{\"id_route\":12,\"code_name\":\"Route_name_12\",\"num_order\":1}"));
        DatabaseHelper.getRouteDao().createOrUpdate(route("{\"id_route\":13,\"code_name\":\"walk_13\",\"num_order\":3}"));
        new Gson().fromJson("{\"en\":{\"Route_name_11\":\"Walk\",\"Route_name_12\":\"Tour\",\"walk_13\":\"Other\"},"
                + "\"pt\":{\"Route_name_11\":\"Passeio\"}}", TranslationsJSON.class).store();
        RouteCore.getInstance().clear();
        // English keeps 12 before 11, whose num_order values are 1 and 2. Route 13 is left out
        // although its code name walk_13 has an English text, unlike Route_name_11 and
        // Route_name_12.
        assertEquals("[12, 11]", ids(RouteCore.getValidRoutesForLanguage("en")));
        // PT in capitals still finds the pt texts, where only Route_name_11 is translated; fr has
        // no texts at all.
        assertEquals("[11]", ids(RouteCore.getValidRoutesForLanguage("PT")));
        assertEquals("[]", ids(RouteCore.getValidRoutesForLanguage("fr")));
    }

    @Test
    public void theMapPathIsReadFromALineStringOrAGeometryCollectionAsLongitudeLatitude() {
        // WKT pairs give longitude then latitude, and path prints latitude first: -9.1 38.7 reads
        // back as 38.7 -9.1.
        assertEquals("[38.7 -9.1, 38.8 -9.2]", path("LINESTRING(-9.1 38.7,-9.2 38.8)"));
        // The line strings of a collection are joined in order into one path.
        assertEquals("[38.7 -9.1, 38.8 -9.2, 38.9 -9.3, 39.0 -9.4]",
                path("GEOMETRYCOLLECTION(LINESTRING(-9.1 38.7,-9.2 38.8),LINESTRING(-9.3 38.9,-9.4 39.0))"));
        assertEquals("[]", path(""));
    }

    @Test
    public void aRouteReadBackCountsOnlyItsStops() {
        Route route = route("{\"id_route\":5}");
        DatabaseHelper.getRouteDao().createOrUpdate(route);
        int id = 50;
        // Ids 50 to 52 are used. Both stop and Stop are counted and POI is not, so the type is
        // matched without regard to case.
        for (String type : new String[]{"stop", "POI", "Stop"}) {
            RoutePoint point = new Gson().fromJson("{\"id\":" + id++ + ",\"type\":\"" + type + "\"}", RoutePoint.class);
            point.setRoute(route);
            DatabaseHelper.getRoutePointDao().createOrUpdate(point);
        }
        assertEquals(2, DatabaseHelper.getRouteDao().queryForId(5).getStopCount());
    }

    @Test
    public void eachPointKeepsItsOwnRatingsWhenSavedAgain() throws Exception {
        String[] points = {"{\"id\":21,\"ratings\":[{\"ratingTypeId\":2,\"rating\":4}]}",
                "{\"id\":22,\"ratings\":[{\"ratingTypeId\":1,\"rating\":3}]}", "{\"id\":21,\"ratings\":[{\"ratingTypeId\":2,\"rating\":5}]}"};
        for (String json : points) {
            Point point = new Gson().fromJson(json, Point.class);
            DatabaseHelper.getPointRuntimeDao().createOrUpdate(point);
            point.savePointRatings();
        }
        RouteCore.getInstance().clear();
        List<RatingPoints> first = DatabaseHelper.getPointRuntimeDao().queryForId(21).getRatings();
        // Point 21 was saved with rating 4, then with 5. One rating remains and it is 5, so the
        // second save replaced the first; point 22 keeps its 3.
        assertEquals(1, first.size());
        assertEquals(5, first.get(0).getRating(), 0);
        assertEquals(3, DatabaseHelper.getPointRuntimeDao().queryForId(22).getRatings().get(0).getRating(), 0);
    }

    /**
     * Every parsed route goes through afterDeserialization before use.
     */
    private static Route route(String json) {
        Route route = new Gson().fromJson(json, Route.class);
        route.afterDeserialization();
        return route;
    }

    private static String ids(List<Route> routes) {
        List<Integer> ids = new ArrayList<>();
        for (Route r : routes) ids.add(r.id_route);
        return ids.toString();
    }

    private static String path(String mapPoint) {
        // Runs the description's afterDeserialization on the WKT text and passes the resulting
        // mapPoint to setLine on a fresh route. The points are then listed latitude first.
        RouteDescriptionJSON description = new Gson().fromJson("{\"routePoints\":[],\"pois\":[]}", RouteDescriptionJSON.class);
        description.mapPoint = mapPoint;
        description.afterDeserialization();
        Route route = route("{\"id_route\":3}");
        route.setLine(description.mapPoint);
        List<String> points = new ArrayList<>();
        for (RCLocation l : route.getLine()) points.add(l.getLatitude() + " " + l.getLongitude());
        return points.toString();
    }
}
