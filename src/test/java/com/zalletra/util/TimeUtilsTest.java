/*
 * Checks that home's clock follows the entity's zone. With the JVM's default zone set to Tokyo,
 * Registry must hold Europe/Lisbon, and the @id/time line must match a short Lisbon time. time
 * builds that expected line, upper-cased and with the suffix AppHost prints.
 */
package com.zalletra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;
import com.zalletra.common.Registry;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The entity clock: the time in the TimeZoneDB zone of the entity's coordinates, not in the device's zone. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static String time(String zone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date()).toUpperCase() + "  @id/time";
    }

    @Test
    public void homeClockShowsTheEntityZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        String before = time("Europe/Lisbon");
        AppHost phone = StandIn.home();
        assertEquals("Europe/Lisbon", Registry.INSTANCE.getTimezoneName());
        String shown = phone.shown().stream().filter(line -> line.endsWith("  @id/time")).findFirst().orElse(null);
        // Lisbon time is read both before and after the launch, so a minute that turns while the
        // app starts still matches one of the two.
        assertTrue(shown + " vs " + before, before.equals(shown) || time("Europe/Lisbon").equals(shown));
    }
}
