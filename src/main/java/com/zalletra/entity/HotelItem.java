/*
 * Fixed map marker for BaseRouteCoreGoogleMapBridge built from a title and coordinates; the title
 * serves as both title and name, and the item always reports having a location.
 */
package com.zalletra.entity;

import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge;

public class HotelItem implements BaseRouteCoreGoogleMapBridge.MapItem {
    private String title;
    private Double lon;
    private Double lat;

    /**
     * Takes latitude before longitude.
     */
    public HotelItem(String title, Double lat, Double lon) {
        this.title = title;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public Double getItemLongitude() {
        return lon;
    }

    @Override
    public Double getItemLatitude() {
        return lat;
    }

    @Override
    public boolean hasLocation() {
        return true;
    }
}
