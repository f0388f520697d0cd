package com.alsanix.android.ui.share;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.eo.object.MYTTourStopAttachment;
import com.alsanix.android.ui.MYTShareActivity;
import com.alsanix.android.ui.dialog.MYTShareSelectionDialogFragment;
import com.alsanix.android.ui.tourstop.MYTTourStopImageScrollerAdapter;
import com.alsanix.android.util.MYTColorPalette;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen: a message, an image chosen from the stop's images or taken with the camera,
 * and a share button. The listener (MYTShareActivity) does the sharing.
 */
public class MYTShareFragment extends Fragment {

    FragmentListener mFragmentListener;
    MYTShareSelectionDialogFragment.ShareItem mShareItem;

    private View mParentContainer;
    private EditText mMessageEditText;
    private ImageView mSelectedImageView;
    private TwoWayView mImageList;
    private ImageView mCameraButton;
    private ImageItem mSelectedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment, container, false);
        mParentContainer = view.findViewById(R.id.parent_container);
        mMessageEditText = (EditText) view.findViewById(R.id.message_edittext);
        mSelectedImageView = (ImageView) view.findViewById(R.id.selected_imageview);
        mImageList = (TwoWayView) view.findViewById(R.id.imagelist);
        mCameraButton = (ImageView) view.findViewById(R.id.camera_button);
        view.findViewById(R.id.share_button).setOnClickListener(new ShareButtonClickListener(this));
        mCameraButton.setOnClickListener(new CameraButtonClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement FragmentListener, or this cast throws.
        mFragmentListener = (FragmentListener) getActivity();
        // The share item has to be read here, before the camera button's visibility is chosen from
        // its id.
        mShareItem = mFragmentListener.getShareItem();

        final MYTTourStop tourStop = mFragmentListener.getTourStop();
        // A whole tour is shared with no stop, so only a camera photo can go with it.
        final List<MYTTourStopAttachment> images = tourStop != null ? tourStop.getTourStopImages() : new ArrayList<MYTTourStopAttachment>();
        // tourStop can be null here. With no stop the list is empty, so the click listener below
        // never runs on it.
        mImageList.setAdapter(new MYTTourStopImageScrollerAdapter(getActivity(), images, tourStop));
        mImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same list the adapter was built on.
                MYTTourStopAttachment image = images.get(position);
                String filePath = tourStop.getFilePathUIL(image);
                // A stop image is shared from its local file and keeps the server URL for
                // Facebook.
                setSelectedImage(new ImageItem(filePath, image.getImageUrl(), true), filePath);
            }
        });

        // A camera photo only goes out through the network's own app; the web fallbacks drop it.
        boolean hasApp = MYTShareActivity.TWITTER.equals(mShareItem.mId) ? mFragmentListener.hasTwitterApp()
                : MYTShareActivity.FACEBOOK.equals(mShareItem.mId) ? mFragmentListener.hasFacebookApp()
                : mFragmentListener.hasGooglePlusApp();
        mCameraButton.setVisibility(hasApp ? View.VISIBLE : View.GONE);

        MYTColorPalette colorPalette = MYTApplication.getApplicationModel().getTourColorPalette();
        // Without a tour palette the layout's own colours stay.
        if (colorPalette != null) {
            mParentContainer.setBackgroundColor(colorPalette.getBackgroundColor());
            mMessageEditText.setTextColor(colorPalette.getTextColor());
            mCameraButton.setImageDrawable(colorPalette.getCameraButtonIcon());
        }
    }

    private void setSelectedImage(ImageItem imageItem, String displayUri) {
        mSelectedImage = imageItem;
        MYTApplication.getImageLoader().displayImage(displayUri, mSelectedImageView);
    }

    void shareContent(String appName) {
        // mSelectedImage is null until an image is picked or taken, and the listener then gets
        // null.
        mFragmentListener.share(appName, mMessageEditText.getText().toString(), mSelectedImage);
    }

    /**
     * Chooses the photo just taken: the file written by the camera is shared, and its scanned Media
     * Store Uri is shown (the file itself if the scan gave none).
     */
    public void initialiseTakenPicture() {
        Uri target = mFragmentListener.getPhotoTargetUri();
        Uri source = mFragmentListener.getPhotoSourceUri();
        // The target Uri must be set. A camera photo has no server URL, so mShareUrl stays null.
        setSelectedImage(new ImageItem(target.toString(), null, false), (source != null ? source : target).toString());
    }

    /**
     * An image to share. mFilePath is a "file://" path (or an "http" URL); mShareUrl is the
     * server's URL of a stop image, which Facebook can show.
     */
    public static class ImageItem {

        public final String mFilePath;
        public final String mShareUrl;
        /**
         * True for images taken from the stop, false for a camera photo.
         */
        private final boolean mIsTourStop;

        public ImageItem(String filePath, String shareUrl, boolean isTourStop) {
            mFilePath = filePath;
            mShareUrl = shareUrl;
            mIsTourStop = isTourStop;
        }

        public boolean isTourStop() {
            return mIsTourStop;
        }
    }

    /**
     * Implemented by the hosting activity, which this fragment casts to it.
     */
    public interface FragmentListener {

        boolean isSharingTour();

        MYTTour getTour();

        MYTTourStop getTourStop();

        void takeCameraPicture();

        Uri getPhotoSourceUri();

        Uri getPhotoTargetUri();

        MYTShareSelectionDialogFragment.ShareItem getShareItem();

        void share(String nameApp, String message, ImageItem imageItem);

        boolean hasTwitterApp();

        boolean hasFacebookApp();

        boolean hasGooglePlusApp();
    }
}
