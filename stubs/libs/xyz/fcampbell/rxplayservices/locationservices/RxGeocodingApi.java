// Stand-in for rxplayservices' xyz.fcampbell.rxplayservices.locationservices.RxGeocodingApi
// (rxplayservices is not served by any registry). Hands on to android.location.Geocoder. Written from
// the app's callers (common/LocationManager.kt).
package xyz.fcampbell.rxplayservices.locationservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

public class RxGeocodingApi {

    private final Context context;

    public RxGeocodingApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Emits the addresses found for the coordinates (at most maxResults), then completes. */
    public Observable<List<Address>> reverseGeocode(Locale locale, double latitude, double longitude, int maxResults) {
        return Observable.fromCallable(() -> new Geocoder(context, locale).getFromLocation(latitude, longitude, maxResults));
    }
}
