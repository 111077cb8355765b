/*
 * Opens home with location granted and consent accepted, then scrolls to the Our tips item. It
 * checks that the screen that opens lists one route, and that the route's detail shows one of its
 * places.
 */
package com.zalletra.localExpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.content.ContentDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Home's local expert item lists only the local expert routes; a route shows its places. */
@RunWith(RobolectricTestRunner.class)
public class LocalExpertTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void ourTipsListTheLocalExpertRouteAndItsPlaces() throws Exception {
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION").step("tap:Accept & continue").step("scroll");
        phone.step("tap:Our tips");
        assertEquals(LocalExpertActivity.class, phone.activity().getClass());
        // subList(1, ...) skips the first shown line. The rest must be exactly the nav title and
        // the single route with its count of three places.
        assertEquals("[Our tips  @id/nav_title, Our concierge's tips  @id/title, 3 places  @id/subtitle]",
                phone.shown().subList(1, phone.shown().size()).toString());

        phone.step("tap:Our concierge's tips");
        assertEquals(ContentDetailActivity.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains("Pastelaria Santo António  @id/title"));
    }
}
