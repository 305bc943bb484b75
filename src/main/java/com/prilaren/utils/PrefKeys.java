package com.prilaren.utils;

/**
 * Keys of values kept in preferences.
 */
public class PrefKeys {

    /** The content URI of the last picture saved to the gallery. */
    public static final String LAST_SAVED_URI = "last_saved_uri";
}
