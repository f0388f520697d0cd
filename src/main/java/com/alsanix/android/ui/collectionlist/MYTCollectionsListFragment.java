/*
 * Lists the collections and labels each row as downloading or loading from the application model's
 * state; tapping a row opens it only when neither applies. While started, the fragment listens to
 * model events. Most events reload the whole list through an async task, but the initialisation
 * message only redraws the existing rows. One reload runs at a time: a new reload cancels the
 * previous one, and onStop cancels any pending one. Rows take their colours from the model's
 * palette, so an adapter is only set once that palette exists.
 */
package com.alsanix.android.ui.collectionlist;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.core.MYTApplicationModel;
import com.alsanix.android.eo.database.model.MYTDbCollection;
import com.alsanix.android.local.MYTLocalJobUtil;
import com.alsanix.android.ui.MYTCollectionActivity;
import com.alsanix.android.util.MYTColorPalette;

import java.util.List;

import nz.co.meldavia.android.event.JSAOnEventListener;
import nz.co.meldavia.android.event.events.JSAPropertyChangeEvent;
import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

/**
 * Lists the collections with their download or loading state; a tap opens a ready collection.
 */
public class MYTCollectionsListFragment extends ListFragment implements JSAOnEventListener<JSAPropertyChangeEvent> {

    /**
     * The reload in flight, or null; kept so that a newer reload or onStop can cancel it.
     */
    private GetAllCollectionsAsyncTask mTask;

    public static MYTCollectionsListFragment newInstance() {
        return new MYTCollectionsListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Collections may have changed while stopped, when no event reached this fragment.
        MYTApplication.getApplicationModel().registerListener(this);
        getCollections();
    }

    @Override
    public void onStop() {
        super.onStop();
        MYTApplication.getApplicationModel().unregisterListener(this);
        if (mTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no adapter is set on a fragment that
            // has stopped.
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    public void onEvent(final JSAPropertyChangeEvent event) {
        // Any other property name is ignored.
        switch (event.getPropertyName()) {
            // A colours-loaded event also reloads, because onPostExecute sets no adapter while the
            // palette is still null.
            case MYTApplicationModel.EVENT_APP_COLORS_LOADED:
            case MYTApplicationModel.EVENT_DOWNLOADING_COLLECTIONS:
            case MYTApplicationModel.EVENT_PARSING_COLLECTION_ITEMS:
                getCollections();
                break;
            case MYTApplicationModel.INITIALISATION_MESSAGE:
                // Sent before each collection is parsed, so the rows' states move on.
                if (getListAdapter() != null) {
                    ((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
                }
                break;
        }
    }

    private void getCollections() {
        // Cancels before replacing, so an older, slower query cannot overwrite a newer list.
        if (mTask != null) {
            mTask.cancel(true);
        }
        // An AsyncTask can execute only once, so each reload needs a fresh instance.
        mTask = new GetAllCollectionsAsyncTask();
        mTask.execute();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        MYTDbCollection collection = (MYTDbCollection) l.getItemAtPosition(position);
        MYTApplicationModel model = MYTApplication.getApplicationModel();

        // Downloading is checked first, so a collection in both sets shows the download toast and
        // is not queued for parsing.
        if (isDownloading(collection)) {
            Toast.makeText(getActivity(), R.string.collection_updates_downloading, Toast.LENGTH_SHORT).show();
        } else if (isParsing(collection)) {
            // Moves this collection ahead of the others still waiting to be parsed.
            model.addToCollectionParsingQueue(collection.getId());
            Toast.makeText(getActivity(), R.string.collections_being_loaded, Toast.LENGTH_SHORT).show();
        } else {
            // Only a collection that is neither downloading nor parsing opens.
            MYTCollectionActivity.startActivity(getActivity(), collection);
        }
    }

    /**
     * The model's id sets only mean something while its download or parse is running.
     */
    private static boolean isDownloading(MYTDbCollection collection) {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        // The && stops the id lookup whenever no download is running.
        return model.isDownloadingCollections() && model.isCollectionBeingDownloaded(collection.getId());
    }

    private static boolean isParsing(MYTDbCollection collection) {
        MYTApplicationModel model = MYTApplication.getApplicationModel();
        return model.isParsingCollectionItems() && model.isCollectionBeingParsed(collection.getId());
    }

    private class GetAllCollectionsAsyncTask extends MYTLocalJobUtil.GetAllCollectionsAsyncTask {

        @Override
        protected void onPostExecute(List<MYTDbCollection> collections) {
            super.onPostExecute(collections);
            // The adapter reads the palette when its rows are built.
            if (isAdded() && collections != null && MYTApplication.getApplicationModel().getColorPalette() != null) {
                // A new adapter each time, so rows are rebuilt from the latest query.
                setListAdapter(new CollectionAdapter(getActivity(), collections));
            }
        }
    }

    private static class CollectionAdapter extends JSACustomArrayAdapter<MYTDbCollection, RowWrapper> {

        CollectionAdapter(Context context, List<MYTDbCollection> collections) {
            super(RowWrapper.class, context, R.layout.collection_row, collections);
        }

        @Override
        protected void updateRow(RowWrapper wrapper, MYTDbCollection collection) {
            wrapper.mTitleTextView.setText(collection.getName());
            // 0 stands for no state. For example, a collection being parsed while no download runs
            // gets R.string.collection_loading.
            int state = isDownloading(collection) ? R.string.collection_downloading
                    : isParsing(collection) ? R.string.collection_loading : 0;
            // Rows are recycled, so visibility is set on every bind; otherwise a reused row could
            // keep a stale label.
            wrapper.mStateTextView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
            if (state != 0) {
                wrapper.mStateTextView.setText(state);
            }
        }
    }

    public static class RowWrapper extends JSACustomRowWrapper {

        private final TextView mTitleTextView;
        private final TextView mStateTextView;

        @SuppressWarnings("deprecation")
        public RowWrapper(View row) {
            super(row);
            mTitleTextView = (TextView) row.findViewById(R.id.title_textview);
            mStateTextView = (TextView) row.findViewById(R.id.state_textview);

            // Assumes a non-null palette, which holds because onPostExecute sets no adapter
            // without one.
            MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
            mTitleTextView.setTextColor(colorPalette.getTextColor());
            mStateTextView.setTextColor(colorPalette.getAccentColor());
            row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());
            // 16dp padding on every side, converted to pixels for the screen density.
            int pixels = JSADimensionUtil.getPixelsForDips(16, MYTApplication.getContext());
            row.setPadding(pixels, pixels, pixels, pixels);
            ((ImageView) row.findViewById(R.id.right_imageview)).setImageDrawable(colorPalette.getRightArrowIcon());
        }
    }
}
