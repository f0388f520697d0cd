/* Stand-in for Google Play services' PolylineOptions (Play services are not served here): the stand-in GoogleMap
 * draws no lines. */
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}
