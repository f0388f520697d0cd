/* Stand-in for Google Play services' Marker (Play services are not served here): a marker kept by the stand-in
 * GoogleMap, which shows its info window through the map's InfoWindowAdapter. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
