package nz.co.meldavia.android.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds a file to the media store. The client hears of the file's scan and then of all scans; the
 * calls come on the scanner's thread.
 */
public class JSASimpleMediaScanner {

    /**
     * Adds a call for the whole batch to the per-file callback.
     */
    public interface SimpleMediaScannerConnectionClient extends MediaScannerConnection.OnScanCompletedListener {

        void onScansCompleted(String[] paths, Uri[] uris);
    }

    private final SimpleMediaScannerConnectionClient mClient;
    private final Context mContext;
    private final String mPath;
    private final String mMimeType;

    public JSASimpleMediaScanner(SimpleMediaScannerConnectionClient client, Context context, String path, String mimeType) {
        mClient = client;
        mContext = context;
        mPath = path;
        mMimeType = mimeType;
    }

    public void scan() {
        MediaScannerConnection.scanFile(mContext, new String[] {mPath}, new String[] {mMimeType}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                mClient.onScanCompleted(path, uri);
                // Only one path is scanned, so its result is also the whole batch, passed as
                // one-element arrays.
                mClient.onScansCompleted(new String[] {path}, new Uri[] {uri});
            }
        });
    }
}
