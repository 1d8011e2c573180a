/*
 * Keeps the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.pelmeren.securemotesmartapp;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {

        public static final String C2D_MESSAGE = "com.pelmeren.hickorysmart.permission.C2D_MESSAGE";
    }

}
