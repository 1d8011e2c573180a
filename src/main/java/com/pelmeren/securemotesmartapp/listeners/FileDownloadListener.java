package com.pelmeren.securemotesmartapp.listeners;

/**
 * @file FileDownloadListener.java
 * @brief Interface class for downloading devkit file from server. On success and failure actions
 *        are performed by implementing these interface methods.
 */
public interface FileDownloadListener {
    /**
     * This method is called once the file is downloaded.
     *
     * @param filePath
     *            String contains file path.
     * @return Nothing.
     */
    public void fileDownloaded(String filePath);

    /**
     * This method is called when received error in the downloaded file error like server issues,
     * internet issues etc.
     *
     * @param errorMessage
     *            String contains error message string.
     * @return Nothing.
     */
    public void fileDownloadError(String errorMessage);
}
