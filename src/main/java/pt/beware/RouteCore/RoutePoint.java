/*
 * A database row for one point of a route, with route-specific data added to Point. A point is a
 * stop when its point_type equals "stop" ignoring case. Points compare by their order field, stop
 * numbers count from zero, and the adjusted stop number adds one. isLast is not stored; Route sets
 * it when it indexes its stops.
 */
package pt.beware.RouteCore;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * RoutePoint class (Stop that belongs to a Route)
 */

@DatabaseTable(tableName = RoutePoint.TABLE_NAME)
public class RoutePoint extends Point implements Comparable<RoutePoint> {
    /**
     * Stop numbers start here, which is why getAdjustedStopNumber adds one.
     */
    static final short startingStopNumber = 0;
    private static final String TAG = "RoutePoint";
    public static final String TABLE_NAME = "route_points";

    // Basic Info
    // --------------------------------------------------------------------------------------------

    @DatabaseField(columnName = "parent_stop", foreign = true)
    RoutePoint parent_stop;

    /**
     * Key under which Route indexes this stop.
     */
    @DatabaseField
    int stopNumber;

    public String toString(boolean details) {
        String ret = toString();
        if (details) {
            ret += "\n - Descr: " + code_description;
            ret += "\n - @: " + lat + "," + lng;
            ret += "\n - Multimedia: " + getMultimedia();
            ret += "\n";
        }
        return ret;
    }

    @Override
    public String toString() {
        // Reads the name through the route field.
        return "{P " + id + " (" + route.getName() + ':' + order + ") " + getName() + " (" + point_type + ")}";
    }

    RoutePoint() {
        super();
    }

    /**
     * Not a database field, so it is false after a load until Route.indexRoutePoints marks the
     * stop with the highest stop number.
     */
    boolean isLast;

    @DatabaseField
    private int order;

    @Override
    public boolean equals(Object o) {
        // Equality depends on id alone.
        return o != null && o instanceof RoutePoint && id.equals(((RoutePoint) o).id);
    }

    public boolean isStop() {
        // Case-insensitive, so "Stop" and "STOP" also count as stops.
        return "stop".equalsIgnoreCase(point_type);
    }

    public boolean isLast() {
        return isLast;
    }

    public int getStopNumber() {
        return stopNumber;
    }

    @Override
    public RCLocation getLocation() {
        if (location == null) {
            location = new RCLocation(lat, lng, this);
        }
        return location;
    }

    @Override
    public int compareTo(@NonNull RoutePoint o) {
        // Gives ascending order by the order field, which Route uses to sort its points.
        return Integer.compare(order, o.order);
    }

    public int getAdjustedStopNumber() {
        // For example, stop number 0 shows as 1.
        return stopNumber + 1;
    }

    void setOrder(int order) {
        this.order = order;
    }
}
