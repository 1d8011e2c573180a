package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.AuditClass;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.DevicePropertiesModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import java.util.ArrayList;
import java.util.Hashtable;

public class BleDbHelper extends SQLiteOpenHelper {

    /**
     * Every method uses this handle without checking it, so it must be assigned before any call.
     */
    private SQLiteDatabase db;

    /********************************************************************************
     * This method used to updat fushing settings values
     ******************************************************************************/
    public void updateFushingSettings(String serialNumber,int isAutoLockEnable,int autoLockTime,int isBuzzerEnable,int isKeypadEnable,int isVacationEnable){
        ContentValues values = new ContentValues();
        values.put("IsAutoLockEnable",isAutoLockEnable);
        values.put("AutoLockTimer", autoLockTime);
        values.put("IsBuzzerEnable", isBuzzerEnable);
        values.put("IsKeypadEnable", isKeypadEnable);
        values.put("IsVacationEnable", isVacationEnable);
        // Only these five columns change, and the rest of the row keeps its values. Nothing is
        // inserted when no row has this serial number.
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?",new String[] {serialNumber});
    }

    /********************************************************************************
     * This method used to updat PDQ settings values
     ******************************************************************************/
    public void updatePDQSettings(String serialNumber,int isAutoLockEnable,int autoLockTime){
        ContentValues values = new ContentValues();
        values.put("IsAutoLockEnable",isAutoLockEnable);
        values.put("AutoLockTimer", autoLockTime);
        // Only the auto-lock columns change. Other settings in the row are left as they are.
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?",new String[] {serialNumber});
    }

    /********************************************************************************
     * This method used to update the lan steering device configuration in database
     *
     * @param model type of SRDeviceInfoModel
     * @param serialNumber type of String
     ******************************************************************************/
    public void updateConfigurationValue(SRDeviceInfoModel model, String serialNumber) {
        ContentValues values = new ContentValues();
        values.put("IsKeelerAudio", model.getIsAudioEnable());
        values.put("BatteryType", model.getIsKeelerBatteryType());
        values.put("AutoLockTimer", model.getAutoLockTimer());
        values.put("IsExteriorButtonEnable", model.getIsExteriorEnable());
        values.put("IsMotionEnable", model.getIsMotionEnable());
        values.put("IsAutoLockEnable", model.getIsAutoLockEnable());
        values.put("IsVacationEnable", model.getIsVacationEnable());
        values.put("IsBuzzerEnable", model.getIsBuzzerEnable());
        values.put("IsKeypadEnable", model.getIsKeypadEnable());
        values.put("IsSingleController", model.getIsSingleController());
        values.put("TxPower", model.getTxpower());
        values.put("AdvInterval", model.getAdvInterval());
        values.put("SrLanScanTimer", model.getSRLanScanl());
        values.put("BuildVersion", model.getBuildVersion());
        values.put("OperationTime", model.getOperationTime());
        values.put("IsLightSensorEnable", model.getIsLightSensorEnable());
        values.put("IsTempratureSensorEnable", model.getIsTempratureSensorEnable());
        values.put("MotionDisableTimer", model.getDisableTimer());
        values.put("ThresholdValueLow", model.getLow());
        values.put("ThresholdValueHigh", model.getHigh());
        values.put("NetworkConfigValue", model.getNetConfigValue());
        values.put("MotorRotationTime", model.getMotorRotationTime());
        values.put("SPYProtection", model.getIsSPYProtectionEnable());
        values.put("IsEventLogOn", model.getIsEventLogOn());
        values.put("IsVibrationSensorOn", model.getIsVibrationSensorOn());
        values.put("IsKeyCodeLCDOn", model.getIsKeyCodeLCDOn());
        // All of these columns are overwritten from the model in one update, so any getter that
        // returns a default replaces the stored value.
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?", new String[]{serialNumber});
    }

    /**
     * This method used to set the alias name of a device
     *
     * @param picked_name serial number of the device
     * @param alias new alias name
     */
    public void renameDevice(String picked_name, String alias) {

        ContentValues value = new ContentValues();
        value.put("LogicalName", alias);
        // picked_name is matched against SerialNumber, not against the current alias. An unknown
        // serial number changes nothing.
        db.update("ConnectedDeviceInfo", value, "SerialNumber = ?", new String[]{picked_name});
    }

    /********************************************************************************
     * This method used to get device properties information local database
     *
     * @param serialNo type of String
     * @param deviceId type of int
     ******************************************************************************/
    public Hashtable<String, String> getDeviceProperties(String serialNo,int deviceId) {
        // Hashtable rejects null keys and values, so a row with a null PropertyName or
        // PropertyValue throws here. A repeated PropertyName keeps the value of the last row read.
        Hashtable<String, String> list = new Hashtable<>();
        // deviceId is an int, so joining it into the selection text can only add a number. The
        // serial number is bound as an argument.
        Cursor cursor = db.query("DeviceProperties", null, "DeviceSerialNumber = ? AND DeviceId = "+deviceId, new String[]{serialNo}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Only the property name and value end up in the returned table. The other
                    // model fields are filled and then dropped.
                    DevicePropertiesModel model = new DevicePropertiesModel();
                    model.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    model.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndex("DeviceSerialNumber")));
                    model.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    model.setPropertyName(cursor.getString(cursor.getColumnIndex("PropertyName")));
                    model.setPropertyValue(cursor.getString(cursor.getColumnIndex("PropertyValue")));
                    list.put(model.getPropertyName(),model.getPropertyValue());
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
     * This method used to get device software properties information in local databse
     *
     * @param serialNo type of String
     * @param proNmae property name
     * @return softwareVer type of String
     */
    public String getDeviceSoftwareProperties(String serialNo, String proNmae) {
        String softwareVer = "";
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceProperties WHERE DeviceSerialNumber = ? AND PropertyName = ?", new String[]{serialNo,proNmae});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The value of the last matching row wins, and "" is returned when nothing
                    // matches.
                    softwareVer = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return softwareVer;
    }

    /**
     * This method used to get the alias name from database
     *
     * @param home_screen_device_name type of String
     * @return name type of String
     */
    public String getAliasName(String home_screen_device_name) {
        String name = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The last matching row's LogicalName is returned, and "" is returned when the
                    // serial number is unknown.
                    name = cursor.getString(cursor.getColumnIndex("LogicalName"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * This method used to get the CurrentlyOperableByUserDevice value from database
     *
     * @param home_screen_device_name type of String
     * @return isOperable type of String
     */
    public String getIsCurrentlyOperableByUserDeviceAsString(String home_screen_device_name) {
        String isOperable = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // When several rows share the serial number, the value of the last row read is
                    // returned. "" is returned when there is no row, and null when the column is
                    // null.
                    isOperable = cursor.getString(cursor.getColumnIndex("CurrentlyOperableByUserDevice"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isOperable;
    }

    /**
     * This method used to check from the CurrentlyOperableByUserDevice and isManualHide values
     * whether the device can be operated
     *
     * @param home_screen_device_name type of String
     * @return type of boolean
     */
    public boolean getIsCurrentlyOperableByUserDevice(String home_screen_device_name) {
        String isOperable = "";
        int isShowSRDevice = 0;
        // When no row matches, isOperable stays "" and isShowSRDevice stays 0, so the method
        // returns true for an unknown serial number.
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    isOperable = cursor.getString(cursor.getColumnIndex("CurrentlyOperableByUserDevice"));
                    // The device is operable only when isManualHide is 0. Any other value hides it
                    // whatever the flag says.
                    isShowSRDevice = cursor.getInt(cursor.getColumnIndex("isManualHide"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // A flag of "True", in any letter case, or an empty string counts as operable. Any other
        // text, or a null column, gives false.
        if((isOperable != null) && (isOperable.length()>0) && (isOperable.equalsIgnoreCase("True"))){
            if((isShowSRDevice == 0)){
                return true;
            }else{
                return false;
            }
        }else if((isOperable != null) && (isOperable.length() == 0)){
            if((isShowSRDevice == 0)){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }


    /********************************************************************************
     * This method used to get the sr device location from local database
     *
     * @param serialNo type of String
     * @return String it will return the location value
     ******************************************************************************/
    public String getSRDeviceLocation(String serialNo) {
        String name = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",new String[] {serialNo}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // The value of the last matching row is returned, and "" is returned when
                    // there is none.
                    name = cursor.getString(cursor.getColumnIndex("Location"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    /**
     * This method used to get the alias name from the ANT serial number
     *
     * @param antSNNumber type of String
     * @return name type of String
     */
    public String getAliasNameFromAntSerailNumber(String antSNNumber) {
        String name = "";
        // The stored ANTSerialNumber carries a "0x" prefix, so the caller passes the digits
        // without it. For example, "1A2B" is looked up as "0x1A2B".
        String deviceSerailNumber="0x"+antSNNumber;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "ANTSerialNumber = ?", new String[]{deviceSerailNumber}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    name = cursor.getString(cursor.getColumnIndex("LogicalName"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }


    /**
     * This method is used to check the device availablity in the geofence location table
     *
     * @param home_screen_device_name type of String
     * @return isDeviceExists type of boolean
     */
    public boolean isDeviceExistsForGeofence(String home_screen_device_name) {
        boolean isDeviceExists = false;
        // Any matching row in LocationInfo counts. The row's contents are not read.
        Cursor cursor = db.query("LocationInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isDeviceExists = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isDeviceExists;
    }

    /********************************************************************************
     * This method is used to get the crypto key information from database
     *
     * @param deviceSerialNumber type of String
     * @return key Type of ArrayList<byte[]>
     ******************************************************************************/
    public ArrayList<byte[]> getcryptokey(String deviceSerialNumber) {
        // The list is empty when no row matches. Otherwise it holds exactly three decoded keys, in
        // the order CryptoKey1, CryptoKey2, CryptoKey3. Callers may index them as 0, 1, 2.
        ArrayList<byte[]> list=new ArrayList<>();
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{deviceSerialNumber}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is read. Further rows with the same serial number
                // are ignored.
                cursor.moveToFirst();
                String cryptokey1 = cursor.getString(cursor.getColumnIndex("CryptoKey1"));
                String cryptokey2 = cursor.getString(cursor.getColumnIndex("CryptoKey2"));
                String cryptokey3 = cursor.getString(cursor.getColumnIndex("CryptoKey3"));

                byte[] key1 = Base64.decode(cryptokey1, Base64.DEFAULT);
                byte[] key2 = Base64.decode(cryptokey2, Base64.DEFAULT);
                byte[] key3 = Base64.decode(cryptokey3, Base64.DEFAULT);
                list.add(key1);list.add(key2);list.add(key3);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * This method will return true if device is availble in database else it will return false
     *
     * @return device type of boolean
     */
    public boolean isdeviceAvailable() {
        boolean device = false;
        String deviceSerialNumber = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row of ConnectedDeviceInfo is checked. A serial number that is
                // null, empty, or only whitespace there gives false even if later rows hold one.
                deviceSerialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                if (deviceSerialNumber != null) {
                    deviceSerialNumber= deviceSerialNumber.trim();
                }
                if (deviceSerialNumber != null && deviceSerialNumber.length() > 0) {
                    device = true;
                    if (cursor != null) {
                        cursor.close();
                    }
                    return device;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return device;
    }


    /**
     * This method used to get the Battrylevel from database
     *
     * @param home_screen_device_name param of type String
     * @param deviceId param of type int
     * @return batteryLevel type of String
     */
    public String getBatteryLevel(String home_screen_device_name,int deviceId) {
        String batteryLevel = "";
        // The property name is fixed to "batteryLevel". Only the first matching row is used, and
        // "" is returned when none exists.
        Cursor cursor = db.query("DeviceProperties", null, "PropertyName = ? AND DeviceSerialNumber = ? AND DeviceId = "+deviceId, new String[]{"batteryLevel", home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                batteryLevel = cursor.getString(cursor.getColumnIndex("PropertyValue"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return batteryLevel;
    }

    /**
     * This method used to get the Battrylevel information from database which is getting from server
     *
     * @param home_screen_device_name param of type String
     * @return batteryLevel type of String
     */
    public String getBatteryLevelFromServer(String home_screen_device_name) {
        String batteryLevel = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                batteryLevel = cursor.getString(cursor.getColumnIndex("BatteryLevel"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // "-1" is mapped to "", so callers see one empty value for both no reading and no row. A
        // null column is returned as null.
        if (batteryLevel != null && batteryLevel.length() > 0 && batteryLevel.equalsIgnoreCase("-1")) {
            batteryLevel = "";
        }
        return batteryLevel;
    }

    /**
     * This method used to get the Lan steering scan timet value
     *
     * @param home_screen_device_name device name
     * @return timer
     */
    public int getSrLanScanTimer(String home_screen_device_name) {
        // -1 means no row matched. A NULL SrLanScanTimer column reads as 0 through getInt, so 0
        // and -1 mean different things.
        int timer = -1;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                timer = cursor.getInt(cursor.getColumnIndex("SrLanScanTimer"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return timer;
    }

    /********************************************************************************
     * This method is retrieve the number of audit trail records of a device from database
     *
     * @param home_screen_device_name param of type string
     * @return String param of type String
     ******************************************************************************/
    public String getAuditTrailCount(String home_screen_device_name) {
        // The count is returned as a string. insertauditrecord parses it back to decide how many
        // old rows to trim.
        String result = "0";
        Cursor cursor = db.query("AuditTrailInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = String.valueOf(cursor.getCount());
            }
            cursor.close();
        }
        return result;
    }

    /********************************************************************************
     * This method used to update audit trail recod information once data will send to server
     *
     * @param insertedId type of int
     ******************************************************************************/
    public void updateAuditTrailRecord(int insertedId) {
        ContentValues values = new ContentValues();
        values.put("isSync", 1);
        // Setting isSync to 1 removes the record from the rows that getUnSyncedAuditTrail returns.
        db.update("AuditTrailInfo", values, "ID = " + insertedId, null);
    }

    /********************************************************************************
     * This method used to insert audit trail records
     *
     * @param model param od type of AuditModel
     ******************************************************************************/
    public long insertauditrecord(AuditModel model) {
        // getAuditTrailCount returns the count as a decimal string, "0" when there are none, so
        // parseInt always gets a number.
        int auditCount = Integer.parseInt(getAuditTrailCount(model.getSerailNumber()));
        // Keep at most 250 records by deleting the oldest ones first
        if (auditCount >= 250) {
            int delete_count = auditCount - 250;
            // The loop runs delete_count + 1 times. With 250 stored records for this serial
            // number, delete_count is 0 and one row is removed before the insert. With 252, three
            // rows are removed.
            for (int ii = 0; ii <= delete_count; ii++) {
                int rowIndex = -1;
                // MIN(ID) is taken over the whole AuditTrailInfo table, so the row removed is the
                // lowest ID of any serial number.
                Cursor rowIDCursor = db.rawQuery("SELECT MIN(ID) AS rowIds FROM AuditTrailInfo", null);
                if (rowIDCursor != null) {
                    if (rowIDCursor.getCount() > 0) {
                        rowIDCursor.moveToFirst();
                        rowIndex = rowIDCursor.getInt(rowIDCursor.getColumnIndex("rowIds"));
                        rowIDCursor.close();
                    }
                }
                // On an empty table MIN(ID) is SQL NULL, which getInt reads as 0. This guard then
                // skips the delete.
                if (rowIndex > 0) {
                    db.delete("AuditTrailInfo", "ID = " + rowIndex, null);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("SerialNumber", model.getSerailNumber());
        values.put("UserName", model.getUserName());
        values.put("OperationType", model.getCommandAlis());
        values.put("OperationTypeCode", model.getCommandName());
        values.put("OperationStatus", model.getStatus());
        values.put("AuditResult", model.getOpeerrormsg());
        values.put("AuditTime", model.getTime());
        values.put("UserDeviceID", model.getUserUUID());
        // The epoch is stored through an int cast. getUnSyncedAuditTrail and getAuditrialRecord
        // read it back with getInt.
        values.put("AuditTimeLong", (int) model.getActualGlobalEpoch());
        values.put("isSync", model.getIsSync());
        return db.insert("AuditTrailInfo", null, values);
    }

    /********************************************************************************
     * This method used to get up to 10 audit trail records not yet sent to the server
     *
     * @return AuditModelList param of type AuditModel ArrayList, null if there are no records
     ******************************************************************************/
    public ArrayList<AuditModel> getUnSyncedAuditTrail() {
        // The result is null, not an empty list, when no row matches. Callers must test for null
        // before using it.
        ArrayList<AuditModel> AuditModelList = null;
        // Only rows not yet sent (isSync 0) whose OperationTypeCode is one of the listed text
        // codes are picked up. Codes 37 to 50 and any others are never returned, so they stay
        // unsynced in the table.
        Cursor cursor = db.rawQuery("SELECT * FROM AuditTrailInfo WHERE isSync = 0 AND OperationTypeCode IN('1', '2', '3', '4', '5', '6', '7', '8', '9', '10', '11', '12', '13', '14', '15', '16', '17', '18', '19', '20', '21', '22', '23', '24', '25', '26', '27', '28', '29', '30', '31', '32', '33', '34', '35', '36', '51', '52', '53', '54')", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int records = 0;
                String opetype = "";
                // The limit of 10 counts rows read, not records returned. A skipped row still uses
                // one of the 10 slots, so the list can hold fewer than 10 entries, or none at all,
                // while more unsynced rows remain.
                if (cursor.getCount() > 10) {
                    records = 10;
                } else {
                    records = cursor.getCount();
                }
                AuditModelList = new ArrayList<AuditModel>(records);
                for (int ii = 0; ii < records; ii++) {
                    opetype = cursor.getString(cursor.getColumnIndex("OperationTypeCode"));
                    String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                    // A row with a null SerialNumber is skipped but still counts toward the limit.
                    if (serialNumber != null) {
                        AuditModel auditTrailModel = new AuditModel();
                        auditTrailModel.setRequestID(Utils.getRequestId());
                        // Integer.parseInt cannot fail here, because the query above only admits
                        // the numeric codes in its IN list.
                        if (serialNumber.startsWith("DEVKIT") && (opetype != null) && (opetype.length() > 0)) {
                            int type = Integer.parseInt(opetype);
                            // Dev kits only report these operation types
                            if (type == 5 || type == 6 || type == 7 || type == 8 || type == 9 || type == 10 || type == 11 || type == 51 || type==52 || type==53 || type==54) {
                                auditTrailModel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                                auditTrailModel.setTime(cursor.getString(cursor.getColumnIndex("AuditTime")));
                                auditTrailModel.setType(cursor.getString(cursor.getColumnIndex("UserType")));
                                auditTrailModel.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                                auditTrailModel.setCommandAlis(cursor.getString(cursor.getColumnIndex("OperationType")));
                                auditTrailModel.setCommandName(cursor.getString(cursor.getColumnIndex("OperationTypeCode")));
                                auditTrailModel.setStatus(cursor.getString(cursor.getColumnIndex("OperationStatus")));
                                auditTrailModel.setSerailNumber(serialNumber);
                                auditTrailModel.setUserUUID(cursor.getString(cursor.getColumnIndex("UserDeviceID")));
                                auditTrailModel.setOpeerrormsg(cursor.getString(cursor.getColumnIndex("AuditResult")));
                                auditTrailModel.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                                auditTrailModel.setActualGlobalEpoch(cursor.getInt(cursor.getColumnIndex("AuditTimeLong")));
                                AuditModelList.add(auditTrailModel);
                            }
                        } else {
                            auditTrailModel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                            auditTrailModel.setTime(cursor.getString(cursor.getColumnIndex("AuditTime")));
                            auditTrailModel.setType(cursor.getString(cursor.getColumnIndex("UserType")));
                            auditTrailModel.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                            auditTrailModel.setCommandAlis(cursor.getString(cursor.getColumnIndex("OperationType")));
                            auditTrailModel.setCommandName(cursor.getString(cursor.getColumnIndex("OperationTypeCode")));
                            auditTrailModel.setStatus(cursor.getString(cursor.getColumnIndex("OperationStatus")));
                            auditTrailModel.setSerailNumber(serialNumber);
                            auditTrailModel.setUserUUID(cursor.getString(cursor.getColumnIndex("UserDeviceID")));
                            auditTrailModel.setOpeerrormsg(cursor.getString(cursor.getColumnIndex("AuditResult")));
                            auditTrailModel.setIsSync(cursor.getInt(cursor.getColumnIndex("isSync")));
                            auditTrailModel.setActualGlobalEpoch(cursor.getInt(cursor.getColumnIndex("AuditTimeLong")));
                            AuditModelList.add(auditTrailModel);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return AuditModelList;
    }

    /********************************************************************************
     * This method used to audit trail information from local database
     *
     * @param home_screen_device_name param of type String
     * @return list of the audit trail records of the device, newest first; empty if there are none
     ******************************************************************************/
    public ArrayList<AuditClass> getAuditrialRecord(String home_screen_device_name) {
        ArrayList<AuditClass> list = new ArrayList<>();
        // All records of the device are returned, newest first by ID, with no limit.
        // getUnSyncedAuditTrail caps its result at 10 instead.
        Cursor cursor = db.query("AuditTrailInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, "ID DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    AuditClass auditModel = new AuditClass();
                    auditModel.setAud_username(cursor.getString(cursor.getColumnIndex("UserName")));
                    auditModel.setAud_optReq(cursor.getString(cursor.getColumnIndex("OperationType")));
                    auditModel.setAud_optstaus(cursor.getString(cursor.getColumnIndex("OperationStatus")));
                    auditModel.setAud_optresult(cursor.getString(cursor.getColumnIndex("AuditResult")));
                    auditModel.setAud_optime(cursor.getString(cursor.getColumnIndex("AuditTime")));
                    auditModel.setAud_optEpochTime(cursor.getInt(cursor.getColumnIndex("AuditTimeLong")));
                    list.add(auditModel);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /********************************************************************************
     * This method used to delete the users devices from database
     *
     * @param userID param of type String
     ******************************************************************************/
    public void deleteUserDeviceFromUserList(String userID) {
        // Every UserListInfo row with this UserDeviceID is removed.
        db.delete("UserListInfo", "UserDeviceID = ?", new String[]{userID});
    }

    /********************************************************************************
     * This method used to delete the user from database
     *
     * @param userID param of type String
     ******************************************************************************/
    public void deleteUserFromUserList(String userID) {
        // This matches the Id column of Users, not a device ID.
        db.delete("Users", "Id = ?", new String[]{userID});
    }

    /********************************************************************************
     * This method used to check the key fobs from databse
     *
     ******************************************************************************/
    public boolean isKeyfobLeft() {
        boolean isFound=false;
        // True when KeyFob holds at least one row, whatever its contents.
        Cursor rowIDCursor = db.rawQuery("SELECT * FROM KeyFob", null);
        if (rowIDCursor != null) {
            if (rowIDCursor.getCount() > 0) {
                if(rowIDCursor.moveToFirst()){
                    isFound=true;
                }
            }
            rowIDCursor.close();
        }
        return isFound;
    }

}
