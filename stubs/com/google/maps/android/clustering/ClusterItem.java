/* Stand-in for android-maps-utils' ClusterItem (it needs Play services, which are not served here). */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
