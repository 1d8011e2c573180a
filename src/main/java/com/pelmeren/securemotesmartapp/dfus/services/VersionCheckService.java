/*
 * Checks a cloud blob store for newer device firmware and starts downloading the files needed.
 * Each intent carries the device's versions. The service first reads a per-container index JSON
 * from the "version" container to pick a firmware container. It then reads that container's
 * version.json to decide which of Stack, Bootloader, App and LPC images to fetch, and starts one
 * FileDownloadService per file. Every outcome is reported once as a CheckVersionResponse on the
 * Otto bus, with a status code: 0 error, 1 downloads started, 2 up to date, 3 network unreachable,
 * 4 index file missing. A 60-second main-thread timer posts status 3 if no version.json was parsed
 * in time.
 */
package com.pelmeren.securemotesmartapp.dfus.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.dfus.models.CheckVersionResponse;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.google.gson.stream.JsonReader;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Checks the Azure storage for newer firmware versions and starts their download.
 */

public class VersionCheckService extends IntentService {

    /**
     * Connection for Azure
     */

    private static final String CONNECTION = "DefaultEndpointsProtocol=https;AccountName=YOUR_ACCOUNT_NAME;AccountKey=YOUR_ACCOUNT_KEY";
    /**
     * Public folder-name constant; the download call below passes its own literal folder name
     * rather than this field.
     */
    public static final String FOLDER_NAME = "";

    /**
     * Bound to the main looper in onCreate, so the timeout runnable runs on the main thread while
     * onHandleIntent blocks on network I/O in the worker thread.
     */
    private Handler handler;

    /**
     * Registered in onCreate and unregistered after the first response is posted; cleanResources
     * then sets it to null, so later responses from this instance are not posted.
     */
    private Bus bus;
    /**
     * Application object, used here only to obtain the bus and to create the download folder;
     * cleared by cleanResources.
     */
    private SecuRemoteSmartApp sciterNRFToolbox;
    /**
     * File names to download, in the order their version entries were accepted; index i lines up
     * with uploadTypeList and newUploadVersionList, because each accepted entry appends to all
     * three lists in the same step.
     */
    private List<String> uploadList;
    /**
     * Type labels "Stack", "Bootloader", "App" or "LPC", parallel to uploadList.
     */
    private List<String> uploadTypeList;
    /**
     * Remote version strings of the accepted entries, parallel to uploadList.
     */
    private List<String> newUploadVersionList;
    /**
     * Common screen messages; the status 0 and status 3 responses take their text from it by key.
     */
    private MessagesModel messagesModel;
    /**
     * Set from the IS_BRIDGE_LPC extra; it switches the container choice to the network version
     * and enables the lpc_version entry.
     */
    public boolean isNetworkUpgrade = false;
    /**
     * Set from ALLOW_APP_FILE_DOWNLOAD; when true the app file is taken even if its version is not
     * newer.
     */
    public boolean isAllowForceDownload = false;
    /**
     * Set only after version.json has been fully parsed; the timeout runnable checks it.
     */
    boolean gotResponseYet = false;
    /**
     * Timeout in milliseconds before checkForResponse fires: 60 seconds.
     */
    private int responseTimeCheck = 60000;

    /**
     * Posted with a delay when a check starts and never removed; it does nothing once
     * gotResponseYet is true.
     */
    private Runnable checkForResponse = new Runnable() {
        @Override
        public void run() {
            // An error path that returned earlier has already posted a response and cleared the
            // bus, so in that case this call posts nothing.
            if (!gotResponseYet) {
                createResponse(3, Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable").getValue(),null,null,null);
            }
        }
    };

    public VersionCheckService() {
        // The name is given to the IntentService worker thread.
        super("VersionCheckService");
    }

    @Override
    public void onCreate() {
        // Setup runs once per service instance, before any intent is handled.
        super.onCreate();
        // Get the sciterNRFToolbox reference
        sciterNRFToolbox = SecuRemoteSmartApp.get(this);

        // Get the bus
        bus = sciterNRFToolbox.provideBus();
        if (bus != null) {
            bus.register(this);
        }

        // Looked up once here, so the timeout runnable can still read messages after
        // cleanResources has run.
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");

        // Created here so the delayed timeout is posted to the main thread rather than the worker
        // thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without extras are ignored, and no response is posted for them.
        if (intent.getExtras() != null) {
            // Fetched up front because every status 0 response below uses its text.
            ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
            if (ApacheUtils.isNetworkAvailable(VersionCheckService.this)) {
                // Starts the timeout only when the network looks reachable; the offline branch
                // answers immediately with status 3.
                handler.postDelayed(checkForResponse, responseTimeCheck);

                boolean isJsonFound = false;
                String jsonUrl = "";
                String whichContainerToRead = "";
                String container = intent.getStringExtra("CONTAINER");
                String stackVersion = intent.getStringExtra("STACK_VERSION");
                String bootloaderVersion = intent.getStringExtra("BOOTLOADER_VERSION");

                // The network version is used only for bridge devices. It stays empty otherwise,
                // and checkContainerVersion rejects an undotted version, so no key can match it.
                String networkVersion = "";
                isNetworkUpgrade = intent.getBooleanExtra("IS_BRIDGE_LPC", false);
                if (isNetworkUpgrade && intent.getStringExtra("NETWORK_VERSION") != null) {
                    networkVersion = intent.getStringExtra("NETWORK_VERSION");
                }

                String appVersion = intent.getStringExtra("APP_VERSION");
                if (appVersion == null || appVersion.length() == 0) {
                    // A missing app version becomes digit value 0, so any positive threshold key
                    // in the index matches it.
                    appVersion = "00.00.00";
                }

                isAllowForceDownload = intent.getBooleanExtra("ALLOW_APP_FILE_DOWNLOAD", false);
                ApacheUtils.printDebugLog(Log.VERBOSE, container + " " + appVersion);
                try {
                    // A "hickory.azure.connection" system property, when set, replaces the
                    // built-in connection string.
                    CloudStorageAccount cloudStorageAccount = CloudStorageAccount.parse(
                            System.getProperty("hickory.azure.connection", CONNECTION));
                    CloudBlobClient cloudBlobClient = cloudStorageAccount
                            .createCloudBlobClient();

                    CloudBlobContainer cloudBlobContainer = cloudBlobClient
                            .getContainerReference("version");

                    // The index blob name is built from the CONTAINER extra, e.g. container "abc"
                    // gives "version_abc.json".
                    String passingDynamicContainer = "version_" +
                            container + ".json";

                    ApacheUtils.printDebugLog(Log.VERBOSE, passingDynamicContainer);

                    // Scans the listing and stops at the first block blob whose name matches
                    // exactly; other item types are skipped.
                    for (ListBlobItem blobItem : cloudBlobContainer
                            .listBlobs()) {
                        if (blobItem instanceof CloudBlockBlob) {
                            CloudBlockBlob retrievedBlob = (CloudBlockBlob) blobItem;

                            String blobName = retrievedBlob.getName();

                            if (blobName == null)
                                continue;

                            if (blobName.equals(passingDynamicContainer)) {
                                isJsonFound = true;
                                jsonUrl = retrievedBlob.getUri().toString();
                                ApacheUtils.printDebugLog(Log.WARN,
                                        "jsonUrl found using container " + jsonUrl);
                                break;
                            }

                        }
                    }

                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Got response? = " + gotResponseYet);
                    // Status 4 is reported and the check ends; gotResponseYet stays false.
                    if (!isJsonFound) {
                        createResponse(4, getString
                                (R.string.smart_firmware_file_not_exist), null, null, null);

                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Version_container File does not exist on " +
                                "server.");

                        return;
                    }

                    // The blob's URI is fetched with a plain HTTP GET rather than through the
                    // storage client.
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(jsonUrl);

                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any non-200 status is reported as status 0 in the matching else branch.
                    if (statusCode == 200) {
                        InputStream stream = response.getEntity().getContent();

                        JsonReader reader = new JsonReader(new InputStreamReader(stream));
                        // Lenient parsing accepts relaxed JSON syntax in the downloaded index.
                        reader.setLenient(true);
                        reader.beginObject();

                        String name;
                        String value;
                        int finalMinVersion = 0;
                        // The index must be a flat object of name/value pairs, since every value
                        // is read with nextString. A nested value makes the reader throw, and the
                        // generic catch turns that into status 0.
                        while (reader.hasNext()) {
                            name = reader.nextName();
                            value = reader.nextString();
                            ApacheUtils.printDebugLog(Log.DEBUG, name + " " + value);

                            if (isNetworkUpgrade) {
                                // Key = minimum version threshold, value = container name. E.g.
                                // network version "01.02.03" (digits 10203) with keys 10000, 10500
                                // and 20000: 10000 fails, while 10500 and 20000 match.
                                if (checkContainerVersion(name, networkVersion)) {
                                    // Already parsed once by checkContainerVersion; a non-numeric
                                    // key throws there and ends the check with status 0.
                                    int minVersion = Integer.parseInt(name);

                                    // The matching entry with the lowest threshold key sets the
                                    // container.
                                    if (finalMinVersion == 0) {
                                        // Zero means "nothing chosen yet"; a matched key is always
                                        // greater than the device's digit value, so for
                                        // non-negative versions it cannot be 0. In the example,
                                        // 10500 is kept over 20000.
                                        finalMinVersion = minVersion;
                                        whichContainerToRead = value;
                                    } else {
                                        if (minVersion < finalMinVersion) {
                                            finalMinVersion = minVersion;
                                            whichContainerToRead = value;
                                        }
                                    }
                                }
                            } else {
                                // Same lowest-matching-key rule as the network branch, but against
                                // the app version.
                                if (checkContainerVersion(name, appVersion)) {
                                    int minVersion = Integer.parseInt(name);

                                    if (finalMinVersion == 0) {
                                        finalMinVersion = minVersion;
                                        whichContainerToRead = value;
                                    } else {
                                        if (minVersion < finalMinVersion) {
                                            finalMinVersion = minVersion;
                                            whichContainerToRead = value;
                                        }
                                    }
                                }
                            }
                        }

                        // If no key matched, whichContainerToRead is still the initial value when
                        // the container reference is requested below.
                        reader.endObject();

                        ApacheUtils.printDebugLog(Log.WARN,
                                "whichContainerToRead " + whichContainerToRead);

                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Which container to read? = " +
                                whichContainerToRead);

                        // Resets the lookup state so the same found/URL pattern can be reused for
                        // version.json in the chosen container.
                        isJsonFound = false;
                        jsonUrl = "";
                        CloudBlobContainer cloudBlobContainer1 = cloudBlobClient
                                .getContainerReference(whichContainerToRead);

                        for (ListBlobItem blobItem : cloudBlobContainer1
                                .listBlobs()) {
                            if (blobItem instanceof CloudBlockBlob) {
                                CloudBlockBlob retrievedBlob = (CloudBlockBlob) blobItem;

                                String blobName = retrievedBlob.getName();

                                if (blobName == null)
                                    continue;

                                if (blobName.equals("version.json")) {
                                    isJsonFound = true;
                                    // The three parallel lists are created only once version.json
                                    // is found; until then they stay null.
                                    newUploadVersionList = new ArrayList<>(3);
                                    newUploadVersionList.clear();
                                    uploadList = new ArrayList<>(3);
                                    uploadList.clear();
                                    uploadTypeList = new ArrayList<>(3);
                                    uploadTypeList.clear();
                                    jsonUrl = retrievedBlob.getUri().toString();
                                    ApacheUtils.printDebugLog(Log.WARN,
                                            " version jsonUrl found using container jsonUrl " +
                                                    jsonUrl);
                                    break;
                                }
                            }
                        }

                        // A container without version.json also ends with status 4.
                        if (!isJsonFound) {
                            createResponse(4, getString
                                            (R.string.smart_firmware_file_not_exist), null, null,
                                    null);

                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Version File does not exist on " +
                                    "server.");

                            return;
                        }

                        HttpClient httpClients = new DefaultHttpClient();
                        HttpGet httpGets = new HttpGet(jsonUrl);

                        HttpResponse responses = httpClients.execute(httpGets);
                        statusCode = responses.getStatusLine().getStatusCode();
                        if (statusCode == 200) {
                            InputStream streams = responses.getEntity().getContent();
                            JsonReader readers = new JsonReader(new InputStreamReader(streams));
                            readers.setLenient(true);

                            readers.beginObject();
                            boolean isStackAvailable = false;
                            boolean isBootAvailable = false;
                            // Each *_version pair is expected to be immediately followed by the
                            // pair naming its file. An accepted branch consumes that next pair
                            // with a second nextName/nextString. If the version is not accepted,
                            // the file pair comes up in the next iteration, matches no branch and
                            // is skipped.
                            while (readers.hasNext()) {
                                name = readers.nextName();
                                value = readers.nextString();

                                ApacheUtils.printDebugLog(Log.DEBUG, name + " " + value);

                                // After a branch consumes the file pair, name holds the file key,
                                // so the following checks test that key rather than the version
                                // key.
                                if (name != null && name.equals("stack_version")) // Stack
                                {
                                    // A blank stack version skips the stack entry entirely.
                                    if (stackVersion.trim().length() > 0) {
                                        if (isHigherVersion(value, stackVersion)) {
                                            newUploadVersionList.add(value);
                                            Utils.azureStackVersion = value;

                                            name = readers.nextName();
                                            value = readers.nextString();
                                            uploadList.add(value);
                                            uploadTypeList.add("Stack");
                                            isStackAvailable = true;

                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Stack Version Name " +
                                                    "= " + name + ", Value = " + value);
                                        }
                                    }
                                }

                                if (name != null && name.equals("bootloader_version")) {
                                    if (bootloaderVersion.trim().length() > 0) {
                                        // The bootloader is also taken whenever a stack file was
                                        // accepted, regardless of its own version.
                                        if (isHigherVersion(value, bootloaderVersion) ||
                                                isStackAvailable) {
                                            newUploadVersionList.add(value);
                                            Utils.azureBootVersion = value;

                                            name = readers.nextName();
                                            value = readers.nextString();
                                            uploadList.add(value);
                                            uploadTypeList.add("Bootloader");
                                            isBootAvailable = true;

                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Bootloader Version " +
                                                    "Name = " + name + ", Value = " + value);
                                        }
                                    }
                                }

                                if (name != null && name.equals("app_version")) {
                                    // By operator precedence the force flag alone is enough;
                                    // otherwise a non-blank app version must be lower than the
                                    // remote one, or a stack or bootloader file must have been
                                    // accepted.
                                    if (appVersion.trim().length() > 0 && (isHigherVersion(value,
                                            appVersion) || isStackAvailable || isBootAvailable)
                                            || isAllowForceDownload) {
                                        newUploadVersionList.add(value);
                                        Utils.azureAppVersion = value;

                                        name = readers.nextName();
                                        value = readers.nextString();
                                        uploadList.add(value);
                                        uploadTypeList.add("App");

                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "App Version Name " +
                                                "= " + name + ", Value = " + value);
                                    }
                                }

                                // Considered only for bridge devices. The entry is gated on a
                                // non-blank app version, but its comparison is against the network
                                // version.
                                if (isNetworkUpgrade && name != null && name.equals("lpc_version")) // LPC
                                {
                                    if (appVersion.trim().length() > 0) {
                                        if (isHigherVersion(value,
                                                networkVersion) || isStackAvailable ||
                                                isBootAvailable) {
                                            newUploadVersionList.add(value);
                                            Utils.azureNetworkVersion = value;

                                            name = readers.nextName();
                                            value = readers.nextString();
                                            uploadList.add(value);
                                            uploadTypeList.add("LPC");

                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "LPC Version Name = " +
                                                    name + ", Value = " + value);
                                        }
                                    }
                                }
                            }

                            // Marks the check as answered so the pending timeout posts nothing.
                            gotResponseYet = true;

                            readers.endObject();

                            // Any accepted entry triggers downloads; an empty list means every
                            // component is current.
                            if (uploadList != null && uploadList.size() > 0) {
                                ApacheUtils.printDebugLog(Log.WARN,
                                        "Got Version and go for download file");

                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Go to download files now.");

                                // Files are looked up in the same container that held
                                // version.json.
                                downloadFiles(cloudBlobContainer1, uploadList, uploadTypeList, newUploadVersionList, "");
                            } else {
                                ApacheUtils.printDebugLog(Log.WARN, "firmware version up to date");

                                String message = "";
                                // When the connected device has a non-empty logical name, the
                                // up-to-date message is built with that name.
                                if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA
                                        .getLogicalName().length()
                                        > 0)
                                    message = Messages.getAlisApostrophyWithMessage(false, SecuRemoteSmart.BDA
                                            .getLogicalName(), getString
                                            (R.string.smart_firmware_upgrade_up_to_date));
                                else
                                    message = getString(R.string.smart_firmware_upgrade_up_to_date);

                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "VersionCheckService", "Firmware is up to date.");

                                createResponse(2, message, null, null, null);
                            }
                        } else {
                            // A non-200 response for version.json is reported as status 0.
                            createResponse(0, sm.getValue(), null, null, null);
                        }
                    } else {
                        createResponse(0, sm.getValue(), null, null, null);
                    }
                } catch (URISyntaxException | InvalidKeyException | StorageException | IOException e) {
                    // Storage, URI, key and I/O failures and, below, any other exception (bad
                    // numbers, malformed JSON) all end as status 0.
                    createResponse(0, sm.getValue(), null, null, null);
                } catch (Exception e) {
                    createResponse(0, sm.getValue(), null, null, null);
                }
            } else {
                // Offline devices get status 3 right away, and no timeout is posted.
                createResponse(3, Utils.getMessagesByKey(messagesModel.getMessages(),
                        "kMsgMegNetworkErrorInternetNotReachable").getValue(), null, null, null);
            }
        }
    }

    /**
     * For each file name in order, the container listing is scanned again and a
     * FileDownloadService is started for the first block blob with that exact name. FILE_COUNTER
     * is 1-based and counts only found files, so a missing name is skipped without a number.
     * Afterwards status 1 is posted with the three lists, whether or not every file was found.
     */
    private void downloadFiles(
            CloudBlobContainer cloudBlobContainer,
            List<String> passedUploadList,
            List<String> passedUploadTypeList,
            List<String> passedUploadVersionList,
            String folderName
    ) {

        if (passedUploadList != null) {

            ServerMessages sm = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
            // Create the Download folder
            sciterNRFToolbox.createAskedFolder(folderName);
            int counter = 0;
            for (String fileName : passedUploadList) {
                for (ListBlobItem blobItem : cloudBlobContainer.listBlobs()) {
                    if (blobItem instanceof CloudBlockBlob) {
                        CloudBlockBlob retrievedBlob = (CloudBlockBlob) blobItem;
                        try {
                            // The comparison calls equals on the blob name, so the listing is
                            // expected to return named blobs here.
                            if (retrievedBlob.getName().equals(fileName)) {
                                counter++;

                                final int finalCounter = counter;
                                Intent i = new Intent(this,
                                        FileDownloadService.class);
                                i.putExtra("FOLDER_NAME", folderName);
                                i.putExtra("FILE_NAME", fileName);
                                i.putExtra("FILE_URL", retrievedBlob.getUri().toString());
                                i.putExtra("FILE_COUNTER", finalCounter);
                                startService(i);

                                ApacheUtils.printDebugLog(Log.WARN, "start download service now");

                                break;
                            }
                        } catch (URISyntaxException e) {
                            // Posts status 0 but keeps looping. That response clears the bus, so
                            // the later status 1 call posts nothing.
                            createResponse(0, sm.getValue(), null, null, null);
                        }
                    }
                }
            }

            // The lists passed in are the same objects the fields referenced. cleanResources only
            // drops the field references, so the lists in the posted response keep their contents.
            createResponse(1, "", passedUploadList, passedUploadTypeList, passedUploadVersionList);
        }
    }

    /**
     * Create the response to the version check and post it on
     * the bus.
     *
     * @param message The result message of the check
     */
    private void createResponse(
            int status,
            String message,
            List<String> passedUploadList,
            List<String> passedUploadTypeList,
            List<String> passedUploadVersionList
    ) {

        // A new response object is built for every call; list arguments may be null for
        // non-download statuses.
        CheckVersionResponse response = new CheckVersionResponse();

        response.setStatus(status);
        response.setMessage(message);
        response.setUploadList(passedUploadList);
        response.setUploadTypeList(passedUploadTypeList);
        response.setNewUploadVersionList(passedUploadVersionList);

        sendVersionCheckResponse(response);

    }

    /**
     * Send the version check response to the requester
     *
     * @param response The response of the check
     */
    private void sendVersionCheckResponse(CheckVersionResponse response) {
        if (bus != null) {
            // Posts first, then unregisters, so this service receives no bus events after its
            // answer.
            bus.post(response);
            bus.unregister(this);
        }

        // Empty the list and drop references
        cleanResources();
    }

    /**
     * Set some of the class attributes to null.
     */
    private void cleanResources() {
        // messagesModel and handler are left in place, so a later timeout can still build its
        // message.
        uploadList = null;
        uploadTypeList = null;
        newUploadVersionList = null;
        bus = null;
        sciterNRFToolbox = null;
    }

    /***
     * Check whether the passed version is below the container version from the json.
     * @param jsonVersion container version from the json
     * @param passedVersion dotted version of the device
     */
    private boolean checkContainerVersion(String jsonVersion, String passedVersion
                                         ) {
        // Returns true only when the dotted device version, with its dots removed, is strictly
        // below the numeric key. E.g. "01.02.03" gives 10203: key "10500" matches, key "10203"
        // does not. A version without a dot never matches.
        boolean result = false;
        if (jsonVersion != null && passedVersion != null && passedVersion.contains(".")) {
            // Both sides go through Integer.parseInt, so a non-numeric key throws
            // NumberFormatException to the caller.
            if (Integer.parseInt(passedVersion.replace(".", "")) < Integer.parseInt(jsonVersion)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check for the higher version.
     *
     * @param jsonVersion   Remote version
     * @param passedVersion Local version
     * @return true or false
     */
    private boolean isHigherVersion(String jsonVersion, String passedVersion) {
        boolean result = false;

        // In firmware test mode every comparison is true, so every listed file is accepted.
        if (ApacheUtils.isFirmwareTestPurpose) {
            result = true;
        } else if (jsonVersion != null) {
            if (jsonVersion.contains(".")) {
                String jsonDigits = jsonVersion.replace(".", "");
                String passedDigits = passedVersion.replace(".", "");

                // Dotted versions are compared as plain integers after the dots are removed. E.g.
                // remote "01.03.00" (10300) against local "01.02.05" (10205) is higher; equal
                // versions are not.
                if (Integer.parseInt(jsonDigits) > Integer.parseInt(passedDigits)) {
                    result = true;
                }
            } else {
                // Without a dot in the remote version, both strings are parsed directly. A dotted
                // local version then throws NumberFormatException, which the caller's catch
                // reports as status 0.
                if (Integer.parseInt(jsonVersion) > Integer.parseInt(passedVersion)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
