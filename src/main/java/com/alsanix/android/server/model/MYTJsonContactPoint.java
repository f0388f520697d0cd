package com.alsanix.android.server.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A schema.org ContactPoint of a collection item, e.g. {"contact_type":"Facebook","url":".."}.
 */
public class MYTJsonContactPoint {

    /**
     * The contact types the app keeps; the JSON value is the constant's name.
     */
    public enum ContactType {
        /**
         * contact_type is matched against these names, so renaming a constant stops that type from
         * being recognised.
         */
        Facebook,
        Twitter
    }

    @JsonProperty("contact_type")
    private String contactType;

    @JsonProperty("url")
    private String url;

    public String getContactType() {
        return contactType;
    }

    public String getUrl() {
        return url;
    }
}
