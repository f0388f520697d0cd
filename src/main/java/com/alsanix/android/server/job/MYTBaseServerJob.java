/*
 * Base for jobs that send one authenticated GET to the API and write the response body into the
 * app's files directory. A subclass supplies the endpoint, the output file name and any extra
 * query pairs. It must set the fields those read before calling createHttpGetRequest, and keep
 * them until saveToFile has asked for the file name. The base builds the URL and headers, unwraps
 * a gzip body through getInputStream, and copies it to disk. Failures that reach handleException
 * are logged, reported, and turned into false.
 */
package com.alsanix.android.server.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.server.MYTServerRequestUtil;
import com.alsanix.android.util.MYTRaygunUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public abstract class MYTBaseServerJob extends JSABackgroundJob.SimpleBackgroundJob<Boolean> {
    /**
     * Read once when the class loads, from the system property "base.url", with the fixed host as
     * the fallback.
     */
    public static final String BASE_URL = System.getProperty("base.url", "https://api.guide-service.example");

    /**
     * Sent as the whole User-Agent value of every request built here.
     */
    private static final String API_CLIENT_VERSION = "1.0";

    @Override
    public Boolean handleException(final Context appContext, final Bundle bundle, final Exception exception, final Handler uiThreadHandler,
            final JSAStoppableProcess stoppableProcess) {
        Log.e("MYT", "Exception in " + this.getClass().getSimpleName(), exception);
        MYTRaygunUtil.sendException(exception);
        // Returning false makes an exception count as the job's ordinary failure result.
        return false;
    }

    // A sub-class should send a request and save it to a file.
    protected DefaultHttpClient createClient() {
        final DefaultHttpClient httpClient = new DefaultHttpClient();

        // Forces HTTP/1.1 on every client this creates.
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        return httpClient;
    }

    protected HttpGet createHttpGetRequest() {
        final StringBuilder sb = new StringBuilder();
        // With pairs device_platform=android and device_udid=abc, the result is
        // "?device_platform=android&device_udid=abc". Only values are URL-encoded, and with no
        // pairs the suffix is just "?".
        sb.append("?"); // beginning of query string

        final List<NameValuePair> params = getParameters();
        for (int i = 0; i < params.size(); i++) {
            final NameValuePair nvp = params.get(i);

            // The separator goes before every pair except the first.
            if (i != 0) {
                sb.append("&");
            }

            try {
                sb.append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
                MYTRaygunUtil.sendException(e);
            }
        }

        final HttpGet httpget = new HttpGet(BASE_URL + getEndpoint() + sb.toString());
        httpget.addHeader(HTTP.USER_AGENT, API_CLIENT_VERSION);
        httpget.addHeader(MYTServerRequestUtil.ACCEPT_ENCODING_HEADER, MYTServerRequestUtil.GZIP);
        // Adds the Authorization header built from the app id and token.
        httpget.addHeader(MYTServerRequestUtil.constructBasicAuthHeader());
        return httpget;
    }

    protected boolean wasRequestSuccessful(final HttpResponse response) {
        // Only exactly 200 counts; other 2xx codes fail.
        return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * A path appended to BASE_URL before the query string, such as "/api/v2/app".
     */
    abstract String getEndpoint();

    protected InputStream getInputStream(final InputStream originalStream, final boolean isGZIP) throws IOException {
        InputStream is;
        // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
        // gzip throws IOException here. Both branches buffer the stream.
        if (isGZIP) {
            is = new BufferedInputStream(new GZIPInputStream(originalStream));
        } else {
            is = new BufferedInputStream(originalStream);
        }
        return is;
    }

    protected List<NameValuePair> getParameters() {
        // Returns a new mutable list on each call, so subclasses can append their own pairs to the
        // super result.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device_platform", "android"));

        final String deviceId = Settings.Secure.getString(MYTApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The device id pair is left out when ANDROID_ID is null.
        if (deviceId != null) {
            params.add(new BasicNameValuePair("device_udid", deviceId));
        }
        return params;
    }

    /**
     * Overwrites any existing file of the same name in getFilesDir(). Both streams are closed
     * either way; if a read or write throws, a partial file stays behind.
     */
    protected void saveToFile(final InputStream is, final Context context) throws IOException {
        final String filename = getFileName();

        // Resolved against getFilesDir(); the subclass name must not contain directories that do
        // not exist.
        final File outFile = new File(context.getFilesDir(), filename);
        final OutputStream os = new FileOutputStream(outFile);

        final byte[] buffer = new byte[1024];
        int read;

        try {
            // Copies in 1024-byte chunks until read returns -1.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            os.flush();
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Read from saveToFile after the response arrives, so the fields it uses must still hold the
     * current request's values.
     */
    abstract String getFileName();
}
