/*
 * Keeps the local database in step with the devices the Nest SDK reports, and passes on the status
 * of the camera, thermostat and protect linked to one hub. The constructor gets the SDK singleton.
 * initializeNestVariable loads the linked device IDs and enable flags for a serial number, and
 * initializeNest reads the saved token and authenticates. After the first successful
 * authentication a global listener is added. Each update it receives stores every reported device,
 * checks it against the linked IDs, deletes stored devices that are no longer reported, and then
 * either broadcasts or hands one shared NestUpdateRecordModel to the NestInterface callback.
 * initializeNestVariable must run before updates arrive; until it does, the linked IDs are empty
 * strings and no reported device counts as linked.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.NestCameraModel;
import com.pelmeren.securemotesmartapp.model.NestDeviceListModel;
import com.pelmeren.securemotesmartapp.model.NestThermostatModel;
import com.pelmeren.securemotesmartapp.model.NestUpdateRecordModel;
import com.pelmeren.securemotesmartapp.model.SmokeCOAlarmsModel;
import com.nestlabs.sdk.Camera;
import com.nestlabs.sdk.GlobalUpdate;
import com.nestlabs.sdk.NestAPI;
import com.nestlabs.sdk.NestException;
import com.nestlabs.sdk.NestListener;
import com.nestlabs.sdk.NestToken;
import com.nestlabs.sdk.SmokeCOAlarm;
import com.nestlabs.sdk.Thermostat;

import java.util.ArrayList;

public class NestAPIUpdate {

    private Context mContext;
    /**
     * Built from preferences by initializeNest and set to null when an update arrives while the
     * app is no longer logged in to Nest.
     */
    private NestToken mToken;
    /**
     * When true, each processed update sends the "updatenest" broadcast instead of calling the
     * interface. initializeNestVariable resets it to false.
     */
    public boolean isAllowNestCameraSettingsUpdate = false;
    /**
     * Guards listener registration, so that repeated onAuthSuccess calls add only one global
     * listener. initializeNest clears it before each new authentication.
     */
    public boolean isAuthSuccess = false;
    /**
     * SDK singleton, obtained lazily by checkNestObj.
     */
    public NestAPI mNest;
    /**
     * The three enable flags come from the database for one serial number. An update clears a flag
     * when its linked device is missing from that update.
     */
    public boolean isThermostateEnable = false;
    public boolean isProtectEnable = false;
    public boolean isNestCameraEnable = false;
    /**
     * Last UI colour state of the linked protect and ambient temperature of the linked thermostat.
     * They are reset to "" and 0 when that device is disabled or not found.
     */
    public String mNestObjUIColorState = "";
    public float mNestObjAmbientTemperatureF = 0;
    /**
     * Linked device IDs, compared case-insensitively with the IDs in each update. An empty ID
     * never matches, because only devices with non-empty IDs are checked.
     */
    public String camDeviceID = "";
    public String ThermostatDeviceID = "";
    public String ProtectDeviceID = "";
    public SecuRemoteSmartApp appStorage;
    private NestInterface nestInterface;
    /**
     * One instance is reused across all updates. Its temperature and alarm fields are written only
     * when the linked device matches, so values from an earlier update stay in place otherwise.
     */
    NestUpdateRecordModel updateModel = new NestUpdateRecordModel();


    /**
     * Only prepares the SDK and writes a log entry. Authentication waits for initializeNest.
     */
    public NestAPIUpdate(Context context, NestInterface nest_Interface) {
        mContext = context;
        nestInterface = nest_Interface;
        appStorage = SecuRemoteSmartApp.get(context);
        checkNestObj();
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "@NestAPIUpdate: Nest API update is called.");
    }

    /**
     * Loads the link state for one hub serial number. Cached readings are loaded only for enabled
     * devices; for example, a disabled thermostat leaves the ambient temperature at 0 instead of
     * the stored value.
     */
    public void initializeNestVariable(String serialNo) {

        isNestCameraEnable = appStorage.getDbhelper().getNestCameraStatus(serialNo);
        isThermostateEnable = appStorage.getDbhelper().getThermostatStatus(serialNo);
        isProtectEnable = appStorage.getDbhelper().getProtectStatus(serialNo);
        isAllowNestCameraSettingsUpdate = false;
        camDeviceID = appStorage.getDbhelper().getFieldConnectedDevice("CameraDeviceID", serialNo);
        ThermostatDeviceID = appStorage.getDbhelper().getFieldConnectedDevice("ThermostateDeviceID", serialNo);
        ProtectDeviceID = appStorage.getDbhelper().getFieldConnectedDevice("ProtectDeviceID", serialNo);

        if (isThermostateEnable) {
            // These writes go to the instance returned by appStorage.getNestUpdate(), not through
            // this.
            appStorage.getNestUpdate().mNestObjAmbientTemperatureF = appStorage.getDbhelper().getNestAmbientTemp(ThermostatDeviceID);
        } else {
            appStorage.getNestUpdate().mNestObjAmbientTemperatureF = 0;
        }

        if (isProtectEnable) {
            appStorage.getNestUpdate().mNestObjUIColorState = appStorage.getDbhelper().getNestUIColorState(ProtectDeviceID);
        } else {
            appStorage.getNestUpdate().mNestObjUIColorState = "";
        }

    }

    /**
     * Without a saved token nothing happens: no authentication and no broadcast.
     */
    public void initializeNest() {
        checkNestObj();
        mToken = loadAuthToken();

        if (mToken != null) {
            // Cleared first so that a success from this call registers the update listener again.
            isAuthSuccess = false;
            authenticate(mToken);
        }
    }

    private void checkNestObj() {
        if (mNest == null) {
            // The SDK needs the Android context set before getInstance. This is done only while
            // mNest is still null.
            NestAPI.setAndroidContext(mContext);
            mNest = NestAPI.getInstance();
        }
    }

    /**
     * Authentication is asynchronous. Results arrive through the listener callbacks, and failure
     * and revocation both send a "failed" broadcast.
     */
    public void authenticate(NestToken token) {

        mNest.authWithToken(token, new NestListener.AuthListener() {
            @Override
            public void onAuthSuccess() {
                // Authenticated; register the update listener only once.
                ApacheUtils.printDebugLog(Log.WARN, "NestAPI: Authentication succeeded.");
                if (!isAuthSuccess) {
                    SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest authentication is SUCCEEDED.");
                    isAuthSuccess = true;
                    registerUpdateNestAPI();
                }
            }

            @Override
            public void onAuthFailure(NestException exception) {
                // Authentication failed; notify receivers so the user can try to log in again.
                ApacheUtils.printDebugLog(Log.WARN, "NestAPI: Authentication failed with error: " + exception.getMessage());
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest authentication is FAILED: Exception = " + exception.getMessage());

                isAuthSuccess = false;
                sendBrodcasteData("com.pelmeren.hickorysmart.ACTION_SEND_DATA", "failed");
            }

            @Override
            public void onAuthRevoked() {
                // The token is no longer valid; notify receivers of the failure.
                ApacheUtils.printDebugLog(Log.WARN, "NestAPI: Auth token was revoked!");
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest authentication is Revoked.");
                isAuthSuccess = false;
                sendBrodcasteData("com.pelmeren.hickorysmart.ACTION_SEND_DATA", "failed");
            }
        });
    }

    /**
     * Processes each global update. Every reported device is saved to the database, while only the
     * linked IDs decide which fields of updateModel are filled and whether the callback is called.
     */
    private void registerUpdateNestAPI() {

        mNest.addGlobalListener(new NestListener.GlobalListener() {
            @Override
            public void onUpdate(@NonNull GlobalUpdate update) {


                // After a Nest logout the token is dropped. updateInterface(null) delivers
                // nothing, so no status reaches the callback.
                if (!appStorage.isNestLogin()) {
                    mToken = null;
                    updateInterface(null);
                } else {
                    if (update != null) {
                        try {
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest API update is called.");
                            Camera mCameraItem;
                            Thermostat mThermostatItem;
                            SmokeCOAlarm mAlarmItem;
                            boolean isCamFound = false;
                            boolean isThermostatFound = false;
                            boolean isProtectFound = false;
                            // Snapshot of the stored devices. It is used both to build the list of
                            // IDs to remove and to look up each removed device's type afterwards.
                            ArrayList<NestDeviceListModel> existNestDeviceList = appStorage.getDbhelper().getNestTotleDeviceList();
                            // IDs of stored devices not reported in this update; removed from the database below
                            ArrayList<String> list = new ArrayList<>();
                            if (existNestDeviceList != null && existNestDeviceList.size() > 0) {
                                for (NestDeviceListModel mod : existNestDeviceList) {
                                    list.add(mod.getNestDeviceID());
                                }
                            }
                            // Each reported camera is taken off the removal list and saved.
                            // isCamFound becomes true only if one of them matches camDeviceID.
                            if (update.getCameras() != null && update.getCameras().size() > 0) {

                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest cameras are found. Size = " + update.getCameras().size());
                                for (Object object : update.getCameras()) {
                                    mCameraItem = (Camera) object;
                                    if (list != null && list.contains(mCameraItem.getDeviceId())) {
                                        list.remove(mCameraItem.getDeviceId());
                                    }
                                    if (updateCameraInfo(mCameraItem)) {
                                        isCamFound = true;
                                    }
                                }
                                updateModel.setCameraFound(isCamFound);
                            } else {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest camera is not found.");
                                updateModel.setCameraFound(false);
                            }

                            // The removed flag is raised only on the update where an enabled
                            // camera first goes missing, because the enable flag is cleared at the
                            // same time. For example: the camera is enabled and missing, so
                            // removed is true; the next update without it gives removed false.
                            if (!isCamFound && isNestCameraEnable) {
                                isNestCameraEnable = false;

                                updateModel.setCameraDeviceRemoved(true);
                            } else {
                                updateModel.setCameraDeviceRemoved(false);
                            }

                            // Thermostats follow the same pattern as cameras. When the linked
                            // thermostat is absent, the cached ambient temperature drops to 0.
                            if (update.getThermostats() != null && update.getThermostats().size() > 0) {

                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest Thermostats are found. Size = " + update.getThermostats().size());
                                for (Object object : update.getThermostats()) {
                                    mThermostatItem = (Thermostat) object;
                                    if (list != null && list.contains(mThermostatItem.getDeviceId())) {
                                        list.remove(mThermostatItem.getDeviceId());
                                    }
                                    if (updateThermostatInfo(mThermostatItem)) {
                                        isThermostatFound = true;
                                    }
                                }
                                updateModel.setThermostateFound(isThermostatFound);
                                if (!isThermostatFound) {
                                    appStorage.getNestUpdate().mNestObjAmbientTemperatureF = 0;
                                }
                            } else {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest Thermostat is not found.");
                                updateModel.setThermostateFound(false);
                                appStorage.getNestUpdate().mNestObjAmbientTemperatureF = 0;

                            }

                            // Unlike the camera, a missing thermostat sets no removed flag. It
                            // only clears the enable flag.
                            if (!isThermostatFound && isThermostateEnable) {
                                isThermostateEnable = false;
                            }

                            // Protects follow the same pattern. When the linked protect is absent,
                            // the cached UI colour state becomes "".
                            if (update.getSmokeCOAlarms() != null && update.getSmokeCOAlarms().size() > 0) {

                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest SmokeCoAlarms are found. Size = " + update.getSmokeCOAlarms().size());
                                for (Object object : update.getSmokeCOAlarms()) {
                                    mAlarmItem = (SmokeCOAlarm) object;
                                    if (list != null && list.contains(mAlarmItem.getDeviceId())) {
                                        list.remove(mAlarmItem.getDeviceId());
                                    }
                                    if (updateProtectInfo(mAlarmItem)) {
                                        isProtectFound = true;
                                    }
                                }

                                updateModel.setProtectFound(isProtectFound);
                                if (!isProtectFound) {
                                    appStorage.getNestUpdate().mNestObjUIColorState = "";
                                }
                            } else {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest SmokeCoAlarm is not found.");
                                appStorage.getNestUpdate().mNestObjUIColorState = "";
                                updateModel.setProtectFound(false);
                            }

                            if (!isProtectFound && isProtectEnable) {
                                isProtectEnable = false;
                            }

                            // IDs still left in the list were stored but not reported. Each is
                            // deleted, and the stored record's type code picks which enable column
                            // to clear on connected devices holding that ID: 1 for the camera, 2
                            // for the thermostat, 3 for the protect.
                            if (list != null && list.size() > 0) {
                                for (String id : list) {
                                    appStorage.getDbhelper().deleteNestDevice(false, id);

                                    for (NestDeviceListModel item : existNestDeviceList) {
                                        // The comparison trims and ignores case. Each removed ID
                                        // is checked against every stored record.
                                        if (id != null && item.getNestDeviceID() != null && id.trim().equalsIgnoreCase(item.getNestDeviceID().trim())) {
                                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Removed Nest Device's name = " + item.getNestDeviceName() + " and Type = " + item.getIsNestDeviceType());

                                            if (item.getIsNestDeviceType() == 1) {
                                                appStorage.getDbhelper().updateCommanConnectedDeviceNestCamSettings("isNestCameraEnable", 0, "CameraDeviceID", item.getNestDeviceID());
                                            } else if (item.getIsNestDeviceType() == 2) {
                                                appStorage.getDbhelper().updateCommanConnectedDeviceNestCamSettings("isThermostatEnable", 0, "ThermostateDeviceID", item.getNestDeviceID());
                                            } else if (item.getIsNestDeviceType() == 3) {
                                                appStorage.getDbhelper().updateCommanConnectedDeviceNestCamSettings("isProtectEnable", 0, "ProtectDeviceID", item.getNestDeviceID());
                                            }
                                        }
                                    }
                                }
                            }


                            // The branch order matters. The settings-update mode wins and only
                            // broadcasts. If nothing linked was found and no camera was removed,
                            // nothing is sent. If thermostat and protect are both disabled, the
                            // model is sent only for a camera removal. Otherwise the model is
                            // sent. For example, a linked enabled thermostat found in the update
                            // reaches the last branch and sends its temperatures.
                            if (isAllowNestCameraSettingsUpdate) {
                                sendBrodcasteData("com.pelmeren.hickorysmart.ACTION_SEND_DATA", "updatenest");
                            } else if (!(isThermostatFound || isProtectFound || isCamFound || updateModel.isCameraDeviceRemoved())) {
                                updateInterface(null);
                            } else if (!isProtectEnable && !isThermostateEnable) {
                                if (updateModel != null && updateModel.isCameraDeviceRemoved()) {
                                    updateInterface(updateModel);
                                } else {

                                    updateInterface(null);
                                }

                            } else {
                                updateInterface(updateModel);

                            }

                        } catch (Exception e) {
                            // Any failure during processing is only logged. The callback is not
                            // called for that update, though database writes made before the
                            // failure remain.
                            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "@registerUpdateNestAPI: Exception = " + e.getMessage());
                        }
                    } else {
                        // A null update is logged and skipped.
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "NestAPIUpdate", "Nest camera update is NULL.");
                    }
                }
            }
        });

    }

    /**
     * Sends a plain broadcast. The status string goes under the "updatenest" extra: "failed" after
     * auth problems, "updatenest" for settings updates.
     */
    private void sendBrodcasteData(String action, String nestType) {
        Intent intent = new Intent(action);
        intent.putExtra("updatenest", nestType);
        mContext.sendBroadcast(intent);
    }

    /**
     * Copies the camera's fields into a NestCameraModel. The model is stored only when the device
     * ID is non-empty. Returns true only when that ID matches camDeviceID ignoring case; a null
     * camera returns false.
     */
    private boolean updateCameraInfo(Camera mCamera) {
        boolean isFound = false;
        if (mCamera != null) {

            NestCameraModel camModel = new NestCameraModel();
            camModel.setNetstDeviceType("Camera");
            camModel.setmAppURL(mCamera.getAppUrl());
            camModel.setmDeviceID(mCamera.getDeviceId());
            camModel.setAudioInputEnabled(mCamera.isAudioInputEnabled());
            camModel.setOnline(mCamera.isOnline());
            camModel.setPublicShareEnabled(mCamera.getIsPublicShareEnabled());
            camModel.setStreaming(mCamera.isStreaming());
            camModel.setVideoHistoryEnabled(mCamera.isVideoHistoryEnabled());

            // String.valueOf turns a null last event into the text "null".
            camModel.setmLastEvent(String.valueOf(mCamera.getLastEvent()));
            camModel.setmLastOnlineChange(mCamera.getLastIsOnlineChange());
            camModel.setmName(mCamera.getName());
            camModel.setmNameLong(mCamera.getNameLong());
            camModel.setmSnapshotURL(mCamera.getSnapshotUrl());
            camModel.setmSoftwareVersion(mCamera.getSoftwareVersion());
            camModel.setmStructureId(mCamera.getStructureId());
            camModel.setmWebURL(mCamera.getWebUrl());
            camModel.setmWhereId(mCamera.getWhereId());
            if (mCamera.getDeviceId() != null && mCamera.getDeviceId().length() > 0) {
                appStorage.getDbhelper().insertNestCamSetting(camModel);
                if (camDeviceID != null && camDeviceID.equalsIgnoreCase(mCamera.getDeviceId())) {
                    isFound = true;
                }
            }
        }
        return isFound;
    }

    /**
     * Stores the thermostat like updateCameraInfo does. On a match with ThermostatDeviceID it also
     * caches the ambient temperature in this object and copies ambient and target temperatures
     * into updateModel.
     */
    private boolean updateThermostatInfo(Thermostat mThermostat) {
        boolean isFound = false;
        if (mThermostat != null) {

            NestThermostatModel thermostatModel = new NestThermostatModel();
            thermostatModel.setNetstDeviceType("Thermostat");
            thermostatModel.setmDeviceID(mThermostat.getDeviceId());
            thermostatModel.setOnline(mThermostat.isOnline());
            thermostatModel.setmAmbientTemperatureF(mThermostat.getAmbientTemperatureF());
            thermostatModel.setmTargetTemperatureF(mThermostat.getTargetTemperatureF());
            thermostatModel.setFan(mThermostat.getHasFan());
            thermostatModel.setFanTimer(mThermostat.getFanTimerActive());
            thermostatModel.setmName(mThermostat.getName());
            thermostatModel.setmNameLong(mThermostat.getNameLong());

            thermostatModel.setmHumidity(mThermostat.getHumidity());


            if (mThermostat.getDeviceId() != null && mThermostat.getDeviceId().length() > 0) {
                appStorage.getDbhelper().insertNestThermostat(thermostatModel);
                if (ThermostatDeviceID != null && ThermostatDeviceID.equalsIgnoreCase(mThermostat.getDeviceId())) {
                    isFound = true;
                    mNestObjAmbientTemperatureF = mThermostat.getAmbientTemperatureF();
                    updateModel.setmAmbientTemperatureF(mNestObjAmbientTemperatureF);
                    updateModel.setmTargetTemperatureF(mThermostat.getTargetTemperatureF());
                }

            }
        }
        return isFound;
    }

    /**
     * Stores the protect the same way. On a match with ProtectDeviceID it caches the UI colour
     * state and copies the colour, manual-test, smoke and CO states into updateModel.
     */
    private boolean updateProtectInfo(SmokeCOAlarm mSmokeCOAlarm) {
        boolean isFound = false;
        if (mSmokeCOAlarm != null) {
            SmokeCOAlarmsModel smokeCOAlarmsModel = new SmokeCOAlarmsModel();
            smokeCOAlarmsModel.setNetstDeviceType("Protect");
            smokeCOAlarmsModel.setmDeviceID(mSmokeCOAlarm.getDeviceId());
            smokeCOAlarmsModel.setmName(mSmokeCOAlarm.getName());
            smokeCOAlarmsModel.setmNameLong(mSmokeCOAlarm.getNameLong());
            smokeCOAlarmsModel.setOnline(mSmokeCOAlarm.isOnline());
            smokeCOAlarmsModel.setmCOAlarmState(mSmokeCOAlarm.getCOAlarmState());
            smokeCOAlarmsModel.setmSmokeAlarmState(mSmokeCOAlarm.getSmokeAlarmState());
            smokeCOAlarmsModel.setManualTestActive(mSmokeCOAlarm.getIsManualTestActive());
            smokeCOAlarmsModel.setmUIColorState(mSmokeCOAlarm.getUIColorState());

            if (mSmokeCOAlarm.getDeviceId() != null && mSmokeCOAlarm.getDeviceId().length() > 0) {
                appStorage.getDbhelper().insertNestProtect(smokeCOAlarmsModel);

                if (ProtectDeviceID != null && ProtectDeviceID.equalsIgnoreCase(mSmokeCOAlarm.getDeviceId())) {
                    isFound = true;
                    mNestObjUIColorState = mSmokeCOAlarm.getUIColorState();
                    updateModel.setmUIColorState(mNestObjUIColorState);
                    updateModel.setManualTestActive(mSmokeCOAlarm.getIsManualTestActive());
                    updateModel.setmSmokeAlarmState(mSmokeCOAlarm.getSmokeAlarmState());
                    updateModel.setmCOAlarmState(mSmokeCOAlarm.getCOAlarmState());
                }
            }
        }
        return isFound;
    }


    /**
     * A null model is ignored. Callers pass null to mean that nothing is delivered for this
     * update.
     */
    public void updateInterface(NestUpdateRecordModel model) {
        if (model != null) {
            nestInterface.nestUpdateInfo(model);

        }
    }

    /**
     * A token is returned only when both preference values are present. A missing expiration is
     * read as -1, so either value missing gives null.
     */
    public NestToken loadAuthToken() {
        String token = appStorage.getPreferences().getString("token", null);
        long expiration = appStorage.getPreferences().getLong("expiration", -1);
        return (token == null || expiration == -1) ? null : new NestToken(token, expiration);
    }

}
