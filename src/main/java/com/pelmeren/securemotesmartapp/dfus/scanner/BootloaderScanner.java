/*
 * Declares one lookup, searchFor, which takes an original address and returns a String, plus two
 * shared constants for implementations: TIMEOUT of 5000 and ADDRESS_DIFF of 1.
 */
package com.pelmeren.securemotesmartapp.dfus.scanner;

/**
 * @className: BootloaderScanner
 * @description: <p>
 * Interface for Single Bluetooth Scan to Search a Neighbouring bootloader
 * </p>
 */

public interface BootloaderScanner {

    public static final long TIMEOUT = 5000; // 5 seconds
    public static final int ADDRESS_DIFF = 1;   // bootloader address is original's + 1

    public String searchFor(String originalAddress);
}
