/* Stand-in for Google Play services' GoogleMap (Play services are not served here): it draws no map; it keeps its
 * markers, camera and listeners and calls them back. Moving the camera reports the change at once,
 * animating it on the main thread afterwards; showing an info window asks the InfoWindowAdapter and puts its view
 * in the map's frame. */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    ViewGroup mView;

    GoogleMap() {
    }

    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay();
    }

    public void addPolyline(PolylineOptions options) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(resolve(update));
    }

    /**
     * The update is checked at once; the camera arrives, and the listeners hear of it, on the main
     * thread afterwards, as when a real animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition position = resolve(update);
        // durationMs is ignored and onCancel is never called, even when a later move comes first,
        // unlike Play services.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                moveTo(position);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    private void moveTo(CameraPosition position) {
        mCameraPosition = position;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(position);
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        LatLng target = update.mTarget;
        double zoom = update.mZoom;
        if (update.mBounds != null) {
            // Fits the bounds into the map view (at least one dp), as a 256dp-per-tile Mercator map would.
            LatLngBounds bounds = update.mBounds;
            // With no view, a 256-pixel square at density 1 is assumed, where Play services throws
            // IllegalStateException before layout.
            float density = mView == null ? 1 : mView.getResources().getDisplayMetrics().density;
            double width = Math.max(1, ((mView == null ? 256 : mView.getWidth()) - 2 * update.mPadding) / density);
            double height = Math.max(1, ((mView == null ? 256 : mView.getHeight()) - 2 * update.mPadding) / density);
            double longitudeSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
            double mercatorSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            zoom = Math.min(log2(width * 360 / 256 / longitudeSpan), log2(height * 2 * Math.PI / 256 / mercatorSpan));
            target = bounds.getCenter();
        }
        return CameraPosition.fromLatLngZoom(target, (float) Math.max(MIN_ZOOM, Math.min(zoom, MAX_ZOOM)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /* Stand-in only: used by Marker, and by tests to look at the markers and to tap as a user would. */

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * Shows the marker's info window (null hides it). The adapter is asked before the marker counts
     * as shown, so it can tell a first show from a refresh.
     */
    public void showInfoWindow(Marker marker) {
        View view = null;
        if (marker != null && mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        mInfoWindowMarker = marker;
        if (mView != null) {
            mView.removeAllViews();
            if (view != null) {
                mView.addView(view);
            }
        }
    }

    public void removeMarker(Marker marker) {
        if (mInfoWindowMarker == marker) {
            showInfoWindow(null);
        }
        mMarkers.remove(marker);
    }

    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            // Unlike Play services, the default shows the info window without moving the camera to
            // the marker.
            marker.showInfoWindow();
        }
    }

    public void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
