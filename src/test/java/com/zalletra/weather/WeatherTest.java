/*
 * Follows the units setting from home to the weather screen. In metric, home shows 21ºC and one
 * clock, and the weather screen shows 21ºC now and five day rows. After settings switch to
 * Imperial, both home and the weather screen show Fahrenheit. count counts the shown lines that
 * end in a suffix such as a view id.
 */
package com.zalletra.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalletra.StandIn;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** Home's clock and temperature, and the weather screen's five days, in metric and then imperial units. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static long count(List<String> shown, String suffix) {
        return shown.stream().filter(line -> line.endsWith(suffix)).count();
    }

    @Test
    public void homeAndWeatherScreenFollowTheChosenUnits() throws Exception {
        AppHost phone = StandIn.home().step("tap:Accept & continue");
        List<String> home = phone.shown();
        assertTrue(home.toString(), home.contains("21ºC  @id/weather"));
        assertEquals(home.toString(), 1, count(home, "  @id/time"));

        List<String> metric = phone.step("tap:@id/weather").shown();
        assertEquals(WeatherActivity.class, phone.activity().getClass());
        assertTrue(metric.toString(), metric.contains("21ºC  @id/current"));
        assertEquals(metric.toString(), 5, count(metric, "  @id/subtitle"));
        assertTrue(metric.toString(), metric.contains("26ºC  @id/max") && metric.contains("17ºC  @id/min"));

        // Goes back to home, opens settings with the left button, taps the units row reading
        // Metric, picks Imperial, then goes back to home.
        phone.step("back").step("tap:@id/left_button").step("tap:Metric").step("tap:Imperial").step("back");
        assertTrue(phone.shown().toString(), phone.shown().contains("71ºF  @id/weather"));
        List<String> imperial = phone.step("tap:@id/weather").shown();
        assertTrue(imperial.toString(), imperial.contains("71ºF  @id/current"));
        // All five highs must end in ºF, so no day row keeps Celsius.
        assertEquals(imperial.toString(), 5, count(imperial, "ºF  @id/max"));
        assertTrue(imperial.toString(), imperial.contains("79ºF  @id/max") && imperial.contains("63ºF  @id/min"));
    }
}
