/*
 * Registers the app's geofences with the Play services location API, removes them, and records the
 * outcome in the application model. Adding and removing both need a connected GoogleApiClient;
 * otherwise they return without doing anything, logging only in debug builds. Adding builds one
 * circular, enter-only fence that never expires for each item, and an empty list sends no request.
 * Results arrive in MYTGeoFenceHelper, which stores the added/removed flag on success and reports
 * failures as exceptions. The add and remove calls share the PendingIntent held by the
 * application's helper.
 */
package com.alsanix.android.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.data.MYTGeoFence;
import com.alsanix.android.service.MYTGeofenceIntentService;

import java.util.ArrayList;
import java.util.List;

import nz.co.meldavia.android.util.JSAArrayUtil;
import nz.co.meldavia.android.util.JSALogUtil;

public class MYTGeoFenceUtil
{
    public static final String GEOFENCES_NOT_AVAILABLE = "Geofence service is not available now";
    public static final String GEOFENCES_TOO_MANY_PENDING_INTENTS = "You have provided too many PendingIntents to the addGeofences() call";
    public static final String GEOFENCES_TOO_MANY_GEOFENCES = "Your app has registered too many geofences";
    public static final String GEOFENCES_UNKNOWN_ERROR = "Unknown error: the Geofence service is not available now - ";

    /**
     * Known geofence status codes map to fixed messages. Any other code is appended to the generic
     * message, so its number still reaches the logs.
     */
    public static String getErrorString(int errorCode)
    {
        switch (errorCode)
        {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return GEOFENCES_NOT_AVAILABLE;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return GEOFENCES_TOO_MANY_GEOFENCES;
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return GEOFENCES_TOO_MANY_PENDING_INTENTS;
            default:
                return GEOFENCES_UNKNOWN_ERROR + errorCode;
        }
    }

    /**
     * The helper comes from the application, so the same PendingIntent is used here and by
     * removeAllGeoFences. Exceptions thrown while building or sending the request are caught,
     * printed and sent to the exception reporter rather than propagated.
     */
    public static void addGeoFences(@NonNull List<? extends MYTGeoFence> geoFenceList)
    {
        MYTGeoFenceHelper fenceHelper = MYTApplication.getApplication().getGeoFenceHelper();
        GoogleApiClient googleApiClient = MYTApplication.getApplication().getGoogleApiClient();

        if (!googleApiClient.isConnected())
        {
            if (MYTApplication.isDebugging())
            {
                JSALogUtil.e("addGeoFences - GoogleApiClient not connected");
            }
            return;
        }

        try
        {
            GeofencingRequest geofencingRequest = getGeofencingRequest(geoFenceList);

            if (geofencingRequest != null)
            {
                PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, fenceHelper.getGeofencePendingIntent());
                result.setResultCallback(fenceHelper);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            MYTRaygunUtil.sendException(ex);
        }
    }

    public static void removeAllGeoFences()
    {
        MYTGeoFenceHelper fenceHelper = MYTApplication.getApplication().getGeoFenceHelper();
        GoogleApiClient googleApiClient = MYTApplication.getApplication().getGoogleApiClient();

        if (!googleApiClient.isConnected())
        {
            if (MYTApplication.isDebugging())
            {
                JSALogUtil.e("removeAllGeoFences - GoogleApiClient not connected");
            }

            return;
        }

        try
        {
            // Removal is keyed by the shared PendingIntent, so it removes every fence registered
            // through this helper. Its own callback records that no fences are added.
            PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(googleApiClient, fenceHelper.getGeofencePendingIntent());
            result.setResultCallback(new MYTGeoFenceHelper(false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            MYTRaygunUtil.sendException(ex);
        }
    }

    /**
     * The initial ENTER trigger makes fences that already contain the device fire as soon as they
     * are registered. It returns null when there is nothing to add, and the caller then skips the
     * request.
     */
    @Nullable
    private static GeofencingRequest getGeofencingRequest(@NonNull List<? extends MYTGeoFence> geoFenceList)
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
        ArrayList<Geofence> fencesToAdd = createGeofences(geoFenceList);

        if (JSAArrayUtil.isEmpty(fencesToAdd))
        {
            return null;
        }

        builder.addGeofences(fencesToAdd);
        return builder.build();
    }

    /**
     * The request id is the fence id as text, so transitions can be matched back to the data. The
     * radius is truncated by intValue, e.g. 50.9 gives 50.
     */
    @NonNull
    private static ArrayList<Geofence> createGeofences(@NonNull List<? extends MYTGeoFence> geoFenceList)
    {
        ArrayList<Geofence> geofenceList = new ArrayList<>();

        for (MYTGeoFence fence : geoFenceList)
        {
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(String.valueOf(fence.getId()))
                    .setCircularRegion(fence.getLatitude(), fence.getLongitude(), fence.getRadius().intValue())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build();

            geofenceList.add(geofence);
        }

        if (MYTApplication.isDebugging())
        {
            Log.d("MYT", "Geofences being added: " + geofenceList);
        }

        return geofenceList;
    }

    /**
     * Shared callback for add requests and PendingIntent holder for add and remove requests; a
     * removal is answered by an instance of its own.
     */
    public static class MYTGeoFenceHelper implements ResultCallback<Status>
    {
        /**
         * Created lazily on first use and then reused by this instance.
         */
        private PendingIntent mGeofencePendingIntent;
        // Whether the request this callback answers adds fences rather than removes them.
        private final boolean mAddsGeoFences;

        /**
         * Public instances answer add requests.
         */
        public MYTGeoFenceHelper()
        {
            this(true);
        }

        /**
         * Used only for removal callbacks, which pass false.
         */
        private MYTGeoFenceHelper(boolean addsGeoFences)
        {
            mAddsGeoFences = addsGeoFences;
        }

        /**
         * On success it stores true after an add and false after a removal. On failure it logs a
         * readable message and reports it as an exception, leaving the stored flag unchanged.
         */
        @Override
        public void onResult(Status status)
        {
            if (status.isSuccess())
            {
                boolean geoFencesAdded = mAddsGeoFences;
                MYTApplication.getApplicationModel().setGeoFencesAdded(geoFencesAdded);
                String fenceStatus = geoFencesAdded ? "GeoFences Added" : "GeoFences Removed";
                if (MYTApplication.isDebugging())
                {
                    Log.e("MYTGeoFenceHelper", fenceStatus);
                }
            }
            else
            {
                // Get the status code for the error and log it using a user-friendly message
                String errorMessage = getErrorString(status.getStatusCode());
                Log.e("MYT", errorMessage);

                MYTGeoFenceUtil.MYTGeoFenceException exception = new MYTGeoFenceUtil.MYTGeoFenceException(errorMessage);
                MYTRaygunUtil.sendException(exception);
            }
        }

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT targets the geofence intent service and updates
         * the extras of any matching existing PendingIntent.
         */
        public PendingIntent getGeofencePendingIntent()
        {
            // Reuse the PendingIntent if we already have it.
            if (mGeofencePendingIntent == null)
            {
                Intent intent = new Intent(MYTApplication.getContext(), MYTGeofenceIntentService.class);
                mGeofencePendingIntent = PendingIntent.getService(MYTApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            return mGeofencePendingIntent;
        }
    }

    /**
     * Wraps a geofence failure message so it can be sent to the exception reporter.
     */
    public static class MYTGeoFenceException extends Exception
    {
        public MYTGeoFenceException(String message)
        {
            super(message);
        }

        public MYTGeoFenceException(String message, Throwable t)
        {
            super(message, t);
        }
    }
}
