package com.alsanix.android.ui.home;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.map.tileprovider.MYTTileProvider;
import com.alsanix.android.ui.dialog.MYTMapTourSelectionDialogFragment;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;

import java.util.ArrayList;

import nz.co.meldavia.android.util.JSABitmapUtil;

/**
 * A clustered map of tours, or of one tour's stops, over offline tiles. A tour's or stop's info
 * window, or one picked from a cluster's list, goes to tourSelected or stopSelected.
 */
public abstract class MYTClusterMapFragment extends SupportMapFragment
        implements ClusterManager.OnClusterClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemClickListener<MYTMapUtil.MyItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MYTMapUtil.MyItem>,
        MYTMapTourSelectionDialogFragment.FragmentListener {

    /**
     * A single item is drawn as a plain item marker, never as a cluster of one.
     */
    private static final int MIN_CLUSTER_SIZE = 2;

    /** The cluster or item tapped last; MYTMapUtil's info window adapters show it. */
    public Cluster<MYTMapUtil.MyItem> mClickedCluster;
    /**
     * After a tap, exactly one of the two is set and the other is null.
     */
    public MYTMapUtil.MyItem mClickedClusterItem;

    protected GoogleMap mMap;
    protected ClusterManager<MYTMapUtil.MyItem> mClusterManager;
    /**
     * True on the home map of tours, false on one tour's map of stops.
     */
    private boolean mIsTours;

    /**
     * Clears the map onto the tiles of the tour whose stops it shows, or, with no tour, onto the
     * home tiles for all tours, and readies the cluster manager with the given info windows.
     */
    protected void setUpMap(final MYTTour tour, final GoogleMap.InfoWindowAdapter infoWindowAdapter) {
        // Retained so that an open tour or stop list still reports to this fragment after a rotation.
        setRetainInstance(true);
        mIsTours = tour == null;

        mMap = getMap();
        // Clears markers and overlays from an earlier call, so tile overlays don't stack.
        mMap.clear();
        // No base map is drawn; only the offline tiles from the overlay show.
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new MYTTileProvider(tour)).zIndex(0));

        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        // The renderer reads mMap, mClusterManager and mIsTours, so it must be built after all
        // three are set.
        mClusterManager.setRenderer(new ItemRenderer());
        // The cluster manager needs camera changes to recluster, and marker and info window clicks
        // to reach the listeners below.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // The marker manager hands each marker's info window to the adapter of its collection, set
        // just below.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // The same adapter draws both kinds and tells them apart by mClickedCluster and
        // mClickedClusterItem.
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(infoWindowAdapter);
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
        // Not consumed either, so the item's info window opens.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(final Cluster<MYTMapUtil.MyItem> cluster) {
        // The items are copied into an ArrayList for the dialog's arguments. mIsTours tells it
        // whether they are tours or stops.
        MYTMapTourSelectionDialogFragment fragment = MYTMapTourSelectionDialogFragment.newInstance(new ArrayList<>(cluster.getItems()), mIsTours);
        fragment.setFragmentListener(this);
        fragment.show(getActivity().getSupportFragmentManager(), MYTMapTourSelectionDialogFragment.TAG);
    }

    @Override
    public void onClusterItemInfoWindowClick(final MYTMapUtil.MyItem item) {
        // Only one field of the item is meaningful: mTour on the home map, mStopPosition on a
        // tour's map.
        if (mIsTours) {
            tourSelected(item.mTour);
        } else {
            stopSelected(item.mStopPosition);
        }
    }

    @Override
    public void tourSelected(final MYTTour tour) {
        // Only the home map lists tours.
    }

    @Override
    public void stopSelected(final int position) {
        // Only a tour's map lists stops.
    }

    /**
     * Items show their stop number, if any, and clusters their size, on the palette's marker icons.
     */
    private class ItemRenderer extends DefaultClusterRenderer<MYTMapUtil.MyItem> {
        private final Drawable mItemIcon;
        private final Drawable mClusterIcon;
        private final TextView mIconTextView;

        ItemRenderer() {
            super(getActivity(), mMap, mClusterManager);
            // The app palette on the home map, the current tour's palette on a stop map.
            MYTColorPalette colorPalette = mIsTours ? MYTApplication.getApplicationModel().getColorPalette()
                    : MYTApplication.getApplicationModel().getTourColorPalette();

            mItemIcon = colorPalette.getMapClusterItemMarkerIcon();
            mClusterIcon = colorPalette.getMapClusterMarkerIcon();
            // One view is reused for every icon, so getIcon sets both background and text before
            // each capture.
            mIconTextView = new TextView(getActivity());
            mIconTextView.setGravity(Gravity.CENTER);
            mIconTextView.setTextColor(colorPalette.getMapMarkerTextColor());
        }

        @Override
        protected void onBeforeClusterItemRendered(final MYTMapUtil.MyItem item, final MarkerOptions markerOptions) {
            // A stop number of 0 or less draws the icon without a number, as for tours.
            markerOptions.title(item.mName).icon(getIcon(mItemIcon, item.mStopNumber > 0 ? String.valueOf(item.mStopNumber) : ""));
        }

        @Override
        protected void onBeforeClusterRendered(final Cluster<MYTMapUtil.MyItem> cluster, final MarkerOptions markerOptions) {
            // Clusters show their size, e.g. "3". Only on a stop map do they get a title.
            markerOptions.title(mIsTours ? null : getString(R.string.select_a_stop)).icon(getIcon(mClusterIcon, String.valueOf(cluster.getSize())));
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
