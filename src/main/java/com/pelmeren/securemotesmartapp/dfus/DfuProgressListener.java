package com.pelmeren.securemotesmartapp.dfus;

/**
 * This listener will be called during DFU PROCESS
 * log the status of the process
 */

public interface DfuProgressListener {

    /**
     * This method will be invoked when the DFU process is starting
     */
    void onDfuProcessStarting(String deviceAdress);

    /**
     * This method will be invoked when DfuProcess actually start
     */
    void onDfuProcessStarted(String deviceAdress);

    /**
     * This method is invoked when DFU mode is being enabled on the device
     */
    void onEnablingDfuMode(String deviceAdress);

    /**
     * This method is invoked when the upload progress changes
     */
    void onProgressChanged(String deviceAdress, int percent, float currentSpeedBytesPerSecond, float avgSpeedBytesPerSecond, int currentPart, int partsTotal);

    /**
     * Dfu have error during upload
     */
    void onError(String deviceAdress, int error, int errorType, String message);

    /**
     * dfu upload is completed
     */
    void onDfuCompleted(String deviceAdress);

    /**
     * dfu upload is aborted
     */
    void onDfuAborted(String deviceAdress);


    /**
     * This method will be invoked while the firmware is being validated
     */
    void onFirmwareValidating(String deviceAdress);

    /**
     * This method will be invoked when device is Connecting
     */
    void onDeviceConnecting(String deviceAdress);

    /**
     * This method will be invoked when device is connected
     */
    void onDeviceConnected(String deviceAdress);

    /**
     * This method will be invoked when device is Disconnecting
     */
    void onDeviceDisconnecting(String deviceAdress);

    /**
     * This method will be invoked when device is disconnected
     */
    void onDeviceDisconnected(String deviceAdress);
}
