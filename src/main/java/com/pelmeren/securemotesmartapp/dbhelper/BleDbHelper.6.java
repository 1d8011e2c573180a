package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.NestCameraModel;
import com.pelmeren.securemotesmartapp.model.NestDeviceListModel;
import com.pelmeren.securemotesmartapp.model.NestThermostatModel;
import com.pelmeren.securemotesmartapp.model.SmokeCOAlarmsModel;
import java.util.ArrayList;

/**
 * All Nest device kinds share the NestCamera table and are told apart by NestDeviceType: "Camera",
 * "Thermostat" or "Protect". Camera settings live in CameraSetting, keyed by deviceName and
 * camType.
 */
public class BleDbHelper extends SQLiteOpenHelper {

    /**
     * Every method uses this handle directly, so it must be open before any method is called.
     */
    private SQLiteDatabase db;


    /**
     * This function used to get camera parameters like cam type,ip, port,path, username, password and force set remote status
     * @param home_screen_device_name the device name the camera setting belongs to
     * @param  cameraType camera type to match, or null for any type
     * @param checkStatusOn only match a camera whose status is on
     * @return returns cam record containing all parameter, or null if none found.
     */
    public CamInfo getcamParam(String home_screen_device_name, String cameraType, boolean checkStatusOn) {
        CamInfo cam_model = null;
        // The selection gains one placeholder only when cameraType is given, so the argument array
        // must grow with it: one value without a type, two with one. The "on" test is a literal in
        // the clause and takes no argument.
        Cursor cursor = db.query("CameraSetting", null, "deviceName = ?" + (cameraType == null ? "" : " AND camType LIKE ?") + (checkStatusOn ? " AND camStatus LIKE 'on'" : ""), cameraType == null ? new String[]{home_screen_device_name} : new String[]{home_screen_device_name, cameraType}, null, null, null);
        // Only the first matching row is read. Several rows for one device and type can exist, and
        // which one comes first is not fixed, because no ordering is given.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            cam_model = new CamInfo();
            cam_model.setCamType(cursor.getString(cursor.getColumnIndex("camType")));
            cam_model.setCameraAddress(cursor.getString(cursor.getColumnIndex("camAddress")));
            cam_model.setCameraPort(cursor.getString(cursor.getColumnIndex("camPort")));
            cam_model.setCameraPath(cursor.getString(cursor.getColumnIndex("camPath")));
            cam_model.setCameraUserName(cursor.getString(cursor.getColumnIndex("camUser")));
            cam_model.setCameraPassword(cursor.getString(cursor.getColumnIndex("camPass")));
            cam_model.setCameraDoor(cursor.getString(cursor.getColumnIndex("camDoor")));
            String forceFetch = cursor.getString(cursor.getColumnIndex("camForceFetch"));
            // insertCamSetting stores this flag as the text of a boolean. Any other value,
            // including null from a row created by updatecamState, reads as false.
            if (forceFetch != null && forceFetch.equalsIgnoreCase("true")) {
                cam_model.setForceFetch(true);
            } else {
                cam_model.setForceFetch(false);
            }
            cam_model.setCamstatus(cursor.getString(cursor.getColumnIndex("camStatus")));
            cam_model.setCamModel(cursor.getString(cursor.getColumnIndex("camModel")));

            cam_model.setCamModelName(cursor.getString(cursor.getColumnIndex("camModelName")));
            cam_model.setCamTypeName(cursor.getString(cursor.getColumnIndex("camTypeName")));
        }

        if (cursor != null) {
            cursor.close();
        }

        return cam_model;
    }

    /**
     * This function is used to update cam status on = camera is enable and off = camera is disable
     * @param dname the device name the camera setting belongs to
     *  @param rec camera record holding the new status
     *  @param camType camera type to match, or null for any type
     * @return return update status
     */

    public int updatecamState(String dname, CamInfo rec, String camType) {
        int result = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("camStatus", rec.getCamstatus());
        String whereClause = "deviceName = ?" + (camType == null ? "" : " AND camType LIKE ?");
        String[] whereArgs = camType == null ? new String[]{dname} : new String[]{dname, camType};
        Cursor cursor = db.query("CameraSetting", null, whereClause, whereArgs, null, null, null);
        // If no row matches, a new row is created holding only the status, device name and
        // optional type. Its address, port and credential columns stay null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
            // The return value differs by branch. After an update it is the number of rows
            // changed; after an insert it is the new row id cast to int, or -1 if the insert
            // failed.
            result = db.update("CameraSetting", contentValues, whereClause, whereArgs);

        } else {
            contentValues.put("deviceName", dname);
            if (camType != null) {
                contentValues.put("camType", camType);
            }
            result = (int) db.insert("CameraSetting", null, contentValues);
        }


        return result;
    }

    /**
     * This function is used to update nest parameters in databse
     * @return return update status
     */
    public long insertNestCamSetting(NestCameraModel model) {


        String whereClause = "DeviceID = ? AND NestDeviceType = ?";

        ContentValues cv = new ContentValues();
        cv.put("SnapshotURL", model.getmSnapshotURL());
        cv.put("DeviceID", model.getmDeviceID());
        cv.put("Name", model.getmName());
        cv.put("NameLong", model.getmNameLong());
        cv.put("WebURL", model.getmWebURL());
        cv.put("SoftwareVer", model.getmSoftwareVersion());
        cv.put("StructureID", model.getmStructureId());
        cv.put("WhereID", model.getmWhereId());
        cv.put("LastOnlineChange", model.getmLastOnlineChange());
        cv.put("NestDeviceType", model.getNetstDeviceType());

        // Booleans are stored as 1 and 0. The readers treat only 1 as true.
        if (model.isOnline()) {
            cv.put("IsOnline", 1);
        } else {
            cv.put("IsOnline", 0);
        }

        if (model.isStreaming()) {
            cv.put("IsStreaming", 1);
        } else {
            cv.put("IsStreaming", 0);
        }

        Cursor cursor = null;
        long x = -1;

        cursor = db.query("NestCamera", null, whereClause, new String[]{model.getmDeviceID(), model.getNetstDeviceType()}, null, null, null);
        // The lookup matches on both DeviceID and NestDeviceType. x holds the new row id after an
        // insert, the changed-row count after an update, and -1 if the call throws.
        if (cursor.getCount() == 0) {
            cursor.close();

            try {
                x = db.insert("NestCamera", null, cv);
            } catch (Exception e) {
            }
        } else {
            if (!cursor.moveToFirst()) {
                cursor.close();
                try {
                    x = db.insert("NestCamera", null, cv);
                } catch (Exception e) {
                }
            } else {
                try {
                    x = db.update("NestCamera", cv, "DeviceID = ?", new String[]{model.getmDeviceID()});
                } catch (Exception e) {

                }
            }
        }


        return x;
    }

    /**
     * This function is used to update nest parameters in databse
     * @return return update status
     */

    public long insertNestThermostat(NestThermostatModel model) {


        String whereClause = "DeviceID = ? AND NestDeviceType = ?";

        ContentValues cv = new ContentValues();
        cv.put("NameLong", model.getmNameLong());
        cv.put("AmbientTemperatureF", model.getmAmbientTemperatureF());
        cv.put("TargetTemperatureF", model.getmTargetTemperatureF());
        cv.put("Humidity", model.getmHumidity());

        if (model.isFan()) {
            cv.put("HasFan", 1);
        } else {
            cv.put("HasFan", 0);
        }

        if (model.isFanTimer()) {
            cv.put("FanTimerActive", 1);
        } else {
            cv.put("FanTimerActive", 0);
        }

        if (model.isOnline()) {
            cv.put("IsOnline", 1);
        } else {
            cv.put("IsOnline", 0);
        }

        Cursor cursor = null;
        long x = -1;

        cursor = db.query("NestCamera", null, whereClause, new String[]{model.getmDeviceID(), model.getNetstDeviceType()}, null, null, null);
        // An existing row gets only the readings that change: temperatures, humidity, fan and
        // online flags. Identity columns such as Name and StructureID are written only when the
        // row is first inserted.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                x = db.update("NestCamera", cv, "DeviceID = ?", new String[]{model.getmDeviceID()});
            } catch (Exception e) {

            }
        } else {
            cursor.close();

            try {
                cv.put("DeviceID", model.getmDeviceID());
                cv.put("Name", model.getmName());
                cv.put("SoftwareVer", model.getmSoftwareVersion());
                cv.put("StructureID", model.getmStructureId());
                cv.put("WhereID", model.getmWhereId());
                cv.put("NestDeviceType", model.getNetstDeviceType());
                x = db.insert("NestCamera", null, cv);
            } catch (Exception e) {
            }
        }


        return x;
    }

    /**
     * This function is used to insert smokealarm and c0alarm detail for given devideID
     * @return return update status
     */

    public long insertNestProtect(SmokeCOAlarmsModel model) {


        String whereClause = "DeviceID = ? AND NestDeviceType = ?";

        ContentValues cv = new ContentValues();
        cv.put("COAlarmState", model.getmCOAlarmState());
        cv.put("SmokeAlarmState", model.getmSmokeAlarmState());
        cv.put("UIColorState", model.getmUIColorState());

        if (model.isManualTestActive()) {
            cv.put("IsManualTestActive", 1);
        } else {
            cv.put("IsManualTestActive", 0);
        }


        if (model.isOnline()) {
            cv.put("IsOnline", 1);
        } else {
            cv.put("IsOnline", 0);
        }

        Cursor cursor = null;
        long x = -1;

        cursor = db.query("NestCamera", null, whereClause, new String[]{model.getmDeviceID(), model.getNetstDeviceType()}, null, null, null);
        // As with the thermostat, an update writes only the alarm, color, test and online fields.
        // Identity columns and BatteryHealth are written only on first insert.
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            try {
                x = db.update("NestCamera", cv, "DeviceID = ?", new String[]{model.getmDeviceID()});
            } catch (Exception e) {

            }
        } else {
            cursor.close();

            try {

                cv.put("DeviceID", model.getmDeviceID());
                cv.put("Name", model.getmName());
                cv.put("NameLong", model.getmNameLong());
                cv.put("SoftwareVer", model.getmSoftwareVersion());
                cv.put("StructureID", model.getmStructureId());
                cv.put("WhereID", model.getmWhereId());
                cv.put("NestDeviceType", model.getNetstDeviceType());
                cv.put("BatteryHealth", model.getmBatteryHealth());
                x = db.insert("NestCamera", null, cv);
            } catch (Exception e) {
            }
        }


        return x;
    }


    public ArrayList<NestDeviceListModel> getNestDevice(String serialNo) {
        ArrayList<NestDeviceListModel> mList = new ArrayList<>();
        NestDeviceListModel tempdeviceModel;

        Cursor cursor = db.query("NestCamera", null, "NestDeviceType = ?", new String[]{"Camera"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            String camDeviceID = getFieldConnectedDevice("CameraDeviceID", serialNo);

            // Each type group starts with a header entry carrying the type's enable flag, followed
            // by one entry per device. An empty type gets no header at all.
            tempdeviceModel = new NestDeviceListModel();
            tempdeviceModel.setIsNestDeviceType(1);
            tempdeviceModel.setHeader(true);
            tempdeviceModel.setNestEnable(getNestCameraStatus(serialNo));
            mList.add(tempdeviceModel);

            boolean isSetIndex = true;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tempdeviceModel = new NestDeviceListModel();
                tempdeviceModel.setIsNestDeviceType(1);
                tempdeviceModel.setNestDeviceName(cursor.getString(cursor.getColumnIndex("NameLong")));
                tempdeviceModel.setNestDeviceID(cursor.getString(cursor.getColumnIndex("DeviceID")));
                // Only one device per type is marked selected. With no stored ID, the first row is
                // picked. With a stored ID, the first row whose ID matches it, ignoring case, is
                // picked. If nothing matches, no row is selected.
                if (isSetIndex) {
                    if (camDeviceID == null || camDeviceID.length() == 0) {
                        isSetIndex = false;
                        tempdeviceModel.setItemSelect(true);
                    } else {
                        if (camDeviceID.equalsIgnoreCase(tempdeviceModel.getNestDeviceID())) {
                            isSetIndex = false;
                            tempdeviceModel.setItemSelect(true);
                        }
                    }
                }

                mList.add(tempdeviceModel);
                cursor.moveToNext();
            }
        }

        cursor = db.query("NestCamera", null, "NestDeviceType = ?", new String[]{"Thermostat"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            String camDeviceID = getFieldConnectedDevice("ThermostateDeviceID", serialNo);

            tempdeviceModel = new NestDeviceListModel();
            tempdeviceModel.setIsNestDeviceType(2);
            tempdeviceModel.setHeader(true);
            tempdeviceModel.setNestEnable(getThermostatStatus(serialNo));
            mList.add(tempdeviceModel);

            boolean isSetIndex = true;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tempdeviceModel = new NestDeviceListModel();
                tempdeviceModel.setIsNestDeviceType(2);
                tempdeviceModel.setNestDeviceName(cursor.getString(cursor.getColumnIndex("NameLong")));
                tempdeviceModel.setNestDeviceID(cursor.getString(cursor.getColumnIndex("DeviceID")));
                if (isSetIndex) {
                    if (camDeviceID == null || camDeviceID.length() == 0) {
                        isSetIndex = false;
                        tempdeviceModel.setItemSelect(true);
                    } else {
                        if (camDeviceID.equalsIgnoreCase(tempdeviceModel.getNestDeviceID())) {
                            isSetIndex = false;
                            tempdeviceModel.setItemSelect(true);
                        }
                    }
                }

                mList.add(tempdeviceModel);
                cursor.moveToNext();
            }
        }


        cursor = db.query("NestCamera", null, "NestDeviceType = ?", new String[]{"Protect"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            String camDeviceID = getFieldConnectedDevice("ProtectDeviceID", serialNo);

            tempdeviceModel = new NestDeviceListModel();
            tempdeviceModel.setIsNestDeviceType(3);
            tempdeviceModel.setHeader(true);
            tempdeviceModel.setNestEnable(getProtectStatus(serialNo));
            mList.add(tempdeviceModel);

            boolean isSetIndex = true;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tempdeviceModel = new NestDeviceListModel();
                tempdeviceModel.setIsNestDeviceType(3);
                tempdeviceModel.setNestDeviceName(cursor.getString(cursor.getColumnIndex("NameLong")));
                tempdeviceModel.setNestDeviceID(cursor.getString(cursor.getColumnIndex("DeviceID")));
                if (isSetIndex) {
                    if (camDeviceID == null || camDeviceID.length() == 0) {
                        isSetIndex = false;
                        tempdeviceModel.setItemSelect(true);
                    } else {
                        if (camDeviceID.equalsIgnoreCase(tempdeviceModel.getNestDeviceID())) {
                            isSetIndex = false;
                            tempdeviceModel.setItemSelect(true);
                        }
                    }
                }

                mList.add(tempdeviceModel);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return mList;
    }

    public boolean getNestCameraStatus(String home_screen_device_name) {
        int camStatus = 0;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first row for the serial number is read.
            camStatus = cursor.getInt(cursor.getColumnIndex("isNestCameraEnable"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Only a stored 1 counts as enabled. A missing row, or any other value, gives false.
        if (camStatus == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getThermostatStatus(String home_screen_device_name) {
        int camStatus = 0;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            camStatus = cursor.getInt(cursor.getColumnIndex("isThermostatEnable"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (camStatus == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getProtectStatus(String home_screen_device_name) {
        int camStatus = 0;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            camStatus = cursor.getInt(cursor.getColumnIndex("isProtectEnable"));
        }
        if (cursor != null)
            cursor.close();
        if (camStatus == 1) {
            return true;
        } else {
            return false;
        }

    }

    public long insertCamSetting(CamInfo c, String devName) {
        String[] whereArgs = new String[]{devName, String.valueOf(c.getCamType())};
        Cursor cursor = db.query("CameraSetting", null, "deviceName = ? AND camType LIKE ?", whereArgs, null, null, null);
        if (cursor != null && (cursor.getCount() == 0 || !cursor.moveToFirst())) {//for insert
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("camType", c.getCamType());
            cv.put("camAddress", c.getCameraAddress());
            cv.put("camPort", c.getCameraPort());
            cv.put("camPath", c.getCameraPath());
            cv.put("camUser", c.getCameraUserName());
            cv.put("camPass", c.getCameraPassword());
            cv.put("camDoor", c.getCameraDoor());
            cv.put("camForceFetch", String.valueOf(c.isForceFetch()));
            cv.put("camStatus", c.getCamstatus());
            cv.put("camModel", c.getCamModel());
            cv.put("deviceName", SecuRemoteSmart.home_screen_device_name);

            cv.put("camModelName", c.getCamModelName());
            cv.put("camTypeName", c.getCamTypeName());

            try {
                db.insert("CameraSetting", null, cv);
            } catch (Exception e) {
            }

        } else {
            ContentValues cv = new ContentValues();
            cv.put("camType", c.getCamType());
            cv.put("camAddress", c.getCameraAddress());
            cv.put("camPort", c.getCameraPort());
            cv.put("camPath", c.getCameraPath());
            cv.put("camUser", c.getCameraUserName());
            cv.put("camPass", c.getCameraPassword());
            cv.put("camDoor", c.getCameraDoor());
            cv.put("camForceFetch", String.valueOf(c.isForceFetch()));
            cv.put("camStatus", c.getCamstatus());
            cv.put("camModel", c.getCamModel());
            cv.put("deviceName", SecuRemoteSmart.home_screen_device_name);
            cv.put("camModelName", c.getCamModelName());
            cv.put("camTypeName", c.getCamTypeName());

            try {
                db.update("CameraSetting", cv, "deviceName = ? AND camType LIKE ?", whereArgs);
            } catch (Exception e) {
            }
        }

        // switch off every other camera type of this device
        ContentValues contentValues = new ContentValues();
        contentValues.put("camStatus", "off");
        // The method returns the number of other rows switched off, not the result of the insert
        // or update above. It is -1 only if this update throws.
        long x = -1;
        try {
            x = db.update("CameraSetting", contentValues, "deviceName = ? AND camType NOT LIKE ?", whereArgs);
        } catch (Exception e) {

        }
        return x;
    }

    public boolean getCameraStatus(String home_screen_device_name) {
        boolean cameraStatus = false;
        Cursor cursor = db.query("CameraSetting", null, "deviceName = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first row for the device is checked, whatever its camType. The status text
            // is trimmed and compared ignoring case.
            String status = cursor.getString(cursor.getColumnIndex("camStatus"));
            if (status != null && status.length() > 0 && status.trim().equalsIgnoreCase("on"))
                cameraStatus = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return cameraStatus;
    }

    public ArrayList<NestDeviceListModel> getNestTotleDeviceList() {
        ArrayList<NestDeviceListModel> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM NestCamera", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String nestDeviceID = cursor.getString(cursor.getColumnIndex("DeviceID"));
                // Rows with a null or empty DeviceID are skipped, and stored IDs are trimmed
                // before use.
                if (nestDeviceID != null && nestDeviceID.length() > 0) {
                    NestDeviceListModel model = new NestDeviceListModel();
                    model.setNestDeviceID(nestDeviceID.trim());
                    String type = cursor.getString(cursor.getColumnIndex("NestDeviceType"));
                    // Types map to 1, 2 and 3 for Camera, Thermostat and Protect. Any other value
                    // leaves the type unset on the model.
                    if (type != null && type.length() > 0) {
                        if (type.equalsIgnoreCase("Camera")) {
                            model.setIsNestDeviceType(1);
                        } else if (type.equalsIgnoreCase("Thermostat")) {
                            model.setIsNestDeviceType(2);
                        } else if (type.equalsIgnoreCase("Protect")) {
                            model.setIsNestDeviceType(3);
                        }
                    }
                    mList.add(model);
                }
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return mList;
    }

    public void deleteNestDevice(boolean isDeleteAll, String deviceID) {
        // When isDeleteAll is true, every Nest row of every type is removed and deviceID is
        // ignored.
        if (isDeleteAll) {
            db.delete("NestCamera", null, null);
        } else {
            db.delete("NestCamera", "DeviceID = ?", new String[]{deviceID});
        }
    }

    public boolean isNestDeviceRunning(String deviceID) {
        boolean isNestRunning = false;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int IsOnline = cursor.getInt(cursor.getColumnIndex("IsOnline"));
            int IsStreaming = cursor.getInt(cursor.getColumnIndex("IsStreaming"));
            // Both flags must be exactly 1. Thermostat and Protect rows never have IsStreaming
            // written, so they do not count as running.
            if (IsOnline == 1 && IsStreaming == 1) {
                isNestRunning = true;
            }
        }

        if (cursor != null)
            cursor.close();
        return isNestRunning;
    }

    public int isNestDeviceOnline(String deviceID) {
        int isNestRunning = -1;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int IsOnline = cursor.getInt(cursor.getColumnIndex("IsOnline"));
            int isManualTestActive = cursor.getInt(cursor.getColumnIndex("IsManualTestActive"));
            // There are three results: -1 when no row exists or the device is online with no test
            // running, 0 when offline, and 1 when online with a manual test active. Offline wins
            // even if a test flag is set.
            if (IsOnline != 1) {
                //offline
                isNestRunning = 0;
            } else if (isManualTestActive == 1) {
                // Manual test active
                isNestRunning = 1;
            }
        }

        if (cursor != null)
            cursor.close();
        return isNestRunning;
    }

    public String getNestCameraSnapshotURL(String deviceID) {
        String url = "";
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Returns "" when no row exists. A row whose SnapshotURL is null returns null.
            url = cursor.getString(cursor.getColumnIndex("SnapshotURL"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return url;
    }

    public Float getNestAmbientTemp(String deviceID) {
        float t = 0;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Returns 0 when no row exists, which cannot be told apart from a stored reading of 0.
            // The result is boxed, so it is never null.
            t = cursor.getFloat(cursor.getColumnIndex("AmbientTemperatureF"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return t;
    }

    public String getNestUIColorState(String deviceID) {
        String colorState = "";
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Returns "" when no row exists. A row whose UIColorState is null returns null.
            colorState = cursor.getString(cursor.getColumnIndex("UIColorState"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return colorState;
    }

}
