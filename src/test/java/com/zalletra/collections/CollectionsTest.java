/*
 * Opens the collections list from home and checks which routes are listed, then opens one route
 * and inspects its stops, the line drawn on its map and one stop's detail. Shown entries read as
 * text, two spaces and a view id, and List.toString joins them with ", ". A contains check on a
 * joined pair therefore also proves the two entries sit next to each other in that order.
 */
package com.zalletra.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.PolylineOptions;
import com.zalletra.R;
import com.zalletra.StandIn;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.maps.MySightMapFragment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;

/** The collections valid today, a sequential route's numbered stops and line, a stop's detail. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void collectionsShowTodaysRoutesAndARouteItsStopsAndLine() throws Exception {
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION")
                .step("tap:Accept & continue").step("tap:Walks and tours");
        assertEquals(CollectionListActivity.class, phone.activity().getClass());
        String list = phone.shown().toString();
        // The title and the "5 places" subtitle must be neighbouring entries, so they belong to
        // the same row.
        assertTrue(list, list.contains("Alfama on foot  @id/title, 5 places  @id/subtitle"));
        assertTrue(list, list.contains("Belém by the river  @id/title"));
        // Last winter's walk is over; the places and local expert routes belong to other screens.
        assertFalse(list, list.contains("Christmas lights") || list.contains("Places to visit") || list.contains("tips"));

        phone.step("tap:Alfama on foot");
        assertEquals(ContentDetailActivity.class, phone.activity().getClass());
        String detail = phone.shown().toString();
        assertTrue(detail, detail.contains("1  @id/point_number, Lisbon Cathedral  @id/title"));
        // The map sits two fragment levels down: first the activity's R.id.fragment, then that
        // fragment's child R.id.mapview.
        Fragment content = ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentById(R.id.fragment);
        MySightMapFragment map = (MySightMapFragment) content.getChildFragmentManager().findFragmentById(R.id.mapview);
        // The polylines are read from a field of the map object by reflection; exactly one line is
        // expected, with 8 points and a first point at latitude 38.7097.
        List<PolylineOptions> lines = ReflectionHelpers.getField(map.getMap(), "polylines");
        assertEquals(1, lines.size());
        assertEquals(8, lines.get(0).getPoints().size());
        assertEquals(38.7097, lines.get(0).getPoints().get(0).latitude, 1e-9);

        phone.step("tap:Lisbon Cathedral");
        assertTrue(phone.shown().contains("Start at the Sé, the city's oldest church, built in 1147.  @id/description_view"));
    }
}
