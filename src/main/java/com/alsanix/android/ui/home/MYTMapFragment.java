package com.alsanix.android.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;
import com.alsanix.android.util.MYTMapUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSADimensionUtil;

/**
 * The home map of all tours, clustered. A tour's info window, or a tour picked from a cluster's
 * list, is acted on as a tap on its row in the tour list.
 */
public class MYTMapFragment extends MYTClusterMapFragment implements JSAOnEventListener<JSAPropertyChangeEvent> {

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpMap(null, new MYTMapUtil.MYTHomeInfoWindowAdapter(this, LayoutInflater.from(getActivity())));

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
        // Tour loads that arrive while there is no cluster manager are skipped. The posted
        // addTours covers the first load.
        if (event.getPropertyName().equals(MYTApplicationModel.EVENT_TOURS_LOADED) && mClusterManager != null) {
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

        // Clearing first makes a reload replace the markers rather than add a second copy of each.
        mClusterManager.clearItems();
        mClusterManager.addItems(items);
        mClusterManager.cluster();

        // LatLngBounds.Builder.build throws when nothing was included, so the camera is left as it
        // is when no tour has a location.
        if (!items.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MYTMapUtil.MyItem item : items) {
                builder.include(item.getPosition());
            }
            // The padding keeps edge markers 32dp inside the map. This form needs the map to be
            // laid out already, hence the post.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), JSADimensionUtil.getPixelsForDips(32f, getActivity())));
        }
    }

    /**
     * Walks groups recursively and appends every located tour to items.
     */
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
    public void tourSelected(final MYTTour tour) {
        MYTTourListFragment.onTourClicked(getActivity(), tour);
    }
}
