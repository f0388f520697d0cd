package com.alsanix.android.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A collection as listed in the app JSON ("collections") and at the top of each items page
 * ("collection"). Serializable because MYTAppData is stored as a persistent property.
 */
public class MYTJsonCollectionInfo implements Serializable {

    /**
     * Stored app data is deserialized against this value; changing it makes instances stored
     * earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a key missing from the JSON leaves null rather than 0.
     */
    @JsonProperty("id")
    public Integer mId;
    @JsonProperty("name")
    public String mName;
    @JsonProperty("description")
    public String mDescription;
    @JsonProperty("image_url")
    public String mImageUrl;
    @JsonProperty("display_order")
    public Integer mDisplayOrder;
    /**
     * Format yyyy-MM-dd'T'HH:mm:ss.SSSZ, e.g. 2016-05-01T10:00:00.000+0000.
     */
    @JsonProperty("updated_at")
    public String mUpdatedAt;
    @JsonProperty("deleted_at")
    public String mDeletedAt;
}
