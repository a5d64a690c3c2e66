// Stand-in for Google Maps (Play services): a marker on the map, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The stand-in map lists every marker's title already, which is what the window would show. */
    public void showInfoWindow() {
    }
}
