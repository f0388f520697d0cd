package com.alsanix.android.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A schema.org MediaObject of a collection item (@type ImageObject or VideoObject), with the
 * server's two image renditions.
 */
public class MYTJsonMediaObject {

    /**
     * Tells an ImageObject from a VideoObject. The JSON keys differ from the field names, so a
     * rename must keep the annotations.
     */
    @JsonProperty("@type")
    public String mType;
    @JsonProperty("content_url")
    public String mContentUrl;
    @JsonProperty("collection_list_url")
    public String mCollectionListUrl;
    @JsonProperty("gallery_browse_url")
    public String mGalleryBrowseUrl;
}
