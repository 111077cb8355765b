/*
 * Checks the agenda screen from home through its type filter, map and event detail. It then checks
 * EventFacade.getAllValid's date rule on events written straight into the database. NAME_ASCENDING
 * runs the screen test first; the date test deletes every stored event, so running it earlier
 * would leave the agenda empty.
 */
package com.zalletra.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.zalletra.R;
import com.zalletra.StandIn;
import com.zalletra.content.ContentDetailActivity;
import com.zalletra.maps.MySightMapFragment;
import com.zalletra.services.EventFacade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;
import pt.beware.RouteCore.DatabaseHelper;
import pt.beware.RouteCore.Event;

/** The agenda's current events by type (the type remembered), their map and an event's detail; the date rule. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AgendaTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void agendaShowsCurrentEventsByTypeRemembersTheTypeAndMapsThem() throws Exception {
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION")
                .step("tap:Accept & continue").step("tap:What's on");
        assertEquals(AgendaActivity.class, phone.activity().getClass());
        String all = phone.shown().toString();
        assertTrue(all, all.contains("Fado night at Tasca do Largo  @id/eventName"));
        assertTrue(all, all.contains("Tiles of Lisbon  @id/eventName") && all.contains("Flea market (Tuesdays and Saturdays)  @id/eventName"));
        // A stored event that is not current stays off the list.
        assertFalse(all, all.contains("Jazz by the river"));

        // Choosing Music, leaving and entering again keeps the Music filter, so the tiles
        // exhibition is gone.
        phone.step("tap:Music").step("back").step("tap:What's on");
        String music = phone.shown().toString();
        assertTrue(music, music.contains("Fado night at Tasca do Largo  @id/eventName"));
        assertFalse(music, music.contains("Tiles of Lisbon"));

        // The right button switches to the map, which holds one marker for the one event left
        // after filtering; pressing it again returns to the list.
        phone.step("tap:@id/right_button");
        MySightMapFragment map = (MySightMapFragment) ((FragmentActivity) phone.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.mapContainer);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(map.getMap(), "markers").size());

        phone.step("tap:@id/right_button").step("tap:Fado night at Tasca do Largo");
        assertEquals(ContentDetailActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().contains("Fado night at Tasca do Largo  @id/title"));
    }

    @Test
    public void validEventsStartOrEndTodayOrLaterOrHaveNoDates() {
        // Taking today as day 0: 1 ended yesterday, out; 2 ends today, in; 3 starts today with no
        // end, in; 4 started yesterday with no end, out; 5 has no dates, in; 6 has no start and
        // ends in two days, in. That gives 2, 3, 5, 6 after sorting.
        DatabaseHelper.deleteAll(DatabaseHelper.getEventsDao());
        store(1, day(-3), day(-1));
        store(2, day(-3), day(0));
        store(3, day(0), null);
        store(4, day(-1), null);
        store(5, null, null);
        store(6, null, day(2));
        List<Integer> ids = new ArrayList<>();
        for (Event e : EventFacade.getAllValid()) ids.add(e.getId());
        Collections.sort(ids);
        assertEquals("[2, 3, 5, 6]", ids.toString());
    }

    /**
     * Formats today plus the offset as yyyy-MM-dd in Locale.US so the digits are ASCII; an offset
     * of -1 gives yesterday's date.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Builds the event through Gson from minimal JSON and runs afterDeserialization on it before
     * saving; createOrUpdate replaces any row with the same id.
     */
    private static void store(int id, String start, String end) {
        Event e = new Gson().fromJson("{\"id\":" + id + ",\"nameCode\":\"ev\",\"startDate\":" + quote(start)
                + ",\"endDate\":" + quote(end) + "}", Event.class);
        e.afterDeserialization();
        DatabaseHelper.getEventsDao().createOrUpdate(e);
    }

    private static String quote(String s) {
        // A null date becomes the bare JSON literal null rather than a quoted string, so Gson
        // leaves that field null.
        return s == null ? "null" : "\"" + s + "\"";
    }
}
