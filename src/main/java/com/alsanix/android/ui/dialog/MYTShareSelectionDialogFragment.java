/*
 * Offers a fixed list of three networks. Tapping one starts MYTShareActivity with the tour stop
 * passed to newInstance and the chosen ShareItem, then closes the dialog. The stop travels in the
 * fragment arguments and is read back only at tap time. The order of mShareItems is both the row
 * order and the index used on click. Colours come from the model's tour palette through the base
 * dialog's setUpList.
 */
package com.alsanix.android.ui.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.ui.MYTShareActivity;
import com.alsanix.android.util.MYTColorPalette;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog listing the networks MYTShareActivity can share to; picking one opens the share screen
 * for the stop.
 */
public class MYTShareSelectionDialogFragment extends MYTBaseDialog {

    private static final String TOURSTOP_EXTRA = "tourstop_extra";

    /**
     * Arrays.asList gives a fixed-size list; the three rows appear in this order.
     */
    private final List<ShareItem> mShareItems = Arrays.asList(
            new ShareItem(MYTShareActivity.TWITTER, "Twitter", R.drawable.ic_twitter_logo_blue),
            new ShareItem(MYTShareActivity.FACEBOOK, "Facebook", R.drawable.ic_facebook_logo),
            new ShareItem(MYTShareActivity.GOOGLE_PLUS, "Google+", R.drawable.ic_googleplus_logo));

    public static MYTShareSelectionDialogFragment newInstance(MYTTourStop tourStop) {
        final Bundle bundle = new Bundle();
        final MYTShareSelectionDialogFragment fragment = new MYTShareSelectionDialogFragment();
        // The stop goes into the arguments, so it is still there after the fragment is recreated.
        bundle.putParcelable(TOURSTOP_EXTRA, tourStop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_tour_selection_dialog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tour palette, not the app palette, because sharing concerns a tour stop.
        final MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
        ListView listView = setUpList(R.string.share, colorPalette);
        // R.id.title receives each item's toString, which is its network name.
        listView.setAdapter(new ArrayAdapter<ShareItem>(getActivity(), R.layout.dialog_tour_selection_row, R.id.title, mShareItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base class binds the text; colour and icon are set again on each call
                // because rows are recycled.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.title)).setTextColor(colorPalette.getTextColor());
                ((ImageView) row.findViewById(R.id.imageview)).setImageResource(getItem(position).mIconResId);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read only when a row is tapped, straight from the arguments.
                MYTTourStop tourStop = getArguments().getParcelable(TOURSTOP_EXTRA);
                // Position 0, for example, passes the Twitter item with MYTShareActivity.TWITTER
                // as its id.
                MYTShareActivity.startActivity(getActivity(), tourStop, mShareItems.get(position));
                dismiss();
            }
        });
    }

    /**
     * A network to share to. mId is one of MYTShareActivity's TWITTER, FACEBOOK or GOOGLE_PLUS.
     */
    public static class ShareItem implements Parcelable {

        public String mId;
        public String mName;
        public int mIconResId;

        public ShareItem(String id, String name, int iconResId) {
            mId = id;
            mName = name;
            mIconResId = iconResId;
        }

        /**
         * The list row shows this.
         */
        @Override
        public String toString() {
            // ArrayAdapter uses this as each row's text.
            return mName;
        }

        @Override
        public int describeContents() {
            // Holds no file descriptors, so there are no special contents to flag.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as id, name, icon; createFromParcel must read in the same order.
            dest.writeString(mId);
            dest.writeString(mName);
            dest.writeInt(mIconResId);
        }

        public static final Parcelable.Creator<ShareItem> CREATOR = new Parcelable.Creator<ShareItem>() {
            public ShareItem createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the reads run id, name, icon,
                // matching writeToParcel.
                return new ShareItem(source.readString(), source.readString(), source.readInt());
            }

            public ShareItem[] newArray(int size) {
                return new ShareItem[size];
            }
        };
    }
}
