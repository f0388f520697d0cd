/*
 * Shows one collection's items as clustered pins over a custom tile layer on a Google map, and
 * opens an item when its info window or a dialog entry is picked. onActivityCreated builds the
 * map, tile overlay and cluster manager, then starts an AsyncTask whose result replaces mItems
 * and, through addItems, every pin. Camera placement waits for the map view's first global layout:
 * a camera stashed in onSaveInstanceState is restored, otherwise the camera fits all pins. The
 * instance is retained, so fields such as the tile options, loaded items and saved camera outlive
 * activity recreation. The hosting activity supplies the collection id, filter, search text and
 * item opening through FragmentListener.
 */
package com.alsanix.android.ui.collectionmap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.database.model.MYTDbCategory;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.map.tileprovider.MYTTileProvider;
import com.alsanix.android.ui.dialog.MYTMapCollectionItemSelectionDialogFragment;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTMapUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSABitmapUtil;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.util.JSALogUtil;

import org.osmdroid.util.GeoPoint;

/**
 * This fragment shows a map for the collection items.
 */
public class MYTCollectionMapFragment extends SupportMapFragment
        implements JSAOnEventListener<JSAPropertyChangeEvent>, GoogleMap.OnMyLocationChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener, GoogleMap.OnCameraChangeListener,
        ClusterManager.OnClusterClickListener<MYTCollectionMapFragment.MyClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MYTCollectionMapFragment.MyClusterItem>,
        ClusterManager.OnClusterItemClickListener<MYTCollectionMapFragment.MyClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MYTCollectionMapFragment.MyClusterItem>,
        MYTMapCollectionItemSelectionDialogFragment.FragmentListener {

    /**
     * Upper zoom bound; myOnCameraChange animates the camera back to this level when a zoom rounds
     * up past it.
     */
    public static final int MAX_ZOOM_LEVEL = 19;

    /**
     * Duration in milliseconds passed to every animateCamera call in this class.
     */
    private static final int ANIMATE_CAMERA_DURATION = 1000;
    private static final float TILE_Z_INDEX = 0;
    /**
     * Smallest group the renderer draws as a numbered bubble: with 2, any two pins that group
     * together merge, while a lone pin stays an ordinary marker.
     */
    private static final int MIN_CLUSTER_SIZE = 2;

    private FragmentListener mFragmentListener;

    private int mCollectionId;

    private View mOriginalContentView;
    private TouchableWrapper mTouchableWrapper;
    private ProgressBar mProgressBar;

    /**
     * Holds only the latest load; getCollectionItems cancels the previous task before replacing
     * it.
     */
    private GetCollectionItemsForMapAsyncTask mTask;

    /**
     * Becomes true once the map view has been laid out; camera moves before that are skipped
     * because the map has no usable size yet.
     */
    private boolean mOnGlobalLayout;
    /**
     * Starts at 0, so the first camera event always counts as a zoom change.
     */
    private float mLastZoomLevel;

    /**
     * Loaded item models; mClusterItems below is rebuilt from these on each addItems call, and
     * clicks map pins back to them by name.
     */
    private List<MYTMapCollectionItem> mItems = new ArrayList<>();

    // google maps api
    private ArrayList<MyClusterItem> mClusterItems = new ArrayList<>();
    private ArrayList<GeoPoint> mMapGeoPoints;
    private GoogleMap mMap;
    private ClusterManager<MyClusterItem> mClusterManager;
    /**
     * Tile setup is done once; later map instances reuse mTileOverlayOptions.
     */
    private boolean mAreTilesInitialised;
    private boolean mArePinsInitialised;
    private boolean mViewsInitialised;
    private ClusterRenderer mClusterRenderer;
    private TileOverlay mTileOverlay;
    private TileOverlayOptions mTileOverlayOptions;

    /**
     * Filled in onSaveInstanceState and read by moveCamera and addItems. Nothing here resets it,
     * so once set, later reloads keep that camera instead of refitting to the pins.
     */
    private float[] mSavedLastCameraPosition; // lat, lng, zoom

    public MYTCollectionMapFragment() {
        super();
    }

    public static MYTCollectionMapFragment newInstance() {
        // An empty Bundle keeps getArguments non-null for the getLayoutInflater calls in
        // setUpClusterer.
        Bundle args = new Bundle();
        MYTCollectionMapFragment fragment = new MYTCollectionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);
        // The map view is wrapped in a FrameLayout so the progress bar can be stacked over it and
        // touches can be observed.
        mTouchableWrapper = new TouchableWrapper(getActivity());
        mTouchableWrapper.addView(mOriginalContentView);

        // Added after the map view, so the FrameLayout draws it on top; hidden until a load
        // starts.
        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.GONE);
        mTouchableWrapper.addView(mProgressBar);

        return mTouchableWrapper;
    }

    @Override
    public View getView() {
        // Return the content view of the map only, not our wrapper
        return mOriginalContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as mSavedLastCameraPosition, mItems and
        // mTileOverlayOptions across activity recreation, while the view and map are rebuilt.
        super.setRetainInstance(true);

        if (getActivity() instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) getActivity();
        }

        mCollectionId = mFragmentListener.getCollectionId();

        // init map
        mMap = getMap();
        // Clearing first means the tile overlay and pins below are the only content on the map.
        mMap.clear();
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationChangeListener(this);

        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // With no base map type, only the custom tile overlay is drawn underneath the pins.
        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        // MapsInitializer is a class for initialising the Google Maps engine
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tiles go in before the cluster manager, and the manager must exist before any load
        // finishes, since addItems calls into it.
        initialiseTiles();

        setUpClusterer();

        mViewsInitialised = true;

        // Loads use the filter and search text the listener reports at this moment.
        getCollectionItems();

        // Get notified when the map view has been laid out
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        MYTApplication.getApplicationModel().registerListener(this);
        // Called on every start, after the listener is registered.
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (MYTApplication.isDebugging()) JSALogUtil.currentMethod();

        // Stash last location
        float latitude = (float) mMap.getCameraPosition().target.latitude;
        float longitude = (float) mMap.getCameraPosition().target.longitude;
        float zoom = mMap.getCameraPosition().zoom;
        // Stored in a field rather than the Bundle; because the instance is retained, moveCamera
        // finds it when the new view is laid out.
        mSavedLastCameraPosition = new float[]{latitude, longitude, zoom};
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling keeps a stale load from repainting pins after the view has gone.
        cancelGetCollectionItems();
        // The retained instance waits for the next map view's layout too.
        mOnGlobalLayout = false;
    }

    /**
     * Updates the view (if it is currently added to the activity).
     */
    private void updateView() {
        if (isAdded()) {
            if (!mViewsInitialised) {
                return;
            }
        }
    }

    @Override
    public void onEvent(JSAPropertyChangeEvent event) {
    }

    @Override
    public void onGlobalLayout() {
        // Map view has now been laid out
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Set before moveCamera so its guard passes; the listener was removed above because global
        // layout fires on every layout pass.
        mOnGlobalLayout = true;

        if (MYTApplication.isDebugging()) JSALogUtil.d("onGlobalLayout");

        moveCamera();
    }

    // Need to wait until map is fully initialised and on screen so the camera position can be accurate
    private void moveCamera() {
        // Before layout this does nothing; onGlobalLayout calls it again once the view has a size.
        if (mOnGlobalLayout) {
            if (mSavedLastCameraPosition != null) {
                // Restore last location
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mSavedLastCameraPosition[0], mSavedLastCameraPosition[1]), mSavedLastCameraPosition[2]));
            } else {
                // Zoom to fit markers
                centerOnMarkers();
            }
        }
    }

    // initialise your tiles | this operation should only be done once
    private void initialiseTiles() {
        // A retained instance gets a new map after recreation, so the stored options are added to
        // it again instead of building a new provider.
        if (mAreTilesInitialised) {
            mTileOverlay = mMap.addTileOverlay(mTileOverlayOptions);
        } else {
            // create a tile provider
            MYTTileProvider tileProvider = new MYTTileProvider(null);

            // create TileOverLayOptions instance
            mTileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider);
            mTileOverlayOptions.zIndex(TILE_Z_INDEX);

            // add the tile overlay to the map
            mTileOverlay = mMap.addTileOverlay(mTileOverlayOptions);

            mAreTilesInitialised = true;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        myOnCameraChange(cameraPosition);
    }

    private void myOnCameraChange(CameraPosition cameraPosition) {
        // Only zoom changes matter, not pans. For example zoom 19.3 rounds up to 20, which exceeds
        // 19, so the camera animates back to 19; zoom 18.4 rounds up to 19 and is left alone.
        if (mLastZoomLevel != cameraPosition.zoom) {
            // camera zoom level has changed
            if (Math.ceil(cameraPosition.zoom) > MAX_ZOOM_LEVEL) {
                // move the camera back to a reasonable zoom level.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraPosition.target, MAX_ZOOM_LEVEL), ANIMATE_CAMERA_DURATION, null);
            }
        }

        mLastZoomLevel = cameraPosition.zoom;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    // Recentres map on markers
    private void centerOnMarkers() {
        // Skipped before layout or with no pins; for example the initial addItems call during
        // setup usually does nothing here, and moveCamera covers it after layout.
        if (mOnGlobalLayout && !JSAArrayUtil.isEmpty(mClusterItems)) {
            mMapGeoPoints = new ArrayList<>(mClusterItems.size());
            for (MyClusterItem item : mClusterItems) {
                mMapGeoPoints.add(new GeoPoint(item.getPosition().latitude, item.getPosition().longitude));
            }

            // Points are converted to GeoPoint because MYTMapUtil.getMapBoundsForPoints takes that
            // type.
            LatLngBounds mapBoundsForPoints = MYTMapUtil.getMapBoundsForPoints(mMapGeoPoints);
            // Move the camera to fit the bounds
            try {
                // The 16dp padding is converted to pixels so edge pins stay inside the view.
                // Bounds updates can throw, for example when the map has no size, so failures are
                // logged and the camera stays put.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        mapBoundsForPoints, JSADimensionUtil.getPixelsForDips(16f, MYTApplication.getContext())),
                        ANIMATE_CAMERA_DURATION, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Drawing the pins on the map.
     */
    private void setUpClusterer() {
        // The manager must be assigned before the renderer is built, because the ClusterRenderer
        // constructor passes mClusterManager to its superclass.
        mClusterManager = new ClusterManager<>(getActivity(), mMap);
        mClusterRenderer = new ClusterRenderer();
        mClusterManager.setRenderer(mClusterRenderer);

        // set up marker info window clicks
        mMap.setOnCameraChangeListener(mClusterManager);
        // Marker and info window events go to the cluster manager, which dispatches them to the
        // listeners set below.
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

        // add cluster and clusteritem listeners
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);

        // set the infowindows for the clusters and cluster item selection
        mClusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(new MYTMapUtil.MYTCollectionsInfoWindowAdapter(mClusterRenderer, getLayoutInflater(
                getArguments())));
        // Clusters and single pins each get their own adapter instance, both built from the same
        // renderer.
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MYTMapUtil.MYTCollectionsInfoWindowAdapter(mClusterRenderer, getLayoutInflater(
                getArguments())));

        // On a fresh instance mItems is empty; on a retained one it still holds the last results,
        // so pins reappear at once without waiting for the new load.
        addItems(mItems);

        // Setting this flag does not change the flow of any method shown.
        mArePinsInitialised = true;
    }

    private void addItems(List<MYTMapCollectionItem> objects) {
        // Both the manager and the local list are cleared first, so each call replaces every pin
        // instead of adding to them. The camera is then refitted to the new set, unless a position
        // was restored.
        mClusterManager.clearItems();
        mClusterItems.clear();

        for (MYTMapCollectionItem object : objects) {
            MyClusterItem myItem = new MyClusterItem(object.latitude, object.longitude, object.name, object.imageUrl);
            // collect the item for the cluster manager
            mClusterItems.add(myItem);
        }

        // Items are added in one batch and cluster() then recomputes groups, so pins appear only
        // after the whole list is in.
        mClusterManager.addItems(mClusterItems);
        mClusterManager.cluster();

        // center map on markers, unless a restored camera position takes priority.
        if (mSavedLastCameraPosition == null) {
            // With a restored camera the view stays where the user left it rather than jumping to
            // fit the new pins.
            centerOnMarkers();
        }
    }

    private MYTMapCollectionItem getCollectionItemForMarker(MyClusterItem marker) {
        // Items are matched by name.
        for (MYTMapCollectionItem item : mItems) {
            // The first item whose name equals the pin's name wins, so items with duplicate names
            // all resolve to the earliest one in mItems.
            if (item.name.equals(marker.mName)) {
                return item;
            }
        }

        // No match returns null, and both click handlers then ignore the click.
        return null;
    }

    @Override
    public boolean onClusterClick(Cluster<MyClusterItem> myItemCluster) {
        // Returning false leaves the click to the default marker handling, which shows the
        // cluster's info window.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MyClusterItem> myItemCluster) {
        // When the user clicks the cluster info window, pop up a selection list dialog fragment
        Collection<MyClusterItem> coll = myItemCluster.getItems();
        // The cluster's items are copied into an ArrayList for the selection dialog; the dialog
        // reports back through collectionItemSelected.
        ArrayList<MyClusterItem> list = new ArrayList<>(coll);

        try {
            // create the instance of our DialogFragment
            MYTMapCollectionItemSelectionDialogFragment fragment = MYTMapCollectionItemSelectionDialogFragment
                    .newInstance(list);
            fragment.setFragmentListener(this);

            // show the dialog fragment
            FragmentManager manager = getActivity().getSupportFragmentManager();
            fragment.show(manager, MYTMapCollectionItemSelectionDialogFragment.TAG);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure opening the dialog, such as a missing activity, is logged and reported
            // through MYTRaygunUtil instead of crashing the map.
            MYTRaygunUtil.sendException(e);
        }
    }

    @Override
    public boolean onClusterItemClick(MyClusterItem myItem) {
        // As with clusters, false keeps the default behaviour of showing the pin's info window.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MyClusterItem clusterItem) {
        // An info window tap on a single pin opens its item through the hosting activity.
        MYTMapCollectionItem item = getCollectionItemForMarker(clusterItem);
        if (item != null) {
            mFragmentListener.viewCollectionItemFromMap(item);
        }
    }

    /**
     * Gets the collection items to display on the map.
     */
    private void getCollectionItems() {
        // Without a listener there is no collection id, filter or search text, so nothing is
        // loaded.
        if (mFragmentListener != null) {
            cancelGetCollectionItems();
            MYTDbCategory filteredCategory = mFragmentListener.getFilteredCategory();
            String searchQuery = mFragmentListener.getSearchQuery();
            // Starting a fresh task after cancelling means only the latest filter or search can
            // replace the pins.
            mTask = new GetCollectionItemsForMapAsyncTask(mCollectionId, filteredCategory, searchQuery);
            mTask.execute();
        }
    }

    /**
     * Cancels the AsyncTask to load the collection items to display on the map.
     */
    private void cancelGetCollectionItems() {
        // Only a running task is cancelled, but the reference is dropped in every case, so a later
        // onPostExecute is never tracked.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    private void showLoadingBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Implemented by the hosting activity; the two nullable getters mean no category filter or no
     * search text.
     */
    public interface FragmentListener {
        int getCollectionId();

        @Nullable
        MYTDbCategory getFilteredCategory();

        @Nullable
        String getSearchQuery();

        void viewCollectionItemFromMap(MYTMapCollectionItem collectionItem);
    }

    /**
     * Both change hooks reload with whatever filter and search the listener reports at call time.
     */
    public void onCategoryChanged() {
        getCollectionItems();
    }

    public void onSearchChanged() {
        getCollectionItems();
    }

    /**
     * Selections from the cluster dialog resolve the same way as info window taps, by name.
     */
    @Override
    public void collectionItemSelected(MyClusterItem clusterItem) {
        MYTMapCollectionItem item = getCollectionItemForMarker(clusterItem);
        if (item != null) {
            mFragmentListener.viewCollectionItemFromMap(item);
        }
    }

    /**
     * Gets the collection items to display on the map.
     */
    public class GetCollectionItemsForMapAsyncTask extends MYTLocalJobUtil.GetCollectionItemsForMapAsyncTask {
        public GetCollectionItemsForMapAsyncTask(int collectionId, MYTDbCategory filteredCategory, String searchQuery) {
            super(collectionId, filteredCategory, searchQuery);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar shows on the UI thread before the background query starts.
            showLoadingBar();
        }

        @Override
        protected void onPostExecute(List<MYTMapCollectionItem> collections) {
            super.onPostExecute(collections);

            // If the fragment has been detached meanwhile, the result is dropped and the view is
            // left untouched.
            if (isAdded()) {
                hideLoadingBar();

                // refresh the map
                mItems.clear();

                // An empty result leaves mItems empty, so addItems below removes every pin.
                if (!JSAArrayUtil.isEmpty(collections)) {
                    mItems.addAll(collections);
                }

                // Passing mItems itself is fine because addItems only reads it while rebuilding
                // mClusterItems.
                addItems(mItems);
            }
        }
    }

    /**
     * This is the custom cluster renderer.
     */
    public class ClusterRenderer extends DefaultClusterRenderer<MyClusterItem> implements GoogleMap.OnCameraChangeListener {

        /**
         * Built once per renderer and reused for every marker; each marker gets its own bitmap
         * snapshot of these views.
         */
        private final GradientDrawable recoloredClusterDrawable;
        private final Drawable recoloredItemDrawable;
        private final TextView mClusterTextView;
        private final TextView mClusterItemTextView;

        public ClusterRenderer() {
            super(MYTCollectionMapFragment.this.getActivity(), mMap, mClusterManager);
            MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();

            // The shared drawable is recoloured from the palette: border from the title bar
            // colour, fill from the action bar text colour.
            recoloredClusterDrawable = (GradientDrawable) MYTApplication.getContext().getResources()
                    .getDrawable(R.drawable.cluster_marker_icon);
            int strokeSize = JSADimensionUtil.getPixelsForDips(2f, MYTCollectionMapFragment.this.getActivity());
            recoloredClusterDrawable.setStroke(strokeSize, colorPalette.getTitleBarColor()); // is the border colour
            recoloredClusterDrawable.setColor(colorPalette.getActionBarTextColor());   // is the fill colour

            recoloredItemDrawable = colorPalette.getMapClusterItemMarkerIcon();

            mClusterTextView = new TextView(MYTCollectionMapFragment.this.getActivity());
            mClusterTextView.setTextColor(colorPalette.getTitleBarColor());
            mClusterTextView.setGravity(Gravity.CENTER);
            mClusterTextView.setTextSize(18);
            // The cluster bubble is a TextView whose background is the recoloured drawable, so the
            // count is drawn inside it.
            mClusterTextView.setBackgroundDrawable(recoloredClusterDrawable);

            mClusterItemTextView = new TextView(MYTCollectionMapFragment.this.getActivity());
            mClusterItemTextView.setTextColor(colorPalette.getMapMarkerTextColor());
            mClusterItemTextView.setGravity(Gravity.CENTER);
            mClusterItemTextView.setTextSize(18);
            mClusterItemTextView.setBackgroundDrawable(recoloredItemDrawable);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyClusterItem item, MarkerOptions markerOptions) {
            // Every single pin gets the same icon, drawn from mClusterItemTextView; the item name
            // becomes the marker title for the info window.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(JSABitmapUtil.loadUnparentedBitmapFromView(mClusterItemTextView)));

            String title = item.mName;
            markerOptions.title(title);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyClusterItem> cluster, MarkerOptions markerOptions) {
            // Use a smaller text size when there are double-digit numbers of objects in the cluster.
            mClusterTextView.setTextSize(cluster.getSize() > 9 ? 14 : 18);
            // The text view is shared, so its size and count are reset before each snapshot. A
            // cluster of 12 uses 14sp; a cluster of 9 stays at 18sp.
            mClusterTextView.setText(String.valueOf(cluster.getSize()));

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(JSABitmapUtil.loadUnparentedBitmapFromView(mClusterTextView)));
        }

        /**
         * With MIN_CLUSTER_SIZE of 2, a group of 1 is drawn as a single pin and 2 or more as a
         * numbered bubble.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Render as a cluster once it holds at least MIN_CLUSTER_SIZE items.
            return cluster.getSize() >= MIN_CLUSTER_SIZE;
        }

        /**
         * Camera changes the renderer receives are routed into the fragment's zoom clamp as well.
         */
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            myOnCameraChange(cameraPosition);
        }
    }

    /**
     * This is the Cluster Item we use to display the pins on the map.
     */
    public static class MyClusterItem implements ClusterItem, Parcelable {

        /**
         * Pins carry position, name and image URL; the name is the key used to find the source
         * item.
         */
        private LatLng mPosition;
        public String mName;
        public String mImageUrl;

        public MyClusterItem(double latitude, double longitude, String name, String imageUrl) {
            mPosition = new LatLng(latitude, longitude);
            mName = name;
            mImageUrl = imageUrl;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below, which reads position,
            // name, then image URL.
            dest.writeParcelable(this.mPosition, flags);
            dest.writeString(this.mName);
            dest.writeString(this.mImageUrl);
        }

        private MyClusterItem(Parcel in) {
            this.mPosition = in.readParcelable(LatLng.class.getClassLoader());
            this.mName = in.readString();
            this.mImageUrl = in.readString();
        }

        /**
         * Lets pins be rebuilt from a Parcel, as needed when they are handed to the selection
         * dialog as Parcelables.
         */
        public static final Parcelable.Creator<MyClusterItem> CREATOR = new Parcelable.Creator<MyClusterItem>() {
            public MyClusterItem createFromParcel(Parcel source) {
                return new MyClusterItem(source);
            }

            public MyClusterItem[] newArray(int size) {
                return new MyClusterItem[size];
            }
        };
    }

    /**
     * Hosts the map view and progress bar; touches pass through unchanged so map gestures keep
     * working.
     */
    private class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only a press is inspected, and only to log it when debugging.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (MYTApplication.isDebugging()) Log.i("TAG", "map touched");
                    break;
                default:
                    break;
            }
            // The event always continues to the children, so this wrapper never consumes touches.
            return super.dispatchTouchEvent(event);
        }
    }
}
