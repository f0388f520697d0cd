package com.alsanix.android.ui.information;

import android.app.AlertDialog;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.object.MYTAppPage;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;
import com.alsanix.android.util.MYTUtil;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;

/**
 * Lists the app's information pages in the preferred info-page language; a tap shows the page.
 */
public class MYTInformationListFragment extends ListFragment implements JSAOnEventListener<JSAPropertyChangeEvent> {

    public static MYTInformationListFragment newInstance() {
        return new MYTInformationListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pages may have loaded while stopped, when no event reached this fragment.
        MYTApplication.getApplicationModel().registerListener(this);
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
    }

    @Override
    public void onEvent(final JSAPropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case MYTApplicationModel.EVENT_APP_PAGES_LOADED:
            // Colour changes also rebuild the list, because the adapter reads the palette only
            // when its rows are built.
            case MYTApplicationModel.EVENT_APP_COLORS_LOADED:
                updateView();
                break;
        }
    }

    /**
     * The adapter reads the palette when its rows are built, so nothing is shown before both the
     * pages and the palette are loaded.
     */
    private void updateView() {
        MYTApplicationModel model = MYTApplication.getApplicationModel();

        if (model.getAppPages() != null && model.getColorPalette() != null) {
            // A new adapter on every call, built on the pages of the preferred info-page language
            // only.
            setListAdapter(new MYTInformationAdapter(getActivity(), model.getAppPages(MYTUtil.getPreferredInfoPageLanguage())));
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The adapter's items are MYTAppPage objects; the cast depends on that.
        MYTAppPage page = (MYTAppPage) l.getItemAtPosition(position);

        // The screen name is formatted from this app's id and the page id.
        MYTGoogleAnalyticsUtil.sendScreen(String.format(MYTGoogleAnalyticsUtil.INFO_PAGE, getString(R.string.app_id), page.mId));
        // The page body is HTML and is shown as styled text.
        new AlertDialog.Builder(getActivity())
                .setTitle(page.mTitle)
                .setMessage(Html.fromHtml(page.mBody))
                .show();
    }
}
