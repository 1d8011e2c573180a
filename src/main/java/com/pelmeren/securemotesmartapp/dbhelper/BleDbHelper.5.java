package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;
import java.util.ArrayList;
import java.util.List;

/**
 * Read/write helpers over the app's SQLite tables. Every method goes through the db field, and
 * each query closes its own cursor before returning.
 */
public class BleDbHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    /**
     * type "0" returns every UserDeviceID for the account and "1" only those whose UserDeviceType
     * starts with "Keyfob"; any other type returns an empty list. IDs are returned with all dashes
     * removed.
     */
    public ArrayList<String> getUserDeviceList(String accountID, String type) {

        ArrayList<String> user_device_list = new ArrayList<String>();

        String selection = "AccountID = ?";
        String[] selectionArgs = {accountID};

        Cursor crs = db.query("UserListInfo", null,
                selection, selectionArgs, null, null, null);

        if (crs != null && crs.getCount() > 0) {

            String user_device_id;
            String user_device_type;
            crs.moveToFirst();

            for (int i = 0; i < crs.getCount(); i++) {

                user_device_id = crs.getString(crs.getColumnIndex("UserDeviceID"));

                // Only this branch trims the ID after stripping dashes; the Keyfob branch adds it
                // untrimmed.
                if (type.equalsIgnoreCase("0")) {    //All

                    user_device_id = user_device_id.replaceAll("-", "");
                    if (user_device_id != null && user_device_id.length() > 0)
                        user_device_list.add(user_device_id.trim());

                } else if (type.equalsIgnoreCase("1")) {   //Keyfob

                    user_device_type = crs.getString(crs.getColumnIndex("UserDeviceType"));

                    // A stored literal "null" string is treated the same as a missing type.
                    if (user_device_type != null && user_device_type.length() > 0
                            && !user_device_type.equalsIgnoreCase("null")
                            && user_device_type.startsWith("Keyfob")) {

                        user_device_id = user_device_id.replaceAll("-", "");
                        if (user_device_id != null && user_device_id.length() > 0)
                            user_device_list.add(user_device_id);
                    }
                }

                // Advance on every pass, since the loop counts rows by index and not by cursor
                // position.
                crs.moveToNext();
            }
        }

        if (crs != null) {
            crs.close();
        }

        return user_device_list;
    }

    /**
     * Writes 0 to the flag, so isANTNWIDupdated returns false for this serial afterwards.
     */
    public void ANTNWIDupdateDone(String serialnumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ANTNetworkIDUpdated", 0);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    public void updateSRDeviceBoardType(String serialnumber, int boardType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("BoardType", boardType);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    /**
     * Reads only the first matching row; true only when its BoardType is exactly 1, and false when
     * no row exists.
     */
    public boolean checkPDQBoardType(String serialnumber) {
        boolean isPDQ = false;

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        Cursor crs = db.query("ConnectedDeviceInfo", null,
                selection, selectionArgs, null, null, null);

        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            int boardType = crs.getInt(crs.getColumnIndex("BoardType"));

            if (String.valueOf(boardType).equalsIgnoreCase("1")) {
                isPDQ = true;
            }
        }

        if (crs != null) {
            crs.close();
        }

        return isPDQ;
    }

    /**
     * Same pattern as checkPDQBoardType: first matching row, true only for IsUserListUpdate == 1.
     */
    public boolean isUserListupdate(String serialnumber) {
        boolean isUserListUpdated = false;

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        Cursor crs = db.query("ConnectedDeviceInfo", null,
                selection, selectionArgs, null, null, null);

        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            int isUserListUpdateFlag = crs.getInt(crs.getColumnIndex("IsUserListUpdate"));

            if (String.valueOf(isUserListUpdateFlag).equalsIgnoreCase("1"))
                isUserListUpdated = true;
        }

        if (crs != null)
            crs.close();

        return isUserListUpdated;
    }

    /**
     * value is stored as-is; isUserListupdate treats only 1 as set.
     */
    public void UserListupdateWithDevice(String serialnumber, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsUserListUpdate", value);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    /**
     * true only when the first matching row holds ANTNetworkIDUpdated == 1; ANTNWIDupdateDone
     * resets it to 0.
     */
    public boolean isANTNWIDupdated(String serialnumber) {
        boolean isANTNWIDupdated = false;

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        Cursor crs = db.query("ConnectedDeviceInfo", null,
                selection, selectionArgs, null, null, null);

        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            int isANTNWIDupdateFlag = crs.getInt(crs.getColumnIndex("ANTNetworkIDUpdated"));

            if (String.valueOf(isANTNWIDupdateFlag).equalsIgnoreCase("1"))
                isANTNWIDupdated = true;
        }

        if (crs != null)
            crs.close();

        return isANTNWIDupdated;
    }

    public ArrayList<String> getSameAccountIDDeviceList(String accountID) {
        ArrayList<String> deviceList = new ArrayList<String>();
        Cursor crs = db.query("WebDeviceInfo", null,
                "AccountID = ?", new String[]{String.valueOf(accountID)}, null, null, null);
        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            for (int i = 0; i < crs.getCount(); i++) {
                deviceList.add(crs.getString(crs.getColumnIndex("SRDeviceSerialNumber")));
                crs.moveToNext();
            }
        }
        if (crs != null) {
            crs.close();
        }
        return deviceList;
    }


    /**
     * Serials on the given ANT network. With isLocalIndirect, rows marked not currently operable
     * are dropped, along with PAD, DEVKIT and SRD-01 serials, and SRB-33 / SRB-44 pass only at or
     * above their software thresholds. Without it, isCheckOperableSRDevice alone decides whether
     * the operable filter applies.
     */
    public ArrayList<String> getSameANTDeviceList(String antNWID, boolean isLocalIndirect, boolean isCheckOperableSRDevice) {

        ArrayList<String> samantDeviceList = new ArrayList<String>();

        String strQuery = "SELECT * FROM ConnectedDeviceInfo WHERE ANTNetworkId = ?";

        String[] args = new String[1];
        args[0] = antNWID;

        Cursor crs = db.rawQuery(strQuery, args);

        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            String currentlyOperableByUserDevice;
            String serialnumber;

            for (int i = 0; i < crs.getCount(); i++) {

                serialnumber = crs.getString(crs.getColumnIndex("SerialNumber"));

                if (isLocalIndirect) {
                    currentlyOperableByUserDevice = crs.getString(crs.getColumnIndex("CurrentlyOperableByUserDevice"));

                    // A null or empty flag counts as operable; only "False" (any case) excludes
                    // the row.
                    if (currentlyOperableByUserDevice != null && currentlyOperableByUserDevice.length() > 0
                            && currentlyOperableByUserDevice.equalsIgnoreCase("False")) {

                        // The cursor must be moved before continue. Otherwise the next pass
                        // re-reads the same row while i still counts up, so rows are repeated and
                        // the tail is never reached.
                        crs.moveToNext();
                        continue;
                    }

                    // A null serial is skipped here, unlike the non-local branch, which adds it.
                    if (serialnumber != null &&
                            !(serialnumber.startsWith("PAD") || serialnumber.startsWith("DEVKIT") || serialnumber.startsWith("SRD-01"))) {

                        if (serialnumber.startsWith("SRB-33")) {
                            String softwareRev = getDeviceSoftwareProperties(serialnumber, "softwareRevision");
                            // SRB-33 needs a version value of at least 20101, whereas SRB-44 below
                            // needs 20000.
                            if (Utils.checksoftwareVerForAnySRDevice(softwareRev) >= 20101)
                                samantDeviceList.add(serialnumber);

                        } else if (serialnumber.startsWith("SRB-44")) {
                            String softwareRev = getDeviceSoftwareProperties(serialnumber, "softwareRevision");
                            if (Utils.checksoftwareVerForAnySRDevice(softwareRev) >= 20000)
                                samantDeviceList.add(serialnumber);

                        } else
                            samantDeviceList.add(serialnumber);
                    }

                } else {

                    if (isCheckOperableSRDevice) {

                        currentlyOperableByUserDevice = crs.getString(crs.getColumnIndex("CurrentlyOperableByUserDevice"));

                        if (currentlyOperableByUserDevice != null && currentlyOperableByUserDevice.length() > 0
                                && currentlyOperableByUserDevice.equalsIgnoreCase("False")) {

                            crs.moveToNext();
                            continue;
                        }
                    }

                    // Re-reads SerialNumber rather than using the value already fetched above;
                    // both come from the same row.
                    samantDeviceList.add(crs.getString(crs.getColumnIndex("SerialNumber")));
                }

                crs.moveToNext();
            }
        }

        if (crs != null) {
            crs.close();
        }

        return samantDeviceList;
    }

    /*
     * @return String - Parent alias for selected device (if device is ANT device) with ANT Serial No.
     */
    public String getParentAlias(String strANTSerialNo, String strChildDevice) {

        // Default returned when no matching row, no qualifying serial, or a null LogicalName is
        // found.
        String strParentAlias = "SR Bridge";

        Cursor crs;
        String strQuery;
        String strSerial;

        if (strANTSerialNo != null) {

            // The lookup matches ANTSerialNumber with a "0x" prefix, so the caller passes the bare
            // value. Because of this reassignment, the non-null check below still picks the same
            // branch.
            strANTSerialNo = "0x" + strANTSerialNo;
            strQuery = "SELECT * FROM ConnectedDeviceInfo WHERE ANTSerialNumber = ?";
            crs = db.rawQuery(strQuery, new String[]{strANTSerialNo});

        } else {

            // Finds devices sharing the child's ANT network, excluding the child itself. The child
            // serial is bound twice, once for the subquery and once for NOT LIKE, so the argument
            // order matters.
            strQuery = "SELECT * FROM ConnectedDeviceInfo WHERE ANTNetworkId = "
                    + "(SELECT ANTNetworkId FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?) "
                    + " AND SerialNumber NOT LIKE ?";
            crs = db.rawQuery(strQuery, new String[]{strChildDevice, strChildDevice});

        }

        if (crs != null && crs.getCount() > 0) {
            if (crs.moveToFirst()) {

                do {

                    strSerial = crs.getString(crs.getColumnIndex("SerialNumber"));

                    if (strSerial != null && strSerial.length() > 0) {

                        // In ANT-serial mode the first row with a non-empty serial wins, whatever
                        // its prefix.
                        if (strANTSerialNo != null) {

                            strParentAlias = crs.getString(crs.getColumnIndex("LogicalName"));
                            crs.close();

                            return strParentAlias != null ? strParentAlias : "SR Bridge";

                        } else {

                            // In network mode only SRB-33, SRB-44 or SRE-01 rows count as the
                            // parent; the first one found wins.
                            if (strSerial.startsWith("SRB-33") ||
                                    strSerial.startsWith("SRB-44") ||
                                    strSerial.startsWith("SRE-01")) {

                                strParentAlias = crs.getString(crs.getColumnIndex("LogicalName"));
                                crs.close();

                                return strParentAlias != null ? strParentAlias : "SR Bridge";
                            }
                        }
                    }

                } while (crs.moveToNext());
            }
        }

        if (crs != null) {
            crs.close();
        }

        return strParentAlias;
    }

    /*
     * @return String - Alias of the bridge device on the given ANT NetworkID.
     */
    public String getAliasFromANTNetworkID(String strANTNetworkID) {

        // Returns "" (not "SR Bridge") when no bridge is found. SRE-01 is not counted as a bridge
        // here, unlike in getParentAlias.
        String strParentAlias = "";
        String strSerial;

        Cursor crs = db.query("ConnectedDeviceInfo", null,
                "ANTNetworkId = ?", new String[]{strANTNetworkID},
                null, null, null);

        if (crs != null && crs.getCount() > 0) {
            if (crs.moveToFirst()) {

                do {

                    strSerial = crs.getString(crs.getColumnIndex("SerialNumber"));

                    if (strSerial != null && strSerial.length() > 0
                            && (strSerial.startsWith("SRB-33") ||
                            strSerial.startsWith("SRB-44"))) {

                        strParentAlias = crs.getString(crs.getColumnIndex("LogicalName"));
                        // The cursor is closed before the early return; the shared close below is
                        // not reached on this path.
                        crs.close();

                        return strParentAlias;
                    }

                } while (crs.moveToNext());
            }
        }

        if (crs != null) {
            crs.close();
        }

        return strParentAlias;
    }

    /*
     * @param isGiveAccountList - true - list of all account IDs
     *                               false - user name of userUUID in each account
     */
    public List<String> getNameListFromAllAccount(String userUUID, boolean isGiveAccountList) {
        // One entry per distinct non-empty AccountID. In name mode, accounts where
        // isUserNameUsinguuid yields null or empty are left out, so the list can be shorter than
        // the account count.
        List<String> lstResponse = new ArrayList<String>();

        Cursor crs = db.rawQuery("SELECT DISTINCT AccountID FROM UserListInfo", null
        );
        if (crs != null && crs.getCount() > 0) {
            crs.moveToFirst();

            String accountID;
            for (int i = 0; i < crs.getCount(); i++) {

                accountID = crs.getString(crs.getColumnIndex("AccountID"));
                if (accountID != null && accountID.length() > 0) {
                    if (isGiveAccountList) {
                        lstResponse.add(accountID);
                    } else {
                        accountID = isUserNameUsinguuid(userUUID, accountID);
                        if (accountID != null && accountID.length() > 0)
                            lstResponse.add(accountID);
                    }
                }
                crs.moveToNext();
            }
        }
        if (crs != null) {
            crs.close();
        }
        return lstResponse;
    }

    /**
     * Returns null, not an empty list, when no rows match. Rows with a null name or manufacturer
     * are excluded, and so are rows whose name is empty, since the pattern bound to "NOT LIKE ?"
     * is "".
     */
    public List<UserDeviceInformation> getUserList(String accountId, String userID) {
        List<UserDeviceInformation> lstInformation = null;
        UserDeviceInformation userInformation = null;
        Cursor crs;
        String query = "SELECT DISTINCT AccountID, UserDeviceID, UserDeviceName, UserDeviceType, "
                + "UserDeviceDescription, UserDeviceModelNumber, UserId, UserDeviceManufacturer "
                + "FROM UserListInfo "
                + "WHERE AccountID = ? "
                + "AND UserDeviceName NOT NULL "
                + "AND UserDeviceManufacturer NOT NULL "
                + "AND UserDeviceName NOT LIKE ?"
                + ((userID != null && !userID.trim().equalsIgnoreCase("")) ? " AND UserId LIKE ?" : "");
        // The argument count must follow the same userID test that appended "AND UserId LIKE ?" to
        // the query; both checks have to stay identical.
        if (userID != null && !userID.trim().equalsIgnoreCase(""))
            crs = db.rawQuery(query, new String[]{accountId, "", userID});
        else
            crs = db.rawQuery(query, new String[]{accountId, ""});

        if (crs != null && crs.getCount() > 0) {
            if (crs.moveToFirst()) {
                lstInformation = new ArrayList<UserDeviceInformation>();
                do {
                    userInformation = new UserDeviceInformation();
                    userInformation.setUserId(crs.getString(crs.getColumnIndex("UserId")));
                    userInformation.setAccountId(crs.getString(crs.getColumnIndex("AccountID")));
                    userInformation.setId(crs.getString(crs.getColumnIndex("UserDeviceID")));
                    userInformation.setName(crs.getString(crs.getColumnIndex("UserDeviceName")));
                    userInformation.setType(crs.getString(crs.getColumnIndex("UserDeviceType")));
                    userInformation.setDescription(crs.getString(crs.getColumnIndex("UserDeviceDescription")));
                    userInformation.setModelNumber(crs.getString(crs.getColumnIndex("UserDeviceModelNumber")));
                    userInformation.setManufacturer(crs.getString(crs.getColumnIndex("UserDeviceManufacturer")));
                    // Issues one extra query per row.
                    userInformation.setAdmin(isAdminUsingUUID(SecuRemoteSmart.home_screen_device_name, userInformation.getId()));

                    lstInformation.add(userInformation);

                } while (crs.moveToNext());
            }
        }
        if (crs != null) {
            crs.close();
        }
        return lstInformation;
    }

    /**
     * Returns null when no non-system users exist. isAdmin is 1 when any UserListInfo row for that
     * user and account has UserDeviceId matching Utils.getUdid(). blnSetUserDevices only takes
     * effect together with isFromUserList.
     */
    public List<UserInformation> getUsersList(String accountId, boolean blnSetUserDevices, boolean isFromUserList) {
        List<UserInformation> lstInformation = null;
        UserInformation userInformation = null;
        Cursor crs;

        if (isFromUserList) {
            String query = "SELECT DISTINCT u.*, "
                    + "CASE WHEN "
                    + "((SELECT COUNT(*) FROM UserListInfo WHERE UserDeviceId"
                    + " LIKE ? AND UserId = u.Id AND AccountId LIKE ?) > 0) "
                    + "THEN 1 ELSE 0 END AS isAdmin "
                    + "FROM Users u"
                    + " WHERE u.IsSystemGenerated = 'False' AND u.AccountId LIKE ?";

            // Bind order: udid and accountId for the subquery, then accountId for the outer WHERE.
            crs = db.rawQuery(query, new String[]{Utils.getUdid(), accountId, accountId});

        } else {
            String query = "SELECT * FROM Users"
                    + " WHERE IsSystemGenerated = 'False' AND AccountId = ?";

            crs = db.rawQuery(query, new String[]{accountId});
        }

        if (crs != null && crs.getCount() > 0) {
            if (crs.moveToFirst()) {
                lstInformation = new ArrayList<UserInformation>();
                do {
                    userInformation = new UserInformation();
                    userInformation.setId(crs.getString(crs.getColumnIndex("Id")));
                    userInformation.setAccountId(crs.getString(crs.getColumnIndex("AccountId")));
                    userInformation.setFirstName(crs.getString(crs.getColumnIndex("FirstName")));
                    userInformation.setLastName(crs.getString(crs.getColumnIndex("LastName")));
                    userInformation.setDepartment(crs.getString(crs.getColumnIndex("Department")));
                    userInformation.setMiddleInitial(crs.getString(crs.getColumnIndex("MiddleInitial")));
                    userInformation.setTitle(crs.getString(crs.getColumnIndex("Title")));
                    userInformation.setEmailAddress(crs.getString(crs.getColumnIndex("EmailAddress")));
                    userInformation.setIsSystemGenerated(crs.getString(crs.getColumnIndex("IsSystemGenerated")));
                    userInformation.setIsDisabled(crs.getString(crs.getColumnIndex("Disabled")));
                    userInformation.setSalutation(crs.getString(crs.getColumnIndex("Salutation")));

                    if (isFromUserList) {
                        userInformation.setAdmin(crs.getInt(crs.getColumnIndex("isAdmin")) == 1);

                        if (blnSetUserDevices)
                            userInformation.setListUserDevices(getUserList(accountId, userInformation.getId()));
                    }
                    lstInformation.add(userInformation);

                } while (crs.moveToNext());
            }
        }
        if (crs != null) {
            crs.close();
        }
        return lstInformation;
    }

    /**
     * With a group, always returns a list (possibly empty) of users in that group, each with the
     * admin flag and device list filled. With a null group it delegates to the three-argument
     * overload, which may return null.
     */
    public List<UserInformation> getUsersList(String accountId, GroupInfo selectedGroup) {
        List<UserInformation> lstInformation = new ArrayList<UserInformation>();
        UserInformation userInformation;
        Cursor crs;
        String query;
        if (selectedGroup != null) {
            query = "SELECT DISTINCT US.*, "
                    + "CASE WHEN "
                    + "((SELECT COUNT(*) FROM UserListInfo WHERE UserDeviceId"
                    + " LIKE ? AND UserId = US.Id AND AccountId LIKE ?) > 0) "
                    + "THEN 1 ELSE 0 END AS isAdmin "
                    + "FROM Users AS US "
                    + "LEFT JOIN UsersGroup As UG "
                    + "ON(UG.UserID LIKE US.Id AND US.IsSystemGenerated LIKE 'False' AND US.AccountId LIKE ?) "
                    + "WHERE UG.GroupNo = ?";
            // Bind order: udid, accountId (subquery), accountId (join condition), then the group
            // number.
            crs = db.rawQuery(query, new String[]{Utils.getUdid(), accountId, accountId, selectedGroup.getGroupNumber()});

            if (crs != null && crs.getCount() > 0) {
                if (crs.moveToFirst()) {
                    do {
                        userInformation = new UserInformation();
                        userInformation.setId(crs.getString(crs.getColumnIndex("Id")));
                        userInformation.setAccountId(crs.getString(crs.getColumnIndex("AccountId")));
                        userInformation.setFirstName(crs.getString(crs.getColumnIndex("FirstName")));
                        userInformation.setLastName(crs.getString(crs.getColumnIndex("LastName")));
                        userInformation.setDepartment(crs.getString(crs.getColumnIndex("Department")));
                        userInformation.setMiddleInitial(crs.getString(crs.getColumnIndex("MiddleInitial")));
                        userInformation.setTitle(crs.getString(crs.getColumnIndex("Title")));
                        userInformation.setEmailAddress(crs.getString(crs.getColumnIndex("EmailAddress")));
                        userInformation.setIsSystemGenerated(crs.getString(crs.getColumnIndex("IsSystemGenerated")));
                        userInformation.setIsDisabled(crs.getString(crs.getColumnIndex("Disabled")));
                        userInformation.setSalutation(crs.getString(crs.getColumnIndex("Salutation")));
                        userInformation.setAdmin(crs.getInt(crs.getColumnIndex("isAdmin")) == 1);
                        userInformation.setListUserDevices(getUserList(userInformation.getAccountId(), userInformation.getId()));

                        lstInformation.add(userInformation);

                    } while (crs.moveToNext());
                }
                if (crs != null) {
                    crs.close();
                }
            }
        } else
            lstInformation = getUsersList(accountId, true, true);
        return lstInformation;
    }

    /**
     * The delete before the insert keeps at most one LocationInfo row per serial.
     */
    public void insertLocation(String lat, String log, String serialnumber, int inRange) {

        db.delete("LocationInfo", "SerialNumber = ?", new String[]{serialnumber});

        ContentValues initialValues = new ContentValues();

        initialValues.put("Latitude", lat);
        initialValues.put("Longitude", log);
        initialValues.put("SerialNumber", serialnumber);
        initialValues.put("InRange", inRange);

        db.insert("LocationInfo", null, initialValues);
    }

    /**
     * Edge-triggered check. It returns true and writes InRange = 0 whenever the stored value is
     * not 0, then returns false until isOutRange sets it back to 1. With no row, -1 is used, so it
     * returns true and the update touches nothing.
     */
    public boolean isInRange(String serialnumber) {

        int isInRange = -1;
        Cursor cursor = db.query("LocationInfo", null,
                "SerialNumber = ?", new String[]{serialnumber}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            isInRange = cursor.getInt(cursor
                    .getColumnIndex("InRange"));
        }

        if (cursor != null) {
            cursor.close();
        }

        if (isInRange == 0) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("InRange", 0);
            db.update("LocationInfo", values,
                    "SerialNumber = ?", new String[]{serialnumber});
            return true;
        }

    }

    /**
     * Mirror of isInRange. It returns true and writes InRange = 1 unless the value is already 1.
     * With no row the default 0 makes it return true.
     */
    public boolean isOutRange(String serialnumber) {

        int isOutRange = 0;

        Cursor cursor = db.query("LocationInfo", null,
                "SerialNumber = ?", new String[]{serialnumber}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            isOutRange = cursor.getInt(cursor
                    .getColumnIndex("InRange"));
        }

        if (cursor != null) {
            cursor.close();
        }

        if (isOutRange == 1) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("InRange", 1);
            db.update("LocationInfo", values,
                    "SerialNumber = ?", new String[]{serialnumber});
            return true;
        }

    }

    /**
     * Empty list when the serial has no row; otherwise exactly [latitude, longitude] in that
     * order.
     */
    public List<String> getLatLog(String serialnumber) {

        List<String> latlog = new ArrayList<String>();

        Cursor cursor = db.query("LocationInfo", null,
                "SerialNumber = ?", new String[]{serialnumber}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            latlog.add(cursor.getString(cursor
                    .getColumnIndex("Latitude")));
            latlog.add(cursor.getString(cursor
                    .getColumnIndex("Longitude")));

        }
        if (cursor != null) {
            cursor.close();
        }

        return latlog;
    }

}
