/*
 * Downloads the app data JSON, optionally for one language, and saves it under a per-language file
 * name. Execute stores the language from the bundle before building the request, because both
 * getParameters and getFileName read that field. It returns false without a network, on a failed
 * request or on a non-200 status, and true once the body is saved. IOExceptions from reading or
 * saving are not caught here and leave execute.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.local.job.MYTParseAppDataJob;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTRaygunUtil;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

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

public class MYTDownloadAppDataFileJob extends MYTBaseServerJob {
    /**
     * Set on each execute; null means no language pair and the default file name from the helper.
     */
    private String mLanguageCode;

    private static final String LANGUAGE_EXTRA = "LANGUAGE_EXTRA";

    /**
     * The language code may be null, which yields a request without a language pair.
     */
    public static Bundle buildBundle(final String languageCode) {
        final Bundle out = new Bundle();
        out.putString(LANGUAGE_EXTRA, languageCode);
        return out;
    }

    @Override
    public Boolean execute(final Context context, final Bundle bundle, final Handler uiHandler, final JSAStoppableProcess stoppable)
            throws Exception {
        if (MYTApplication.isDebugging()) {
            Log.e("MYT", this.getClass().getSimpleName() + " execute");
        }

        // Offline returns false before any client or request is created.
        if (!JSANetworkUtil.isNetworkConnected(context)) {
            return false;
        }

        // Must be assigned before createHttpGetRequest, which calls getParameters.
        mLanguageCode = bundle == null ? null : bundle.getString(LANGUAGE_EXTRA);
        final DefaultHttpClient httpClient = createClient();
        final HttpGet httpGetRequest = createHttpGetRequest();

        HttpResponse response = null;
        try {
            response = HttpInstrumentation.execute(httpClient, httpGetRequest);
        } catch (final Exception e) {
            // Aborting releases the connection after a failed send.
            httpGetRequest.abort();
            Log.e("MYT", "Exception performing config request: ", e);
            return false;
        }

        // A non-200 response is aborted so its unread body does not hold the connection.
        if (!wasRequestSuccessful(response)) {
            httpGetRequest.abort();
            Log.e("MYT", "REQUEST UNSUCCESSFUL");
            return false;
        }
        final Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
        boolean isGZIP = false;
        if (contentEncoding != null) {
            // The match ignores case, so "GZIP" counts. A missing header or any other encoding is
            // read as plain.
            if (MYTServerRequestUtil.GZIP.equalsIgnoreCase(contentEncoding.getValue())) {
                isGZIP = true;
            }
        }

        final InputStream is = getInputStream(response.getEntity().getContent(), isGZIP);

        // saveToFile closes the stream whether or not the copy succeeds.
        saveToFile(is, context);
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
        return "/api/v2/app";
    }

    @Override
    protected List<NameValuePair> getParameters() {
        // With code "fr", "&language=fr" follows the device pairs.
        List<NameValuePair> params = super.getParameters();
        if (mLanguageCode != null) {
            params.add(new BasicNameValuePair("language", mLanguageCode));
        }
        return params;
    }

    @Override
    String getFileName() {
        // Uses the naming helper from MYTParseAppDataJob, so the download and that job agree on
        // the file for each language.
        return MYTParseAppDataJob.getLanguageAppJsonFilename(mLanguageCode);
    }
}
