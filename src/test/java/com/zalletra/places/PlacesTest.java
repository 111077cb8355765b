/*
 * Tests the places list end to end through AppHost with the phone at the castle's coordinates. It
 * also tests two pieces directly: PlacesFragment.updateCategories, which picks the filter tabs,
 * and PlacesAdapter, which orders points by distance. End-to-end tests start from places();
 * favourites are read back from Metadata and the audio state from AudioPlayer. Unit tests build
 * Points from JSON with Gson and Locations at longitude 0, so latitude alone sets their distances.
 */
package com.zalletra.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.renleren.common.utils.AudioPlayer;
import com.zalletra.R;
import com.zalletra.StandIn;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.filtertabs.AllTab;
import com.zalletra.filtertabs.FavTab;
import com.zalletra.filtertabs.Tab;
import com.zalletra.filtertabs.TopTab;
import com.zalletra.maps.MySightMapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;
import pt.beware.RouteCore.Metadata;
import pt.beware.RouteCore.Point;
import pt.beware.RouteCore.Utils;

/** Places, content detail, favourites, audio and directions; the category tabs and distance order rules. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** The phone by the castle, past the start and the privacy dialog, on the places list. */
    private static AppHost places() throws Exception {
        // The castle point in the directions link is 38.7139,-9.1335, so 0.0001° of longitude at
        // this latitude (about 111.3 km × cos 38.7° ≈ 8.7 m) gives the "8 m" row.
        return StandIn.home().step("location:38.7139,-9.1334").step("tap:Accept & continue").step("tap:Places to visit");
    }

    private static String shown(AppHost phone) {
        // Joins the shown lines with newlines, so one string serves both the substring searches
        // and the failure message.
        return String.join("\n", phone.shown());
    }

    @Test
    public void placesByCategoryNearestFirstMapAndDetailWithDirections() throws Exception {
        AppHost phone = places();
        assertEquals(PlacesActivity.class, phone.activity().getClass());
        String all = shown(phone);
        for (String tab : new String[]{"All", "Favourites", "Top", "Food and shops", "Monuments", "Viewpoints"}) {
            // A tab counts whether it is visible or scrolled off, which shown() marks with an
            // "(off screen)" suffix.
            assertTrue(all, phone.shown().contains(tab) || phone.shown().contains(tab + "  (off screen)"));
        }
        int castle = all.indexOf("São Jorge Castle  @id/title_view"), lift = all.indexOf("Santa Justa Lift  @id/title_view");
        // The castle's row comes before the lift's row: nearest first.
        assertTrue(all, castle >= 0 && lift > castle && all.contains("8 m  @id/distance_view"));

        // The monuments filter is checked after the list is left and reopened, so it must still
        // apply to the reopened list.
        phone.step("tap:Monuments").step("back").step("tap:Places to visit");
        String monuments = shown(phone);
        assertTrue(monuments, monuments.contains("Praça do Comércio  @id/title_view"));
        assertFalse(monuments, monuments.contains("Santa Justa Lift"));

        // The right button switches to the map, whose fragment sits in R.id.mapContainer.
        phone.step("tap:@id/right_button");
        MySightMapFragment map = (MySightMapFragment) ((FragmentActivity) phone.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.mapContainer);
        // one marker per place of the tab: the places route's four monuments and the Belém walk's Padrão
        assertEquals(5, ReflectionHelpers.<List<?>>getField(map.getMap(), "markers").size());

        // The second tap of the right button goes back to the list, where the castle's row can be
        // tapped.
        phone.step("tap:@id/right_button").step("tap:São Jorge Castle");
        assertEquals(ContentDetailActivity.class, phone.activity().getClass());
        String detail = shown(phone);
        assertTrue(detail, detail.contains("São Jorge Castle  @id/title") && detail.contains("Every day, 9:00 – 21:00 (18:00 in winter)."));

        phone.step("scroll");
        String footer = shown(phone);
        // After scrolling, the footer offers some ride and transit choices but not all of them.
        assertTrue(footer, footer.contains("Website") && footer.contains("Augmented reality") && footer.contains("Citymapper"));
        assertFalse(footer, footer.contains("Cabify"));
        // Each tap sends one intent, and sentIntents returns them in tap order: maps directions to
        // the castle's point, a store page, then the website.
        phone.step("tap:Directions").step("tap:Ride with Uber").step("tap:Website");
        assertEquals(Arrays.asList(
                "action=android.intent.action.VIEW data=https://www.google.com/maps/dir/?api=1&destination=38.7139,-9.1335 package=com.google.android.apps.maps",
                "action=android.intent.action.VIEW data=market://details?id=com.ubercab",
                "action=android.intent.action.VIEW data=http://www.castelo.example"), phone.sentIntents());
    }

    @Test
    public void theListComesBackWhenTheScreenIsRecreated() throws Exception {
        AppHost phone = places();
        // recreate runs the screen through destroy and create, and the wait lets the list load
        // again.
        phone.activity().recreate();
        phone.step("wait:1");
        assertTrue(shown(phone), phone.shown().contains("São Jorge Castle  @id/title_view"));
        assertTrue(shown(phone), phone.shown().contains("Monuments"));
    }

    @Test
    public void theHeartKeepsAPlaceInFavouritesUntilTappedAgain() throws Exception {
        // The heart is the detail's @id/button, and the stored favourites hold the place id 1011
        // as a JSON array.
        AppHost phone = places().step("tap:São Jorge Castle").step("tap:@id/button").step("back").step("tap:Favourites");
        assertEquals("[1011]", Metadata.getMetadata().get("favorites"));
        String favourites = shown(phone);
        assertTrue(favourites, favourites.contains("São Jorge Castle  @id/title_view"));
        assertFalse(favourites, favourites.contains("Praça do Comércio"));

        // A second tap on the heart removes the place, so the favourites tab shows its empty-state
        // hint.
        phone.step("tap:São Jorge Castle").step("tap:@id/button").step("back");
        assertTrue(shown(phone), shown(phone).contains("You have no favourites yet. Tap the heart on a place to keep it here."));
    }

    @Test
    public void playAudioDownloadsTheGuideOnceThenPlaysAndPauses() throws Exception {
        // The first play downloads the audio file to its local path and starts playing.
        AppHost phone = places().step("tap:Praça do Comércio").step("tap:[ Play Audio ]");
        assertTrue(Utils.getFullPath("commerce.mp3").isFile());
        assertTrue(AudioPlayer.isPlaying());
        StandIn.stop(); // the local copy serves from now on: a second download would fail and leave it paused
        try {
            // One tap pauses, and the next plays again from the local file while the server is
            // down.
            phone.step("tap:[ Play Audio ]");
            assertFalse(AudioPlayer.isPlaying());
            phone.step("tap:[ Play Audio ]");
            assertTrue(AudioPlayer.isPlaying());
        } finally {
            // finally restarts the server for the tests that follow, even when an assertion fails.
            StandIn.start();
        }
    }

    @Test
    public void categoryTabsOnlyForSeveralCategoriesOrATopPlace() {
        PlacesFragment fragment = new PlacesFragment();
        // A single category and no top place give no tabs at all.
        assertEquals(new ArrayList<Tab>(), fragment.updateCategories(Arrays.asList(point(1, "a", false, 0), point(2, "a", false, 0))));
        assertEquals(Arrays.asList(new AllTab(), new FavTab(), new TopTab(), new Tab("a", "", "")),
                fragment.updateCategories(Arrays.asList(point(1, "a", true, 0), point(2, "a", false, 0))));
        assertEquals(Arrays.asList(new AllTab(), new FavTab(), new Tab("a", "", ""), new Tab("b", "", "")),
                fragment.updateCategories(Arrays.asList(point(1, "b", false, 0), point(2, " ", false, 0), point(3, "a", false, 0), point(4, null, false, 0))));
    }

    @Test
    public void listIsNearestFirstAndResortedOnlyAfterAMoveOver100m() {
        // b lies 0.0012° north of a, about 133 m.
        Point a = point(1, "a", false, 0), b = point(2, "a", false, 0.0012);
        PlacesAdapter<Point> adapter = new PlacesAdapter<>(RuntimeEnvironment.getApplication(), new ArrayList<Point>());
        // The location is set before the points are added, so addSorted orders by it: from 0.0008,
        // b is 44 m away and a is 89 m.
        adapter.onLocationChanged(at(0.0008));
        adapter.addSorted(Arrays.asList(a, b));
        assertEquals(Arrays.asList(b, a), items(adapter));
        adapter.onLocationChanged(at(0));       // 89 m away: ignored, though a is nearer now
        assertEquals(Arrays.asList(b, a), items(adapter));
        adapter.onLocationChanged(at(-0.0002)); // 111 m away: sorted again
        // From -0.0002, a is 22 m away and b 156 m, so a now comes first.
        assertEquals(Arrays.asList(a, b), items(adapter));
    }

    private static Point point(int id, String category, boolean top, double lat) {
        // Gson fills id, originalId, lat, long and isTop. A null category leaves the
        // subTypeNameCode key out of the JSON instead of writing null.
        return new Gson().fromJson("{\"id\":" + id + ",\"originalId\":" + id + ",\"lat\":" + lat + ",\"long\":0,\"isTop\":" + top
                + (category == null ? "" : ",\"subTypeNameCode\":\"" + category + "\"") + "}", Point.class);
    }

    /**
     * The location is at longitude 0 like the points, so the distance comes from latitude alone.
     */
    private static Location at(double lat) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(0);
        return l;
    }

    private static List<Point> items(PlacesAdapter<Point> adapter) {
        List<Point> list = new ArrayList<>();
        // Reads the adapter's current order through getCount and getItem.
        for (int k = 0; k < adapter.getCount(); k++) list.add(adapter.getItem(k));
        return list;
    }
}
