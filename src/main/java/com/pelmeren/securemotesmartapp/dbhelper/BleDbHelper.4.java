package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite access for connected devices, users and groups. Every method works on db directly, so db
 * must be open before any method is called.
 */
public class BleDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;
    private Context context;

    /**
     * Returns "" when no row has this serial. With several rows, the first one's value is used.
     */
    public String getBuldVersion(String home_screen_device_name) {
        String buldversion = "";
        Cursor c = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            buldversion = c.getString(c.getColumnIndex("BuildVersion"));
        }
        if (c != null)
            c.close();
        return buldversion;
    }

    /**
     * Update only: if no ConnectedDeviceInfo row has this serial, nothing is stored.
     */
    public void insertBuildVersion(String SRdevicename, String buildversion) {
        ContentValues values = new ContentValues();
        values.put("BuildVersion", buildversion);
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?", new String[]{SRdevicename});
    }

    /**
     * Inserts a new admin row on every call; an existing row for the account is not replaced.
     */
    public void insertAccountIDusingAdminID(String accounutid, String usename, String userEmailAddress) {
        ContentValues values = new ContentValues();
        values.put("AccountID", accounutid);
        values.put("AccountName", usename);
        values.put("IsAdmin", 1);
        values.put("EmailAddress", userEmailAddress);
        db.insert("WebDeviceInfo", null, values);
    }

    /**
     * Removes one device's rows from every device table. When isdeleteWebwithDevice is true,
     * WebDeviceInfo rows for the serial go for every account, not just accountid.
     */
    public void deleteDeviceFromBLEandWeb(String accountid, String homedevice, boolean isdeleteWebwithDevice) {
        if (isdeleteWebwithDevice) {
            db.delete("WebDeviceInfo", "SRDeviceSerialNumber = ?", new String[]{homedevice});
        } else {
            db.delete("WebDeviceInfo", "AccountID = ? AND SRDeviceSerialNumber = ?", new String[]{accountid, homedevice});
        }
        // Each table names its serial column differently (SerialNumber, DeviceSerialNumber,
        // deviceName, DeviceSerailNumber, SerialNo). The where clauses must keep these spellings
        // to match the schema.
        db.delete("ConnectedDeviceInfo", "SerialNumber = ?", new String[]{homedevice});
        db.delete("AuditTrailInfo", "SerialNumber = ?", new String[]{homedevice});
        db.delete("BatteryInfo", "DeviceSerialNumber = ?", new String[]{homedevice});
        db.delete("LocationInfo", "SerialNumber = ?", new String[]{homedevice});
        db.delete("DeviceProperties", "DeviceSerialNumber = ?", new String[]{homedevice});
        db.delete("CameraSetting", "deviceName = ?", new String[]{homedevice});
        db.delete("UserAccessID", "SerialNumber = ?", new String[]{homedevice});
        db.delete("GroupingDevices", "SerialNumber = ?", new String[]{homedevice});
        db.delete("DeviceDebugInfo", "DeviceSerailNumber = ?", new String[]{homedevice});
        db.delete("DevicesGroup", "SerialNo = ?", new String[]{homedevice});

        // This query must run after the WebDeviceInfo delete above. Account-wide tables are
        // cleared only when no WebDeviceInfo row is left for the account, so another registered
        // device keeps the account's users and groups.
        Cursor cCheck = db.query("WebDeviceInfo", null, "AccountID = ?", new String[]{accountid}, null, null, null);
        if (cCheck == null || cCheck.getCount() <= 0) {
            db.delete("UserListInfo", "AccountID = ?", new String[]{accountid});
            db.delete("UserDeviceInfo", "AccountID = ?", new String[]{accountid});
            db.delete("Users", "AccountID = ?", new String[]{accountid});
            db.delete("UsersGroup", "AccountID = ?", new String[]{accountid});
            db.delete("GroupInfo", "AccountID = ?", new String[]{accountid});
        }
        if (cCheck != null) {
            cCheck.close();
        }
    }

    /**
     * Deletes all records from all tables.
     */
    public void deleteAll() {

        db.delete("WebDeviceInfo", null, null);
        db.delete("ConnectedDeviceInfo", null, null);
        db.delete("AuditTrailInfo", null, null);
        db.delete("BatteryInfo", null, null);
        db.delete("LocationInfo", null, null);
        db.delete("DeviceProperties", null, null);
        db.delete("CameraSetting", null, null);
        db.delete("UserListInfo", null, null);
        db.delete("UserAccessID", null, null);
        db.delete("NestCamera", null, null);
        db.delete("UserDeviceInfo", null, null);
        db.delete("DeviceDebugInfo", null, null);
        db.delete("Users", null, null);
        db.delete("UsersGroup", null, null);
        db.delete("GroupInfo", null, null);
        db.delete("DevicesGroup", null, null);
    }

    /**
     * Sets this device's udid and the given name on every WebDeviceInfo row of the account.
     */
    public void insertUserNameusingAccountID(String accid, String userNmae) {
        ContentValues values = new ContentValues();
        values.put("UserDeviceID", Utils.getUdid());
        values.put("UserDeviceName", userNmae);
        db.update("WebDeviceInfo", values, "AccountID = ?", new String[]{accid});
    }

    /**
     * Returns the device name, not a boolean, and "" when no row matches.
     */
    public String isUserNameUsinguuid(String uuid, String accid) {
        String username = "";
        Cursor c = db.rawQuery("SELECT * FROM UserListInfo WHERE AccountID = ? AND UserDeviceID = ?", new String[]{accid, uuid});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            username = c.getString(c.getColumnIndex("UserDeviceName"));
        }
        if (c != null) {
            c.close();
        }
        return username;
    }


    /**
     * Returns the UserId of the first match, or "" when none matches.
     */
    public String isUserIdUsinguuid(String uuid, String accounutid) {
        String username = "";
        Cursor c = db.rawQuery("SELECT * FROM UserListInfo WHERE AccountID = ? AND UserDeviceID = ?", new String[]{accounutid, uuid});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            username = c.getString(c.getColumnIndex("UserId"));
        }
        if (c != null) {
            c.close();
        }
        return username;
    }

    /**
     * Marks every WebDeviceInfo row of the account as registered and binds it to this serial and
     * password.
     */
    public void SRDeviceRegistrarDone(String accountid, String device, String pwd) {
        ContentValues values = new ContentValues();
        values.put("IsRegister", 1);
        values.put("SRDeviceSerialNumber", device);
        values.put("Password", pwd);
        db.update("WebDeviceInfo", values, "AccountID = ?", new String[]{accountid});
    }

    /**
     * Marks rows registered by serial instead; rows without this serial are untouched.
     */
    public void SRDeviceRegistrarDone(String serailnumnber) {
        ContentValues values = new ContentValues();
        values.put("IsRegister", 1);
        db.update("WebDeviceInfo", values, "SRDeviceSerialNumber = ?", new String[]{serailnumnber});
    }

    public void insertUserList(ArrayList<UserInformation> ulist, String acceountid) {

        int affectedRows = 0;
        try {

            // Not in a transaction: if an insert below throws, the account's Users rows stay
            // deleted and rows inserted before the failure stay.
            affectedRows = db.delete("Users", "AccountID = ?", new String[]{acceountid});
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@insertUserList: Affected rows = " + affectedRows);
            inserUserListRecord(ulist);

        } catch (SQLException e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@insertUserList: SQLException = " + e.getMessage());
        } catch (Exception e) {
        }
    }

    public void inserUserListRecord(ArrayList<UserInformation> ulist) {
        for (int i = 0; i < ulist.size(); i++) {
            UserInformation model = ulist.get(i);
            ContentValues values = new ContentValues();
            // SQLite column names are case-insensitive, so "AccountId" here and "AccountID" in the
            // delete name the same column.
            values.put("AccountId", model.getAccountId());
            values.put("FirstName", model.getFirstName());
            values.put("LastName", model.getLastName());
            values.put("MiddleInitial", model.getMiddleInitial());
            values.put("Department", model.getDepartment());
            values.put("EmailAddress", model.getEmailAddress());
            values.put("Disabled", model.getIsDisabled());
            values.put("IsSystemGenerated", model.getIsSystemGenerated());
            values.put("Salutation", model.getSalutation());
            values.put("Title", model.getTitle());
            values.put("Id", model.getId());
            // insertOrThrow throws SQLException on a failed row, which stops the loop.
            // insertUserList logs it.
            db.insertOrThrow("Users", null, values);
        }
    }

    public void insertUserDeviceList(List<UserDeviceInformation> list, String accountid) {
        // Replaces the account's rows. Each new row takes its account id from the model, not from
        // accountid.
        db.delete("UserListInfo", "AccountID = ?", new String[]{accountid});
        for (UserDeviceInformation model : list) {
            ContentValues values = new ContentValues();
            values.put("AccountID", model.getAccountId());
            values.put("UserDeviceID", model.getId());
            values.put("UserDeviceName", model.getName());
            values.put("UserDeviceType", model.getType());
            values.put("UserDeviceDescription", model.getDescription());
            values.put("UserDeviceModelNumber", model.getModelNumber());
            values.put("UserDeviceManufacturer", model.getManufacturer());
            values.put("UserId", model.getUserId());
            db.insert("UserListInfo", null, values);
        }
    }

    /**
     * Updates the UserDeviceInfo row of the given serial number, or inserts one if none exists.
     * Returns the number of updated rows or the new row id.
     */
    public long insertUserDeviceInfo(String AccountId, String SerialNumber, String UserDeviceName, String userID) {
        boolean isrecordisAvailable = false;
        // Looks up by serial only; the account id is not part of the match.
        Cursor c = db.query("UserDeviceInfo", null, "SerialNumber = ?", new String[]{SerialNumber}, null, null, null);
        if (c != null && c.getCount() > 0) {
            isrecordisAvailable = true;
        }
        if (c != null)
            c.close();

        if (isrecordisAvailable) {
            ContentValues values = new ContentValues();
            values.put("AccountId", AccountId);
            values.put("UserDeviceID", Utils.getUdid());
            values.put("SerialNumber", SerialNumber);
            values.put("UserDeviceName", UserDeviceName);
            values.put("UserId", userID);
            // Updates every row with this serial, so the count can exceed 1.
            long repid = db.update("UserDeviceInfo", values, "SerialNumber = ?", new String[]{SerialNumber});
            return repid;
        } else {

            ContentValues values = new ContentValues();
            values.put("AccountId", AccountId);
            values.put("UserDeviceID", Utils.getUdid());
            values.put("SerialNumber", SerialNumber);
            values.put("UserId", userID);
            values.put("UserDeviceName", UserDeviceName);
            // insert returns -1 when the row cannot be written.
            return db.insert("UserDeviceInfo", null, values);
        }
    }

    public void insertUserDeviceListForSRDevice(List<UserDeviceInformation> list, String userdevice) {

        for (UserDeviceInformation model : list) {
            // Ids match ignoring case, and only userdevice is trimmed. Every WebDeviceInfo row of
            // the matching model's account gets the name.
            if (model.getId().equalsIgnoreCase(userdevice.trim())) {
                ContentValues val = new ContentValues();
                val.put("UserDeviceName", model.getName());
                db.update("WebDeviceInfo", val, "AccountID = ?", new String[]{model.getAccountId()});
            }
        }
    }

    /**
     * When isAllDevicesList is true, every operable serial is listed; when false, the home-screen
     * rules below apply. Rows whose CurrentlyOperableByUserDevice is "False", in any case, are
     * always skipped.
     */
    public ArrayList<String> existSRDevicesList(boolean isAllDevicesList) {
        ArrayList<String> existslist = new ArrayList<String>();
        // DISTINCT covers three columns, so one serial can come back in several rows. The contains
        // check is there to skip a serial seen before.
        Cursor c = db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice, isManualHide FROM ConnectedDeviceInfo", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String serialnumer = c.getString(c.getColumnIndex("SerialNumber"));
                if ((serialnumer != null) && (serialnumer.length() > 0) && (!existslist.contains(serialnumer))) {
                    String opreration = c.getString(c.getColumnIndex("CurrentlyOperableByUserDevice"));
                    if (opreration != null && opreration.length() > 0 && opreration.equalsIgnoreCase("False")) {
                        // The loop counts rows by index, so the cursor must advance before
                        // continue. Without this, the same row would be read for every remaining
                        // iteration.
                        c.moveToNext();
                        continue;
                    }
                    if (isAllDevicesList) {
                        existslist.add(serialnumer.trim());
                    } else {

                        int isHomeScreenValue = c.getInt(c.getColumnIndex("isManualHide"));
                        // Requires context to be the SecuRemoteSmartApp application object; any
                        // other Context throws ClassCastException here.
                        final SecuRemoteSmartApp app = ((SecuRemoteSmartApp) context);
                        // With hiding on, only rows with isManualHide 0 are listed. With hiding
                        // off, serials that Messages marks as non-home-screen and rows with
                        // isManualHide 1 are left out.
                        if (app.isHideOperableSRDevice()){
                            if (isHomeScreenValue == 0){
                                existslist.add(serialnumer.trim());
                            }
                        } else if (!Messages.isNonHomeScreenDevice(serialnumer) && (isHomeScreenValue != 1)) {
                            existslist.add(serialnumer.trim());
                        }

                    }
                }
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return existslist;
    }

    /**
     * True at the first operable, non-hidden (isManualHide 0) serial that Messages does not mark
     * as non-home-screen. False for an empty table.
     */
    public boolean isHomeScreenDeviceFound() {
        boolean value = false;
        Cursor c = db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice, isManualHide FROM ConnectedDeviceInfo", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String serialnumer = c.getString(c.getColumnIndex("SerialNumber"));
                String opreration = c.getString(c.getColumnIndex("CurrentlyOperableByUserDevice"));
                if (opreration != null && opreration.length() > 0 && opreration.equalsIgnoreCase("False")) {
                    c.moveToNext();
                    continue;
                }
                int isHomeScreenValue = c.getInt(c.getColumnIndex("isManualHide"));
                if (serialnumer != null && isHomeScreenValue == 0 && !Messages.isNonHomeScreenDevice(serialnumer)) {
                    value = true;
                    break;
                }
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    public ArrayList<String> existSRDevicesList(boolean isAllDevicesList, GroupInfo group) {
        ArrayList<String> existslist = new ArrayList<String>();
        // A null group yields an empty list.
        if (group != null) {
            // The operable test sits inside the LEFT JOIN's ON, so it filters nothing: every
            // serial of the group is returned whether or not an operable connected row matches.
            // LIKE compares case-insensitively for ASCII.
            Cursor c = db.rawQuery("SELECT DISTINCT GD.SerialNo As serialNumber FROM DevicesGroup As GD LEFT JOIN ConnectedDeviceInfo As CDI ON(GD.SerialNo LIKE CDI.SerialNumber AND CDI.CurrentlyOperableByUserDevice LIKE 'True') WHERE GroupNo = ? AND AccountID = ?", new String[]{group.getGroupNumber(), group.getAccId()});
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String serialnumer = c.getString(c.getColumnIndex("serialNumber"));
                    if ((serialnumer != null) && (serialnumer.length() > 0) && (!existslist.contains(serialnumer))) {
                        if (isAllDevicesList) {
                            existslist.add(serialnumer.trim());
                        } else {
                            if (!serialnumer.startsWith("SRD-01")) {
                                existslist.add(serialnumer.trim());
                            }
                        }
                    }
                    c.moveToNext();
                }
            }
            if (c != null) {
                c.close();
            }
        }
        return existslist;
    }

    /**
     * Unlike existSRDevicesList, rows marked not operable are still listed. Passing false excludes
     * serials starting with "SRD-01".
     */
    public ArrayList<String> existAllSRDevicesList(boolean isAllDevicesList) {
        ArrayList<String> existslist = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice FROM ConnectedDeviceInfo", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String serialnumer = c.getString(c.getColumnIndex("SerialNumber"));
                if ((serialnumer != null) && (serialnumer.length() > 0) && (!existslist.contains(serialnumer))) {
                    if (isAllDevicesList) {
                        existslist.add(serialnumer.trim());
                    } else {
                        if (!serialnumer.startsWith("SRD-01")) {
                            existslist.add(serialnumer.trim());
                        }
                    }
                }
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return existslist;
    }

    /**
     * Lists operable PAD serials whose IsPadLockUnLockEnable is 1, and every operable SRD-01
     * serial. All other serials are left out.
     */
    public ArrayList<String> getPadDevicesList() {
        ArrayList<String> existslist = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM ConnectedDeviceInfo", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String serialnumer = c.getString(c.getColumnIndex("SerialNumber"));
                if ((serialnumer != null) && (serialnumer.length() > 0) && (!existslist.contains(serialnumer))) {
                    String opreration = c.getString(c.getColumnIndex("CurrentlyOperableByUserDevice"));
                    if (opreration != null && opreration.length() > 0 && opreration.equalsIgnoreCase("False")) {
                        c.moveToNext();
                        continue;
                    }
                    if (serialnumer.startsWith("PAD")) {
                        // The integer is turned into a string and compared with "1", so only
                        // exactly 1 enables a padlock.
                        String padlock = String.valueOf(c.getInt(c.getColumnIndex("IsPadLockUnLockEnable")));
                        if (padlock.equalsIgnoreCase("1")) {
                            existslist.add(serialnumer.trim());
                        }
                    } else if (serialnumer.startsWith("SRD-01")) {
                        existslist.add(serialnumer.trim());
                    }
                }
                c.moveToNext();
            }
        }
        if (c != null) {
            c.close();
        }
        return existslist;
    }

    /**
     * Returns true when the server lists a user id for this device that is missing from
     * UserListInfo, which tells the caller its user list is behind. Stored access rows are
     * rewritten only when the server and stored id sets differ in either direction.
     */
    public boolean insertUpdatedUserDeviceList(List<AuthorizedUserDevice> list, String accountid, String serailnumnber) {
        boolean update_userlistinfo = false;
        boolean doUpdate = false;
        ArrayList<String> serverUserUUIDS_list = new ArrayList<String>();

        if ((list != null) && (list.size() > 0)) {
            for (AuthorizedUserDevice sc : list) {
                serverUserUUIDS_list.add(sc.getId());
            }
        }

        ArrayList<String> device_sqlUserUUIDS_list = new ArrayList<String>();

        Cursor c = db.query("UserAccessID", null, "SerialNumber = ?", new String[]{serailnumnber}, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                device_sqlUserUUIDS_list.add(c.getString(c.getColumnIndex("UserID")));
                c.moveToNext();
            }
        }
        if (c != null)
            c.close();

        // A null or empty server list changes nothing: stored access rows for the serial are kept
        // and false is returned.
        if ((serverUserUUIDS_list != null) && (serverUserUUIDS_list.size() > 0)) {
            for (String uuid : serverUserUUIDS_list) {
                if (!device_sqlUserUUIDS_list.contains(uuid)) {
                    doUpdate = true;
                    boolean isexist = isUserUUIDFoundInUserListInfo(accountid, uuid);
                    if (!isexist) {
                        update_userlistinfo = true;
                    }
                }
            }
            for (String uuid : device_sqlUserUUIDS_list) {
                if (!serverUserUUIDS_list.contains(uuid)) {
                    doUpdate = true;
                }
            }
            if (doUpdate) {
                // Replace, not merge. Duplicate ids in the server list are inserted as duplicate
                // rows.
                db.delete("UserAccessID", "SerialNumber = ?", new String[]{serailnumnber});
                for (String uuid : serverUserUUIDS_list) {
                    ContentValues values = new ContentValues();
                    values.put("AccountID", accountid);
                    values.put("UserID", uuid);
                    values.put("SerialNumber", serailnumnber);
                    db.insert("UserAccessID", null, values);
                }
                // Runs only after a rewrite, so an unchanged list triggers no follow-up.
                UserListupdateWithDevice(serailnumnber, 1);
            }
        }
        return update_userlistinfo;
    }


    /**
     * True when at least one UserListInfo row of the account has this device id.
     */
    public boolean isUserUUIDFoundInUserListInfo(String accountid, String uuid) {
        boolean value = false;
        Cursor c = db.rawQuery("SELECT * FROM UserListInfo WHERE AccountID = ? AND UserDeviceID = ?", new String[]{accountid, uuid});
        if (c != null && c.getCount() > 0) {
            value = true;
        }
        if (c != null) {
            c.close();
        }
        return value;
    }

    public ArrayList<String> getUpdatedUserListTosendSRDevice(String serailnumnber, String deviceType) {
        ArrayList<String> list = new ArrayList<String>();

        Cursor c = db.query("UserAccessID", null, "SerialNumber = ?", new String[]{serailnumnber}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String uuid = c.getString(c.getColumnIndex("UserID"));
                // Ids are sent without hyphens, e.g. "12-ab-34" becomes "12ab34", then trimmed and
                // deduplicated.
                uuid = uuid.replaceAll("-", "");
                if ((uuid != null) && (uuid.length() > 0) && (!list.contains(uuid.trim()))) {
                    list.add(uuid.trim());
                }
                c.moveToNext();
            }
        }

        // Type "1" also adds users from the account's UserListInfo. With 100-user support, every
        // user whose type is set is added. Otherwise only key fob users are gathered, into
        // keyfobList.
        if (deviceType.equalsIgnoreCase("1")) {
            String accid = getAccountIDFromSerialNumber(serailnumnber);
            ArrayList<String> keyfobList = new ArrayList<String>();
            // The first cursor is closed before the variable is reused. The close at the end
            // handles whichever cursor is open last.
            if (c != null) {
                c.close();
            }
            c = db.query("UserListInfo", null, "AccountID = ?", new String[]{accid}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String uuid = c.getString(c.getColumnIndex("UserDeviceID"));
                    String usertype = c.getString(c.getColumnIndex("UserDeviceType"));
                    if ((usertype != null) && (usertype.length() > 0) && (!usertype.equalsIgnoreCase("null"))) {

                        if (Messages.isAllow100UsersSupport(serailnumnber)) {
                            uuid = uuid.replaceAll("-", "");
                            if ((uuid != null) && (uuid.length() > 0) && (!list.contains(uuid.trim()))) {
                                list.add(uuid.trim());
                            }
                        } else {
                            // Matches e.g. "Keyfob", "Key Fob" or "KEYFOB 2"; the lowercase checks
                            // cover any casing.
                            if (usertype.startsWith("Keyfob") || usertype.toLowerCase().startsWith("key fob") || usertype.toLowerCase().startsWith("keyfob")) {
                                uuid = uuid.replaceAll("-", "");
                                if ((uuid != null) && (uuid.length() > 0) && (!keyfobList.contains(uuid))) {
                                    keyfobList.add(uuid);
                                }
                            }
                        }
                    }
                    c.moveToNext();
                }
            }
            // RAS devices only get the key fob users that also have access to the device
            if (serailnumnber.startsWith("RAS")) {
                ArrayList<String> filtered = new ArrayList<String>();
                if ((keyfobList != null) && (keyfobList.size() > 0)) {
                    for (String val : keyfobList) {
                        if (list.contains(val)) {
                            if (!filtered.contains(val)) {
                                filtered.add(val);
                            }
                        }
                    }
                }
                // Access users that are not key fobs are dropped from the RAS result here.
                list = filtered;
            }
        }
        if (c != null) {
            c.close();
        }
        return list;
    }
}
