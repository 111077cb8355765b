// Stand-in for rxplayservices' xyz.fcampbell.rxplayservices.locationservices.RxFusedLocationApi
// (rxplayservices is not served by any registry). Hands on to android.location.LocationManager: the
// last known location is the newest of the enabled providers', and updates come from the provider
// that fits the request's priority. Written from the app's callers (home/HomeActivity.kt).
package xyz.fcampbell.rxplayservices.locationservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

import io.reactivex.Observable;

@SuppressLint("MissingPermission")
public class RxFusedLocationApi {

    private final LocationManager locationManager;

    public RxFusedLocationApi(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Emits the newest last known location of the enabled providers, or completes empty. */
    public Observable<Location> getLastLocation() {
        return Observable.create(emitter -> {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) emitter.onNext(newest);
            emitter.onComplete();
        });
    }

    /** Emits each location update until disposed. */
    public Observable<Location> requestLocationUpdates(LocationRequest locationRequest) {
        return Observable.create(emitter -> {
            String provider = providerFor(locationRequest.getPriority());
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestLocationUpdates(provider, locationRequest.getInterval(),
                    locationRequest.getSmallestDisplacement(), listener, Looper.getMainLooper());
            emitter.setCancellable(() -> locationManager.removeUpdates(listener));
        });
    }

    /** The first provider this device has among those that fit the priority. */
    private String providerFor(int priority) {
        String[] candidates;
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                candidates = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                candidates = new String[]{LocationManager.PASSIVE_PROVIDER};
                break;
            default:
                candidates = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        }
        List<String> providers = locationManager.getAllProviders();
        for (String candidate : candidates) {
            if (providers.contains(candidate)) return candidate;
        }
        throw new IllegalStateException("No location provider for priority " + priority);
    }
}
