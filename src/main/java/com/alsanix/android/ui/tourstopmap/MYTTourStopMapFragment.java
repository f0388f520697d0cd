package com.alsanix.android.ui.tourstopmap;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.home.MYTClusterMapFragment;
import com.alsanix.android.util.MYTMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The current tour's stops as numbered markers over its offline tiles and route lines. A stop's
 * info window, or a stop picked from a cluster's list, is handed to the activity.
 */
public class MYTTourStopMapFragment extends MYTClusterMapFragment {

    private static final String CURRENT_STOP_EXTRA = "current_stop_extra";
    /**
     * Used when the tour has no positive maximum zoom.
     */
    private static final float DEFAULT_ZOOM = 16;

    private FragmentListener mFragmentListener;

    /**
     * currentStopIndex is a top-level index into the tour's stops. The camera centres on it only
     * when that stop is on the map.
     */
    public static MYTTourStopMapFragment newInstance(final int currentStopIndex) {
        Bundle args = new Bundle();
        MYTTourStopMapFragment fragment = new MYTTourStopMapFragment();
        args.putInt(CURRENT_STOP_EXTRA, currentStopIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unchecked cast: an activity that does not implement FragmentListener throws
        // ClassCastException here.
        mFragmentListener = (FragmentListener) getActivity();

        // The stop screen loaded this tour, with its stops, before it offered the map.
        MYTTour tour = MYTApplication.getApplicationModel().getCurrentTour();

        // Called first; the lines and markers below go onto mMap and mClusterManager.
        setUpMap(tour, new MYTMapUtil.MYTTourStopInfoWindowAdapter(this, LayoutInflater.from(getActivity())));

        for (MYTPolyline polyline : tour.getPolylines()) {
            PolylineOptions options = new PolylineOptions().addAll(polyline.toLatLngList()).width(polyline.mWidth);
            // A line with no colour keeps the PolylineOptions default. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            if (!TextUtils.isEmpty(polyline.mColor)) {
                options.color(Color.parseColor(polyline.mColor));
            }
            mMap.addPolyline(options);
        }

        // Each item keeps its top-level index, which is what the stop screen goes to.
        List<MYTMapUtil.MyItem> items = new ArrayList<>();
        List<MYTTourStop> stops = tour.getTourStops();
        int currentStop = getArguments().getInt(CURRENT_STOP_EXTRA);
        LatLng cameraTarget = null;

        for (int i = 0; i < stops.size(); i++) {
            MYTTourStop stop = stops.get(i);
            // Stops off the map get no marker, but i still counts them, so an item's index stays
            // the stop's position in getTourStops.
            if (stop.isPointOnMap()) {
                List<MYTTourStopAttachment> images = stop.getTourStopImages();
                // null for no image, which the selection dialog shows as a placeholder.
                String imageURL = images.isEmpty() ? null : stop.getFilePathUIL(images.get(0));
                MYTMapUtil.MyItem item = new MYTMapUtil.MyItem(stop.getLatitude(), stop.getLongitude(), stop.getName(), i, stop.getStopNumber(), imageURL);
                items.add(item);

                // Falls back to the first stop on the map. The current stop replaces it when it
                // has a point.
                if (cameraTarget == null || i == currentStop) {
                    cameraTarget = item.getPosition();
                }
            }
        }

        mClusterManager.addItems(items);
        // Renders the markers and clusters just added.
        mClusterManager.cluster();

        // Centred on the current stop at the closest zoom the offline tiles have.
        if (cameraTarget != null) {
            // A mZoomMax of 0 or less falls back to zoom 16.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, tour.mZoomMax > 0 ? tour.mZoomMax : DEFAULT_ZOOM));
        }
    }

    @Override
    public void stopSelected(final int position) {
        // position is the item's top-level stop index, passed on unchanged.
        mFragmentListener.goToStop(position);
    }

    public interface FragmentListener {
        void goToStop(int stopPosition);
    }
}
