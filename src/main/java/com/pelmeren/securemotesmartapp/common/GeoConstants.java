package com.pelmeren.securemotesmartapp.common;

import com.google.android.gms.location.Geofence;

/**
 * Constants for geofencing.
 */
public class GeoConstants {
    public static boolean  IS_EMAIL = false;
  // Geofences never expire
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = Geofence.NEVER_EXPIRE;
  // Geofence radius in meters
    public static final float GEOFENCE_RADIUS_IN_METERS = 600;
    /**
     * 1000 * 95 * 1 = 95 000 ms, that is 95 seconds.
     */
    public static final long RETRO_REQUEST_RETRY_MILLISECONDS = 1000 * 95*1;
}
