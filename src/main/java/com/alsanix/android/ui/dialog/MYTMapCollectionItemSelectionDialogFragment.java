/*
 * Lists the collection items of one map cluster and passes the tapped item to a listener before
 * closing. newInstance stores the items as parcelable arguments. onCreate reads them back and
 * retains the instance. onActivityCreated fills the base dialog's list once the view exists. The
 * listener is not kept in the arguments, so setFragmentListener must be called before the dialog
 * is shown. Without a listener the dialog reports an exception and dismisses itself.
 */
package com.alsanix.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.ui.collectionmap.MYTCollectionMapFragment.MyClusterItem;
import com.alsanix.android.util.MYTColorPalette;
import com.alsanix.android.util.MYTRaygunUtil;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSADimensionUtil;
import nz.co.meldavia.android.widget.adapter.JSACustomArrayAdapter;
import nz.co.meldavia.android.widget.adapter.JSACustomRowWrapper;

/**
 * Dialog listing the collection items of one map cluster and reporting the picked one to a
 * listener.
 */
public class MYTMapCollectionItemSelectionDialogFragment extends MYTBaseDialog {

    /**
     * The fragment-manager tag the dialog is shown under.
     */
    public final static String TAG = MYTMapCollectionItemSelectionDialogFragment.class.getSimpleName();
    private static final String ITEMS_EXTRA = "items_extra";

    private ArrayList<MyClusterItem> mItems;
    private FragmentListener mFragmentListener;

    public static MYTMapCollectionItemSelectionDialogFragment newInstance(ArrayList<MyClusterItem> items) {
        final Bundle bundle = new Bundle();
        // The list must hold Parcelable elements; the items survive in the arguments when the
        // fragment is recreated.
        bundle.putParcelableArrayList(ITEMS_EXTRA, items);
        final MYTMapCollectionItemSelectionDialogFragment fragment = new MYTMapCollectionItemSelectionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpList looks up title_textview, listview, parent_container and titleDivider in this
        // layout.
        return inflater.inflate(R.layout.map_tour_selection_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate; retaining the instance skips a second onCreate on rotation, so the
        // list stays the same object.
        mItems = getArguments().getParcelableArrayList(ITEMS_EXTRA);
        // Keeps the layout's own width instead of the base class's 90% of the screen width.
        mResizeDialog = false;
        // Retained, so the listener set through setFragmentListener survives rotation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the missing listener and closes instead of showing rows that would fail when
        // tapped.
        if (mFragmentListener == null) {
            MYTRaygunUtil.sendException(new IllegalStateException("MapCollectionItemSelectionDialog - mFragmentListener cannot be null"));
            dismiss();
            return;
        }
        // setUpList needs getView, which exists by onActivityCreated because onCreateView has
        // returned.
        ListView listView = setUpList(R.string.select_an_item, MYTApplication.getApplicationModel().getColorPalette());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mItems directly, because the adapter shows exactly that
                // list with no header rows.
                mFragmentListener.collectionItemSelected(mItems.get(position));
                dismiss();
            }
        });
        listView.setAdapter(new ItemAdapter(getActivity(), mItems));
    }

    public void setFragmentListener(final FragmentListener fragmentListener) {
        mFragmentListener = fragmentListener;
    }

    public interface FragmentListener {

        void collectionItemSelected(MyClusterItem item);
    }

    /**
     * Rows of the item name and its list image, or a plain placeholder colour without one.
     */
    private static class ItemAdapter extends JSACustomArrayAdapter<MyClusterItem, RowWrapper> {

        ItemAdapter(Context context, List<MyClusterItem> items) {
            super(RowWrapper.class, context, R.layout.dialog_tour_selection_row, items);
        }

        @Override
        protected void updateRow(RowWrapper wrapper, MyClusterItem item) {
            wrapper.mTitleTextView.setText(item.mName);
            // Clears the recycled row's previous image, so it does not show while a new one loads
            // or when the item has no URL.
            wrapper.mImageView.setImageDrawable(null);
            // Without an image URL, this placeholder colour is what stays visible.
            wrapper.mImageView.setBackgroundColor(getContext().getResources().getColor(R.color.default_image_color));
            if (item.mImageUrl != null) {
                MYTApplication.getImageLoader().displayImage(item.mImageUrl, wrapper.mImageView);
            }
        }
    }

    public static class RowWrapper extends JSACustomRowWrapper {

        private final ImageView mImageView;
        private final TextView mTitleTextView;

        @SuppressWarnings("deprecation")
        public RowWrapper(View row) {
            super(row);
            mImageView = (ImageView) row.findViewById(R.id.imageview);
            mTitleTextView = (TextView) row.findViewById(R.id.title);

            MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getColorPalette();
            row.setBackgroundDrawable(colorPalette.getDefaultBackgroundColorSelector());
            // 16dp left and right and 8dp top and bottom, converted to pixels for the screen.
            int default16dp = JSADimensionUtil.getPixelsForDips(16f, MYTApplication.getContext());
            int default8dp = JSADimensionUtil.getPixelsForDips(8f, MYTApplication.getContext());
            row.setPadding(default16dp, default8dp, default16dp, default8dp);
            mTitleTextView.setTextColor(colorPalette.getTextColor());
        }
    }
}
