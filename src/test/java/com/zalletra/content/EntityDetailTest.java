/*
 * Opens the hotel detail from the home logo and walks its tabs, matching shown lines by prefix. It
 * then follows rows out of the screen: a phone number into a tel: intent, augmented reality into
 * ArActivity and a booking row into RequestFormActivity.
 */
package com.zalletra.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.ar.ArActivity;
import com.zalletra.requests.RequestFormActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The hotel detail, opened from the home logo, with its tabs filled from the entity data. */
@RunWith(RobolectricTestRunner.class)
public class EntityDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void tabsShowTheEntityDataAndTheirRowsLeadOn() throws Exception {
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION").step("location:38.7139,-9.1334")
                .step("tap:Accept & continue").step("tap:@id/logoImage");
        assertEquals(EntityDetailActivity.class, phone.activity().getClass());
        // List.contains needs an exact match, so this entry is shown with no view id after its
        // text.
        assertTrue(phone.shown().toString(), phone.shown().contains("Spa booking")); // the requests grid's second row
        assertShown(phone.step("scroll"), "Your special requests  @id/header", "Breakfast 7:30 – 10:30  @id/title",
                "Reception, 24 hours  @id/description_view");
        assertShown(phone.step("tap:Facilities"), "Free Wi-Fi  @id/title_view");
        assertShown(phone.step("tap:Nearby"), "Tram 28 stop  @id/title_view", "240 m  @id/distance_view");

        phone.step("tap:Contacts").step("tap:+351 210 000 123");
        // The tapped number goes out as a tel: URI with its spaces removed.
        assertTrue(phone.sentIntents().toString().contains("data=tel:+351210000123"));
        phone.step("tap:Info").step("tap:Augmented reality").step("grant:CAMERA");
        assertEquals(ArActivity.class, phone.activity().getClass());
        assertEquals(RequestFormActivity.class, phone.step("back").step("tap:Book a room").activity().getClass());
    }

    /**
     * A line only has to start some entry, so anything after the view id is ignored; on failure
     * the message carries the line and the whole list.
     */
    private static void assertShown(AppHost phone, String... lines) {
        List<String> shown = phone.shown();
        for (String line : lines) assertTrue(line + " in " + shown, shown.stream().anyMatch(s -> s.startsWith(line)));
    }
}
