package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.ANTAsyncDebugInfoModelList;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.KeypadCodeModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Database access methods for ANT debug info, keypad codes, camera view state,
 * user credentials, associated devices, device groups and hidden device status.
 */
public class BleDbHelper extends SQLiteOpenHelper {
    /**
     * Every query and update below goes through this handle, so it must be open before any method
     * is called.
     */
    private SQLiteDatabase db;

    /**
     * Reads the stored ANT async debug strings of a device and parses them into a model.
     *
     * @param serialNo device serial number.
     * @return list holding the single parsed model.
     */
    public List<ANTAsyncDebugInfoModelList> getDeviceANTAsyncDebugInfo(String serialNo) {

        ANTAsyncDebugInfoModelList model = new ANTAsyncDebugInfoModelList();
        String ANTAsyncDebugBLE = "", ANTAsyncDebugNWCLastSendEvent = "", ANTAsyncDebugNWCStoreEvent = "";

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM DeviceDebugInfo"
                        + " WHERE DeviceSerailNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // If a property name occurs on several rows, the last row read wins. Names are matched
            // case-insensitively, and unknown names are ignored.
            for (int i = 0; i < cursor.getCount(); i++) {

                String propertyname = cursor.getString(cursor
                        .getColumnIndex("PropertyName"));

                if (propertyname != null) {

                    if (propertyname.equalsIgnoreCase("ANTAsyncDebug_1")) {

                        ANTAsyncDebugBLE = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                    } else if (propertyname.equalsIgnoreCase("ANTAsyncDebug_2")) {

                        ANTAsyncDebugNWCLastSendEvent = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                    } else if (propertyname.equalsIgnoreCase("ANTAsyncDebug_3")) {

                        ANTAsyncDebugNWCStoreEvent = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                    }
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // A column that is present but null comes back as null, hence the null checks. Values of
        // four characters or fewer count as absent and get the "not found" text instead of being
        // parsed.
        if (ANTAsyncDebugBLE != null && ANTAsyncDebugBLE.length() > 4) {

            model.ANTAsyncDebugBLEData(ANTAsyncDebugBLE);
        } else {

            model.TotalAsyncEventBLE = "Ant Async Event BLE Log Information not found";
        }
        // The two NWC logs are only read for serial numbers starting with "SRB-33". For other
        // devices those model fields keep their defaults. serialNo must not be null here.
        if (serialNo.startsWith("SRB-33")) {

            if (ANTAsyncDebugNWCLastSendEvent != null && ANTAsyncDebugNWCLastSendEvent.length() > 4) {

                model.ANTAsyncDebugInfoDataNWCLastSentLog(ANTAsyncDebugNWCLastSendEvent);
            } else {

                model.TotalAsyncEventNWCLastSentLog = "Ant Async Event NWC Last Sent Log Information not found";
            }
            if (ANTAsyncDebugNWCStoreEvent != null && ANTAsyncDebugNWCStoreEvent.length() > 4) {

                model.ANTAsyncDebugInfoDataNWCStoreLog(ANTAsyncDebugNWCStoreEvent);
            } else {

                model.TotalAsyncEventNWCStoreEvent = "Ant Async Event NWC Stored Log Information not found";
            }
        }
        // The list always holds exactly one model, even when no debug rows exist.
        List<ANTAsyncDebugInfoModelList> modelList = new ArrayList<>();
        modelList.add(model);
        return modelList;
    }


    /**
     * Checks whether a bridge device is stored.
     *
     * @return true if a bridge is found.
     */
    public boolean isBridgeFound() {
        boolean found = true;

        String selectQuery = "SELECT * FROM ConnectedDeviceInfo" +
                " WHERE SerialNumber LIKE ?";

        // The wildcards match "SRB-33" anywhere in the serial number, not only as a prefix.
        Cursor cursor = this.db.rawQuery(selectQuery, new String[]{"%SRB-33%"});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            found = false;
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Replaces the keypad codes of the given type for a device with the given list.
     *
     * @param serailNumber  device serial number.
     * @param mCodeType     code type.
     * @param codeModelList codes to insert.
     */
    public void insertKeypadCode(String serailNumber, String mCodeType, ArrayList<KeypadCodeModel> codeModelList) {

        // Existing codes of this type are deleted first, so a null or empty list clears them.
        // Nothing wraps the delete and the inserts together, so a failure partway leaves only some
        // codes stored.
        this.db.delete("KeypadCode", "SerialNumber = ? AND CodeType = ?", new String[]{serailNumber, mCodeType});

        if (codeModelList != null && codeModelList.size() > 0) {

            for (KeypadCodeModel model : codeModelList) {

                ContentValues values = new ContentValues();
                values.put("CodeValues", model.getCodeValues());
                // The stored type comes from each model, not from mCodeType. The delete above only
                // covers rows whose type equals mCodeType.
                values.put("CodeType", model.getCodeType());
                values.put("Alias", model.getAlias());
                values.put("SerialNumber", serailNumber);

                this.db.insert("KeypadCode", null, values);
            }
        }
    }

    /**
     * method used for fetch data in the form of hashtable
     *
     * @param serialNo  device serial number.
     * @param mCodeType code type to match.
     * @return code values mapped to their aliases.
     */
    public Hashtable<String, String> getKeypadCodeList(String serialNo, String mCodeType) {

        Hashtable<String, String> codeInfo = new Hashtable<>();

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM KeypadCode WHERE "
                        + "SerialNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                String type = cursor.getString(cursor.getColumnIndex("CodeType"));

                // Filtering by type happens here, case-insensitively, rather than in SQL. Rows
                // with a null type are skipped.
                if (type != null && mCodeType.equalsIgnoreCase(type)) {

                    // Duplicate code values keep the alias of the last row read. Both columns must
                    // be non-null, because Hashtable rejects null keys and values.
                    codeInfo.put(cursor.getString(cursor.getColumnIndex("CodeValues")), cursor.getString(cursor.getColumnIndex("Alias")));
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return codeInfo;
    }

    /**
     * get data in the form of array list
     *
     * @param serialNo device serial number.
     * @return keypad codes of the device.
     */
    public ArrayList<KeypadCodeModel> getKeypadCodeModelList(String serialNo) {

        ArrayList<KeypadCodeModel> codeInfoList = new ArrayList<>();

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM KeypadCode WHERE "
                        + "SerialNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                String type = cursor.getString(cursor.getColumnIndex("CodeType"));

                // Rows with a null CodeType are left out of the list.
                if (type != null) {

                    KeypadCodeModel m = new KeypadCodeModel();

                    m.setCodeValues(cursor.getString(cursor.getColumnIndex("CodeValues")));
                    m.setSerialNumber(serialNo);
                    m.setCodeType(type);
                    m.setAlias(cursor.getString(cursor.getColumnIndex("Alias")));

                    codeInfoList.add(m);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return codeInfoList;
    }

    /**
     * Updates the camera view state for given device.
     *
     * @param serialNumber  device serial number.
     * @param cameraVisible whether the camera view is visible.
     */
    public void updateCameraViewState(String serialNumber, boolean cameraVisible) {
        ContentValues contentValues = new ContentValues();
        // The boolean is stored as 1 or 0, which is what isCameraStateVisible compares against.
        contentValues.put("CameraViewState", cameraVisible);

        // LIKE without wildcards is a case-insensitive match in SQLite for ASCII text. Any "%" or
        // "_" in the serial number would act as a wildcard, so several rows may be updated.
        this.db.update("ConnectedDeviceInfo", contentValues, "SerialNumber LIKE ?", new String[]{serialNumber});
    }

    /**
     * Reads the camera view state of the given device.
     *
     * @param serialNumber device serial number.
     * @return true if the stored state is 1.
     */
    public boolean isCameraStateVisible(String serialNumber) {

        boolean isVisible = false;

        Cursor cursor = this.db.rawQuery("SELECT CameraViewState FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?", new String[]{serialNumber});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

            // Only the first matching row is read. No row, or any value other than 1, gives false.
            if (cursor.getInt(cursor.getColumnIndex("CameraViewState")) == 1) {

                isVisible = true;
            } else {

                isVisible = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.e("Test", "Camera State Visible = " + isVisible);
        return isVisible;
    }

    /**
     * Method used to get user credentials
     *
     * @param deviceSerialNO Device serial number.
     * @return returns user login credentials
     */
    public HashMap<String, String> getUserCreditial(String deviceSerialNO) {
        HashMap<String, String> returnMap = new HashMap<>();

        // Only the first row is used, so with several credentials per device the choice depends on
        // row order.
        Cursor cursor = this.db.rawQuery("SELECT DISTINCT EmailAddress,Password "
                + " FROM WebDeviceInfo WHERE SRDeviceSerialNumber = ?", new String[]{deviceSerialNO});

        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {

                returnMap.put("email", cursor.getString(cursor.getColumnIndex("EmailAddress")));
                // The stored Password column is passed through Utils.decodeBase64pass before it is
                // returned. An empty map means no row was found.
                returnMap.put("password", Utils.decodeBase64pass(cursor.getString(cursor.getColumnIndex("Password"))));
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return returnMap;
    }

    /**
     * Update user status i.e, whether the user is disabled.
     *
     * @param isUserEnabled flag status of user.
     * @param id            id of the user.
     * @param accountId     account id.
     */
    public void updateUserStatus(boolean isUserEnabled, String id, String accountId) {
        ContentValues contentValues = new ContentValues();
        // The flag is inverted: an enabled user is stored as Disabled "False". The column holds
        // the text "True" or "False", not 0 or 1.
        contentValues.put("Disabled", isUserEnabled ? "False" : "True");

        this.db.update("Users", contentValues, "ID = ? AND AccountId = ?",
                new String[]{id, accountId});
    }

    /**
     * method used for get alias name and ANT serial number (without "0x") of a device
     *
     * @param home_screen_device_name device serial number.
     * @return alias and ANT serial number, or null if not found.
     */
    public String[] getAliasAndAntSR(String home_screen_device_name) {

        String[] array = null;
        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            // replace removes every "0x", for example "0x1A2B" becomes "1A2B".
            // getSerialNumberFromAntSerial adds the prefix back. ANTSerialNumber must not be null
            // here. The result is null when no row matches.
            array = new String[]{cursor.getString(cursor.getColumnIndex("LogicalName")), cursor.getString(cursor.getColumnIndex("ANTSerialNumber")).replace("0x", "")};
        }
        if (cursor != null) {
            cursor.close();
        }
        return array;
    }

    /**
     * Returns whether the device and its associated device are both associated.
     *
     * @param home_screen_device_name device serial number.
     * @return true if associated.
     */
    public boolean isDeviceAssociated(String home_screen_device_name) {
        boolean isAssociated = false;

        // The check takes two hops: device to its AssoDeviceSR, then that device to its own
        // AssoDeviceSR. It is true only if both are non-empty. It does not require the second hop
        // to point back to the first device.
        String proxySR = getAssociateDeviceSRno(home_screen_device_name);

        if (proxySR != null && proxySR.length() > 0) {

            String srDeviceAsso = getAssociateDeviceSRno(proxySR);

            if (srDeviceAsso != null && srDeviceAsso.length() > 0) {
                isAssociated = true;
            }
        }
        return isAssociated;
    }

    /**
     * Gets the serial number of the device associated with the given device.
     *
     * @param home_screen_device_name device serial number.
     * @return associated device serial number, empty if not found.
     */
    public String getAssociateDeviceSRno(String home_screen_device_name) {
        String proxySR = "";

        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{String.valueOf(home_screen_device_name)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            // Returns "" when no row matches, but null when the row exists and the column is null.
            // Callers must check both.
            proxySR = cursor.getString(cursor.getColumnIndex("AssoDeviceSR"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return proxySR;
    }

    /**
     * Method used for return true or false whether device is proxy device or not.
     *
     * @param serialNo Device serial number.
     * @return Returns true if proxy device else false.
     */
    public boolean isProxyDevice(String serialNo) {
        int isProxy = 0;
        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{String.valueOf(serialNo)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            isProxy = cursor.getInt(cursor.getColumnIndex("isProxy"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Any non-zero stored value counts as a proxy. A missing row gives false.
        return isProxy != 0;
    }

    /**
     * Stores the associated device and proxy flag of a device.
     *
     * @param assoSRNo associated device serial number.
     * @param serialNo device serial number.
     * @param isProxy  proxy flag.
     */
    public void updateAssociateDevice(String assoSRNo, String serialNo, int isProxy) {
        ContentValues values = new ContentValues();
        values.put("AssoDeviceSR", assoSRNo);
        values.put("isProxy", isProxy);
        long rows = this.db.update("ConnectedDeviceInfo", values, "SerialNumber = ?", new String[]{serialNo});
    }

    /**
     * Fetches serial numbers of the account's devices on the same ANT network as the given device,
     * excluding SRB-33 and SRB-44 devices.
     *
     * @param deviceSerialNo device serial number.
     * @param assignedOnly   only devices assigned to a bridge.
     * @return device serial numbers.
     */
    public ArrayList<String> getdeviceList(String deviceSerialNo, boolean assignedOnly) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both queries limit results to the account that owns deviceSerialNo in WebDeviceInfo.
            // They also drop serial numbers starting with SRB-33 or SRB-44. A scalar subquery that
            // matches several rows uses only its first row.
            if (assignedOnly) {

                // Assigned only: AssignedBridge must be 1, and the ANT network must be non-null
                // and equal to the given device's network.
                cursor = this.db.rawQuery(
                        "SELECT DISTINCT SerialNumber FROM ConnectedDeviceInfo"
                                + " WHERE SerialNumber IN(SELECT DISTINCT SRDeviceSerialNumber"
                                + " FROM WebDeviceInfo"
                                + " WHERE AccountID = (SELECT DISTINCT AccountID FROM WebDeviceInfo WHERE SRDeviceSerialNumber"
                                + " LIKE ?)) AND AssignedBridge = 1 AND ANTNetworkId NOT NULL AND ANTNetworkId LIKE (SELECT DISTINCT ANTNetworkId FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?) AND SerialNumber NOT LIKE 'SRB-33%' AND SerialNumber NOT LIKE 'SRB-44%'", new String[]{deviceSerialNo, deviceSerialNo});
            } else {

                // Otherwise: devices not assigned to a bridge, plus any device on the same ANT
                // network.
                cursor = this.db.rawQuery(
                        "SELECT DISTINCT SerialNumber FROM ConnectedDeviceInfo"
                                + " WHERE SerialNumber IN(SELECT DISTINCT SRDeviceSerialNumber"
                                + " FROM WebDeviceInfo"
                                + " WHERE AccountID = (SELECT DISTINCT AccountID FROM WebDeviceInfo WHERE SRDeviceSerialNumber"
                                + " LIKE ?)) AND (AssignedBridge = 0 OR (ANTNetworkId NOT NULL AND ANTNetworkId LIKE (SELECT DISTINCT ANTNetworkId FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?))) AND SerialNumber NOT LIKE 'SRB-33%' AND SerialNumber NOT LIKE 'SRB-44%'", new String[]{deviceSerialNo,
                        deviceSerialNo});
            }

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();

                for (int i = 0; i < cursor.getCount(); i++) {

                    list.add(cursor.getString(cursor.getColumnIndex("SerialNumber")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Errors are swallowed. The caller then gets whatever was collected, possibly an empty
            // list.
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Get serial number from ANT number.
     *
     * @param antSNNumber ANT serial number.
     * @return device serial number.
     */
    public String getSerialNumberFromAntSerial(String antSNNumber) {
        String serialNo = null;
        // Callers pass the number without the prefix, as returned by getAliasAndAntSR.
        antSNNumber = "0x" + antSNNumber;

        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "ANTSerialNumber = ?", new String[]{antSNNumber}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            // With several matches the last row read wins. The result is null when nothing
            // matches.
            for (int i = 0; i < cursor.getCount(); i++) {

                serialNo = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return serialNo;
    }

    /**
     * Removes the group assignments of a user or device that are not in the assigned group IDs,
     * depending on the group type.
     *
     * @param idOrSerial   user ID or device serial number.
     * @param accountId    account id.
     * @param groupType    group type.
     * @param assignedGIDs comma separated assigned group IDs.
     * @return whether any row was removed.
     */
    public boolean checkGroupToUnAssignAndRemove(String idOrSerial, String accountId, String groupType,
                                                 String assignedGIDs) {
        boolean isAffected;

        String[] groupIds = splitGroupIds(assignedGIDs);
        // The argument layout is [idOrSerial, accountId, group ids...]. It must match the order of
        // the "?" marks in the where clause.
        String[] arguments = new String[2 + groupIds.length];
        arguments[0] = idOrSerial;
        arguments[1] = accountId;
        // Example: assignedGIDs "5, 7" gives arguments [id, account, "5", "7"] and the clause
        // "GroupNo NOT IN(?,?)".
        System.arraycopy(groupIds, 0, arguments, 2, groupIds.length);

        // Any group type other than "UserGroup" (case-insensitive) is treated as a device group.
        if (groupType.equalsIgnoreCase("UserGroup")) {
            // With no assigned ids the list becomes "NOT IN()", which SQLite accepts as an empty
            // list. Every group of this user in this account is then removed.
            int count = this.db.delete("UsersGroup",
                    "UserID Like ? AND AccountID"
                            + " LIKE ? AND GroupNo " + "NOT IN(" + makePlaceholders(groupIds.length) + ")",
                    arguments);

            if (count > 0) {
                isAffected = true;
            } else {
                isAffected = false;
            }

            ApacheUtils.printDebugLog(Log.INFO, "Users affected count = " + count);
        } else { // Else delete device group from deviceGroup table.
            int count = this.db.delete("DevicesGroup",
                    "SerialNo Like ? AND AccountID"
                            + " LIKE ? AND GroupNo " + "NOT IN(" + makePlaceholders(groupIds.length) + ")",
                    arguments);

            if (count > 0) {
                isAffected = true;
            } else {
                isAffected = false;
            }
        }

        return isAffected;
    }

    private String[] splitGroupIds(String groupIds) {
        if (groupIds == null || groupIds.trim().length() == 0) {
            return new String[0];
        }
        // Empty entries are kept. For example "1, 2,,3" gives ["1", "2", "", "3"], and each entry
        // takes one placeholder.
        String[] parts = groupIds.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds "?" marks separated by commas, for example 3 gives "?,?,?". A count of 0 gives an
     * empty string, and a negative count throws.
     */
    private String makePlaceholders(int len) {
        if (len < 0) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder("");
            if (len > 0) {
                // (len - 1) + len = 2*len - 1
                sb = new StringBuilder(2 * len - 1);
                sb.append("?");
                for (int i = 1; i < len; i++) {
                    sb.append(",?");
                }
            }
            return sb.toString();
        }
    }

    /**
     * Method was used to delete unassigned groups from group info table.
     *
     * @param groupType  Group type which needs to be removed
     * @param accountIDs Account IDs to check.
     * @return Status of removal whether updated or not.
     */
    public boolean removeUnassignedGroups(String groupType, List<String> accountIDs) {
        boolean isAffected = false;

        String checkGroup = null;

        // Pick the user or device group table whose group numbers are still in use.
        if (groupType.equalsIgnoreCase("UserGroup")) {
            checkGroup = "UsersGroup";
        } else if (groupType.equalsIgnoreCase("DeviceGroup")) {
            checkGroup = "DevicesGroup";
        }

        // Group types other than UserGroup or DeviceGroup delete nothing and return false.
        if (checkGroup != null) {
            String[] arr = new String[accountIDs.size()];
            accountIDs.toArray(arr);

            // The account ids are needed twice, once for each IN list. For example ["A", "B"]
            // gives [groupType, "A", "B", "A", "B"].
            String[] arguments = new String[(arr.length * 2) + 1];
            arguments[0] = groupType;
            System.arraycopy(arr, 0, arguments, 1, arr.length);
            System.arraycopy(arr, 0, arguments, 1 + arr.length, arr.length);

            // A group is removed only if no row in the chosen group table for these accounts still
            // uses its GroupNo. accountIDs must not be null. An empty list matches no accounts, so
            // nothing is deleted.
            int count = this.db.delete("GroupInfo",
                    "Type Like ? AND AccountID IN("
                            + makePlaceholders(accountIDs.size()) + ") AND GroupNo " + "NOT IN(SELECT DISTINCT GroupNo FROM " + checkGroup + " WHERE AccountID IN("
                            + makePlaceholders(accountIDs.size()) + "))",
                    arguments);

            if (count > 0) {
                isAffected = true;
            } else {
                isAffected = false;
            }
        }
        return isAffected;
    }

    /**
     * Gets the serial number or alias of the device associated with the given serial number.
     *
     * @param isSerialNumber true to return the serial number, false to return the alias.
     * @param serialNo       associated device serial number.
     * @return serial number (empty if not found) or alias ("N/A" if not found).
     */
    public String getProxyAssociatedSRDevice(boolean isSerialNumber, String serialNo) {

        String alias = "N/A";
        String proxySerialNo = "";

        Cursor cursor = this.db.rawQuery("SELECT * FROM ConnectedDeviceInfo WHERE AssoDeviceSR LIKE ?", new String[]{serialNo});

        // Only the first device pointing at serialNo is used. A null column replaces the default
        // with null.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

            if (isSerialNumber) {

                proxySerialNo = cursor.getString(cursor.getColumnIndex("SerialNumber"));
            } else {

                alias = cursor.getString(cursor.getColumnIndex("LogicalName"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isSerialNumber ? proxySerialNo : alias;
    }

    /**
     * Save hidden status of the devices in data base
     *
     * @param allDevices devices with their hidden flag.
     */
    public void saveHiddenStatus(ArrayList<DeviceListModel> allDevices) {

        ArrayList<String> selectedList = new ArrayList<>();
        ArrayList<String> unSelectedList = new ArrayList<>();

        // Devices absent from allDevices keep their current isManualHide value.
        for (DeviceListModel model : allDevices) {

            if (model.isHidden()) {
                selectedList.add(model.getSerialNo());
            } else {
                unSelectedList.add(model.getSerialNo());
            }
        }
        if (selectedList.size() > 0) {
            // Both the placeholder count and the arguments come from the same split. That keeps
            // the number of "?" marks equal to the number of values.
            String selected = Utils.getValuesFromArrayList(selectedList.toString());

            ContentValues values = new ContentValues();
            values.put("isManualHide", 1);
            this.db.update("ConnectedDeviceInfo", values,
                    "SerialNumber In(" + makePlaceholders(selected.split(",").length) + ")",
                    selected.split(",")
            );
        }

        if (unSelectedList.size() > 0) {

            String unselected = Utils.getValuesFromArrayList(unSelectedList.toString());
            ContentValues values = new ContentValues();
            values.put("isManualHide", 0);

            this.db.update("ConnectedDeviceInfo", values,
                    "SerialNumber In(" + makePlaceholders(unselected.split(",").length) + ")",
                    unselected.split(",")
            );
            ApacheUtils.printDebugLog(Log.WARN, "database updated");
        }
    }

    /**
     * get all devices operable by the user, with their manual hidden flag
     *
     * @return device list.
     */
    public ArrayList<DeviceListModel> getAllDeviceList() {
        ArrayList<DeviceListModel> list = new ArrayList<>();

        Cursor cursor = this.db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice, isManualHide FROM ConnectedDeviceInfo", null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                String currentlyOperableByUserDevice = cursor.getString(cursor.getColumnIndex("CurrentlyOperableByUserDevice"));

                // Only an explicit "False", in any case, excludes a device. Null or empty counts
                // as operable.
                if (currentlyOperableByUserDevice != null && currentlyOperableByUserDevice.length() > 0 && currentlyOperableByUserDevice.equalsIgnoreCase("False")) {
                    // The cursor advances on both branches, so each pass of the loop consumes
                    // exactly one row.
                    cursor.moveToNext();
                } else {

                    DeviceListModel deviceListModel = new DeviceListModel();
                    // The serial number is trimmed and must not be null.
                    deviceListModel.setSerialNo(serialNumber.trim());
                    deviceListModel.setHidden((cursor.getInt(cursor.getColumnIndex("isManualHide")) == 1));

                    list.add(deviceListModel);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * get the visible list of the device which are not hidden by user
     *
     * @return device list ordered by serial number.
     */
    public ArrayList<DeviceListModel> getAllDeviceVisibleList() {
        ArrayList<DeviceListModel> list = new ArrayList<>();

        // Rows whose isManualHide is NULL never equal "0", so they are left out along with hidden
        // devices.
        Cursor cursor = this.db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice FROM ConnectedDeviceInfo WHERE isManualHide=?  ORDER BY SerialNumber", new String[]{"0"});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                String currentlyOperableByUserDevice = cursor.getString(cursor.getColumnIndex("CurrentlyOperableByUserDevice"));

                if (currentlyOperableByUserDevice != null && currentlyOperableByUserDevice.length() > 0 && currentlyOperableByUserDevice.equalsIgnoreCase("False")) {
                    cursor.moveToNext();
                } else {

                    DeviceListModel deviceListModel = new DeviceListModel();
                    deviceListModel.setSerialNo(serialNumber.trim());

                    list.add(deviceListModel);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
