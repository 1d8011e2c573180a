/*
 * Downloads one file per intent with HTTP GET into a folder the application resolves, then posts a
 * FileDownloadCount on the Otto bus. On success the count is the FILE_COUNTER from the intent; on
 * any failure it is -1, so a receiver can tell which download of a series finished. The bus is
 * registered in onCreate and unregistered after the single post.
 */
package com.pelmeren.securemotesmartapp.dfus.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.dfus.models.FileDownloadCount;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.squareup.otto.Bus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadService extends IntentService {

    private Bus bus;
    private SecuRemoteSmartApp sciterNRFToolbox;

    public FileDownloadService() {
        super("FileDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sciterNRFToolbox = SecuRemoteSmartApp.get(this);
        bus = sciterNRFToolbox.provideBus();
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // Without extras nothing is downloaded and no count is posted.
        if (workIntent.getExtras() != null) {
            String folderName = workIntent.getStringExtra("FOLDER_NAME");
            // fileName holds the folder path returned for FOLDER_NAME; the output file is
            // FILE_NAME inside that folder.
            String fileName = sciterNRFToolbox.getAskedFolderPath(folderName);
            String baseName = workIntent.getStringExtra("FILE_NAME");
            String fullURL = workIntent.getStringExtra("FILE_URL");
            int currentCounter = workIntent.getIntExtra("FILE_COUNTER", 0);
            ApacheUtils.printDebugLog(Log.DEBUG, fullURL);
            ApacheUtils.printDebugLog(Log.DEBUG, "FileName " + fileName + " -> " + baseName);
            ApacheUtils.printDebugLog(Log.DEBUG, "CurrentCounter " + currentCounter);
            try {
                URL url = new URL(fullURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                File outputFile = new File(fileName, baseName);
                // Opened before the response body is read, so an existing file of that name is
                // truncated even if the request then fails.
                out = new BufferedOutputStream(new FileOutputStream(
                        outputFile));
                in = new BufferedInputStream(connection.getInputStream());

                final byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // Copies in 1024-byte chunks, writing only the bytes each read returned.
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                createResponse(currentCounter);
            } catch (IOException ex) {
                ApacheUtils.printDebugLog(Log.WARN, ex.toString());
                createResponse(-1);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FileDownloadService", "Azure Firmware Upgrade: File Download IOException = " + ex.getMessage());
            } catch (Exception ex) {
                ApacheUtils.printDebugLog(Log.WARN, ex.toString());
                createResponse(-1);
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FileDownloadService", "Azure Firmware Upgrade: File Download Exception = " + ex.getMessage());
            } finally {
                // Runs on success and failure alike; the output stream is closed before the input
                // stream.
                ApacheUtils.closeStream(out);
                ApacheUtils.closeStream(in);
            }
        }

    }

    /**
     * Posts the download result; -1 signals a failed download.
     */
    private void createResponse(int currentCounter) {
        FileDownloadCount fileDownloadCountSuccess = new FileDownloadCount();
        fileDownloadCountSuccess.setCount(currentCounter);
        sendFileDownloadResponse(fileDownloadCountSuccess);
    }

    /**
     * A null bus drops the result silently; otherwise this service unregisters after the post.
     */
    private void sendFileDownloadResponse(FileDownloadCount fileDownloadCountSuccess) {
        if (bus != null) {
            bus.post(fileDownloadCountSuccess);
            bus.unregister(this);
        }
    }

}
