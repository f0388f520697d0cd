package com.alsanix.android.data;

/**
 * An image shown by MYTImagePager; a video shows its still and plays on tap.
 */
public interface MYTPagerImage {

    /**
     * Media objects answer true only for the type "VideoObject".
     */
    boolean isVideo();
}
