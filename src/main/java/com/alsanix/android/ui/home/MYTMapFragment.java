package com.alsanix.android.ui.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.map.tileprovider.MYTTileProvider;
import com.alsanix.android.ui.dialog.MYTMapTourSelectionDialogFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSABitmapUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;

/**
 * The home map of all tours, clustered. A tour's info window, or a tour picked from a cluster's
 * list, is acted on as a tap on its row in the tour list.
 */
public class MYTMapFragment extends SupportMapFragment
        implements JSAOnEventListener<JSAPropertyChangeEvent>,
        ClusterManager.OnClusterClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MYTMapUtil.MyItem>,
        MYTMapTourSelectionDialogFragment.FragmentListener {

    private static final int MIN_CLUSTER_SIZE = 2;

    /** The cluster or tour tapped last; MYTMapUtil.MYTHomeInfoWindowAdapter shows it. */
    public Cluster<MYTMapUtil.MyItem> mClickedCluster;
    public MYTMapUtil.MyItem mClickedClusterItem;

    private GoogleMap mMap;
    private ClusterManager<MYTMapUtil.MyItem> mClusterManager;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained so that an open tour list still reports to this fragment after a rotation.
        setRetainInstance(true);

        mMap = getMap();
        mMap.clear();
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MYTTileProvider(null)).zIndex(0));

        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        mClusterManager.setRenderer(new TourRenderer());
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        MYTMapUtil.MYTHomeInfoWindowAdapter infoWindowAdapter = new MYTMapUtil.MYTHomeInfoWindowAdapter(this, LayoutInflater.from(getActivity()));
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);

        // The bounds of the tours can only be fitted once the map has its size.
        getView().post(new Runnable() {
            @Override
            public void run() {
                addTours();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MYTApplication.getApplicationModel().registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    public void onEvent(final JSAPropertyChangeEvent event) {
        if (event.getPropertyName().equals("event_tours_loaded") && mClusterManager != null) {
            addTours();
        }
    }

    /**
     * Puts a marker on every tour, those in groups included, and fits the camera to them.
     */
    private void addTours() {
        List<MYTMapUtil.MyItem> items = new ArrayList<>();
        List<MYTTour> tours = MYTApplication.getApplicationModel().getTours();
        if (tours != null) {
            addTours(tours, items);
        }

        mClusterManager.clearItems();
        mClusterManager.addItems(items);
        mClusterManager.cluster();

        if (!items.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MYTMapUtil.MyItem item : items) {
                builder.include(item.getPosition());
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), JSADimensionUtil.getPixelsForDips(32f, getActivity())));
        }
    }

    private void addTours(final List<MYTTour> tours, final List<MYTMapUtil.MyItem> items) {
        for (MYTTour tour : tours) {
            if (tour.isGroup()) {
                addTours(tour.getTours(), items);
            } else if (tour.mLatitude != 0 || tour.mLongitude != 0) {
                items.add(new MYTMapUtil.MyItem(tour.mLatitude, tour.mLongitude, tour.mName, tour, tour.mThumbImageSmall));
            }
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
        MYTMapTourSelectionDialogFragment fragment = MYTMapTourSelectionDialogFragment.newInstance(new ArrayList<>(cluster.getItems()), true);
        fragment.setFragmentListener(this);
        fragment.show(getActivity().getSupportFragmentManager(), MYTMapTourSelectionDialogFragment.TAG);
    }

    @Override
    public void onClusterItemInfoWindowClick(final MYTMapUtil.MyItem item) {
        tourSelected(item.mTour);
    }

    @Override
    public void tourSelected(final MYTTour tour) {
        MYTTourListFragment.onTourClicked(getActivity(), tour);
    }

    @Override
    public void stopSelected(final int position) {
        // This map lists tours only.
    }

    /**
     * Tours on the app's marker icon, clusters with their size on its cluster icon.
     */
    private class TourRenderer extends DefaultClusterRenderer<MYTMapUtil.MyItem> {
        private final Drawable mItemIcon;
        private final Drawable mClusterIcon;
        private final TextView mIconTextView;

        TourRenderer() {
            super(getActivity(), mMap, mClusterManager);
            MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();

            mItemIcon = colorPalette.getMapClusterItemMarkerIcon();
            mClusterIcon = colorPalette.getMapClusterMarkerIcon();
            mIconTextView = new TextView(getActivity());
            mIconTextView.setGravity(Gravity.CENTER);
            mIconTextView.setTextColor(colorPalette.getMapMarkerTextColor());
        }

        @Override
        protected void onBeforeClusterItemRendered(final MYTMapUtil.MyItem item, final MarkerOptions markerOptions) {
            markerOptions.title(item.mName).icon(getIcon(mItemIcon, ""));
        }

        @Override
        protected void onBeforeClusterRendered(final Cluster<MYTMapUtil.MyItem> cluster, final MarkerOptions markerOptions) {
            markerOptions.icon(getIcon(mClusterIcon, String.valueOf(cluster.getSize())));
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
