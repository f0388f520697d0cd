package com.alsanix.android.server.job;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.util.MYTRaygunUtil;

import nz.co.meldavia.android.service.JSAStoppableProcess;
import nz.co.meldavia.playservices.android.background.job.JSAGetUserFuseLocationJob;

/**
 * Gets the user's location and keeps it in the model for the maps.
 */
public class MYTGetUserLocationJob extends JSAGetUserFuseLocationJob {

    /**
     * A null location leaves the model's last one in place.
     */
    @Override
    public Location execute(Context context, Bundle bundle, Handler handler, JSAStoppableProcess stoppable) throws Exception {
        // The fused location lookup is done by the superclass.
        Location location = super.execute(context, bundle, handler, stoppable);
        if (location != null) {
            MYTApplication.getApplicationModel().setUserLocation(location);
        }
        return location;
    }

    @Override
    public Location handleException(Context context, Bundle bundle, Exception e, Handler handler, JSAStoppableProcess stoppable) {
        // On error the model keeps its last location and the caller gets null.
        MYTRaygunUtil.sendException(e);
        return null;
    }
}
