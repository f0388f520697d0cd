/* Stand-in for Google Play services' GoogleApiClient (Play services are not served here): connecting always
 * succeeds at once and is reported to the connection callbacks. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private volatile boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * This ignores the timeout and reports success at once, calling onConnected with a null hint
     * on the caller's thread. The real client can fail or time out, and throws if called on the
     * main thread.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (!mConnected) {
            mConnected = true;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // Connecting never fails here.
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
