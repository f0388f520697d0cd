package com.alsanix.android.data;

import com.alsanix.android.server.model.MYTJsonContactPoint;

import java.util.List;

/**
 * A collection item, either as downloaded (MYTJsonCollectionItem) or as stored
 * (MYTDbCollectionItem). The media and action lists hold the JSON or the database types.
 */
public interface MYTCollectionItem {

    Integer getId();

    String getContext();

    String getType();

    String getName();

    String getDescription();

    /**
     * Null when the item has no position; the map query skips such items.
     */
    Double getLatitude();

    Double getLongitude();

    String getAddress();

    String getCreatedAt();

    String getUpdatedAt();

    String getDeletedAt();

    List<MYTJsonContactPoint> getContactPoints();

    /**
     * The element type depends on the implementation, so callers check or cast.
     */
    List<?> getMediaObjects();

    List<?> getPotentialActions();
}
