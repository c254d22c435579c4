/*
 * Holds one Device in a static field shared across the app, initially null.
 */
package com.fentedex.android.model;

public class StaticDevice {
    public static Device device = null;
}
