/*
 * Checks when home reports the device location, by reading the server's log for kept locations.
 * Each returnHome sets a position, visits settings and comes back, so home runs its location check
 * again. The time of the last report is pushed back so the five-minute wait is over.
 */
package com.zalletra.home;

import static org.junit.Assert.assertEquals;

import com.zalletra.StandIn;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import standin.StandInServer;

/** Home reports the device location when it has moved 1 km since the last report. */
@RunWith(RobolectricTestRunner.class)
public class LocationReportTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static List<String> reports() {
        // Each kept-location log line ends in the reported coordinates after its last space, and
        // the list keeps the log's order.
        return StandInServer.logged().stream().filter(line -> line.contains("kept location of device"))
                .map(line -> line.substring(line.lastIndexOf(' ') + 1)).collect(Collectors.toList());
    }

    /** Leaves home for the settings and comes back (home starts again); a report has a second to arrive. */
    private static void returnHome(AppHost phone, String location) throws Exception {
        phone.step("location:" + location).step("tap:@id/left_button").step("back").step("wait:1");
    }

    @Test
    public void aMoveOfAKilometreIsReportedOnceTheLastReportIsFiveMinutesOld() throws Exception {
        // The permission and a ten-second wait let home get this position before consent is
        // tapped, and that first position is reported.
        AppHost phone = new AppHost().launch().step("location:38.7223,-9.1393").step("grant:ACCESS_FINE_LOCATION").step("wait:10")
                .step("tap:Accept & continue");
        HomeActivity home = (HomeActivity) phone.activity();
        assertEquals("[38.7223,-9.1393]", reports().toString());

        // This point is about 2 km north (0.018° of latitude), but the last report is still
        // recent, so nothing new is reported.
        returnHome(phone, "38.7403,-9.1393");
        assertEquals(1, reports().size());

        // The time is set 301 s back, just past five minutes.
        home.getLastDistance().setTime(System.currentTimeMillis() - 301_000);
        // This point is about 200 m (0.0018°) from the reported point, under 1 km, so there is
        // still one report.
        returnHome(phone, "38.7241,-9.1393");
        assertEquals(1, reports().size());
        // The 2 km point again, now with an old last report, so it is reported.
        returnHome(phone, "38.7403,-9.1393");
        assertEquals("[38.7223,-9.1393, 38.7403,-9.1393]", reports().toString());
    }
}
