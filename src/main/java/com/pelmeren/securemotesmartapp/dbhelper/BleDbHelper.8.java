package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.model.KeyfobModel;
import com.pelmeren.securemotesmartapp.model.LogDeviceInformation;
import java.util.ArrayList;
import java.util.List;

public class BleDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public void insertKeyfob(KeyfobModel keyfobModel) {

        boolean isFound = false;
        // This is an upsert keyed on the trimmed KeyfobId. A stored id that differs only by
        // surrounding whitespace is treated as the same key fob, because the same trimmed id is
        // used for the lookup, the update match and the inserted value.
        Cursor cursor = db.rawQuery("SELECT * FROM KeyFob WHERE KeyfobId = ?", new String[]{keyfobModel.getKeyfobId().trim()});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                isFound = true;
            }
            cursor.close();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("AdminId", keyfobModel.getAdminId());
        contentValues.put("AccountId", keyfobModel.getAccountId());
        // toString().trim() throws a NullPointerException if the name, model number or user id is
        // null, and this happens before anything is written.
        contentValues.put("KeyfobName", keyfobModel.getKeyfobName().toString().trim());
        contentValues.put("ModelNumber", keyfobModel.getModelNumber().toString().trim());
        contentValues.put("UserId", keyfobModel.getUserId().toString().trim());

        if (isFound) {
            db.update("KeyFob", contentValues, "KeyfobId = ?", new String[]{keyfobModel.getKeyfobId().trim()});
        } else {
            // KeyfobId is put only on insert. The update branch keeps the existing key and uses it
            // only in the WHERE clause.
            contentValues.put("KeyfobId", keyfobModel.getKeyfobId().toString().trim());
            db.insert("KeyFob", null, contentValues);
        }

    }


    public void updateKeyfob(String serialNo, String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", userId);
        // String.valueOf keeps a null serial matching the literal text "null"
        db.update("KeyFob", contentValues, "KeyfobId = ?", new String[]{String.valueOf(serialNo)});
    }

    public void deleteKeyfob(KeyfobModel keyfobModel) {
        db.delete("KeyFob", "KeyfobId = ?", new String[]{keyfobModel.getKeyfobId()});
    }

    /**
     * Returns null rather than an empty list when the KeyFob table has no rows. Every row is read
     * with no filter; DISTINCT * only collapses rows that are identical in every column.
     */
    public ArrayList<KeyfobModel> getUnSyncedKeyFob() {
        ArrayList<KeyfobModel> keyfobModelAl = null;
        Cursor cursor = db.rawQuery("SELECT DISTINCT * FROM KeyFob", null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                keyfobModelAl = new ArrayList<KeyfobModel>(count);
                // Iterates by the row count taken above and advances with moveToNext after each
                // row.
                for (int i = 0; i < count; i++) {
                    KeyfobModel keyfobModel = new KeyfobModel();
                    keyfobModel.setAdminId(cursor.getString(cursor.getColumnIndex("AdminId")));
                    keyfobModel.setAccountId(cursor.getString(cursor.getColumnIndex("AccountId")));
                    keyfobModel.setKeyfobId(cursor.getString(cursor.getColumnIndex("KeyfobId")));
                    keyfobModel.setKeyfobName(cursor.getString(cursor.getColumnIndex("KeyfobName")));
                    keyfobModel.setInviteCode(cursor.getString(cursor.getColumnIndex("InviteCode")));
                    keyfobModel.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    keyfobModel.setModelNumber(cursor.getString(cursor.getColumnIndex("ModelNumber")));
                    keyfobModel.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
                    keyfobModelAl.add(keyfobModel);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return keyfobModelAl;
    }


    public boolean isUsernameExists(String accountId, String username) {
        boolean isExist = false;
        // Both the device name and the account must match. The same name under another account
        // does not count.
        Cursor cursorDevice = db.rawQuery("SELECT ID FROM UserListInfo WHERE UserDeviceName = ? AND AccountID = ?", new String[]{username, accountId});
        if (cursorDevice != null && cursorDevice.getCount() > 0) {
            if (cursorDevice.moveToFirst()) {
                isExist = true;
            }
            cursorDevice.close();
        }

        return isExist;
    }

    public String getFieldWebDevice(String field, String serialNumber) {
        String err = null;
        // field is concatenated in as a column name, and getColumnIndex(field) must find it in the
        // result. So it has to be a plain column name, not an expression or alias. Returns null
        // when the serial has no row.
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + field + " FROM WebDeviceInfo WHERE SRDeviceSerialNumber = ?", new String[]{serialNumber});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                err = cursor.getString(cursor.getColumnIndex(field));
            }
            cursor.close();
        }
        return err;
    }

    /**
     * Returns "" when no row matches, unlike getFieldWebDevice, which returns null. If the first
     * value is null, only the second row is tried. For example, rows [null, "x"] give "x", but
     * [null, null, "y"] give null.
     */
    public String getFieldWebDeviceFromAccountID(String field, String accId) {
        String err = "";
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + field + " FROM WebDeviceInfo WHERE AccountID = ?", new String[]{accId});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                err = cursor.getString(cursor.getColumnIndex(field));
                if (err == null) {
                    if (cursor.moveToNext()) {
                        err = cursor.getString(cursor.getColumnIndex(field));
                    }
                }
            }
            cursor.close();
        }
        return err;
    }

    /**
     * Same fallback as getFieldWebDeviceFromAccountID: "" when the email has no row, and only the
     * second row is tried when the first value is null.
     */
    public String getPasswordFromEmail(String emailAddress) {
        String err = "";
        Cursor cursor = db.rawQuery("SELECT Password FROM WebDeviceInfo WHERE EmailAddress = ?", new String[]{emailAddress});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                err = cursor.getString(cursor.getColumnIndex("Password"));
                if (err == null) {
                    if (cursor.moveToNext()) {
                        err = cursor.getString(cursor.getColumnIndex("Password"));
                    }
                }
            }
            cursor.close();
        }
        return err;
    }

    public void updateFieldWebDeviceByAccId(String field, String code, String accId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, code);
        db.update("WebDeviceInfo", contentValues, "AccountID" + " = ?", new String[]{accId});
    }

    public void updateIsEthernetMode(String serialNumber, int isEthernetMode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isEthernetMode", isEthernetMode);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    /**
     * Returns "" when the serial has no row. A stored NULL still comes back as null.
     */
    public String getFieldConnectedDevice(String field, String serialNumber) {
        String err = "";
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + field + " FROM ConnectedDeviceInfo WHERE SerialNumber = ?", new String[]{serialNumber});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                err = cursor.getString(cursor.getColumnIndex(field));
            }
            cursor.close();
        }
        return err;
    }

    /**
     * Any exception yields 0, as does a missing row, so callers cannot tell a stored 0 from a
     * missing device or a bad field name.
     */
    public int getIntFieldConnectedDevice(String field, String serialNumber) {
        int isAppAudio = 0;

        try {
            Cursor cursor = db.rawQuery("SELECT DISTINCT " + field + " FROM ConnectedDeviceInfo WHERE SerialNumber = ?", new String[]{serialNumber});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    isAppAudio = cursor.getInt(cursor.getColumnIndex(field));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }


        return isAppAudio;
    }

    public void updateCommanConnectedDeviceData(String field, int value, String serialNumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    public void updateCommanConnectedDeviceDataString(String field, String value, String serialNumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    /**
     * Both the updated column and the match column are chosen by the caller. Every row whose
     * WhereField equals deviceID is updated.
     */
    public void updateCommanConnectedDeviceNestCamSettings(String field, int value, String WhereField, String deviceID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, WhereField + " = ?", new String[]{deviceID});
    }

    /**
     * The fields written depend on the serial-number prefix. SRG-01, SRL-01 and SRE-01 get only
     * NetworkConfigValue, and SRG-01 also gets audio. SRP-01 gets the sensor and threshold fields
     * but no network value. All other serials get NetworkConfigValue plus either the proximity
     * fields or the audio fields. Every path puts at least one value, so the update never runs
     * with empty ContentValues.
     */
    public void updateDeviceSetting(boolean isProximityOn, boolean isMotionOn, boolean isExterionButtonChecked, boolean isAudiOn, int autoLockTime, boolean isLanScanVisible, String selectedLanScanTime, String SerailNumber, boolean isFreezeChecked, boolean isMotionTempChecked, int motionDiableTime, String temperatureLowVal, String temperatureHighVal, Integer NetworkType) {
        ContentValues contentValues = new ContentValues();
        // A null SerailNumber throws a NullPointerException here, before any value is built.
        if (SerailNumber.startsWith("SRG-01") || SerailNumber.startsWith("SRL-01") || SerailNumber.startsWith("SRE-01")){
            if (SerailNumber.startsWith("SRG-01"))
            {
                contentValues.put("IsKeelerAudio", isAudiOn ? 1 : 0);
            }
            contentValues.put("NetworkConfigValue", NetworkType);
        }else {
            if (isLanScanVisible) {
                // The LAN scan timer is only written when the option is visible and a value was
                // chosen. A non-numeric string throws a NumberFormatException.
                if (selectedLanScanTime != null) contentValues.put("SrLanScanTimer", Integer.parseInt(selectedLanScanTime));
            }
            if (SerailNumber.startsWith("SRP-01")){
                contentValues.put("IsMotionEnable", isMotionOn ? 1 : 0);
                contentValues.put("IsLightSensorEnable", isFreezeChecked ? 1 : 0);
                contentValues.put("IsTempratureSensorEnable", isMotionTempChecked ? 1 : 0);
                contentValues.put("MotionDisableTimer", motionDiableTime);
                // For SRP-01 both temperature strings must parse as integers. For example, "40"
                // becomes 40, while "" or null throws, and no update is made.
                contentValues.put("ThresholdValueLow", Integer.parseInt(temperatureLowVal));
                contentValues.put("ThresholdValueHigh", Integer.parseInt(temperatureHighVal));
            }else {
                contentValues.put("NetworkConfigValue", NetworkType);

                if (isProximityOn) {
                    contentValues.put("IsMotionEnable", isMotionOn ? 1 : 0);
                    contentValues.put("IsExteriorButtonEnable", isExterionButtonChecked ? 1 : 0);
                    contentValues.put("AutoLockTimer", autoLockTime);
                } else {
                    contentValues.put("IsKeelerAudio", isAudiOn ? 1 : 0);
                    contentValues.put("AutoLockTimer", autoLockTime);
                }
            }
        }
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber = ?", new String[]{SerailNumber});
    }

    public boolean isValidatedAccount(String accountId) {
        boolean isFound = false;
        Cursor cursor = db.rawQuery("SELECT * FROM ValidatedAccounts WHERE AccountId = ?", new String[]{accountId});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                isFound = true;
            }
            cursor.close();
        }
        return isFound;
    }

    /**
     * -1 means no ValidatedAccounts row exists for the account, which keeps it distinct from any
     * stored Status.
     */
    public int getRememberStatus(String accountId) {
        int isStatus = -1;
        Cursor cursor = db.rawQuery("SELECT Status FROM ValidatedAccounts WHERE AccountId = ?", new String[]{accountId});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                isStatus = cursor.getInt(cursor.getColumnIndex("Status"));
            }
            cursor.close();
        }
        return isStatus;
    }


    /**
     * Returns null when the account has no ValidatedAccounts row.
     */
    public String getAdminIdValidatedAccounts(String accountId) {
        String adminId = null;
        Cursor cursor = db.rawQuery("SELECT AdminId FROM ValidatedAccounts WHERE AccountId = ?", new String[]{accountId});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                adminId = cursor.getString(cursor.getColumnIndex("AdminId"));
            }
            cursor.close();
        }
        return adminId;
    }

    /**
     * Upsert keyed on AccountId. An existing row keeps its AccountId and only AdminId and Status
     * are replaced.
     */
    public void saveValidatedAccounts(String adminId, String accountId, int isRemember) {
        boolean isFound = isValidatedAccount(accountId);
        ContentValues contentValues = new ContentValues();
        if (isFound) {
            contentValues.put("AdminId", adminId);
            contentValues.put("Status", isRemember);
            long val = db.update("ValidatedAccounts", contentValues, "AccountId = ?", new String[]{accountId});
        } else {
            contentValues.put("AdminId", adminId);
            contentValues.put("AccountId", accountId);
            contentValues.put("Status", isRemember);
            db.insert("ValidatedAccounts", null, contentValues);
        }
    }

    /**
     * The validated-account row is removed only once no WebDeviceInfo rows remain for the account.
     * Callers therefore need to delete the devices first for this to have any effect.
     */
    public void deletedValidatedAccounts(String accountID) {
        Cursor cursorDevice = db.query("WebDeviceInfo", null, "AccountID = ?", new String[]{accountID}, null, null, null);
        if (cursorDevice == null || cursorDevice.getCount() <= 0) {
            db.delete("ValidatedAccounts", "AccountId = ?", new String[]{accountID});
        }
        if (cursorDevice != null) {
            cursorDevice.close();
        }
    }

    /**
     * Counts distinct serial numbers, so several rows for one device count once. Returns 0 when
     * the account has none.
     */
    public int getDeviceCounts(String accountId) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT DISTINCT SRDeviceSerialNumber FROM WebDeviceInfo WHERE AccountID = ?", new String[]{accountId});
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;

    }

    /**
     * The LEFT JOINs keep devices that have no WebDeviceInfo or LocationInfo row; for those,
     * AccountId, Latitude and Longitude come back null. A device that matches several
     * WebDeviceInfo or LocationInfo rows produces one result row per match, so the same serial can
     * appear more than once in the list.
     */
    public List<LogDeviceInformation> getDeviceLogInformationList(Context context) {

        List<LogDeviceInformation> deviceLogInformationList = null;
        Cursor cursor = db.rawQuery("SELECT " +
                // connected device info
                "CDI.SerialNumber AS SerialNumber, " +
                "CDI.IsPaired AS IsPaired, " +
                "CDI.LogicalName AS LogicalName, " +
                "CDI.AutoConnectEnable AS AutoConnectEnable, " +
                "CDI.IsProximityEnable AS IsProximityEnable, " +
                "CDI.NotificationEnable AS NotificationEnable, " +
                "CDI.UserPinEnable AS UserPinEnable, " +
                "CDI.IsPadLockUnLockEnable AS IsPadLockUnLockEnable, " +
                "CDI.IsMotionEnable AS IsMotionEnable, " +
                "CDI.IsExteriorButtonEnable AS IsExteriorButtonEnable, " +
                "CDI.IsKeelerAudio AS IsKeelerAudio, " +
                "CDI.AutoLockTimer AS AutoLockTimer, " +
                "CDI.SrLanScanTimer AS SrLanScanTimer, " +
                "CDI.IsAutoLockEnable AS IsAutoLockEnable, " +
                "CDI.AutoLockTimer AS AutoLockTimer, " +
                "CDI.IsBuzzerEnable AS IsBuzzerEnable, " +
                "CDI.IsKeypadEnable AS IsKeypadEnable, " +
                "CDI.IsVacationEnable AS IsVacationEnable, " +
                "CDI.AdvInterval AS AdvInterval, " +
                "CDI.MotorRotationTime AS MotorRotationTime, " +
                "CDI.OperationTime AS OperationTime, " +
                "CDI.IsSingleController AS IsSingleController, " +
                "CDI.AppAudio AS AppAudio, " +
                "CDI.AllowDirect AS AllowDirect, " +
                "CDI.LocalAuthEnabled AS LocalAuthEnabled, " +
                "CDI.AssignedBridge AS AssignedBridge, " +
                "CDI.IsDisabled AS IsDisabled, " +
                "CDI.SegmentType AS SegmentType, " +
                "CDI.isNestCameraEnable AS isNestCameraEnable, " +
                "CDI.isThermostatEnable AS isThermostatEnable, " +
                "CDI.isProtectEnable AS isProtectEnable, " +

                // web device info
                "WDI.AccountID AS AccountId, " +

                // location info
                "LI.Latitude AS Latitude, " +
                "LI.Longitude AS Longitude FROM ConnectedDeviceInfo AS CDI " +
                "LEFT JOIN WebDeviceInfo AS WDI ON CDI.SerialNumber = WDI.SRDeviceSerialNumber " +
                "LEFT JOIN LocationInfo AS LI ON CDI.SerialNumber = LI.SerialNumber " +
                "WHERE CDI.SerialNumber IS NOT NULL AND CDI.SerialNumber NOT LIKE ?", new String[]{""});
        // Returns null, not an empty list, when no device rows match.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int lisCount = cursor.getCount();
                deviceLogInformationList = new ArrayList<LogDeviceInformation>(lisCount);
                do {
                    LogDeviceInformation deviceLogInformation = new LogDeviceInformation();
                    String serialNo = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                    deviceLogInformation.setSerialNumber(serialNo);

                    String accountId = cursor.getString(cursor.getColumnIndex("AccountId"));
                    deviceLogInformation.setAccountId(accountId);
                    deviceLogInformation.setIsPaired(cursor.getInt(cursor.getColumnIndex("IsPaired")));
                    deviceLogInformation.setLogicalName(cursor.getString(cursor.getColumnIndex("LogicalName")));
                    deviceLogInformation.setAppAudio(cursor.getInt(cursor.getColumnIndex("AppAudio")));

                    // The type-specific fields and device properties are only read for a non-empty
                    // serial. Otherwise they keep the defaults of LogDeviceInformation.
                    if (serialNo != null && serialNo.length() > 0) {
                        if (!Messages.isNonHomeScreenDevice(serialNo)){
                            deviceLogInformation.setUserPinEnable(cursor.getInt(cursor.getColumnIndex("UserPinEnable")));
                        }
                        // PDQ-00 devices get the segment and Nest fields but skip notification and
                        // location. Other serials get them only if Messages.isAllowToSetLocation
                        // accepts the trimmed serial.
                        if (serialNo.trim().startsWith("PDQ-00") || Messages.isAllowToSetLocation(serialNo.trim())) {
                            if (!serialNo.trim().startsWith("PDQ-00")) {
                                deviceLogInformation.setNotificationEnable(cursor.getInt(cursor.getColumnIndex("NotificationEnable")));
                                deviceLogInformation.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                                deviceLogInformation.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                            }
                            deviceLogInformation.setSegmentType(cursor.getString(cursor.getColumnIndex("SegmentType")));
                            deviceLogInformation.setIsNestCameraEnable(cursor.getInt(cursor.getColumnIndex("isNestCameraEnable")));
                            deviceLogInformation.setIsThermostatEnable(cursor.getInt(cursor.getColumnIndex("isThermostatEnable")));
                            deviceLogInformation.setIsProtectEnable(cursor.getInt(cursor.getColumnIndex("isProtectEnable")));
                        }
                        // Only the first matching prefix in this chain is applied. These prefix
                        // checks use the untrimmed serial, unlike the checks above.
                        if (serialNo.startsWith("RASBB")) {
                            deviceLogInformation.setIsProximityEnable(cursor.getInt(cursor.getColumnIndex("IsProximityEnable")));
                            deviceLogInformation.setIsMotionEnable(cursor.getInt(cursor.getColumnIndex("IsMotionEnable")));
                            deviceLogInformation.setIsExteriorButtonEnable(cursor.getInt(cursor.getColumnIndex("IsExteriorButtonEnable")));
                            deviceLogInformation.setAutoConnectEnable(cursor.getInt(cursor.getColumnIndex("AutoConnectEnable")));
                        } else if (serialNo.startsWith("DOOR")) {
                            deviceLogInformation.setIsKeelerAudio(cursor.getInt(cursor.getColumnIndex("IsKeelerAudio")));
                            deviceLogInformation.setAutoLockTime(cursor.getInt(cursor.getColumnIndex("AutoLockTimer")));
                        } else if (serialNo.startsWith("PAD")) {
                            deviceLogInformation.setIsPadLockUnLockEnable(cursor.getInt(cursor.getColumnIndex("IsPadLockUnLockEnable")));
                        } else if (serialNo.startsWith("PDQ-00")) {
                            deviceLogInformation.setIsAutoLockEnable(cursor.getInt(cursor.getColumnIndex("IsAutoLockEnable")));
                            deviceLogInformation.setAutoLockTimer(cursor.getInt(cursor.getColumnIndex("AutoLockTimer")));
                            deviceLogInformation.setAdvInterval(cursor.getInt(cursor.getColumnIndex("AdvInterval")));
                            deviceLogInformation.setMotorRotationTime(cursor.getInt(cursor.getColumnIndex("MotorRotationTime")));
                            deviceLogInformation.setIsSingleController(cursor.getInt(cursor.getColumnIndex("IsSingleController")));
                        } else if (serialNo.startsWith("SRD-11") || serialNo.startsWith("SRD-22") || serialNo.startsWith("SRD-33") || serialNo.startsWith("SAF-11") || serialNo.startsWith("SAF-22")) {
                            deviceLogInformation.setIsAutoLockEnable(cursor.getInt(cursor.getColumnIndex("IsAutoLockEnable")));
                            deviceLogInformation.setAutoLockTimer(cursor.getInt(cursor.getColumnIndex("AutoLockTimer")));
                            deviceLogInformation.setIsBuzzerEnable(cursor.getInt(cursor.getColumnIndex("IsBuzzerEnable")));
                            deviceLogInformation.setIsKeypadEnable(cursor.getInt(cursor.getColumnIndex("IsKeypadEnable")));
                            deviceLogInformation.setIsVacationEnable(cursor.getInt(cursor.getColumnIndex("IsVacationEnable")));
                            deviceLogInformation.setAdvInterval(cursor.getInt(cursor.getColumnIndex("AdvInterval")));
                            deviceLogInformation.setOperationTime(cursor.getInt(cursor.getColumnIndex("OperationTime")));
                        }
                        // handling for exception
                        try {
                            // Failures while loading a device's properties are swallowed, so one
                            // bad device cannot drop the whole log list; its property list is
                            // simply left unset.
                            deviceLogInformation.setDevicePropertiesList(getLogDevicePropertiesList(serialNo, false));
                        } catch (Exception e) {
                        }
                    }
                    deviceLogInformation.setAllowDirect(cursor.getInt(cursor.getColumnIndex("AllowDirect")));
                    deviceLogInformation.setLocalAuthEnabled(cursor.getInt(cursor.getColumnIndex("LocalAuthEnabled")));
                    deviceLogInformation.setAssignedBridge(cursor.getInt(cursor.getColumnIndex("AssignedBridge")));
                    deviceLogInformation.setIsDisabled(cursor.getInt(cursor.getColumnIndex("IsDisabled")));
                    deviceLogInformation.setLanScanTime(cursor.getInt(cursor.getColumnIndex("SrLanScanTimer")));
                    // This runs even when accountId is null, which happens for devices with no
                    // WebDeviceInfo row.
                    deviceLogInformation.setDeviceUserList(getLogDeviceUserList(accountId));
                    if (serialNo != null) {
                        // handling for exception
                        try {
                            if (serialNo.length() > 0)
                                deviceLogInformation.setANTAsyncDebugInfoList(getDeviceANTAsyncDebugInfo(serialNo));
                        } catch (Exception e) {
                        }

                        // handling for exception
                        try {
                            // SRB-33 devices never get debug data attached.
                            if (!serialNo.startsWith("SRB-33"))
                                deviceLogInformation.setDeviceDebugDataList(getDeviceDebugInfo(context, serialNo));
                        } catch (Exception e) {
                        }
                    }

                    deviceLogInformationList.add(deviceLogInformation);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return deviceLogInformationList;
    }


}
