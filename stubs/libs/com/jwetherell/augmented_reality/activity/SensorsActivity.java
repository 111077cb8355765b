// Stand-in for the jwetherell augmented-reality framework's SensorsActivity (the framework was never
// published; the app uses a fork in which it is a support Fragment). Plain: it reads no sensors and
// hands the device locations it is given to ARData. Written from the app's callers
// (entity/InfoFragment.java, ar/ArFragment.java).
package com.jwetherell.augmented_reality.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.v4.app.Fragment;

import com.jwetherell.augmented_reality.data.ARData;

public class SensorsActivity extends Fragment {

    private boolean usingBuiltInLocation = true;

    /** True when the device has the sensors an AR view needs (accelerometer and compass). */
    public static boolean isDeviceCompatible(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    /** The stand-in never looks the location up itself: it only takes what onLocationChanged is handed. */
    public void setUsingBuiltInLocation(boolean usingBuiltInLocation) {
        this.usingBuiltInLocation = usingBuiltInLocation;
    }

    public void onLocationChanged(Location location) {
        ARData.setCurrentLocation(location);
    }
}
