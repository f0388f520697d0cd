/*
 * Map helpers for the app's Google Maps and osmdroid screens: bounding boxes and centres for sets
 * of points, tile-number maths that turns the offline tile files of a tour into bounds, and
 * opening a place in an external maps app or the browser. Three info window adapters build the
 * popup shown over a clicked marker or cluster, and MyItem is the parcelable cluster item they
 * display. The home and tour stop adapters read the clicked cluster or item from their fragment,
 * so the fragment must set those fields before the map asks for the window. The collections
 * adapter looks them up from the marker through its renderer. When a popup image finishes loading,
 * the adapter calls showInfoWindow again, and the map calls getInfoWindow again to redraw it.
 */
package com.alsanix.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.ui.collectionmap.MYTCollectionMapFragment;
import com.alsanix.android.ui.home.MYTMapFragment;
import com.alsanix.android.ui.tourstopmap.MYTTourStopMapFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nz.co.meldavia.android.util.JSAIntentUtil;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.util.GeoPoint;

public class MYTMapUtil {
	
	/**
	 * Most item rows a cluster popup lists; the rest are summed up in one "and x more" row.
	 */
	public static final int INFO_WINDOW_MAX_ROWS = 3;
	
	/**
	 * compute found bounding box by finding the lowest/highest lat/long
	 * 
	 * @param points
	 * @return the center of the bounding box
	 */
	public static GeoPoint findCenter(List<GeoPoint> points) {

		// Values are E6 microdegrees, so 90 degrees is 90000000. Each bound starts at the opposite
		// extreme so the first point replaces it. An empty list leaves the starting values and
		// gives the centre (0, 0).
		int nwLat = -90 * 1000000;
		int nwLng = 180 * 1000000;
		int seLat = 90 * 1000000;
		int seLng = -180 * 1000000;

		for (GeoPoint point : points) {
			nwLat = Math.max(nwLat, point.getLatitudeE6());
			nwLng = Math.min(nwLng, point.getLongitudeE6());
			seLat = Math.min(seLat, point.getLatitudeE6());
			seLng = Math.max(seLng, point.getLongitudeE6());
		}

		// Example: points (10000000, 20000000) and (30000000, 40000000) give a north of 30000000,
		// a south of 10000000, a west of 20000000 and an east of 40000000, so the centre is
		// (20000000, 30000000). The sums stay within int range and the division rounds toward
		// zero.
		return new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
	}
	
	/**
	 * Iterate through all tour stops, making a map bounds object containing them all,
	 * and check whether the user location lies inside it
	 * @param userLocation
	 * @param tourStops
	 */
	public static boolean isLocationInTourBounds(Location userLocation, List<MYTTourStop> tourStops) {

		// Only stops that are on the map widen the bounds; the others are skipped.
		LatLngBounds.Builder llbc = new LatLngBounds.Builder();
		boolean hasPointOnMap = false;
		
		for (MYTTourStop point : tourStops) {

			if (point.isPointOnMap()) {			
				llbc.include(new LatLng(point.getLatitude(), point.getLongitude()));
				hasPointOnMap = true;
			}
		}
				
		// build() needs at least one included point, so with no stop on the map the location is
		// outside the tour.
		return hasPointOnMap && llbc.build().contains(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));				
     }
	
	/*
	 * @return LatLngBounds given mapPoints (latitude/longitude values*1000000)
	 */
	public static LatLngBounds getMapBoundsForPoints(List<GeoPoint> mapPoints) {
		
		// Stays null for a null or empty list, and also when every point is (0, 0).
		LatLngBounds bounds = null;
		
		if (mapPoints != null && mapPoints.size() != 0) {
			
			LatLngBounds.Builder llbc = new LatLngBounds.Builder();
			boolean hasPosition = false;
				
			for (GeoPoint mapPoint : mapPoints) {
				
				// A point at exactly (0, 0) is taken as "no position" and left out of the bounds.
				// If every point is (0, 0), nothing is included and the result is null as well.
				if (mapPoint.getLatitudeE6() != 0 || mapPoint.getLongitudeE6() != 0) {
					// Microdegrees to degrees, e.g. 51500000 becomes 51.5.
					double d_lat = mapPoint.getLatitudeE6() / 1000000.0;
					double d_lng = mapPoint.getLongitudeE6() / 1000000.0;
					
					llbc.include(new LatLng(d_lat, d_lng));
					hasPosition = true;
				}
			}
			if (hasPosition) {
				bounds = llbc.build();
			}
		}
		
		return bounds;
	}
	
	/**
	 * Edges in degrees; for a tile, north is greater than south and west is less than east.
	 */
	static class BoundingBox {
		double north;
		double east;
		double south;
		double west;
	}
	
	/**
	 * Transform the tile corner to a bounding box
	 * 
	 * @param x
	 * @param y
	 * @param zoom
	 * @return
	 */
	public static BoundingBox tile2boundingBox(int x, int y, int zoom) {
		// Tile y grows southward, so row y gives the north edge and row y + 1 the south edge.
		// Example: tile (0, 0) at zoom 1 spans north about 85.0511, south 0, west -180 and east 0.
		BoundingBox bb = new BoundingBox();
		bb.north = tile2lat(y, zoom);
		bb.south = tile2lat(y + 1, zoom);
		bb.west = tile2lon(x, zoom);
		bb.east = tile2lon(x + 1, zoom);
		return bb;
	}

	public static double tile2lon(int x, int z) {
		// x / 2^z is the fraction of the world's width to the tile's left edge. For x = 3 and z =
		// 2 that is 3/4 * 360 - 180 = 90.
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}

	public static double tile2lat(int y, int z) {
		// Inverse Web Mercator. At y = 0, n is PI and the result is about 85.0511; at y = 2^z, n
		// is -PI and the result is about -85.0511.
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}
	
	/**
	 * Tile source whose files are named map_image_z<zoom>x<x>y<y> plus the ending, inside the
	 * pathBase() folder. createBoundsForTiles parses this same pattern back.
	 */
	public static class MyTileSource extends BitmapTileSourceBase {
		public MyTileSource(String aName, ResourceProxy.string aResourceId, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding) {
			super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding);
		}

		@Override
		public String getTileRelativeFilenameString(MapTile tile) {
			return getTileRelativeFilenameString(tile.getZoomLevel(), tile.getX(), tile.getY());
		}

		public String getTileRelativeFilenameString(int zoomLevel, int x, int y) {
			// Example: zoom 15, x 100 and y 200 give map_image_z15x100y200 followed by
			// imageFilenameEnding().
			return pathBase() + File.separator + String.format("map_image_z%1$dx%2$dy%3$d", zoomLevel, x, y) + imageFilenameEnding();
		}
	}
		
	/**
	 * Returns the smallest bounds covering every tile file in the tour's tiles folder, across all
	 * zoom levels. Returns null when the folder is missing or empty.
	 */
	public static LatLngBounds createBoundsForTiles(MYTTour tour) {
		LatLngBounds bounds = null;
		LatLngBounds.Builder llbc = new LatLngBounds.Builder();

		try {
			String tileStorageFolder = MYTFileUtil.getTourStorageFolder(tour.mVersionGroupID) + File.separator + "tiles";
			File tilesFolder = new File(tileStorageFolder);

			if (tilesFolder.exists() && tilesFolder.listFiles().length != 0) {

				// tile file names encode zoom, x and y as "...z<zoom>x<x>y<y>.<ext>"
				for (File file : tilesFolder.listFiles()) {
					String fileName = file.getName();
					// The code splits on the first 'z', 'x', 'y' and '.'. "map_image_" contains
					// none of them, so map_image_z15x100y200 followed by a dot-started ending
					// yields "15", "100" and "200". A name that doesn't fit makes substring or
					// valueOf throw a runtime exception, which the IOException handler below does
					// not catch.
					String zs = fileName.substring(fileName.indexOf("z") + 1, fileName.indexOf("x"));
					String xs = fileName.substring(fileName.indexOf("x") + 1, fileName.indexOf("y"));
					String ys = fileName.substring(fileName.indexOf("y") + 1, fileName.indexOf("."));
					Integer z = Integer.valueOf(zs);
					Integer x = Integer.valueOf(xs);
					Integer y = Integer.valueOf(ys);

					BoundingBox boundingBox = tile2boundingBox(x, y, z);
					// The north-east and south-west corners together span the whole tile. The
					// builder builds after every file, so bounds always holds the union of the
					// tiles read so far.
					llbc.include(new LatLng(boundingBox.north, boundingBox.east));
					llbc.include(new LatLng(boundingBox.south, boundingBox.west));
					bounds = llbc.build();
				}
			}

		} catch (IOException e) {
			// On an IOException the error is printed and reported, and the method returns whatever
			// bounds holds, which is null if no tile had been read yet.
			e.printStackTrace();
			MYTRaygunUtil.sendException(e);
		}
		return bounds;
	}
	
	/**
	 * Tests the location against the area covered by the tour's downloaded tiles instead of its
	 * stops. It is false when the tour has no tiles.
	 */
	public static boolean isLocationInTourBounds(Location userLocation, MYTTour tour) {
			
		LatLngBounds bounds = createBoundsForTiles(tour);
		
		return bounds != null && bounds.contains(new LatLng(userLocation.getLatitude(), userLocation.getLongitude())); 
     }
	
	public static void openInGoogleMaps(Context context, Double latitude, Double longitude, String placeName) {
		
		// The same coordinates go into both coordinate pairs of the maps intent.
		Intent googleMapsIntent = JSAIntentUtil.getMapsIntent(context, latitude, longitude, latitude, longitude, placeName);
		// If no installed app can handle the maps intent, the browser is opened with a maps URL
		// instead. %f writes six decimals, so 51.5 becomes 51.500000.
		if (JSAIntentUtil.isIntentAvailable(context, googleMapsIntent)) {
			context.startActivity(googleMapsIntent);
		} else {
			Intent intent = JSAIntentUtil.getBrowserIntent(context, String.format("http://maps.google.com/?ll=%f,%f&q=%f,%f(%s)", latitude, longitude, latitude, longitude, placeName));
			context.startActivity(intent);
		}
	}

	/**
	 * Info window adapter for the home map. It builds a new view for each marker, using the
	 * cluster or item that the fragment last recorded as clicked.
	 */
	public static class MYTHomeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		private LayoutInflater mLayoutInflater;
		private final MYTMapFragment mMapFragment;
		/**
		 * The last view built. It is returned unchanged while the window is already shown, so a
		 * redraw after an image load keeps the loaded images instead of building new rows.
		 */
		private View mCurrentMarkerView;
		private Marker mCurrentMarker;
		private final ImageLoader mImageLoader;
		
		public MYTHomeInfoWindowAdapter(MYTMapFragment mapFragment, LayoutInflater li) {
			super();
			mLayoutInflater = li;
			mMapFragment = mapFragment;
			mImageLoader = MYTApplication.getImageLoader();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoContents(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// Null here leaves the map to use getInfoWindow's view, which is never null.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoWindow(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			mCurrentMarker = marker;
			// The map calls this again when an image load's callback calls showInfoWindow; the
			// cached view is returned for that redraw.
			if (marker.isInfoWindowShown()) {
				return mCurrentMarkerView;
			}

			// A clicked cluster takes precedence; the single item is used only when no cluster is
			// set.
			final Cluster<MYTMapUtil.MyItem> clickedCluster = mMapFragment.mClickedCluster;
			final MYTMapUtil.MyItem clickedClusterItem = mMapFragment.mClickedClusterItem;

			final MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
			
			LinearLayout myContentsView = null;
			
			// Views are created with the application context, not the fragment's.
			myContentsView = new LinearLayout(MYTApplication.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			myContentsView.setLayoutParams(params);
			myContentsView.setOrientation(LinearLayout.VERTICAL);
			myContentsView.setBackgroundResource(R.drawable.balloon_overlay_bg_selector);
					
			if (clickedCluster != null) {
				int mapRowCount = 0;
				
				// Example: a cluster of 5 gets rows for the first 3 items it returns, then a row
				// reading the and_x_more_tours text with 5 - 3 = 2.
				for (MyItem item : clickedCluster.getItems()) {		
					
					final View view = mLayoutInflater.inflate(R.layout.map_home_popup_row, null);
					final TextView textView = (TextView) view.findViewById(R.id.title);
					textView.setText(item.mName);
					textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
					
					final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
					
					// Asynchronously load the image resources and update the marker when download completes
					if (item.mImageURL != null) {	
						mImageLoader.displayImage(item.mImageURL, imageView,
								new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The map draws the window as a snapshot, so it is shown again to
								// pick up the new image. This happens only if the marker the
								// window belongs to is still open.
								if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
									mCurrentMarker.showInfoWindow();	
								}
							}
						});
					}
					
					myContentsView.addView(view);
			
					mapRowCount++;
					if (mapRowCount == INFO_WINDOW_MAX_ROWS) {
						break;
					}
				}	
				
				// Uses the cluster's full size, so the more row appears only when some items had
				// no row.
				if (clickedCluster.getSize() > INFO_WINDOW_MAX_ROWS) {				
					final View view = mLayoutInflater.inflate(R.layout.map_popup_more_textview, null);
					
					final TextView textView = (TextView) view.findViewById(R.id.more_textview);
					String tempTitle = String.format(MYTApplication.getContext().getResources().getString(R.string.and_x_more_tours), clickedCluster.getSize() - mapRowCount);
					textView.setText(tempTitle);
					textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
					myContentsView.addView(view);										
				}										
			} else {
				
				if (clickedClusterItem == null) {
					// Neither a cluster nor an item was recorded, so there is nothing to show.
					throw new IllegalStateException("Cannot display info window with no cluster");
				}
				
				View view = mLayoutInflater.inflate(R.layout.map_home_popup_row, null);
				
				final TextView textView = (TextView) view.findViewById(R.id.title);
				textView.setText(clickedClusterItem.mName);
				textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
				
				final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
				
				// Asynchronously load the image resources and update the marker when download completes
				if (clickedClusterItem.mImageURL != null) {	
					mImageLoader.displayImage(clickedClusterItem.mImageURL, imageView,
							new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
								mCurrentMarker.showInfoWindow();	
							}
						}
					});
				}
							
				myContentsView.addView(view);
			}
							
			// Kept so that a later call for an already shown window returns this same view.
			mCurrentMarkerView = myContentsView;
			return myContentsView;

		}
	}
	
	/**
	 * Same popup layout and refresh rules as the home adapter. Here the cluster or item is looked
	 * up from the marker through the renderer, not from fragment fields.
	 */
	public static class MYTCollectionsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		private final LayoutInflater mLayoutInflater;
		private final MYTCollectionMapFragment.ClusterRenderer mClusterRenderer;
		private View mCurrentMarkerView;
		private Marker mCurrentMarker;
		private final ImageLoader mImageLoader;
		
		public MYTCollectionsInfoWindowAdapter(MYTCollectionMapFragment.ClusterRenderer clusterRenderer, LayoutInflater li) {
			super();
			mLayoutInflater = li;
			mClusterRenderer = clusterRenderer;
			mImageLoader = MYTApplication.getImageLoader();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoContents(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoWindow(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			mCurrentMarker = marker;
			if (marker.isInfoWindowShown()) {
				return mCurrentMarkerView;
			}

			// Either lookup may return null; the cluster wins when both are present.
			final Cluster<MYTCollectionMapFragment.MyClusterItem> clickedCluster = mClusterRenderer.getCluster(marker);
			final MYTCollectionMapFragment.MyClusterItem clickedClusterItem = mClusterRenderer.getClusterItem(marker);

			final MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
			
			LinearLayout myContentsView = null;
			
			myContentsView = new LinearLayout(MYTApplication.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			myContentsView.setLayoutParams(params);
			myContentsView.setOrientation(LinearLayout.VERTICAL);
			myContentsView.setBackgroundResource(R.drawable.balloon_overlay_bg_selector);
					
			if (clickedCluster != null) {
				int mapRowCount = 0;
				
				for (MYTCollectionMapFragment.MyClusterItem item : clickedCluster.getItems()) {		
					
					final View view = mLayoutInflater.inflate(R.layout.map_home_popup_row, null);
					final TextView textView = (TextView) view.findViewById(R.id.title);
					textView.setText(item.mName);
					textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
					
					final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
					
					// Asynchronously load the image resources and update the marker when download completes
					if (item.mImageUrl != null) {	
						mImageLoader.displayImage(item.mImageUrl, imageView,
								new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
									mCurrentMarker.showInfoWindow();	
								}
							}
						});
					}
					
					myContentsView.addView(view);
			
					mapRowCount++;
					if (mapRowCount == INFO_WINDOW_MAX_ROWS) {
						break;
					}
				}	
				
				// For a cluster of 4 the more row shows 4 - 3 = 1.
				if (clickedCluster.getSize() > INFO_WINDOW_MAX_ROWS) {				
					final View view = mLayoutInflater.inflate(R.layout.map_popup_more_textview, null);
					
					final TextView textView = (TextView) view.findViewById(R.id.more_textview);
					String tempTitle = String.format(MYTApplication.getContext().getResources().getString(R.string.and_x_more_tours), clickedCluster.getSize() - mapRowCount);
					textView.setText(tempTitle);
					textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
					myContentsView.addView(view);										
				}										
			} else {
				
				if (clickedClusterItem == null) {
					// The marker belongs to neither a known cluster nor a known item.
					throw new IllegalStateException("Cannot display info window with no cluster");
				}
				
				View view = mLayoutInflater.inflate(R.layout.map_home_popup_row, null);
				
				final TextView textView = (TextView) view.findViewById(R.id.title);
				textView.setText(clickedClusterItem.mName);
				textView.setTextColor(colorPalette.getMapInfoWindowTextColor());
				
				final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
				
				// Asynchronously load the image resources and update the marker when download completes
				if (clickedClusterItem.mImageUrl != null) {	
					mImageLoader.displayImage(clickedClusterItem.mImageUrl, imageView,
							new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
								mCurrentMarker.showInfoWindow();	
							}
						}
					});
				}
							
				myContentsView.addView(view);
			}
							
			// Returned as is while this marker's window stays shown, including the redraw after an
			// image load.
			mCurrentMarkerView = myContentsView;
			return myContentsView;

		}
	}
	
	/**
	 * Reuses one inflated view for every marker, so a load still in progress for a previous
	 * marker is cancelled before the view is filled again.
	 */
	public static class MYTTourStopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		
		/**
		 * The popup view and its two child views are created once in the constructor and reused
		 * for every marker.
		 */
		private final LayoutInflater mLayoutInflater;
		private final MYTTourStopMapFragment mMapFragment;
		private final ImageLoader mImageLoader;
		private final DisplayImageOptions mDefaultOptions; 
		private Marker mCurrentMarker;
		private final MYTColorPalette mColorPalette;
		private View mPopup;
		private final TextView mTextView;
		private final ImageView mImageView;
		
		public MYTTourStopInfoWindowAdapter(MYTTourStopMapFragment mapFragment, LayoutInflater li) {
			super();
			mLayoutInflater = li;
			mMapFragment = mapFragment;
			mImageLoader = MYTApplication.getImageLoader();
			// Default display options with no extra settings, passed explicitly to displayImage.
			mDefaultOptions = new DisplayImageOptions.Builder()
				.build();
			mColorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
			// Unlike the other MapInfoWindowAdapters, this one persists the view and just updates the image and text
			mPopup = mLayoutInflater.inflate(R.layout.map_tourstop_popup, null);
			mTextView = (TextView) mPopup.findViewById(R.id.title);
			mTextView.setTextColor(mColorPalette.getMapInfoWindowTextColor());
			mImageView = (ImageView) mPopup.findViewById(R.id.imageview);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoContents(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoWindow(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			mCurrentMarker = marker;
			// Ensures the image loader doesn't update the image of an already showing marker
			if (marker.isInfoWindowShown()) {
				return mPopup;
			}

			// The single item is checked before the cluster here, which is the reverse order from
			// the other adapters.
			final Cluster<MyItem> clickedCluster = mMapFragment.mClickedCluster;
			final MyItem clickedClusterItem = mMapFragment.mClickedClusterItem;

			final MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
			
			// The title comes from the marker itself, not from the item's name.
			mTextView.setText(marker.getTitle());
			mTextView.setTextColor(colorPalette.getMapInfoWindowTextColor());
			
			// reset, and stop a previous marker's load from writing into the shared view
			mImageLoader.cancelDisplayTask(mImageView);
			// Clears the previous marker's image so it doesn't show while a new one loads, or when
			// there is no URL.
			mImageView.setImageBitmap(null);
			mImageView.setBackgroundColor(Color.TRANSPARENT);
			
			if (clickedClusterItem != null) {	
				
				// The view may still be GONE from a cluster popup, so it is made visible again.
				mImageView.setVisibility(View.VISIBLE);
				
				// null means no image, as in the other info windows.
				if (clickedClusterItem.mImageURL != null) {			
					mImageLoader.displayImage(clickedClusterItem.mImageURL, mImageView, mDefaultOptions, 
							new SimpleImageLoadingListener() {

				    	@Override
	                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				    		if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
								mCurrentMarker.showInfoWindow();	
							}
	                    }
				    });
				}
							
			} else if (clickedCluster != null) {

				// A cluster popup shows only the marker title, with no image.
				mImageView.setVisibility(View.GONE);			
				
			} else {
				
				throw new IllegalStateException("Cannot display info window with no cluster");
			}
			
			return mPopup;
		}
	}
	
	/**
	 * Cluster item used both for tour markers (carrying a tour) and for tour stop markers
	 * (carrying a stop position and number). isTourItem tells them apart by whether mTour is set.
	 */
	public static class MyItem implements ClusterItem, Parcelable {

		private LatLng mPosition;
		public String mName;
		public String mImageURL;
		public MYTTour mTour;
		public int mTourId;
		public int mStopPosition;
		public int mStopNumber;

		/**
		 * Plain item: mTour stays null and the ints stay 0, so isTourItem is false.
		 */
		public MyItem(double lat, double lng, String name) {
			mPosition = new LatLng(lat, lng);
			mName = name;
		}
		
		// Tour map item
		public MyItem(double lat, double lng, String name, MYTTour tour, String imageURL) {
			this(lat, lng, name);
			mTour = tour;
			// tour must not be null, since its id is read here.
			mTourId = tour.mID;
			mImageURL = imageURL;
		}
		
		// Tour Stop map item
		public MyItem(double lat, double lng, String name, int stopPosition, int stopNumber, String imageURL) {
			// Stop item: mTour stays null and mTourId stays 0.
			this(lat, lng, name);
			mStopPosition = stopPosition;
			mStopNumber = stopNumber;
			mImageURL = imageURL;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		public boolean isTourItem() {
			return mTour != null;
		}

		@Override
		public int describeContents() {
			// The item holds no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {		
			// The write order must match the read order in MyItem(Parcel) exactly: position, name,
			// image URL, tour, tour id, stop position, stop number. A new field must be added in
			// both places at the same point.
			dest.writeParcelable(mPosition, flags);
			dest.writeString(mName);
			dest.writeString(mImageURL);
			dest.writeParcelable(mTour, 0);
			dest.writeInt(mTourId);
			dest.writeInt(mStopPosition);
			dest.writeInt(mStopNumber);
		}
		
		 /**
		  * Parcelable requires this static CREATOR to rebuild items from a Parcel.
		  */
		 public static final Parcelable.Creator<MyItem> CREATOR
         	= new Parcelable.Creator<MyItem>() {
		     public MyItem createFromParcel(Parcel in) {
		         return new MyItem(in);
		     }
		
		     public MyItem[] newArray(int size) {
		         return new MyItem[size];
		     }
		 };
		
		private MyItem(Parcel in) {
			// Each parcelable field is read with its own class's loader so its creator can be
			// found.
			mPosition = in.readParcelable(LatLng.class.getClassLoader());
			mName = in.readString();
			mImageURL = in.readString();
			mTour = in.readParcelable(MYTTour.class.getClassLoader());
			mTourId = in.readInt();
			mStopPosition = in.readInt();
			mStopNumber = in.readInt();
		}
	}

}
