/* Stand-in for Google Play services' SupportMapFragment (Play services are not served here): a support Fragment
 * whose view is an empty frame, which shows the open info window, and whose GoogleMap is there at once. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public GoogleMap getMap() {
        // Never null, unlike Play services before the view exists.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        getMap().mView = view;
        return view;
    }
}
