package com.alsanix.android.data;

import android.os.Parcelable;

/**
 * A geofence, either as downloaded (MYTJsonGeoFence) or as stored (MYTDbGeoFence).
 */
public interface MYTGeoFence extends Parcelable {

    Integer getId();

    String getTitle();

    String getBody();

    String getNotificationText();

    double getLatitude();

    double getLongitude();

    /**
     * Boxed, so it may be null, unlike the coordinates.
     */
    Integer getRadius();

    boolean isTriggered();
}
