/*
 * Displays one geofence's title and HTML body, taking the geofence from the host activity, which
 * must implement FragmentListener. Views are found in onCreateView and filled in
 * onActivityCreated, once the activity is attached. Palette colours apply only when the model has
 * a palette; otherwise the layout's own colours stay. Each display sends a screen view carrying
 * the geofence id.
 */
package com.alsanix.android.ui.geofences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

/**
 * Shows one geofence, given by its listener: its title and its HTML body.
 */
public class MYTGeoFenceFragment extends Fragment {

    private View mParentContainer;
    private TextView mTitleTextView;
    private TextView mBodyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.geofence_fragment, container, false);
        mParentContainer = view.findViewById(R.id.parent_container);
        mTitleTextView = (TextView) view.findViewById(R.id.title_textview);
        mBodyTextView = (TextView) view.findViewById(R.id.body_textview);
        // Links in the HTML body respond to taps only with this movement method set.
        mBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement FragmentListener makes this cast throw a
        // ClassCastException.
        MYTGeoFence geoFence = ((FragmentListener) getActivity()).getGeoFence();

        mTitleTextView.setText(geoFence.getTitle());
        // A null body leaves the text empty rather than passing null to Html.fromHtml.
        mBodyTextView.setText(geoFence.getBody() != null ? Html.fromHtml(geoFence.getBody()) : null);

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
        if (colorPalette != null) {
            mParentContainer.setBackgroundColor(colorPalette.getBackgroundColor());
            mTitleTextView.setTextColor(colorPalette.getTextColor());
            mBodyTextView.setTextColor(colorPalette.getTextColor());
            mBodyTextView.setLinkTextColor(colorPalette.getLinkColor());
        }

        MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.GEOFENCE_VIEW, getString(R.string.app_id), geoFence.getId()));
    }

    public interface FragmentListener {

        MYTGeoFence getGeoFence();
    }
}
