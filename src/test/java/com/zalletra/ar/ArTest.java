/*
 * Walks from launch to the hotel's augmented reality view with a fixed device location. It then
 * compares the single AR marker against the distance and bearing that Android's Location methods
 * compute between the same two points.
 */
package com.zalletra.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.jwetherell.augmented_reality.data.ARData;
import com.jwetherell.augmented_reality.ui.Marker;
import com.zalletra.StandIn;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** The AR view's target, with its bearing and distance from the device. */
@RunWith(RobolectricTestRunner.class)
public class ArTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void theHotelsInfoOpensItsTargetWithBearingAndDistance() throws Exception {
        AppHost phone = new AppHost().launch().step("location:38.7223,-9.1393").step("grant:ACCESS_FINE_LOCATION").step("wait:10")
                .step("tap:Accept & continue").step("tap:Hotel").step("scroll").step("tap:Augmented reality").step("grant:CAMERA");
        assertEquals(ArActivity.class, phone.activity().getClass());
        List<Marker> markers = ARData.getMarkers();
        assertEquals(1, markers.size());
        Location device = at(38.7223, -9.1393);
        Location hotel = at(38.712253, -9.131847);
        // The tolerances are 0.5 m and 0.1 degrees. The points are about 1.12 km apart north to
        // south and 0.65 km east to west, roughly 1.29 km in all, which the view rounds to the
        // shown 1.3 km.
        assertEquals(device.distanceTo(hotel), markers.get(0).getDistance(), 0.5);
        assertEquals(device.bearingTo(hotel), markers.get(0).getBearing(), 0.1);
        assertTrue(phone.shown().toString(), phone.shown().contains("Hotel Miradouro  1.3 km"));
    }
}
