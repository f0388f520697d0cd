/*
 * Downloads one page of a collection's items and saves it to a file named by collection id and
 * page number. Deletion removes every page file for a collection by name prefix. Execute can start
 * from a bundle or be called directly with strings. Either way it copies the arguments into fields
 * before building the request, because getEndpoint, getParameters and getFileName read them.
 * Unlike the app data job, read and save IOExceptions are caught, reported, and returned as false.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.local.job.MYTParseCollectionItemsJob;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTRaygunUtil;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.android.util.JSANetworkUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class MYTDownloadCollectionItemsJob extends MYTBaseServerJob {
    /**
     * Required and numeric: it forms part of the URL path and is parsed to an int for the file
     * name.
     */
    private String mCollectionId;
    /**
     * Optional; each null field among these is left out of the query.
     */
    private String mSince;
    private String mPage;
    private String mPerPage;

    private static final String COLLECTION_ID_EXTRA = "COLLECTION_ID_EXTRA";
    private static final String SINCE_EXTRA = "SINCE_EXTRA";
    private static final String PAGE_EXTRA = "PAGE_EXTRA";
    private static final String PER_PAGE_EXTRA = "PER_PAGE_EXTRA";

    /**
     * Only the id and since are stored. A job started from this bundle reads page and per-page as
     * null, so it sends neither and saves as page 1.
     */
    public static Bundle buildBundle(@NonNull final String collectionId, @Nullable final String since) {
        final Bundle out = new Bundle();
        out.putString(COLLECTION_ID_EXTRA, collectionId);
        out.putString(SINCE_EXTRA, since);
        return out;
    }

    @Override
    public Boolean execute(final Context context, final Bundle bundle, final Handler uiHandler, final JSAStoppableProcess stoppable)
            throws Exception {
        // A null bundle makes every argument null, which then fails the collection id check.
        String collectionId = bundle == null ? null : bundle.getString(COLLECTION_ID_EXTRA);
        String since = bundle == null ? null : bundle.getString(SINCE_EXTRA);
        String page = bundle == null ? null : bundle.getString(PAGE_EXTRA);
        String perPage = bundle == null ? null : bundle.getString(PER_PAGE_EXTRA);
        return execute(context, collectionId, since, page, perPage);
    }

    /**
     * Runs the whole request on the caller's thread.
     */
    public Boolean execute(final Context context, String collectionId, String since, String page, String perPage) {
        if (MYTApplication.isDebugging()) {
            Log.e("MYT", this.getClass().getSimpleName() + " execute");
        }

        if (!JSANetworkUtil.isNetworkConnected(context)) {
            return false;
        }

        // The fields are assigned even when the id check below then fails.
        mCollectionId = collectionId;
        mSince = since;
        mPage = page;
        mPerPage = perPage;

        // A null or empty id returns false before any request.
        if (TextUtils.isEmpty(mCollectionId)) {
            Log.e("MYT", this.getClass().getSimpleName() + " requires collection id");
            return false;
        }

        final DefaultHttpClient httpClient = createClient();
        final HttpGet httpGetRequest = createHttpGetRequest();

        HttpResponse response = null;
        try {
            if (MYTApplication.isDebugging()) {
                // Logs the full URL, query included, only while debugging.
                Log.i("tag", this.getClass().getSimpleName() + " url: " + httpGetRequest.getURI());
            }
            response = HttpInstrumentation.execute(httpClient, httpGetRequest);
        } catch (final Exception e) {
            httpGetRequest.abort();
            Log.e("MYT", "Exception performing config request: ", e);
            return false;
        }

        if (!wasRequestSuccessful(response)) {
            // Logs the status code, aborts the request so its connection is released, then returns
            // false.
            httpGetRequest.abort();
            Log.e("MYT", this.getClass().getSimpleName() + " REQUEST UNSUCCESSFUL " + response.getStatusLine().getStatusCode());
            return false;
        }
        // A header value matching "gzip" in any case selects the gzip stream; anything else is
        // read as plain.
        final Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
        boolean isGZIP = false;
        if (contentEncoding != null) {
            if (MYTServerRequestUtil.GZIP.equalsIgnoreCase(contentEncoding.getValue())) {
                isGZIP = true;
            }
        }
        // An IOException from opening the body is reported and returned as false.
        InputStream is = null;
        try {
            is = getInputStream(response.getEntity().getContent(), isGZIP);
        } catch (IOException e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
            return false;
        }

        try {
            // This runs getFileName, so a non-numeric id or page throws NumberFormatException
            // here. That is not an IOException, so it leaves execute instead of becoming false.
            saveToFile(is, context);
        } catch (IOException e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
            return false;
        }

        return true;
    }

    @Override
    public Boolean handleException(final Context appContext, final Bundle bundle, final Exception exception, final Handler uiThreadHandler,
            final JSAStoppableProcess stoppableProcess) {
        Log.e("MYT", "Exception in " + this.getClass().getSimpleName(), exception);
        MYTRaygunUtil.sendException(exception);
        return false;
    }

    @Override
    String getEndpoint() {
        // An id of "42" gives "/api/v2/collections/42/items".
        return "/api/v2/collections/" + mCollectionId + "/items";
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> params = super.getParameters();
        // These pairs follow the device pairs in this order. For example, page "2" and per-page
        // "50" add "&page=2&per_page=50".
        if (mPage != null) {
            params.add(new BasicNameValuePair("page", mPage));
        }

        if (mPerPage != null) {
            params.add(new BasicNameValuePair("per_page", mPerPage));
        }

        if (mSince != null) {
            params.add(new BasicNameValuePair("since", mSince));
        }
        return params;
    }

    @Override
    String getFileName() {
        int colId = Integer.parseInt(mCollectionId);
        // A missing page is saved as page 1, so a request without a page and one for page "1"
        // write the same file.
        return MYTParseCollectionItemsJob.constructFileName(colId, mPage == null ? 1 : Integer.parseInt(mPage));
    }

    public static void deleteFiles(final Context context, final Integer collectionId) {
        // Any exception in this block is printed and reported; none reach the caller.
        try {
            // Get the directory to look through
            File dir = new File(context.getFilesDir().getPath());

            // Prefix shared by the page files of this collection
            final String matcher = MYTParseCollectionItemsJob.constructFileNameMatcher(collectionId);

            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Keeps every file whose name starts with the collection's prefix, covering
                    // all its saved pages.
                    return filename.startsWith(matcher);
                }
            };

            File[] files = dir.listFiles(filenameFilter);

            if (MYTApplication.isDebugging()) {
                Log.d("tag", "Deleting " + files.length + " for collection " + collectionId);
            }

            int removed = 0;
            // Each delete is tried once, and a failed delete is only left out of the count.
            for (File child : files) {
                boolean deleted = child.delete();
                if (deleted) {
                    removed++;
                }
            }

            if (MYTApplication.isDebugging()) {
                Log.d("tag", "Deleted " + removed + " files");
            }

        } catch (Exception e) {
            e.printStackTrace();
            MYTRaygunUtil.sendException(e);
        }

    }
}
