/* Stand-in for android-maps-utils' MarkerManager (it needs Play services, which are not served here): groups a
 * map's markers into collections, each with its own InfoWindowAdapter. */
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager implements GoogleMap.InfoWindowAdapter {

    private final GoogleMap mMap;
    private final Map<Marker, Collection> mCollectionOfMarker = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        mMap = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = mCollectionOfMarker.get(marker);
        return collection == null || collection.mInfoWindowAdapter == null ? null : collection.mInfoWindowAdapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = mCollectionOfMarker.get(marker);
        return collection == null || collection.mInfoWindowAdapter == null ? null : collection.mInfoWindowAdapter.getInfoContents(marker);
    }

    public class Collection {

        private final List<Marker> mMarkers = new ArrayList<>();
        private GoogleMap.InfoWindowAdapter mInfoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = mMap.addMarker(options);
            mMarkers.add(marker);
            mCollectionOfMarker.put(marker, this);
            return marker;
        }

        public void clear() {
            for (Marker marker : mMarkers) {
                mCollectionOfMarker.remove(marker);
                marker.remove();
            }
            mMarkers.clear();
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            mInfoWindowAdapter = adapter;
        }
    }
}
