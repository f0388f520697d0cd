/* Stand-in for Google Play services' MarkerOptions (Play services are not served here). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String mTitle;

    /**
     * Ignored; Play services keeps the position.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
