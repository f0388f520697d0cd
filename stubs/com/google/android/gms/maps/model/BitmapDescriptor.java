/* Stand-in for Google Play services' BitmapDescriptor (Play services are not served here): an opaque marker
 * image; the stand-in GoogleMap draws none. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
