/* Stand-in for android-maps-utils' ClusterRenderer (it needs Play services, which are not served here): puts the
 * clusters on the map and tells which cluster or item a marker shows. */
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    /**
     * The library's interface also declares the listener setters and onAdd and onRemove.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    Cluster<T> getCluster(Marker marker);

    T getClusterItem(Marker marker);
}
