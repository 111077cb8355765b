/*
 * Lazily created shared location manager that remembers the route being followed; removing a
 * listener stops location updates only while no route is set, and clear() forgets the route.
 */
package pt.beware.RouteCore.UI;

import com.renleren.common.utils.CFLocationManager;
import com.renleren.common.utils.Log;
import com.google.android.gms.maps.LocationSource;

import pt.beware.RouteCore.Route;

public class MySightLocationManager extends CFLocationManager {

    private static final String TAG = MySightLocationManager.class.getSimpleName();
    private static MySightLocationManager manager;
    private Route route;

    public static MySightLocationManager getManager() {
        Log.d(TAG,"Get manager");
        // Created on first use and returned to every later caller.
        if (manager == null) manager = new MySightLocationManager();
        return manager;
    }

    @Override
    public void start() {
        Log.v(TAG, "Start Location no route");
        super.start();
    }

    @Override
    public void clear() {
        route = null;
    }

    @Override
    public void deactivate() {
        // Goes through the listener overload with null so the route check applies here too.
        super.deactivate(null);
    }

    @Override
    public void deactivate(LocationSource.OnLocationChangedListener listener) {
        super.deactivate(listener);
        if (route == null) {
            stop();
        }
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Route getRoute() {
        return route;
    }
}
