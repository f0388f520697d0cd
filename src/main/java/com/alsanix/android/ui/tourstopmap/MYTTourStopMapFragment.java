package com.alsanix.android.ui.tourstopmap;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTPolyline;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.map.tileprovider.MYTTileProvider;
import com.alsanix.android.ui.dialog.MYTMapTourSelectionDialogFragment;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSABitmapUtil;

/**
 * The current tour's stops as numbered markers over its offline tiles and route lines. A stop's
 * info window, or a stop picked from a cluster's list, is handed to the activity.
 */
public class MYTTourStopMapFragment extends SupportMapFragment
        implements ClusterManager.OnClusterClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MYTMapUtil.MyItem>,
        MYTMapTourSelectionDialogFragment.FragmentListener {

    private static final String CURRENT_STOP_EXTRA = "current_stop_extra";
    private static final float DEFAULT_ZOOM = 16;

    private static final int MIN_CLUSTER_SIZE = 2;

    /** The cluster or stop tapped last; MYTMapUtil.MYTTourStopInfoWindowAdapter shows it. */
    public Cluster<MYTMapUtil.MyItem> mClickedCluster;
    public MYTMapUtil.MyItem mClickedClusterItem;

    private FragmentListener mFragmentListener;
    private GoogleMap mMap;
    private ClusterManager<MYTMapUtil.MyItem> mClusterManager;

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
        // Retained so that an open stop list still reports to this fragment after a rotation.
        setRetainInstance(true);

        mFragmentListener = (FragmentListener) getActivity();

        // The stop screen loaded this tour, with its stops, before it offered the map.
        MYTTour tour = MYTApplication.getApplicationModel().getCurrentTour();

        mMap = getMap();
        mMap.clear();
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MYTTileProvider(tour)).zIndex(0));

        for (MYTPolyline polyline : tour.getPolylines()) {
            PolylineOptions options = new PolylineOptions().addAll(polyline.toLatLngList()).width(polyline.mWidth);
            if (!TextUtils.isEmpty(polyline.mColor)) {
                options.color(Color.parseColor(polyline.mColor));
            }
            mMap.addPolyline(options);
        }

        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        mClusterManager.setRenderer(new StopRenderer());
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        MYTMapUtil.MYTTourStopInfoWindowAdapter infoWindowAdapter = new MYTMapUtil.MYTTourStopInfoWindowAdapter(this, LayoutInflater.from(getActivity()));
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);

        // Each item keeps its top-level index, which is what the stop screen goes to.
        List<MYTMapUtil.MyItem> items = new ArrayList<>();
        List<MYTTourStop> stops = tour.getTourStops();
        int currentStop = getArguments().getInt(CURRENT_STOP_EXTRA);
        LatLng cameraTarget = null;

        for (int i = 0; i < stops.size(); i++) {
            MYTTourStop stop = stops.get(i);
            if (stop.isPointOnMap()) {
                List<MYTTourStopAttachment> images = stop.getTourStopImages();
                // The info window takes "" for no image.
                String imageURL = images.isEmpty() ? "" : stop.getFilePathUIL(images.get(0));
                MYTMapUtil.MyItem item = new MYTMapUtil.MyItem(stop.getLatitude(), stop.getLongitude(), stop.getName(), i, stop.getStopNumber(), imageURL);
                items.add(item);

                if (cameraTarget == null || i == currentStop) {
                    cameraTarget = item.getPosition();
                }
            }
        }

        mClusterManager.addItems(items);
        mClusterManager.cluster();

        // Centred on the current stop at the closest zoom the offline tiles have.
        if (cameraTarget != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, tour.mZoomMax > 0 ? tour.mZoomMax : DEFAULT_ZOOM));
        }
    }

    @Override
    public boolean onClusterClick(final Cluster<MYTMapUtil.MyItem> cluster) {
        mClickedCluster = cluster;
        mClickedClusterItem = null;
        // Not consumed, so the map shows the info window.
        return false;
    }

    @Override
    public boolean onClusterItemClick(final MYTMapUtil.MyItem item) {
        mClickedCluster = null;
        mClickedClusterItem = item;
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(final Cluster<MYTMapUtil.MyItem> cluster) {
        MYTMapTourSelectionDialogFragment fragment = MYTMapTourSelectionDialogFragment.newInstance(new ArrayList<>(cluster.getItems()), false);
        fragment.setFragmentListener(this);
        fragment.show(getActivity().getSupportFragmentManager(), MYTMapTourSelectionDialogFragment.TAG);
    }

    @Override
    public void onClusterItemInfoWindowClick(final MYTMapUtil.MyItem item) {
        stopSelected(item.mStopPosition);
    }

    @Override
    public void stopSelected(final int position) {
        mFragmentListener.goToStop(position);
    }

    @Override
    public void tourSelected(final MYTTour tour) {
        // This map lists stops only.
    }

    public interface FragmentListener {
        void goToStop(int stopPosition);
    }

    /**
     * Stops show their number, clusters their size, on the tour's marker icons.
     */
    private class StopRenderer extends DefaultClusterRenderer<MYTMapUtil.MyItem> {
        private final Drawable mItemIcon;
        private final Drawable mClusterIcon;
        private final TextView mIconTextView;

        StopRenderer() {
            super(getActivity(), mMap, mClusterManager);
            MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();

            mItemIcon = colorPalette.getMapClusterItemMarkerIcon();
            mClusterIcon = colorPalette.getMapClusterMarkerIcon();
            mIconTextView = new TextView(getActivity());
            mIconTextView.setGravity(Gravity.CENTER);
            mIconTextView.setTextColor(colorPalette.getMapMarkerTextColor());
        }

        @Override
        protected void onBeforeClusterItemRendered(final MYTMapUtil.MyItem item, final MarkerOptions markerOptions) {
            markerOptions.title(item.mName).icon(getIcon(mItemIcon, item.mStopNumber > 0 ? String.valueOf(item.mStopNumber) : ""));
        }

        @Override
        protected void onBeforeClusterRendered(final Cluster<MYTMapUtil.MyItem> cluster, final MarkerOptions markerOptions) {
            markerOptions.title(getString(R.string.select_a_stop)).icon(getIcon(mClusterIcon, String.valueOf(cluster.getSize())));
        }

        @Override
        protected boolean shouldRenderAsCluster(final Cluster<MYTMapUtil.MyItem> cluster) {
            // Two markers that would overlap already make a cluster.
            return cluster.getSize() >= MIN_CLUSTER_SIZE;
        }

        private BitmapDescriptor getIcon(final Drawable background, final String text) {
            mIconTextView.setBackgroundDrawable(background);
            mIconTextView.setText(text);
            return BitmapDescriptorFactory.fromBitmap(JSABitmapUtil.loadUnparentedBitmapFromView(mIconTextView));
        }
    }
}
