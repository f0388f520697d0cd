package nz.co.meldavia.android.download;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import nz.co.meldavia.android.event.JSACompositeEventListener;
import nz.co.meldavia.android.event.JSAOnEventListener;

/**
 * Downloads a URL to a file with an HTTP GET, optionally resuming a partial file. Listeners get
 * start, progress and complete events on the downloading thread; progress events come each time
 * the progress has grown by the set granularity (a fraction of the whole).
 */
public class JSAFileDownloader {

    public static final String EVENT_DOWNLOAD_START = "download_start";
    public static final String EVENT_DOWNLOAD_PROGRESS_UPDATE = "download_progress_update";
    public static final String EVENT_DOWNLOAD_COMPLETE = "download_complete";

    private static final int BUFFER_SIZE = 8192;

    public static class DownloadEvent {

        private final String mType;
        private final double mProgress;

        public DownloadEvent(String type, double progress) {
            mType = type;
            mProgress = progress;
        }

        public String getType() {
            return mType;
        }

        /**
         * The part downloaded, from 0 to 1; 0 while the size is unknown.
         */
        public double getProgress() {
            return mProgress;
        }
    }

    private final int mTimeoutMillis;
    private final JSACompositeEventListener<DownloadEvent> mListeners = new JSACompositeEventListener<>();
    /**
     * At 0.01, a download fires at most about 100 progress events.
     */
    private double mEventProgressGranularity = 0.01;
    /**
     * volatile: stop is called from another thread than the download loop. It is never reset, so
     * every later download on this instance returns false at once.
     */
    private volatile boolean mStopped;

    public JSAFileDownloader(long timeoutMillis) {
        // A value of 0 means the connection never times out.
        mTimeoutMillis = (int) timeoutMillis;
    }

    public void setEventProgressGranularity(double eventProgressGranularity) {
        mEventProgressGranularity = eventProgressGranularity;
    }

    public void registerListener(JSAOnEventListener<DownloadEvent> listener) {
        mListeners.registerListener(listener);
    }

    public void unregisterListener(JSAOnEventListener<DownloadEvent> listener) {
        mListeners.unregisterListener(listener);
    }

    /**
     * Makes a running download end; download then returns false.
     */
    public void stop() {
        mStopped = true;
    }

    /**
     * Downloads url into file, also copying the bytes to output when it is not null. With resume
     * set and a non-empty file, only the rest is asked for (Range) and appended when the server
     * answers 206; a 200 answer replaces the file. Any other status throws HttpResponseException.
     *
     * @return true when the whole file was downloaded, false when stopped or cut short.
     */
    public boolean download(String url, File file, OutputStream output, List<Header> headers, boolean resume) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(mTimeoutMillis);
            connection.setReadTimeout(mTimeoutMillis);
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // file.length() is 0 for a missing file, so the download then starts from the
            // beginning without a Range header.
            long offset = resume ? file.length() : 0;
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // A 200 carries the whole body, so the file is rewritten from byte 0 even when a
                // range was asked for.
                offset = 0;
            } else if (status != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
                throw new HttpResponseException(status, connection.getResponseMessage());
            }
            int length = connection.getContentLength();
            // A 206's Content-Length is the rest only: offset 4,000 plus 6,000 bytes gives a total
            // of 10,000. Without a length, total is -1 and progress stays 0.
            long total = length < 0 ? -1 : offset + length;
            long done = offset;
            // A resumed download starts at its earlier share, e.g. 4,000 / 10,000 = 0.4.
            double progress = total > 0 ? (double) done / total : 0;
            double eventProgress = progress;
            mListeners.onEvent(new DownloadEvent(EVENT_DOWNLOAD_START, progress));

            InputStream in = connection.getInputStream();
            // Appends only when a 206 continues an existing file.
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // Stopping is checked between reads. A blocked read ends only when data arrives or
                // the read times out.
                while (!mStopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (output != null) {
                        output.write(buffer, 0, read);
                    }
                    done += read;
                    if (total > 0) {
                        progress = (double) done / total;
                        // Measured from the last reported value, so many small reads still add up
                        // to an event.
                        if (progress - eventProgress >= mEventProgressGranularity) {
                            eventProgress = progress;
                            mListeners.onEvent(new DownloadEvent(EVENT_DOWNLOAD_PROGRESS_UPDATE, progress));
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            // With an unknown total, any end of stream counts as complete.
            if (mStopped || (total > 0 && done < total)) {
                return false;
            }
            // Always reports 1, even when the size was unknown.
            mListeners.onEvent(new DownloadEvent(EVENT_DOWNLOAD_COMPLETE, 1));
            return true;
        } finally {
            // Disconnects on every exit, including when HttpResponseException is thrown.
            connection.disconnect();
        }
    }
}
