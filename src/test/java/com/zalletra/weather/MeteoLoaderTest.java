/*
 * Checks MeteoLoader's cache for one place. The first answers come from the StandIn server; with
 * the server stopped, the same objects come back, while a switch to imperial has nothing cached
 * and faults. Back in metric with the server up, the cached current weather is swapped by
 * reflection for a copy dated a second in the past, and the loader must fetch a new, valid one.
 */
package com.zalletra.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bolts.Task;

import com.renleren.common.utils.UnitUtils;
import com.zalletra.StandIn;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** MeteoLoader keeps its last answers for 30 minutes, per place and unit system. */
@RunWith(RobolectricTestRunner.class)
public class MeteoLoaderTest extends StandIn.Restarted {

    /**
     * Blocks on the bolts Task so that its result or fault can be read at once.
     */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        task.waitForCompletion();
        return task;
    }

    @Test
    public void answersFromItsCacheUntilTheUnitsChangeOrItExpires() throws Exception {
        MeteoLoader loader = new MeteoLoader(1, 41.1579, -8.6291, UnitUtils.System.METRIC);
        CurrentWeather now = done(loader.currentWeather()).getResult();
        Forecast days = done(loader.forecastWeather()).getResult();
        assertEquals(17.8, now.getWeather().getCurrent(), 0.01);
        assertEquals(5, days.getDays().size());

        StandIn.stop();
        assertSame(now, done(loader.currentWeather()).getResult());
        assertSame(days, done(loader.forecastWeather()).getResult());
        loader.setUnitSystem(UnitUtils.System.IMPERIAL);
        assertTrue(done(loader.currentWeather()).isFaulted());
        assertTrue(done(loader.forecastWeather()).isFaulted());

        StandIn.start();
        loader.setUnitSystem(UnitUtils.System.METRIC);
        WeatherMetadata m = now.getMetadata();
        CurrentWeather expired = new CurrentWeather(new WeatherMetadata(m.getSystem(), m.getLat(), m.getLon(), m.getUrl(), new Date(System.currentTimeMillis() - 1000)), now.getWeather());
        // setField writes latestWeather by name, so renaming that field in MeteoLoader breaks this
        // test.
        ReflectionHelpers.setField(loader, "latestWeather", expired);
        CurrentWeather again = done(loader.currentWeather()).getResult();
        assertNotSame(expired, again);
        assertTrue(again.getValid());
    }
}
