/*
 * Holds one app page's id, owning app, position, title and body, read from XML elements or JSON
 * properties, and orders pages by position so a list of them can be sorted.
 */
package com.alsanix.android.eo.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 *  Class to handle data for app pages
 */
@Root(name = "app-page", strict = false)
public class MYTAppPage implements Serializable, Comparable<MYTAppPage> {

    // Constants
    private static final long serialVersionUID = 4705196215757739372L;
    @Element(name = "id", required = false)
    @JsonProperty("id")
    public Integer mId;
    /**
     * Unlike the other fields, this one has no JSON property name.
     */
    @Element(name = "app-id", required = false)
    public Integer mAppId;
    /**
     * This is the only field compareTo reads; pages with a null position come first.
     */
    @Element(name = "position", required = false)
    @JsonProperty("position")
    public Integer mPosition;
    @Element(name = "title", required = false)
    @JsonProperty("title")
    public String mTitle;
    @Element(name = "body", required = false)
    @JsonProperty("body")
    public String mBody;

    /**
     * Positions null, 2 and 1 sort as null, 1, 2, and two null positions compare as equal.
     */
    @Override
    public int compareTo(MYTAppPage another) {
        if (null == mPosition) {
            return null == another.mPosition ? 0 : -1;
        }
        return null == another.mPosition ? 1 : mPosition.compareTo(another.mPosition);
    }

}
