package com.miterix.supersonic.utils;

/**
 * The last location fix (AMap, see SonicPresenter). Unset until the first successful fix.
 */
public class GlobalParameter {
    /**
     * Address text of the fix.
     */
    public static String location;
    public static double longitude;
    public static double latitude;
}
