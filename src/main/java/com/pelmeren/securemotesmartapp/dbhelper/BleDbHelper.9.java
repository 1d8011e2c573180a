package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.ANTDebugInfoModel;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.GeofenceLocationModel;
import com.pelmeren.securemotesmartapp.model.LogDeviceProperties;
import com.pelmeren.securemotesmartapp.model.LogDeviceUserList;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access methods for log device properties, user device lists,
 * geofence locations, pairing and segment state, groups, and debug information.
 */
public class BleDbHelper extends SQLiteOpenHelper  {

    private SQLiteDatabase db;

    public List<LogDeviceProperties> getLogDevicePropertiesList(String serialNumber, boolean isForDFU) {
        List<LogDeviceProperties> logDevicePropertiesList = null;
        String sql = "SELECT DISTINCT PropertyName, PropertyValue"
                + " FROM DeviceProperties" + " WHERE DeviceSerialNumber = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { serialNumber });
        LogDeviceProperties logDeviceProperties = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int listCapacity = cursor.getCount();
                logDevicePropertiesList = new ArrayList<LogDeviceProperties>(listCapacity);
                do {
                    logDeviceProperties = new LogDeviceProperties();
                    logDeviceProperties.setPropertyName(cursor.getString(cursor
                            .getColumnIndex("PropertyName")));
                    logDeviceProperties.setPropertyValue(cursor.getString(cursor
                            .getColumnIndex("PropertyValue")));
                    // batteryLevel rows are kept only when Messages allows battery display for
                    // this serial. Every other property is always kept.
                    if(logDeviceProperties.getPropertyName() != null &&
                            logDeviceProperties.getPropertyName().equals("batteryLevel")){
                        if(Messages.isAllowToShowBattery(serialNumber)){
                            logDevicePropertiesList.add(logDeviceProperties);
                        }
                    }else{
                        logDevicePropertiesList.add(logDeviceProperties);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Any exception while decoding is swallowed, so the list is still returned. Entries
            // rewritten before the failure keep their decoded value, and the rest keep the raw
            // stored value.
            try{
                if(!isForDFU){
                    parseLogDevicePropertiesList(logDevicePropertiesList, serialNumber);
                }else{
                    parseDevicePropertiesListDFU(logDevicePropertiesList, serialNumber);
                }
            }catch (Exception ex){}
        }
        // Returns null, not an empty list, when the serial has no stored properties, so callers
        // must check for null.
        return logDevicePropertiesList;
    }


    /* Decodes the hex property values of the list into readable text */
    private void parseLogDevicePropertiesList(List<LogDeviceProperties> logDevicePropertiesList, String serialNumber) {
        if (logDevicePropertiesList != null && logDevicePropertiesList.size() > 0) {
            for (LogDeviceProperties logDeviceProperties : logDevicePropertiesList) {
                // manufactureName, modelNumber and hardwareRevision are padded and decoded in
                // place. Other properties are left unchanged, apart from softwareRevision below.
                if (logDeviceProperties.getPropertyName().equals("manufactureName")) {
                    String manufacture = logDeviceProperties.getPropertyValue();
                    logDeviceProperties.setPropertyValue(Utils.hexStringToAscii(Utils.padIt(manufacture)));
                }
                if (logDeviceProperties.getPropertyName().equals("modelNumber")) {
                    String modelNumber = logDeviceProperties.getPropertyValue();
                    logDeviceProperties.setPropertyValue(Utils.hexStringToAscii(Utils.padIt(modelNumber)));
                }
                if (logDeviceProperties.getPropertyName().equals("hardwareRevision")) {
                    String hardwareRevision = logDeviceProperties.getPropertyValue();
                    logDeviceProperties.setPropertyValue(Utils.hexStringToAscii(Utils.padIt(hardwareRevision)));
                }if (logDeviceProperties.getPropertyName().equals("softwareRevision")) {
                    String stack="Stack : 0x";
                    String softwareRevision = logDeviceProperties.getPropertyValue();


                    softwareRevision = Utils.padIt(softwareRevision);
                    //========Getting Stack==============//
                    if (softwareRevision != null && softwareRevision.length() > 0 )
                    {
                        // For SRB-33 and SRB-44 serials the stack field sits at padded-hex
                        // positions 48 to 52, and for all other serials at 32 to 36. Four hex
                        // characters follow the "0x", so hex "0102" gives "Stack : 0x0102". If the
                        // string is too short, stack becomes "" and no stack part is added later.
                        if(serialNumber.startsWith("SRB-33") || serialNumber.startsWith("SRB-44"))
                        {
                            if(softwareRevision.length() >= 52)
                            {
                                stack = stack+softwareRevision.substring(48, 52);
                            }else{  stack="";}
                        }
                        else
                        {   if(softwareRevision.length() >= 35)
                        {
                            stack = stack+softwareRevision.substring(32, 36);
                        }else{  stack="";}
                        }
                    }
                    else
                    {
                        stack="";
                    }


                    String keypadVer="";
                    // The keypad field is only read for SRD-11, SRD-22, SRD-33, SAF-11 and SAF-22
                    // serials with at least 52 padded-hex characters. It takes the 16 hex
                    // characters at 36 to 52. This must run before the string is replaced by its
                    // decoded text below, because the positions count hex characters.
                    if (softwareRevision.length() >= 52 && (serialNumber.startsWith("SRD-11") || serialNumber.startsWith("SRD-22") || serialNumber.startsWith("SRD-33") || serialNumber.startsWith("SAF-11") || serialNumber.startsWith("SAF-22")))
                    {
                        keypadVer = Utils.hexStringToAscii(softwareRevision.substring(36,52));
                    }


                    //===============Setting Network, Bootloader============//
                    softwareRevision = Utils.hexStringToAscii(softwareRevision);
                    // Positions from here on index the decoded text, not the hex. The first 8
                    // characters are the leading version. The next 8 are Network for SRB-33/SRB-44
                    // or Bootloader for other serials, and 16 to 24 is Bootloader for
                    // SRB-33/SRB-44. Decoded text shorter than 15 characters is kept whole without
                    // labels.
                    if (softwareRevision != null && softwareRevision.length() >= 15 ) {
                        if(serialNumber.startsWith("SRB-33") || serialNumber.startsWith("SRB-44"))
                        {
                            if(softwareRevision.length() >= 23)
                            {
                             softwareRevision = softwareRevision.substring(0,8)+", Network : "+ softwareRevision.substring(8, 16)+", Bootloader : "+ softwareRevision.substring(16, 24);
                            }
                            else
                            {
                                softwareRevision = softwareRevision.substring(0,8)+", Network : "+ softwareRevision.substring(8, 16);
                            }
                        }
                        else {

                            softwareRevision = softwareRevision.substring(0, 8) + ", Bootloader : " + softwareRevision.substring(8, 16);

                            if (keypadVer != null && keypadVer.length() > 0) {
                                softwareRevision = softwareRevision + ", Keypad " + keypadVer;
                            }
                        }
                    }

                  //==============Adding  Stack to previous string==================//
                    if(stack != null && stack.length() > 0 )
                    {
                        softwareRevision = softwareRevision+", "+stack;
                    }


                    String buildVer = getBuldVersion(serialNumber);
                    // A build number of "", "0" or "00" is treated as absent and not shown. For
                    // example, build "12" appends ", Build No. : 12".
                    if(buildVer != null && buildVer.length()>0 && !buildVer.equalsIgnoreCase("0") && !buildVer.equalsIgnoreCase("00")){
                        softwareRevision = softwareRevision+ ", Build No. : "+buildVer;
                    }

                    if(softwareRevision != null)
                        softwareRevision = softwareRevision.trim();
                    logDeviceProperties.setPropertyValue(softwareRevision);
                }
            }
        }
    }

    /* Decodes the software revision of the list for DFU */
    private void  parseDevicePropertiesListDFU(List<LogDeviceProperties> logDevicePropertiesList, String serialNumber) {
        if (logDevicePropertiesList != null) {
            for (LogDeviceProperties logDeviceProperties : logDevicePropertiesList) {
                if (logDeviceProperties.getPropertyName().equals("softwareRevision")) {
                    String softwareRevision = logDeviceProperties.getPropertyValue();
                    String nordic = "";
                    softwareRevision = Utils.padIt(softwareRevision);

                    softwareRevision = Utils.hexStringToAscii(softwareRevision);
                    // For DOOR and SRB-44 serials with more than 7 decoded characters, only the
                    // first 8 are kept. Decoded "ABCDEFGHxyz" becomes "ABCDEFGH". Other serials
                    // keep the full decoded text. The trim below removes the joining space when
                    // one side is empty.
                    if(softwareRevision.length() > 7){
                        if(serialNumber.startsWith("DOOR")){
                            nordic = softwareRevision.substring(0, 8);
                            softwareRevision = "";
                        }else if(serialNumber.startsWith("SRB-44")){
                            nordic = softwareRevision.substring(0, 8);
                            softwareRevision = "";
                        }
                    }
                    logDeviceProperties.setPropertyValue((softwareRevision+" "+ nordic).trim());
                }
            }
        }
    }


    /**
     * Get Log Device user list from user table
     */
    private List<LogDeviceUserList> getLogDeviceUserList(String accountId) {
        List<LogDeviceUserList> logDeviceUserList = null;
        String sql = "SELECT DISTINCT UserDeviceName, UserDeviceDescription,"
                + " UserDeviceManufacturer, UserDeviceModelNumber, UserDeviceType" + " FROM UserListInfo" + " WHERE AccountID = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {accountId });
        LogDeviceUserList deviceUserList = null;
        // Returns null when the account has no user devices. Otherwise one entry per distinct row.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int listCapacity = cursor.getCount();
                logDeviceUserList = new ArrayList<LogDeviceUserList>(listCapacity);
                do {
                    deviceUserList = new LogDeviceUserList();
                    deviceUserList.setUserName(cursor.getString(cursor
                            .getColumnIndex("UserDeviceName")));
                    deviceUserList.setDescription(cursor.getString(cursor
                            .getColumnIndex("UserDeviceDescription")));
                    deviceUserList.setManufacturer(cursor.getString(cursor
                            .getColumnIndex("UserDeviceManufacturer")));
                    deviceUserList.setModel(cursor.getString(cursor
                            .getColumnIndex("UserDeviceModelNumber")));
                    deviceUserList.setType(cursor.getString(cursor
                            .getColumnIndex("UserDeviceType")));
                    logDeviceUserList.add(deviceUserList);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return logDeviceUserList;
    }

    /*
     * Gets the devices that have a stored location, to set their geofences again
     */


    public List<GeofenceLocationModel> getAllDevicesToSetGeofenceAfterLMDisabled() {
        List<GeofenceLocationModel> geofenceDeviceList = null;
        // Rows are filtered on SerialNumber and Latitude only, so Longitude can still be null.
        // Returns null when nothing matches.
        String sql = "SELECT DISTINCT SerialNumber, Latitude, Longitude" + " FROM LocationInfo"
                + " WHERE SerialNumber IS NOT NULL"
                + " AND Latitude IS NOT NULL";

        Cursor cursor = db.rawQuery(sql,  null);
        GeofenceLocationModel geofenceLocationModel = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int listCapacity = cursor.getCount();
                geofenceDeviceList = new ArrayList<GeofenceLocationModel>(listCapacity);
                do {
                    geofenceLocationModel = new GeofenceLocationModel();
                    geofenceLocationModel.setSerialNumber(cursor.getString(cursor.getColumnIndex("SerialNumber")));
                    geofenceLocationModel.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
                    geofenceLocationModel.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
                    geofenceDeviceList.add(geofenceLocationModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return geofenceDeviceList;
    }

    public boolean isPaired(String home_screen_device_name) {
        String isPairing = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
                new String[] { home_screen_device_name }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            isPairing = cursor.getString(cursor.getColumnIndex("IsPaired"));
        }
        if (cursor != null)
            cursor.close();
        // Only a stored value of "1" (compared ignoring case) means paired. A missing row gives ""
        // and therefore false.
        return isPairing.equalsIgnoreCase("1") ? true : false;
    }


    public void updateWattDisplayUnit(String serialNumber, String displayUnit){
        ContentValues values = new ContentValues();
        // getDisplayUnit reads back the value stored here for the same serial.
        values.put("wattDisplayUnit", displayUnit);
        long l = db.update("ConnectedDeviceInfo",values, "SerialNumber = ?", new String[]{serialNumber});
    }


public String getDisplayUnit(String serialNumber) {
    String wattDisplayUnit = "";
    Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
            new String[]{serialNumber}, null, null, null);
    if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        wattDisplayUnit = cursor.getString(cursor.getColumnIndex("wattDisplayUnit"));
    }
    if (cursor != null)
        cursor.close();
    // Returns "" when no row matches the serial. Otherwise it returns the stored column value
    // unchanged.
    return wattDisplayUnit;
}

   


    /* Checks whether a group holds home devices; always reports false */

    public boolean isSRHomeDeviceGroup(String groupName)
    {

        // No lookup is made; the result is false for every group name.
        boolean isHomeGroup = false;
        return isHomeGroup;
    }



    public ArrayList<DevKitModel> getAccountList()
    {
        ArrayList<DevKitModel> list = null;

        try{
            list = new ArrayList<DevKitModel>();
            // GROUP BY EmailAddress yields one row per email address. Rows without an email
            // address or an SR device serial number are excluded.
            String query = "SELECT DISTINCT EmailAddress,Password, AccountID from WebDeviceInfo Where EmailAddress is not null AND SRDeviceSerialNumber is not null Group By EmailAddress";

            Cursor cursor = db.rawQuery(query,null);
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    DevKitModel devModel = new DevKitModel();
                    devModel.setEmail(cursor.getString(cursor.getColumnIndex("EmailAddress")));
                    devModel.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
                    devModel.setAccountID(cursor.getString(cursor.getColumnIndex("AccountID")));


                    list.add(devModel);
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@getAccountList: Exception = " + e.getMessage());
            return null;
        }

        return list;

    }

    /**
     * Deletes, inserts or renames a group.
     */
    public void inserUpdateDeleteGroup(Boolean isDeleteGroup,Boolean isInserGroup, String newGroupName, String oldGroupName, int homeGroupType)
    {
        // On delete, newGroupName is the name removed. Membership rows go first, then the group
        // row.
        if(isDeleteGroup){
            db.delete("GroupingDevices", "GroupName = ?", new String[] { newGroupName });
            db.delete("SRGroup", "GroupName = ?", new String[] { newGroupName });
        }else{
            ContentValues values = new ContentValues();
            values.put("GroupName", newGroupName);
            if(isInserGroup){
                // This insert does no duplicate check. isGroupNameExist answers that question.
                db.insert("SRGroup", null, values);
            }else{
                values= new ContentValues();
                values.put("GroupName", newGroupName);
                // A rename updates GroupingDevices and SRGroup together so the devices stay
                // attached to the renamed group.
                db.update("GroupingDevices", values, "GroupName = ?", new String[] { oldGroupName });
                db.update("SRGroup", values, "GroupName = ?", new String[] { oldGroupName });
            }
        }
    }

    public void deleteGroupingDevice()
    {
        // Clears memberships of every group, while SRGroup rows stay.
        db.delete("GroupingDevices",null,null);
    }



    /**
     * This function is created to check that group name is already exist or not
     * @param newGroupName
     * @return - False if new group name is not exist
     */
    public boolean isGroupNameExist(String newGroupName)
    {
        String query = "SELECT * FROM SRGroup";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
                // The comparison ignores case and surrounding spaces, so " Home" matches "home".
                if(groupName != null && groupName.length() > 0
                        && groupName.toUpperCase().trim().equalsIgnoreCase(newGroupName.toUpperCase().trim())){
                    return true;
                }
                cursor.moveToNext();
            }
        }
        if(cursor != null)
            cursor.close();
        return false;
    }


    /**
     * This function is used to insert device selected my user in group
     * @param groupName
     */
    public void insertSelectedDevicesInGroup(String groupName,ArrayList<DevKitModel> devicesInGroup){

        // Membership is replaced, not merged: old rows for the group are deleted first. A null or
        // empty list leaves the group with no devices, and models that are not visible are
        // skipped.
        db.delete("GroupingDevices", "GroupName = ?", new String[] {groupName});
        if(devicesInGroup != null && devicesInGroup.size() > 0 ){
            for (DevKitModel model : devicesInGroup) {
                if(model.isVisible()){
                    ContentValues values = new ContentValues();
                    values.put("GroupName", groupName);
                    values.put("SerialNumber", model.getSerailNumber());
                    db.insert("GroupingDevices", null, values);
                }
            }

        }

    }


    public ArrayList<GroupInfo> getGroupList(String groupType, String accID, boolean isRequiredAccID)
    {
        ArrayList<GroupInfo> gList = new ArrayList<GroupInfo>();
        String query;
        Cursor cursor;
        // When the account ID is required but null or empty, the query falls back to filtering by
        // Type only, across all accounts.
        if(isRequiredAccID && accID != null && accID.length() > 0){
            query = "SELECT * FROM GroupInfo WHERE Type = ? AND AccountID = ? ";
            cursor = db.rawQuery(query,new String[]{groupType,accID});
        }else{
            query = "SELECT * FROM GroupInfo WHERE Type = ?";
            cursor = db.rawQuery(query,new String[]{groupType});
        }
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                GroupInfo gInfo = new GroupInfo();
                // GroupNo is read as an int and handed on as its decimal string, for example 7
                // becomes "7".
                gInfo.setGroupNumber(String.valueOf(cursor.getInt(cursor.getColumnIndex("GroupNo"))));
                gInfo.setGroupName(cursor.getString(cursor.getColumnIndex("GroupName")));
                gInfo.setAccId(cursor.getString(cursor.getColumnIndex("AccountID")));
                gList.add(gInfo);
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();
        return gList;
    }
    public int isGroupAssigned(String serialNo)
    {
        int gNo = 0 ;
        String query = "SELECT * FROM DevicesGroup WHERE SerialNo = ?";
        Cursor cursor = db.rawQuery(query,new String[]{serialNo});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                // With several rows, the GroupNo of the last row is returned. 0 means no row was
                // found for the serial.
                gNo = cursor.getInt(cursor.getColumnIndex("GroupNo"));
                cursor.moveToNext();
            }
        }else if(cursor != null){
            cursor.close();
        }

        return gNo;
    }

    public void removeAssignment(String serialnumber)
    {
        db.delete("DevicesGroup", "SerialNo = ?", new String[] { serialnumber });
    }
    public void deleteGroupifNotAssigned(int grpNo,String accId, String type)
    {
        // grpNo is an int, so only digits are concatenated into the clause. The account ID and
        // type are bound as arguments.
        db.delete("GroupInfo", "GroupNo = "+grpNo+" AND AccountID = ? AND Type = ?", new String[] { accId, type });
    }

    /** This function is use to get all existing group names
     *
     * @return
     */
    public ArrayList<String> getGroupSRDevice()
    {
        ArrayList<String> list = new ArrayList<String>();
        String query = "SELECT DISTINCT GroupName FROM SRGroup";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor != null && cursor.getCount() > 0 )
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
                // Duplicates are checked against the untrimmed name, but the name is stored
                // trimmed.
                if(groupName != null && groupName.length() > 0 && !list.contains(groupName)){
                    list.add(groupName.trim());
                }
                cursor.moveToNext();
            }
        }
        if(cursor != null)
            cursor.close();
        return list;
    }


    /*
     * @return totalDevicesInGruop
     */
    public ArrayList<String> getTotalDeviceInGroup(String groupName)
    {
        ArrayList<String> totalDevicesInGruop = new ArrayList<String>();
        String query = "SELECT * FROM GroupingDevices WHERE GroupName = ?";
        Cursor cursor = db.rawQuery(query,new String[]{groupName});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                // A serial is listed once, and only if it is non-empty and
                // getIsCurrentlyOperableByUserDevice accepts it.
                if(serialNumber != null && serialNumber.length() > 0
                        && !totalDevicesInGruop.contains(serialNumber) && getIsCurrentlyOperableByUserDevice(serialNumber))
                {
                    totalDevicesInGruop.add(serialNumber);
                }

                cursor.moveToNext();
            }
        }
        if(cursor != null)
            cursor.close();

        return totalDevicesInGruop;
    }

    public void updateSegmentType(String deviceSerialNumber, String type) {
        ContentValues value = new ContentValues();
        value.put("SegmentType", type);
        // SegmentType is later read by isWifiSegment, where "1" means a Wi-Fi segment.
        db.update("ConnectedDeviceInfo", value, "SerialNumber = ?", new String[] { deviceSerialNumber });
    }

    public boolean isWifiSegment(String home_screen_device_name) {
        String allowDirect = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[] { home_screen_device_name }, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            allowDirect = cursor.getString(cursor.getColumnIndex("SegmentType"));
        }
        if (cursor != null)
            cursor.close();
        // A missing row or a null SegmentType counts as not a Wi-Fi segment. Only "1" counts as
        // one.
        return allowDirect != null && allowDirect.equalsIgnoreCase("1") ? true:  false;
    }

    /**
     * this function check that, device debug property is present in db
     *
     *
     * @return Return boolean
     */
    public boolean isDeviceDebugPropertiesExist(String charName, String deviceSerialNumber) {
        // The column is spelled DeviceSerailNumber in this table. The insert, update and select
        // statements below use the same spelling.
        Cursor cursor = db.query("DeviceDebugInfo", null, "PropertyName = ? AND DeviceSerailNumber = ?", new String[] {charName, deviceSerialNumber }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
            return false;
        }
    }

    /**
     * this function insert device debug property to db
     *
     */
    public void insertDeviceDebugProperties(String charName, String deviceSerialNumber, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("PropertyName", charName);
            values.put("PropertyValue", value);
            values.put("DeviceSerailNumber", deviceSerialNumber);
            // This insert does not check for an existing row. isDeviceDebugPropertiesExist tells
            // whether to insert or update.
            db.insert("DeviceDebugInfo", null, values);
        } catch (Exception e) {
            ApacheUtils.printDebugLog(android.util.Log.WARN, "insertDeviceDebugProperties DB" + e.getMessage());
        }
    }

    /**
     * this function updates device debug property in db
     *
     */
    public void updateDeviceDebugProperties(String charName, String deviceSerialNumber, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("PropertyValue", value);
            db.update("DeviceDebugInfo", values, "PropertyName = ? AND DeviceSerailNumber = ?", new String[] {charName, deviceSerialNumber });
        } catch (Exception e) {
            ApacheUtils.printDebugLog(android.util.Log.WARN, "updateDeviceDebugProperties DB" + e.getMessage());
        }
    }


    /**
     * this function return debug data for device debug module list
     *
     * @return List<ANTDebugInfoModel>
     */
    public List<ANTDebugInfoModel> getDeviceDebugInfo(Context context, String serialNo) {
        String ANTDebug = "";
        List<ANTDebugInfoModel> modelList;
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceDebugInfo WHERE DeviceSerailNumber = ?", new String[] { serialNo });
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            String propertyname;
            for (int i = 0; i < cursor.getCount(); i++) {
                propertyname = cursor.getString(cursor.getColumnIndex("PropertyName"));

                // The property name is matched ignoring case. If several ANTDebuginfo rows exist,
                // the last one read wins.
                if (propertyname != null && propertyname.equalsIgnoreCase("ANTDebuginfo")) {
                    ANTDebug = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();

        // Always returns a one-element list. When no debug row exists, the model is built from "".
        ANTDebugInfoModel model = new ANTDebugInfoModel(context, ANTDebug);
        modelList = new ArrayList<>();
        modelList.add(model);
        return modelList;
    }


}
