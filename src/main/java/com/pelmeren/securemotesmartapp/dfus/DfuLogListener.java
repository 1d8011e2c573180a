package com.pelmeren.securemotesmartapp.dfus;

/**
 * This listener will be called during DFU PROCESS
 * log the status of the process
 */
public interface DfuLogListener {
    /**
     * Called on every log event.
     */
    void onLogEvent(String deviceAddress, int level, String message);
}
