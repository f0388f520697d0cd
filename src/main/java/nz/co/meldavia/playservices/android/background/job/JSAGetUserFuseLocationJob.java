package nz.co.meldavia.playservices.android.background.job;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import nz.co.meldavia.android.background.JSABackgroundJob;
import nz.co.meldavia.android.service.JSAStoppableProcess;

/**
 * Gets the user's location from the fused location provider, as its LastLocationMode says.
 */
public class JSAGetUserFuseLocationJob extends JSABackgroundJob.SimpleBackgroundJob<Location> {

    private static final String EXTRA_LAST_LOCATION_MODE = "extra_last_location_mode";
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public enum LastLocationMode {
        /** The last known location, or null when there is none; no new fix is asked for. */
        LAST_LOCATION_OR_NULL
    }

    public static Bundle buildBundle(LastLocationMode lastLocationMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LAST_LOCATION_MODE, lastLocationMode);
        return bundle;
    }

    /**
     * Returns the last known location, or null when there is none or the location service cannot
     * be reached.
     */
    @Override
    public Location execute(Context context, Bundle bundle, Handler uiThreadHandler, JSAStoppableProcess process) throws Exception {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        // Blocks this thread for up to 10 seconds; a timeout or failure gives an unsuccessful
        // result and does not throw.
        ConnectionResult result = googleApiClient.blockingConnect(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        try {
            return result.isSuccess() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
        } finally {
            // Runs even when the connection failed or getLastLocation throws, so the client is
            // never left connected.
            googleApiClient.disconnect();
        }
    }
}
