/* Stand-in for Google Play services' TileOverlayOptions (Play services are not served here). */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
