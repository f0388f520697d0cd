/* Stand-in for android-maps-utils' ClusterManager (it needs Play services, which are not served here): groups the
 * items lying within 100dp of each other at the camera's zoom, has its renderer draw them, re-clusters when the
 * zoom changes, and passes marker and info-window taps on to the cluster and item listeners. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private static final double MAX_DISTANCE_DP = 100;

    private final GoogleMap mMap;
    private final MarkerManager mMarkerManager;
    private final MarkerManager.Collection mClusterMarkers;
    private final MarkerManager.Collection mMarkers;
    private final List<T> mItems = new ArrayList<>();
    private ClusterRenderer<T> mRenderer;
    private int mZoom = -1;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mMarkerManager = new MarkerManager(map);
        mClusterMarkers = mMarkerManager.newCollection();
        mMarkers = mMarkerManager.newCollection();
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return mMarkerManager;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return mClusterMarkers;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return mMarkers;
    }

    /**
     * Only swaps the field, unlike the library's setRenderer, which clears both marker collections
     * and re-clusters with the new renderer; here nothing is redrawn until cluster() runs again.
     */
    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void clearItems() {
        mItems.clear();
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    /**
     * Each group starts at the first item left and takes every remaining item within 100dp of it
     * on both axes of the Mercator world at the current (whole) zoom.
     */
    public void cluster() {
        mZoom = (int) mMap.getCameraPosition().zoom;
        double worldSize = 256 * Math.pow(2, mZoom);
        Set<Group<T>> clusters = new LinkedHashSet<>();
        List<T> left = new ArrayList<>(mItems);
        while (!left.isEmpty()) {
            Group<T> group = new Group<>(left.get(0).getPosition());
            double[] center = project(group.mPosition, worldSize);
            for (Iterator<T> it = left.iterator(); it.hasNext(); ) {
                T item = it.next();
                double[] point = project(item.getPosition(), worldSize);
                // An item goes to the first group whose seed lies within range and stays there,
                // whereas the library's distance-based algorithm moves an item that two seeds
                // reach to the nearer one.
                if (Math.abs(point[0] - center[0]) <= MAX_DISTANCE_DP / 2 && Math.abs(point[1] - center[1]) <= MAX_DISTANCE_DP / 2) {
                    group.mItems.add(item);
                    it.remove();
                }
            }
            clusters.add(group);
        }
        // The renderer is called on the caller's thread, whereas the library clusters in a
        // background task and renders afterwards.
        mRenderer.onClustersChanged(clusters);
    }

    private static double[] project(LatLng position, double worldSize) {
        double sin = Math.sin(Math.toRadians(position.latitude));
        return new double[]{(position.longitude / 360 + 0.5) * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (mRenderer instanceof GoogleMap.OnCameraChangeListener) {
            ((GoogleMap.OnCameraChangeListener) mRenderer).onCameraChange(position);
        }
        // Truncated zooms are compared, so a move from 10.2 to 10.8 does not re-cluster, unlike
        // the library, which re-clusters on any change of the float zoom.
        if ((int) mMap.getCameraPosition().zoom != mZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        T item = mRenderer.getClusterItem(marker);
        if (cluster != null && mOnClusterInfoWindowClickListener != null) {
            mOnClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        mOnClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private static class Group<T extends ClusterItem> implements Cluster<T> {

        private final LatLng mPosition;
        private final List<T> mItems = new ArrayList<>();

        Group(LatLng position) {
            mPosition = position;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Collection<T> getItems() {
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
