/*
 * Runs the screen that shares a tour or a tour stop. It acts as the listener for MYTShareFragment,
 * which supplies the message and image and calls share() with a target name. share() stores the
 * message, image item and a plain file path in fields. Twitter and Google+ then get an ACTION_SEND
 * intent with a Media Store copy of the image from getContentUri(), or fall back to a web share
 * URL. Facebook first opens an SDK session, then uses the native share dialog, a photo upload, or
 * the web feed dialog. A camera capture goes from dispatchTakePictureIntent() to
 * onActivityResult(), which scans the file and tells the fragment through a runnable; every Media
 * Store row this class creates is tracked in mMediaStoreURIs and deleted in onDestroy().
 */
package com.alsanix.android.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.alsanix.android.R;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.eo.object.MYTTourStop;
import com.alsanix.android.ui.dialog.MYTShareSelectionDialogFragment;
import com.alsanix.android.ui.share.MYTShareFragment;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nz.co.meldavia.android.media.JSASimpleMediaScanner;
import nz.co.meldavia.android.util.JSAIntentUtil;
import nz.co.meldavia.android.util.JSALogUtil;
import nz.co.meldavia.android.util.JSANetworkUtil;

/**
 * The activity is started with either a tour or a stop extra. isSharingTour() is true whenever
 * mTour is set, so every tour-or-stop branch below picks the tour if both were present.
 */
public class MYTShareActivity extends MYTAbstractActivity implements MYTShareFragment.FragmentListener {

    /**
     * Passed to setPackage so that an intent resolves only to that app. When JSAIntentUtil finds
     * no match, the share methods open a browser URL instead.
     */
    public static final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String TWITTER_PACKAGE = "com.twitter.android";

    /**
     * share() compares its nameApp argument to these keys with equals(). Any other value,
     * including one in different case, leaves the stored fields set but starts no share.
     */
    public static final String GOOGLE_PLUS = "googleplus";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";

    /**
     * onActivityResult() starts the media scan only for this code. Every result is also passed
     * first to the Facebook session and uiHelper.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Camera files go into the public Pictures directory as prefix + System.currentTimeMillis() +
     * suffix, for example mytours-photo-12345.jpg. shareWithFacebook() later tests the path for
     * "Pictures".
     */
    private static final String PHOTO_FILE_PREFIX = "mytours-photo-";
    private static final String PHOTO_FILE_SUFFIX =".jpg";
    /**
     * MIME type given to the media scanner for the captured file.
     */
    private static final String PHOTO_IMAGE_MIME_TYPE = "image/*";
    private static final String TOUR_EXTRA = "TOUR_EXTRA";
    private static final String TOURSTOP_EXTRA = "TOURSTOP_EXTRA";
    private static final String SHARE_ITEM_EXTRA = "SHARE_ITEM_EXTRA";
    /**
     * Bundle key for mPhotoTargetUri. The Uri must survive recreation while the camera activity is
     * in front.
     */
    private static final String PHOTO_TARGET_URI_STATE = "PHOTO_TARGET_URI_STATE";
    private Session.StatusCallback mStatusCallback;
    private boolean mPendingPublishReauthorization;
    private MYTTour mTour;
    private MYTTourStop mTourStop;
    /**
     * mSharedMessage, mSharedImageItem and mSharedImagePath hold the last share() call. The
     * Facebook path reads them later from asynchronous callbacks, so they must stay set until that
     * chain ends.
     */
    private String mSharedMessage;
    private MYTShareFragment.ImageItem mSharedImageItem;
    private String mSharedImagePath;
    private Uri mPhotoSourceUri;
    private Uri mPhotoTargetUri;
    private MYTShareSelectionDialogFragment.ShareItem mShareItem;
    private String mTestImageLink;
    private UiLifecycleHelper uiHelper;
    /**
     * Maps a copy's display name to the Media Store row made for it. getContentUri() fills it and
     * removeImagesFromMediaStore() deletes every non-null value.
     */
    private HashMap<String, Uri> mMediaStoreURIs = new HashMap<String, Uri>();

    /**
     * Run on the UI thread from the media scanner callback. It casts the fragment with id
     * R.id.fragment to MYTShareFragment, so that fragment must be attached when the scan ends.
     */
    private final Runnable mExternalInitialiseImageFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            MYTShareFragment fragment = (MYTShareFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            fragment.initialiseTakenPicture();
        }
    };

    // =====================================================================================
    // Public Statics
    // =====================================================================================

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream", "photo_upload");

    /**
     * This starts the activity and also returns the intent it used. A tour share passes no stop.
     */
    public static Intent startActivity(Activity activity, MYTTour tour, MYTShareSelectionDialogFragment.ShareItem shareItem) {
        // The Parcelable cast selects that putExtra overload, so MYTTour must implement
        // Parcelable. Only TOUR_EXTRA and SHARE_ITEM_EXTRA are set here.
        Intent intent = new Intent(activity, MYTShareActivity.class);
        intent.putExtra(TOUR_EXTRA, (android.os.Parcelable) tour);
        intent.putExtra(SHARE_ITEM_EXTRA, shareItem);
        activity.startActivity(intent);
        return intent;
    }

    /**
     * Same as the tour overload but stores the stop under TOURSTOP_EXTRA, so isSharingTour() is
     * false in the started activity and the stop drives titles and links.
     */
    public static Intent startActivity(Activity activity, MYTTourStop stop, MYTShareSelectionDialogFragment.ShareItem shareItem) {
        Intent intent = new Intent(activity, MYTShareActivity.class);
        intent.putExtra(TOURSTOP_EXTRA, (android.os.Parcelable) stop);
        intent.putExtra(SHARE_ITEM_EXTRA, shareItem);
        activity.startActivity(intent);
        return intent;
    }

    // =====================================================================================
    // Lifecycle
    // =====================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        // This generic title is replaced at the end of onCreate once the tour or stop is known.
        getSupportActionBar().setTitle(R.string.share);

        try{
            // Session changes reach onSessionStateChange(), which only logs them when debugging.
            mStatusCallback = new Session.StatusCallback() {
                @Override
                public void call(final Session session, final SessionState state, final Exception exception) {
                    onSessionStateChange(session, state, exception);
                }
            };
            // uiHelper is the Facebook SDK lifecycle helper. It gets onCreate, onResume, onPause,
            // onSaveInstanceState, onDestroy and onActivityResult from this class, so that
            // sessions and pending dialog calls are tracked across them.
            uiHelper = new UiLifecycleHelper(this, mStatusCallback);
            uiHelper.onCreate(savedInstanceState);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Extras are read on each creation, including recreation, because the launching intent is
        // kept. Only the photo target Uri needs the saved state.
        mTour = getIntent().getParcelableExtra(TOUR_EXTRA);
        mTourStop = getIntent().getParcelableExtra(TOURSTOP_EXTRA);
        mShareItem = getIntent().getParcelableExtra(SHARE_ITEM_EXTRA);
        // The camera app may be in front while this activity is recreated.
        if(savedInstanceState != null){ mPhotoTargetUri = savedInstanceState.getParcelable(PHOTO_TARGET_URI_STATE); }

        // A tour or a stop is required. Without either this throws before the title is chosen.
        if(mTour == null && mTourStop == null){ throw new IllegalStateException("Cannot start ShareActivity without a tour or stop selected"); }

        // For a stop, isSubStop() chooses between the section title and the stop title.
        String title;
        if(isSharingTour()){ title = getString(R.string.share_tour); }
        else if(mTourStop.isSubStop()){ title = getString(R.string.share_section); }
        else{ title = getString(R.string.share_stop); }
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Written after the helper's own state so the camera target is restored in onCreate.
        outState.putParcelable(PHOTO_TARGET_URI_STATE, mPhotoTargetUri);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();

        // Deletes the rows that getContentUri() inserted while this activity lived.
        removeImagesFromMediaStore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the active Session and uiHelper see every result. The Facebook login started by
        // loginToFacebook() and native dialog results come back through here.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

        // The callback only logs the outcome, and only when debugging; the user sees nothing here.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                if(MYTApplication.isDebugging()) { JSALogUtil.e(String.format("Error posting: %s", error.toString())); }
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                if(MYTApplication.isDebugging()) { JSALogUtil.i("Post Success!"); }
            }
        });

        // This relies on mPhotoTargetUri having been set by dispatchTakePictureIntent() before the
        // camera was launched, and kept in the saved state. The scan turns the written file into a
        // content Uri.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            // onScanCompleted stores the scanned content Uri as the photo source and then asks the
            // fragment, on the UI thread, to load the taken picture.
            JSASimpleMediaScanner.SimpleMediaScannerConnectionClient mediaScannerConnectionClient = new JSASimpleMediaScanner.SimpleMediaScannerConnectionClient(){
                @Override
                public void onScansCompleted(String[] paths, Uri[] uris){

                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mPhotoSourceUri = uri;
                    runOnUiThread(mExternalInitialiseImageFragmentRunnable);
                }
            };

            //scan for the image we just wrote to
            JSASimpleMediaScanner mediaScanner = new JSASimpleMediaScanner(mediaScannerConnectionClient, getApplicationContext(), mPhotoTargetUri.getPath(), PHOTO_IMAGE_MIME_TYPE);
            // The scan is asynchronous, so the fragment is updated from the client callback and
            // not here.
            mediaScanner.scan();
        }
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    @Override
    protected void recolorActionBar() {
        // Both recolor methods use the palette from the application model, the same one each time.
        recolorActionBar(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    @Override
    protected void recolorActionBarText() {
        recolorActionBarText(MYTApplication.getApplicationModel().getTourColorPalette());
    }

    // =====================================================================================
    // Fragment Listener
    // =====================================================================================


    @Override
    public boolean isSharingTour() {
        // Used by onCreate, the Facebook dialogs and generateLinkToShare() to choose between tour
        // and stop data.
        return mTour != null;
    }

    @Override
    public MYTTour getTour() {
        return mTour;
    }

    @Override
    public MYTTourStop getTourStop() {
        return mTourStop;
    }

    @Override
    public void takeCameraPicture() {
        // Called by the fragment. The picture arrives later through onActivityResult().
        dispatchTakePictureIntent();
    }


    @Override
    public Uri getPhotoSourceUri() {
        return mPhotoSourceUri;
    }

    @Override
    public Uri getPhotoTargetUri() {
        return mPhotoTargetUri;
    }

    @Override
    public MYTShareSelectionDialogFragment.ShareItem getShareItem() {
        return mShareItem;
    }


    /**
     * Returns without any message when no camera activity resolves, when the Pictures directory
     * cannot be created, or when it is not writable.
     */
    private void dispatchTakePictureIntent() {

        // This first intent is used only to check that some app can capture images.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            boolean success = true;

            if (!photoDirectory.exists()){
                success = photoDirectory.mkdirs();
            }
            if(success && photoDirectory.canWrite()) {
                String filename = PHOTO_FILE_PREFIX + System.currentTimeMillis() + PHOTO_FILE_SUFFIX;
                File photoFile = new File(photoDirectory, filename);

                // Stored before launching so onActivityResult() can scan the file.
                // onSaveInstanceState() keeps it if the activity is recreated meanwhile.
                mPhotoTargetUri = Uri.fromFile(photoFile);
                mPhotoSourceUri = mPhotoTargetUri;

                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoTargetUri);
                // The chooser is titled with import_using. The result still returns with
                // REQUEST_TAKE_PHOTO because the code belongs to the chooser launch.
                startActivityForResult(Intent.createChooser(takePhotoIntent, getString(R.string.import_using)), REQUEST_TAKE_PHOTO);
            }
        }

    }


    @Override
    public void share(String nameApp, String message, MYTShareFragment.ImageItem imageItem) {

        // When offline, a toast is shown and nothing is stored, so the earlier share's fields stay
        // as they were.
        if (!JSANetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        mSharedImageItem = imageItem;
        mSharedMessage = message;
        if(imageItem != null){ mSharedImagePath = imageItem.mFilePath.replace("file://", ""); }
        else{ mSharedImagePath = ""; }

        // The target methods take no arguments; they read mSharedMessage, mSharedImageItem and
        // mSharedImagePath set just above.
        if(nameApp.equals(TWITTER)){
            shareWithTwitterNew();
        }
        else if(nameApp.equals(FACEBOOK)){
            loginToFacebook();
        }
        else if(nameApp.equals(GOOGLE_PLUS)){

            shareWithGoogle();
        }

    }

    private void shareTwitter(String nameApp, String message, String imagePath) {

        String params = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(message), urlEncode("https://www.google.com/"));
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(params));

        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().contains(nameApp)) {
                i.setPackage(info.activityInfo.packageName);
            }
        }

        startActivity(i);
    }

    private void shareWithTwitter(){
        String link = "app.guidebook.example";
        String tweet = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(mSharedMessage), urlEncode(link));
        Intent twitterAppIntent = new Intent(Intent.ACTION_VIEW);
        twitterAppIntent.setPackage(TWITTER_PACKAGE);
        twitterAppIntent.setData(Uri.parse(tweet));

        if(JSAIntentUtil.isIntentAvailable(this, twitterAppIntent)){
            if(MYTApplication.isDebugging()){ JSALogUtil.e("Using twitter app"); }
            startActivity(twitterAppIntent);
        }
        else{
            if(MYTApplication.isDebugging()){ JSALogUtil.e("No twitter app!"); }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(tweet), "text/html");
            startActivity(intent);
        }
    }

    /**
     * Sends the message and link plus the image copy to the Twitter app. Without the app it opens
     * the web tweet URL in a browser, which carries text and link but no image.
     */
    private void shareWithTwitterNew(){

        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // For an empty path getContentUri() returns null, and EXTRA_STREAM is then null.
            Uri uri = getContentUri(mSharedImagePath);
            String link = generateLinkToShare();
            // For a message "Hi" and link L the text is "Hi L". A stop that cannot be shared gives
            // an empty link, leaving "Hi " with a trailing space.
            String tweet = mSharedMessage + " " + link;
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, tweet);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setPackage(TWITTER_PACKAGE);

            if(JSAIntentUtil.isIntentAvailable(this, shareIntent)){
                if(MYTApplication.isDebugging()){ JSALogUtil.e("Using twitter app"); }
                startActivity(shareIntent);
            }
            else{

                // In the fallback, message and link go as separate URL-encoded query parameters
                // instead of one joined string.
                tweet = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(mSharedMessage), urlEncode(link));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(tweet), "text/html");
                startActivity(intent);
            }
        }
        catch(Exception e){
            // Any failure, such as the browser fallback finding no activity, is printed and
            // reported through MYTRaygunUtil, and the user sees no message.
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Only logs. The share itself is triggered from the callback given in loginToFacebook().
        if (state.isOpened()) {
            if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("Facebook Logged in..."); }
        } else if(state.isClosed()) {
            if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("Facebook Logged out..."); }
        }
    }

    private void loginToFacebook(){
        try{

            // With allowLoginUI true this may show the Facebook login. The callback can run on
            // each state change, and shareWithFacebook() runs on every call that sees an open
            // session.
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {


                        if (MYTApplication.isDebugging()) {
                            JSALogUtil.i("Facebook login successful. Session: IsOpened.");
                        }
                        shareWithFacebook();
                    }
                }
            });
        }
        catch(Exception e){ e.printStackTrace(); MYTRaygunUtil.sendException(e); }

    }

    private void shareWithFacebook(String nameApp, String message, String imagePath) {

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");

        String params = message + " " + urlEncode("app.guidebook.example");
        i.putExtra(Intent.EXTRA_TEXT, params);

        Uri payloadUri = Uri.fromFile(new File(imagePath));
        i.putExtra(Intent.EXTRA_STREAM, payloadUri);

        boolean found = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(i, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith(FACEBOOK_PACKAGE)) {
                i.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }
        if(!found){
            params = "https://www.facebook.com/sharer/sharer.php?u=app.guidebook.example";
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(params));
        }

        startActivity(i);
    }

    /**
     * A path containing "Pictures", such as a camera photo, is uploaded first when the native
     * dialog is available, so the dialog can point at a hosted copy. In every other case
     * shareWithFacebookSDK() decides between the native and web dialogs.
     */
    private void shareWithFacebook(){

        if(mSharedImagePath.contains("Pictures")){
            boolean isNativeEnabled = FacebookDialog.canPresentShareDialog(this.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
            if(isNativeEnabled){
                uploadUserPicture();
            }
            else{
                shareWithFacebookSDK();
            }
        }
        else{
            shareWithFacebookSDK();
        }
    }


    /**
     * Builds the native share dialog from the tour or stop name, the description as plain text,
     * the caption and the link. Without a native dialog it uses the web feed dialog instead.
     */
    private void shareWithFacebookSDK() {

        try{
            if (FacebookDialog.canPresentShareDialog(this.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("Has Facebook App... starting share dialog"); }

                FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this);
                builder.setName(isSharingTour() ? mTour.mName : mTourStop.getName());

                // An empty or null message becomes a caption of one space.
                if(!TextUtils.isEmpty(mSharedMessage)){ builder.setCaption(mSharedMessage); }
                else{ builder.setCaption(" "); }

                final String description = isSharingTour() ? mTour.mDescription : mTourStop.getPointDescription();
                // Html.fromHtml strips markup, so for example "<b>Old</b> town" becomes "Old
                // town".
                builder.setDescription(String.valueOf(Html.fromHtml(description)));

                // generateLinkToShare() is evaluated twice. For a stop whose canShareStop() is
                // false it returns "", and no link is set.
                if(!TextUtils.isEmpty(generateLinkToShare())){ builder.setLink(generateLinkToShare()); }

                if(!TextUtils.isEmpty(mSharedImagePath)) {
                    if (MYTApplication.isDebugging()) {
                        JSALogUtil.currentMethod("Image about to be shared: " + mSharedImagePath);
                    }

                    // Only a remote picture can be attached. An http path is used as it is, and a
                    // local one only when the item is a tour stop with a share URL; other local
                    // images are left out.
                    if(mSharedImagePath.startsWith("http")){
                        builder.setPicture(mSharedImagePath);
                    }
                    else if(mSharedImageItem.isTourStop() && !TextUtils.isEmpty(mSharedImageItem.mShareUrl)){
                        builder.setPicture(mSharedImageItem.mShareUrl);
                    }
                }

                // Tracking the pending call lets uiHelper match the dialog's result in
                // onActivityResult() to the FacebookDialog.Callback there.
                uiHelper.trackPendingDialogCall(builder.build().present());
            }
            else {

                if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("No Facebook App... using web dialog"); }

                shareWithFacebookFeedDialog();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }
    }

    /**
     * Puts the same name, description, caption, link and picture fields as the native dialog into
     * Bundle params for the web feed dialog.
     */
    private void shareWithFacebookFeedDialog(){

        Bundle params = new Bundle();
        params.putString("name", isSharingTour() ? mTour.mName : mTourStop.getName());
        final String description = isSharingTour() ? mTour.mDescription : mTourStop.getPointDescription();
        params.putString("description", String.valueOf(Html.fromHtml(description)));

        if(!TextUtils.isEmpty(mSharedMessage)){ params.putString("caption", mSharedMessage); }
        else{ params.putString("caption", " "); }

        if(!TextUtils.isEmpty(generateLinkToShare())){ params.putString("link", generateLinkToShare()); }

        if(!TextUtils.isEmpty(mSharedImagePath)) {
            if (MYTApplication.isDebugging()) {
                JSALogUtil.currentMethod("Image about to be shared: " + mSharedImagePath);
            }
            if (mSharedImagePath.startsWith("http")) {
                if(mSharedImagePath.contains("fbcdn")){ }
                else{ params.putString("picture", mSharedImagePath); }
            } else if (mSharedImageItem.isTourStop() && !TextUtils.isEmpty(mSharedImageItem.mShareUrl)) {
                // A local image is used only through the tour stop's share URL, the same as in the
                // native dialog.
                params.putString("picture", mSharedImageItem.mShareUrl);
            }
        }

        // The dialog posts through Session.getActiveSession(), which loginToFacebook() opened
        // before this path is reached.
        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
                Session.getActiveSession(),
                params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            // When the story is posted, report the success
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(getApplicationContext(),
                                        "Post successful",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(getApplicationContext(),
                                        "Post cancelled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(getApplicationContext(),
                                    "Post cancelled",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();

        feedDialog.show();
    }

    /**
     * Chains two asynchronous Graph requests: it uploads the file, then GETs the new photo id to
     * read its source URL. That URL replaces mSharedImagePath before shareWithFacebookSDK() runs,
     * so the dialog takes the http picture branch.
     */
    private void uploadUserPicture(){

        File file = new File(mSharedImagePath);
        // A missing file ends the flow with only a debug log, and no dialog is shown.
        if(!file.exists()){ if(MYTApplication.isDebugging()){ JSALogUtil.e("Photo not found. cannot upload to facebook album"); } }
        else{
            Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // Responses that arrive after the activity started finishing are dropped, so
                    // no toast or dialog appears on a closing screen.
                    if (!isFinishing()) {
                        if (response.getError() != null) {
                            if(MYTApplication.isDebugging()){ JSALogUtil.e("Error Uploading Photo" + response.getError()); }
                            Toast.makeText(getApplicationContext(), "Error Uploading Photo", Toast.LENGTH_SHORT).show();

                            MYTRaygunUtil.sendException(response.getError().getException());
                        } else {
                            Object result = response.getGraphObject().getProperty("id");
                            // The chain continues only for a non-empty String id. Anything else
                            // shows the upload error toast and reports an exception.
                            if (result != null && result instanceof String && !TextUtils.isEmpty((String) result)) {

                                String idPhoto = (String) result;
                                // The photo page link is used only for the debug log.
                                String link = "https://www.facebook.com/photo.php?fbid=" + idPhoto;
                                if(MYTApplication.isDebugging()){ JSALogUtil.i("Image uploaded to facebook: " + link); }

                                // look up the uploaded image's source url and share it
                                new Request(Session.getActiveSession(), "/" + idPhoto, null, HttpMethod.GET, new Request.Callback() {
                                    @Override
                                    public void onCompleted(Response response) {
                                        try {
                                            // A missing graph object, or a source that is not a
                                            // String, throws here. It is caught below and
                                            // reported, and no dialog opens.
                                            String uploadedImageSource = (String) response.getGraphObject().getProperty("source");
                                            if (mSharedImagePath.equals(mSharedImageItem.mFilePath)) { }
                                            mSharedImagePath = uploadedImageSource;
                                            shareWithFacebookSDK();
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                            if(MYTApplication.isDebugging()){ JSALogUtil.e("Error requesting info about image uploaded to Facebook"); }
                                            MYTRaygunUtil.sendException(e);
                                        }
                                    }
                                }).executeAsync();
                            } else {
                                if(MYTApplication.isDebugging()){ JSALogUtil.d("failed photo upload/no response (id)"); }
                                Toast.makeText(getApplicationContext(), "Error Uploading Photo", Toast.LENGTH_SHORT).show();

                                MYTRaygunUtil.sendException(new Exception("Facebook failed photo upload/no response (id)"));
                            }
                        }
                    }
                }
            };


            try{
                // Uses the active session opened by loginToFacebook(). If building or executing
                // the request throws, the error is reported and nothing further happens.
                Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, uploadPhotoRequestCallback);

                request.executeAsync();
            }
            catch(Exception e){
                e.printStackTrace();
                MYTRaygunUtil.sendException(e);
            }
        }
    }

    /**
     * Same shape as shareWithTwitterNew(): the Google+ app gets the text and the image copy.
     * Otherwise a browser opens the web share URL with message and link URL-encoded and no image.
     */
    private void shareWithGoogle(){

        Uri uri = getContentUri(mSharedImagePath);
        // The message and link are joined by one space. The link may be empty for a stop that
        // cannot be shared.
        String text = mSharedMessage + " " + generateLinkToShare();

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage(GOOGLE_PLUS_PACKAGE);

        if(JSAIntentUtil.isIntentAvailable(this, shareIntent)){
            if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("Has Google+ app"); }
            startActivity(shareIntent);
        }
        else{
            if(MYTApplication.isDebugging()){ JSALogUtil.currentMethod("No Google+ app detected"); }

            String googleLink = String.format("http://plus.google.com/share?text=%s&url=%s", urlEncode(mSharedMessage), urlEncode(generateLinkToShare()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(googleLink), "text/html");
            startActivity(intent);
        }
    }

    private void shareWithGoogleLink(){

        String link = "https://www.facebook.com/";
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setPackage(GOOGLE_PLUS_PACKAGE);

        if(JSAIntentUtil.isIntentAvailable(this, shareIntent)){
            JSALogUtil.e("Has Google+ app");
            startActivity(shareIntent);
        }
    }

    /**
     * Uses application/x-www-form-urlencoded UTF-8, so "a b&c" becomes "a+b%26c". It returns null
     * only if the UTF-8 charset were rejected.
     */
    public static String urlEncode(String text){

        String encoded = null;
        try { encoded = URLEncoder.encode(text, "UTF-8");} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        return encoded;
    }

    /**
     * Copies the image into a new Media Store row and returns that row's content Uri. It returns
     * null for an empty url, or when the insert, the copy or any other step throws or fails.
     */
    private Uri getContentUri(String url) {

        File fileImage = null;
        Uri result = null;

        if(TextUtils.isEmpty(url)){ result = null; }
        else{

            if(url.startsWith("http")){
                // An http image is read from the image loader's disc cache file for that URL, so
                // it must already have been loaded there.
                fileImage = MYTApplication.getImageLoader().getDiscCache().get(mSharedImagePath);
            }
            else{
                fileImage = new File(url);
            }

            String fileName;

            // For example, photo.jpg at time 12345 becomes photo_copy_12345.jpg, while image.png
            // becomes image.png_copy_12345 with no extension.
            if(fileImage.getName().endsWith(".jpg") ){
                fileName = fileImage.getName().replace(".jpg", "") + "_copy" + "_" + System.currentTimeMillis() + ".jpg";
            }
            else{
                fileName = fileImage.getName() + "_copy" + "_" + System.currentTimeMillis();
            }


            // The copy is written into a new Media Store row, not next to the original.
            try{

                // The map key is the copy's name. Every Uri stored here is deleted
                // again in removeImagesFromMediaStore() when the activity is destroyed.
                result = mMediaStoreURIs.get(fileName);
                if(result == null){

                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    // The row goes into the external images table with the MIME type written
                    // as "image/png", whatever the file's real format. The returned content
                    // Uri is what share targets receive as EXTRA_STREAM.
                    result = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    if (MYTApplication.isDebugging()) {
                        JSALogUtil.i("Image inserted to Media Store : uri : " + result);
                    }

                    // The row is recorded before the copy, so a row whose copy fails is still
                    // deleted in onDestroy().
                    mMediaStoreURIs.put(fileName, result);
                    // When the copy fails, null is returned so share targets get no stream Uri and
                    // no partly written image.
                    if(!copyFile(fileImage, result)){ result = null; }
                }
            }
            catch(Exception e){
                e.printStackTrace();
                MYTRaygunUtil.sendException(e);
                result = null;
            }
        }

        return result;
    }

    /**
     * Streams src into the Media Store row in 1 KB chunks. It returns true once the full copy is
     * written and the output stream closed; an IOException before that is reported and gives
     * false.
     */
    public boolean copyFile(File src, Uri dst) {

        boolean result = false;

        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = getContentResolver().openOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read() returns -1 at end of file, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                finally {
                    // Closing the output flushes the bytes to the content provider before the
                    // method reports success.
                    out.close();
                }

                result = true;

            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }

        return result;
    }

    /**
     * Deletes every tracked row and adds up the provider's deleted counts for the debug log. An
     * exception ends the loop and is only printed.
     */
    private void removeImagesFromMediaStore(){

        if (MYTApplication.isDebugging()) {
            JSALogUtil.currentMethod("Deleting images from Media Store");
        }

        int total = 0;

        if(!mMediaStoreURIs.isEmpty()){
            try{

                for(Uri item: mMediaStoreURIs.values()){
                    // A null value is possible because a failed insert still puts its result in
                    // the map.
                    if(item != null){
                        total += getContentResolver().delete(item, null, null);
                        if (MYTApplication.isDebugging()) {
                            JSALogUtil.currentMethod("URI deleted: " + item);
                        }
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        if (MYTApplication.isDebugging()) {
            JSALogUtil.currentMethod("Total deleted from Media Store: "  + total);
        }
    }

    @Override
    public boolean hasTwitterApp() {
        boolean result = false;

        Intent twitterAppIntent = new Intent(android.content.Intent.ACTION_SEND);
        twitterAppIntent.setType("image/*");
        twitterAppIntent.setPackage(TWITTER_PACKAGE);
        if(JSAIntentUtil.isIntentAvailable(this, twitterAppIntent)){
            result = true;
        }

        return result;
    }

    @Override
    public boolean hasFacebookApp() {
        boolean result = false;
        boolean isNativeEnabled = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        if(isNativeEnabled){ result = true; }
        return result;
    }

    @Override
    public boolean hasGooglePlusApp() {
        boolean result = false;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(GOOGLE_PLUS_PACKAGE);
        if(JSAIntentUtil.isIntentAvailable(this, intent)){ result = true; }

        return result;
    }

    /**
     * Returns the tour link or the stop link, with the share item's id as the tracking source. A
     * stop that cannot be shared gives "".
     */
    public String generateLinkToShare(){

        String link;

        if(isSharingTour()) { link = generateTourLink(mTour, mShareItem); }
        else{ link = generateTourStopLink(mTourStop, mShareItem); }

        return link;
    }

    /**
     * For example, app id 3, tour version group 7 and share item id "twitter" give the path
     * /viewer/apps/3/tours/7 followed by ?utm_source=twitter&utm_medium=share&utm_campaign=tour.
     */
    public static String generateTourLink(MYTTour tour, MYTShareSelectionDialogFragment.ShareItem shareItem){
        Integer applicationId = MYTApplication.getApplicationModel().getAppData().mAppId;
        int tourId = tour.mVersionGroupID;
        String link = String.format("http://app.guidebook.example/viewer/apps/%s/tours/%s", applicationId, tourId);
        link = addLinkSuffix(link, shareItem.mId, "tour");

        return link;
    }

    /**
     * Returns "" when canShareStop() is false. The Facebook dialogs then set no link, while the
     * Twitter and Google+ texts still append it after a space.
     */
    public static String generateTourStopLink(MYTTourStop tourStop, MYTShareSelectionDialogFragment.ShareItem shareItem){

        String link;

        if (!tourStop.canShareStop()){ link = ""; }
        else{

            Integer applicationId = MYTApplication.getApplicationModel().getAppData().mAppId;
            int tourId = tourStop.getTourVersionGroupId();
            int tourStopId = tourStop.getVersionGroupId();
            // The stop link nests the stop's version group id under its tour's version group id,
            // for example /tours/7/points/12.
            link = String.format("http://app.guidebook.example/viewer/apps/%s/tours/%s/points/%s", applicationId, tourId, tourStopId);
            link = addLinkSuffix(link, shareItem.mId, "stop");
        }

        return link;
    }

    /**
     * Always appends a query that starts with '?', so the link given must not already have one.
     * utmSource and utmCampaign are inserted without URL encoding.
     */
    public static String addLinkSuffix(String link, String utmSource, String utmCampaign){

        String suffix = String.format("?utm_source=%s&utm_medium=share&utm_campaign=%s", utmSource, utmCampaign);
        link = link + suffix;
        return link;
    }



}
