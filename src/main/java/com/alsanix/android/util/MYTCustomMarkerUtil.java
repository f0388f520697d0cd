package com.alsanix.android.util;

/**
 * Custom map markers of tour stops, named by the point XML "custom-marker-id".
 */
public final class MYTCustomMarkerUtil {

    /**
     * The marker name of a stop that has no custom marker.
     */
    public static final String NONE = "none";

    /**
     * Constants only; not instantiable.
     */
    private MYTCustomMarkerUtil() {}
}
