/*
 * Drives the app's start through AppHost steps while StandIn starts and stops the server, checking
 * which activity is on top and which lines are shown. NAME_ASCENDING runs the offline test before
 * the online one. The online test's second home() call depends on data stored by its own first
 * call.
 */
package com.zalletra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.home.HomeActivity;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The start: SplashScreen's sync against the stand-in server, online and offline (first the run with no data, then its retry). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest extends StandIn.Restarted {

    @Test
    public void offlineFirstStartShowsNoInternetWhoseRetrySyncsToHome() throws Exception {
        // With the server stopped before launch, the first sync fails, so SplashScreen stays on
        // top with the no-internet dialog instead of moving on.
        StandIn.stop();
        AppHost phone = new AppHost().launch().step("grant:ACCESS_FINE_LOCATION");
        assertEquals(SplashScreen.class, phone.activity().getClass());
        assertTrue(phone.shown().toString(), phone.shown().contains(
                "No internet connection. Please check your connection and try again.  @id/android:message"));

        // The server is back before the retry tap, so the sync that tap starts can reach it;
        // HomeActivity is the screen until() is given to reach.
        StandIn.start();
        StandIn.until(phone.step("tap:Try again"), HomeActivity.class);
        assertEquals(phone.shown().toString(), HomeActivity.class, phone.activity().getClass());
    }

    @Test
    public void onlineStartSyncsToHomeThenStoredDataOpensHomeOffline() throws Exception {
        AppHost phone = StandIn.home();
        List<String> shown = phone.shown();
        assertTrue(shown.toString(), shown.contains("Places to visit  @id/itemName"));
        assertTrue(shown.toString(), shown.contains("Walks and tours  @id/itemName"));

        // With the server stopped, the second home() call can only reach home through what the
        // first call stored.
        StandIn.stop();
        AppHost again = StandIn.home();
    }
}
