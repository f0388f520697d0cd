package com.alsanix.android.core;

/**
 * App wide constants.
 */
public final class MYTConstants {

    /**
     * Languages the menus are translated into, index-aligned with R.array.supported_language_names.
     * "_" means the device language.
     */
    public static final String[] SUPPORTED_LANGUAGE_CODES = {"_", "en", "de"};

    private MYTConstants() {}
}
