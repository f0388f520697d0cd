/* Stand-in for Google Play services' TileOverlay (Play services are not served here): a tile layer kept by the
 * stand-in GoogleMap; nothing is drawn. */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileOverlayOptions mOptions;

    public TileOverlay(TileOverlayOptions options) {
        mOptions = options;
    }

    public float getZIndex() {
        return mOptions.getZIndex();
    }
}
