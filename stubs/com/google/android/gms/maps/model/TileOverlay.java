/* Stand-in for Google Play services' TileOverlay (Play services are not served here): the stand-in GoogleMap draws
 * no tiles. */
package com.google.android.gms.maps.model;

public final class TileOverlay {
}
