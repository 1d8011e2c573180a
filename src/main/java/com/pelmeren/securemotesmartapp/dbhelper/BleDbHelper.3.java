package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import java.util.ArrayList;
import java.util.List;

/*
 * Database helpers for devices, groups, users and their connection records.
 */
public class BleDbHelper extends SQLiteOpenHelper {
	/** The db. */
    private SQLiteDatabase db;

    /** The context. */
    private Context context;

	/**
	 * True when at least one LocationInfo row carries this serial number.
	 */
	public boolean checkIsDeviceFoundInLocation(
			String deviceSerialNo) {
		boolean isDeviceFound = false;
		Cursor cursor = db.rawQuery(
				"SELECT * FROM LocationInfo WHERE SerialNumber = ?",
				new String[] { deviceSerialNo });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				isDeviceFound = true;
			}
			cursor.close();
		}
		return isDeviceFound;
	}

	/**
	 * A property is identified by the triple of property name, serial number and device id.
	 */
	public boolean isDevicePropertiesExist(String charName,
			String deviceSerialNumber, int deviceId) {
		boolean isDevicePropertiesExist = false;
		// deviceId is an int, so concatenating it into the selection cannot inject text; the
		// string arguments stay bound as parameters.
		Cursor cursor = db.query("DeviceProperties", null,
				"PropertyName = ? AND DeviceSerialNumber = ? AND DeviceId = "
						+ deviceId, new String[] { charName, deviceSerialNumber },
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			isDevicePropertiesExist = true;
			cursor.close();
		} else {
			if (cursor != null)
				cursor.close();
			isDevicePropertiesExist = false;
		}
		return isDevicePropertiesExist;
	}

	/**
	 * Changes only the value of rows matching the same triple used by isDevicePropertiesExist; if
	 * no row matches, nothing is written.
	 */
	public void updateDeviceProperties(String charName,
			String deviceSerialNumber, int deviceId, String charValue) {
		ContentValues updateValue = new ContentValues();
		updateValue.put("PropertyValue", charValue);
		db.update(
				"DeviceProperties",
				updateValue,
				"PropertyName = ? AND DeviceSerialNumber = ? AND DeviceId = "
						+ deviceId,
				new String[] { charName, deviceSerialNumber });

	}

	/**
	 * Adds a row without checking for an existing one; callers check isDevicePropertiesExist first
	 * to avoid duplicates.
	 */
	public void insertDeviceProperties(String propertyName,
			String deviceSerialNumber, int deviceId, String propertyValue) {
		ContentValues deviceProperties = new ContentValues();
		deviceProperties.put("PropertyName", propertyName);
		deviceProperties.put("PropertyValue", propertyValue);
		deviceProperties.put("DeviceSerialNumber", deviceSerialNumber);
		deviceProperties.put("DeviceId", deviceId);
		db.insert("DeviceProperties", null, deviceProperties);

	}



	/**
	 * A group is identified by group number, account id and type together.
	 */
	public boolean insertGroupIfNotExist(GroupInfo localGroup, String accId,
			String groupType) {

		boolean isAlreadyEntered = false;

		Cursor mCursor = db.query("GroupInfo", null,
				"GroupNo = ? AND AccountID = ? AND Type = ?", new String[] {
						localGroup.getGroupNumber(), accId, groupType }, null,
				null, null);

		isAlreadyEntered = false;
		boolean isTableModified = false;
		if (mCursor != null && mCursor.getCount() > 0) {

			if (mCursor.moveToFirst()) {

				if (localGroup != null) {

					String dbGroupName = mCursor.getString(mCursor
							.getColumnIndex("GroupName"));

					if (!localGroup.getGroupName().equals(dbGroupName)) {
						isTableModified = true;
					}
				}

				isAlreadyEntered = true;
			}

		}
		if (mCursor != null) {
			mCursor.close();
		}

		if (!isAlreadyEntered) {

			isTableModified = true;

			ContentValues values = new ContentValues();
			values.put("GroupNo", localGroup.getGroupNumber());
			values.put("GroupName", localGroup.getGroupName());
			values.put("AccountID", accId);
			values.put("Type", groupType);

			db.insert("GroupInfo", null, values);

		} else {

			ContentValues values = new ContentValues();
			values.put("GroupName", localGroup.getGroupName());

			long rowInserted = db.update("GroupInfo", values,
					"GroupNo = ? AND AccountID = ? AND Type = ?", new String[] {
							localGroup.getGroupNumber(), accId, groupType });

		}

		// True when a new group row was inserted or the stored name differs from the incoming one;
		// an existing row is rewritten with the incoming name either way.
		return isTableModified;

	}

	public boolean insertIntoDeviceGroup(GroupInfo groupInfo,
			String serialNumber, String accId) {

		Cursor cusror = db.query("DevicesGroup", null,
				"GroupNo = ? AND SerialNo = ? AND AccountID = ?", new String[] {
						groupInfo.getGroupNumber(), serialNumber, accId }, null,
				null, null);

		boolean isAlreadyExist = false;
		if (cusror != null && cusror.getCount() > 0) {
			isAlreadyExist = true;
		}

		if (cusror != null) {
			cusror.close();
		}

		if (!isAlreadyExist) {

			ContentValues values = new ContentValues();
			values.put("SerialNo", serialNumber);
			values.put("GroupNo", groupInfo.getGroupNumber());
			values.put("AccountID", accId);

			db.insert("DevicesGroup", null, values);

		}

		// Returns true when the pairing already existed and nothing was inserted, and false when a
		// new row was just added.
		return isAlreadyExist;
	}

	public boolean insertIntoUserGroup(GroupInfo groupInfo, String id,
			String accId) {

		Cursor cusror = db.query("UsersGroup", null,
				"GroupNo = ? AND UserID = ? AND AccountID = ?", new String[] {
						groupInfo.getGroupNumber(), id, accId }, null, null,
				null);

		boolean isAlreadyExist = false;
		if (cusror != null && cusror.getCount() > 0) {
			isAlreadyExist = true;
		}

		if (cusror != null) {
			cusror.close();
		}

		if (!isAlreadyExist) {

			ContentValues values = new ContentValues();
			values.put("UserID", id);
			values.put("GroupNo", groupInfo.getGroupNumber());
			values.put("AccountID", accId);

			db.insert("UsersGroup", null, values);

		}

		// Returns true when the pairing already existed and nothing was inserted, and false when a
		// new row was just added.
		return isAlreadyExist;
	}

	public void insertSRDeviceInfo(SRDeviceInformation sRDeviceInformation,
			String sRDeviceSecurityToken, int isFactoryResetSkip, String CurrentlyOperableByUserDevice) {
		try {

			ContentValues insertValue = new ContentValues();
			insertValue.put("SerialNumber",
					sRDeviceInformation.getSerialNumber());
			insertValue.put("SRDeviceSecurityToken", sRDeviceSecurityToken);
			insertValue.put("LogicalName", sRDeviceInformation.getName());
			insertValue
					.put("DeviceType", sRDeviceInformation.getDeviceType());
			insertValue
					.put("ServerSecurityType", Integer.parseInt(sRDeviceInformation.getSecurityLevel()));
			insertValue
					.put("CryptoKey1", sRDeviceInformation.getCryptoKey1());
			insertValue
					.put("CryptoKey2", sRDeviceInformation.getCryptoKey2());
			insertValue
					.put("CryptoKey3", sRDeviceInformation.getCryptoKey3());

			String dAllowDirect = sRDeviceInformation.getAllowDirect();

			// Only the exact, case-sensitive string "True" maps to 1; anything else, including
			// null or "true", is stored as 0. The isAllowDirect, isLocalAuthEnabled,
			// isDisableSRDevice and isBridge readers rely on this 1/0 encoding.
			if (dAllowDirect != null && dAllowDirect != null
					&& dAllowDirect.equals("True")) {
				insertValue.put("AllowDirect", 1);
			} else {
				insertValue.put("AllowDirect", 0);

			}

			String dLocalAuthEnabled = sRDeviceInformation
					.getLocalAuthEnabled();
			if (dLocalAuthEnabled != null && dLocalAuthEnabled != null
					&& dLocalAuthEnabled.equals("True")) {
				insertValue.put("LocalAuthEnabled", 1);
			} else {
				insertValue.put("LocalAuthEnabled", 0);

			}

			String disableValue = sRDeviceInformation.getDisabled();
			if (disableValue != null && disableValue.equals("True")) {
				insertValue.put("IsDisabled", 1);
			} else {
				insertValue.put("IsDisabled", 0);

			}

			String dAssignedBridge = sRDeviceInformation.getAssignedBridge();
			if (dAssignedBridge != null && dAssignedBridge.equals("True")) {
				insertValue.put("AssignedBridge", 1);
			} else {
				insertValue.put("AssignedBridge", 0);

			}

			insertValue.put("ANTSerialNumber",
					sRDeviceInformation.getAntSerialNumber());

			// Rows written here always carry an ANT network id, falling back to "0000" when the
			// incoming value is null or empty.
			String antNetworkId = "0000";

			if (sRDeviceInformation.getAntNetworkId() != null
					&& sRDeviceInformation.getAntNetworkId().length() > 0) {
				antNetworkId = sRDeviceInformation.getAntNetworkId();
			}

			insertValue.put("ANTNetworkId", antNetworkId);
			insertValue.put("isFactoryResetSkip", isFactoryResetSkip);
			String sLocation = sRDeviceInformation.getLocation();
			// An empty location is left out of the insert, so the column takes its table default
			// instead of an empty string.
			if (sLocation != null && sLocation.length() > 0) {
				insertValue.put("Location",
						sLocation);
			}
			insertValue.put("CurrentlyOperableByUserDevice",
					CurrentlyOperableByUserDevice);

			// Unlike the status, signal and battery fields below, an empty network status is left
			// out rather than given a fallback.
			if(sRDeviceInformation.getConnected()!=null && sRDeviceInformation.getConnected().length()>0){
				insertValue.put("SRNetworkStatus", sRDeviceInformation.getConnected().trim());
			}
			if(sRDeviceInformation.getStatus()!=null && sRDeviceInformation.getStatus().length()>0){
				insertValue.put("SRDeviceStatus", sRDeviceInformation.getStatus().trim());
			} else {
				// "-1" is the stored marker for an unknown device status, matching the battery
				// level fallback below.
				insertValue.put("SRDeviceStatus", "-1");
			}

			if(sRDeviceInformation.getSignalStrength()!=null && sRDeviceInformation.getSignalStrength().length()>0){
				insertValue.put("SignalStrength", sRDeviceInformation.getSignalStrength().trim());
			} else {
				insertValue.put("SignalStrength", "0");

			}

			if (sRDeviceInformation.getBatteryLevel() != null && sRDeviceInformation.getBatteryLevel().length() > 0) {
				insertValue.put("BatteryLevel", sRDeviceInformation.getBatteryLevel().trim());
			} else {
				insertValue.put("BatteryLevel", "-1");
			}
			// An operable device is being added, so the app no longer holds only non-operable devices.
			if(context != null && CurrentlyOperableByUserDevice.equalsIgnoreCase("True"))
				((SecuRemoteSmartApp) context).updateIsNonOperableOnly(false);
			// insertOrThrow raises on a constraint failure such as a duplicate serial number; the
			// catch turns that into a debug log, so callers get no signal that the row was not
			// added.
			db.insertOrThrow("ConnectedDeviceInfo", null, insertValue);
		} catch (Exception ex) {
			ApacheUtils.printDebugLog(5, "Exception in insert " + ex.getMessage());
		}

	}

	/**
	 * Upsert keyed only by serial number: an existing row has every column overwritten. IsRegister
	 * and IsAdmin are always written as 1, and the user device id comes from this phone's UDID.
	 */
	public void insertSRDeviceDetailsIntoWebDeviceInfo(String emailID,
			String password, String adminID, String accountID, String accountName,
			String userDevicename, String srDeviceSerialNumber, String sRDeviceName) {

		boolean alreadyPresent = false;
		Cursor cursor = db.query("WebDeviceInfo", null,
				"SRDeviceSerialNumber = ?",
				new String[] { srDeviceSerialNumber }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			alreadyPresent = true;
		}

		if (cursor != null) {
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("EmailAddress", emailID);
		values.put("Password", password);
		values.put("AdminID", adminID);
		values.put("AccountID", accountID);
		values.put("AccountName", accountName);
		values.put("UserDeviceName", userDevicename);
		values.put("UserDeviceID", Utils.getUdid());
		values.put("IsRegister", 1);
		values.put("IsAdmin", 1);
		values.put("SRDeviceSerialNumber", srDeviceSerialNumber);
		values.put("SRDeviceName", sRDeviceName);

		if (alreadyPresent) {

			db.update("WebDeviceInfo", values,
					"SRDeviceSerialNumber = ?",
					new String[] { srDeviceSerialNumber });

		} else {

			db.insert("WebDeviceInfo", null, values);
		}

	}

	/**
	 * Upsert into UserListInfo keyed only by serial number, always stamped with this phone's UDID.
	 */
	public long insertUserDevice(String accountID, String srDeviceSerialNumber,
			String userDeviceName, String userId) {
		long rowInserted;
		Cursor cursor = db.query("UserListInfo", null,
				"SRDeviceSerialNumber = ?",
				new String[] { srDeviceSerialNumber }, null, null, null);
		boolean isDeviceExist = false;
		if (cursor != null && cursor.getCount() > 0) {
			isDeviceExist = true;
		}

		if (cursor != null) {
			cursor.close();
		}

		if (isDeviceExist) {
			ContentValues values = new ContentValues();
			values.put("AccountID", accountID);
			values.put("UserDeviceID", Utils.getUdid());
			values.put("UserDeviceName", userDeviceName);
			values.put("SRDeviceSerialNumber", srDeviceSerialNumber);
			values.put("UserId", userId);

			rowInserted = db.update("UserListInfo", values,
					"SRDeviceSerialNumber = ?",
					new String[] { srDeviceSerialNumber });

		} else {
			ContentValues values = new ContentValues();
			values.put("AccountID", accountID);
			values.put("UserDeviceID", Utils.getUdid());
			values.put("UserDeviceName", userDeviceName);
			values.put("SRDeviceSerialNumber", srDeviceSerialNumber);
			values.put("UserId", userId);

			rowInserted = db.insert("UserListInfo", null, values);
		}

		// On update this holds the number of rows changed, while on insert it holds the new row id
		// (or -1 on failure), so callers cannot read both cases the same way.
		return rowInserted;
	}

	/**
	 * Returns the account id of the first matching WebDeviceInfo row, or an empty string when none
	 * exists.
	 */
	public String getAccountIDFromSerialNumber(String alias_name) {
		Cursor cursor;
		String accountID = "";
		cursor = db.query("WebDeviceInfo", null, "SRDeviceSerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			accountID = cursor.getString(cursor.getColumnIndex("AccountID"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return accountID;
	}

	/**
	 * Returns an empty string when the serial number has no ConnectedDeviceInfo row.
	 */
	public String getMacFromSerailNumber(String alias_name) {
		Cursor cursor;
		String macaddress = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			macaddress = cursor.getString(cursor
					.getColumnIndex("DeviceMacAddress"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return macaddress;
	}

	public String getSecurityToken(String alias_name) {
		Cursor cursor;
		String SecurityToken = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			SecurityToken = cursor.getString(cursor
					.getColumnIndex("SRDeviceSecurityToken"));
			// A matching row with a null token yields this fixed fallback, while a serial number
			// with no row at all yields an empty string.
			if(SecurityToken==null){
				SecurityToken = "6666666666";
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return SecurityToken;
	}

	public boolean isFactoryResetSkip(String alias_name) {
		Cursor cursor;
		String isbrdge = null;
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			isbrdge = cursor.getString(cursor
					.getColumnIndex("isFactoryResetSkip"));
		}

		if (cursor != null) {
			cursor.close();
		}

		// The flag is stored as an integer and read back as text, so only the value 1 counts as
		// true; a missing row or null column gives false.
		if (isbrdge != null && isbrdge.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	public String getSerialNumberFromAlias(String alias_name) {
		Cursor cursor;
		String name = "";
		cursor = db.query("ConnectedDeviceInfo", null, "LogicalName = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Walks every row that shares this logical name and keeps overwriting the result, so
			// when several devices share an alias the serial number of the last row returned wins.
			for (int i = 0; i < cursor.getCount(); i++) {
				name = cursor.getString(cursor.getColumnIndex("SerialNumber"));
				cursor.moveToNext();
			}

		}

		if (cursor != null) {
			cursor.close();
		}
		return name;
	}

	public String getUserIdFromSrNoInfo(String alias_name) {
		Cursor cursor;
		String userId = "";
		cursor = db.query("UserDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			userId = cursor.getString(cursor.getColumnIndex("UserId"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return userId;
	}

	public String getUserIdFromSrNo(String alias_name) {
		Cursor cursorUid;
		String userId = "";
		cursorUid = db.query("UserListInfo", null,
				"SRDeviceSerialNumber = ?", new String[] { alias_name }, null,
				null, null);

		if (cursorUid != null && cursorUid.getCount() > 0) {
			cursorUid.moveToFirst();
			userId = cursorUid.getString(cursorUid.getColumnIndex("UserId"));
		}
		if (cursorUid != null) {
			cursorUid.close();
		}
		return userId;

	}

	public String getUserNameFromUid(String alias_name) {
		Cursor cursorUserName;
		String userName = "";
		// A null or empty id skips the query and returns an empty string.
		if (alias_name != null && alias_name.length() > 0) {

			cursorUserName = db.query("Users", null, "Id = ?",
					new String[] { alias_name }, null, null, null);

			if (cursorUserName != null && cursorUserName.getCount() > 0) {
				cursorUserName.moveToFirst();
				userName = cursorUserName.getString(cursorUserName
						.getColumnIndex("FirstName"));
			}
			if (cursorUserName != null) {
				cursorUserName.close();
			}

		}

		return userName;

	}

	/**
	 * Resolves alias to serial number, then looks for a user id first in UserDeviceInfo and then
	 * in UserListInfo. When no first name is found, it falls back to the name tied to this phone's
	 * UDID and the device's account.
	 */
	public String getUserNameFromAlias(String alias_name) {
		String serialNo = getSerialNumberFromAlias(alias_name);
		String userId = getUserIdFromSrNoInfo(serialNo);

		if (userId == null || userId.length() == 0) {
			userId = getUserIdFromSrNo(serialNo);
		}

		String userName = getUserNameFromUid(userId);

		if (userName == null || userName.length() == 0) {
			String accId = getAccountIDFromSerialNumber(serialNo);
			userName = isUserNameUsinguuid(Utils.getUdid(), accId);
		}

		return userName;
	}

	/**
	 * Same lookup as getUserNameFromAlias but starts from a serial number and checks only
	 * UserListInfo for the user id.
	 */
	public String getUserNameFromSrNo(String serialNo) {

		String userId = getUserIdFromSrNo(serialNo);

		String userName = getUserNameFromUid(userId);

		if (userName == null || userName.length() == 0) {
			String accId = getAccountIDFromSerialNumber(serialNo);
			userName = isUserNameUsinguuid(Utils.getUdid(), accId);
		}

		return userName;
	}

	public boolean isBridge(String alias_name) {
		Cursor cursor;
		String isbrdge = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			isbrdge = cursor.getString(cursor
					.getColumnIndex("AssignedBridge"));
		}

		if (cursor != null) {
			cursor.close();
		}

		// A missing device row leaves the default empty string, which reads as false.
		if (isbrdge != null && isbrdge.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isDisableSRDevice(String alias_name) {
		Cursor cursor;
		String deviceDisable = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			deviceDisable = cursor.getString(cursor.getColumnIndex("IsDisabled"));
		}

		if (cursor != null) {
			cursor.close();
		}

		if (deviceDisable != null && deviceDisable.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isAllowDirect(String alias_name) {
		Cursor cursor;
		String allowDirect = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			allowDirect = cursor
					.getString(cursor.getColumnIndex("AllowDirect"));
		}

		if (cursor != null) {
			cursor.close();
		}

		if (allowDirect != null && allowDirect.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isLocalAuthEnabled(String alias_name) {
		Cursor cursor;
		String localAuthEnabled = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			localAuthEnabled = cursor.getString(cursor
					.getColumnIndex("LocalAuthEnabled"));
		}

		if (cursor != null) {
			cursor.close();
		}
		if (localAuthEnabled != null
				&& localAuthEnabled.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns an empty string when no row matches.
	 */
	public String getANTNWID(String alias_name) {
		Cursor cursor;
		String AntID = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			AntID = cursor.getString(cursor.getColumnIndex("ANTNetworkId"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return AntID;
	}

	public String getDeviceType(String alias_name) {
		Cursor cursor;
		// "-1" is returned when no device row matches the serial number.
		String deviceType = "-1";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			deviceType = cursor.getString(cursor.getColumnIndex("DeviceType"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return deviceType;
	}

	/**
	 * For each input alias, gathers every device on the same ANT network and keeps the aliases of
	 * those whose serial number starts with "SRB-33" or "SRB-44". The local alias is preferred,
	 * WebDeviceInfo's device name is the fallback, and duplicates are skipped.
	 */
	public List<String> getBridgeAlisName(List<String> alisname) {
		List<String> listAlis = new ArrayList<String>();
		String antNW;
		if (alisname != null && alisname.size() > 0) {
			for (String alis : alisname) {
				antNW = getANTNWID(alis);
				// Inputs with no device row return an empty network id here and are skipped.
				if (antNW != null && antNW.length() > 0) {
					ArrayList<String> listOfSameANT = new ArrayList<String>();
					listOfSameANT = getSameANTDeviceList(antNW, false, false);
					for (String serialNumber : listOfSameANT) {
						if (serialNumber != null
								&& (serialNumber.startsWith("SRB-33") || serialNumber
										.startsWith("SRB-44"))) {
							String alias = getAliasName(serialNumber);
							if (alias != null && alias.length() > 0) {
								if (!listAlis.contains(alias)) {
									listAlis.add(alias.trim());
								}
							} else {
								alias = getAlisFromWeb(serialNumber);
								if (alias != null && alias.length() > 0) {
									if (!listAlis.contains(alias)) {
										listAlis.add(alias.trim());
									}
								}
							}
						}

					}

				}

			}
		}
		return listAlis;
	}

	/**
	 * Looks up by serial number and returns the device name stored from the web record, or an
	 * empty string.
	 */
	public String getAlisFromWeb(String alias_name) {
		Cursor cursor;
		String Alis = "";
		cursor = db.query("WebDeviceInfo", null,
				"SRDeviceSerialNumber = ?", new String[] { alias_name }, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			Alis = cursor.getString(cursor.getColumnIndex("SRDeviceName"));
		}

		if (cursor != null) {
			cursor.close();
		}
		return Alis;
	}

	public String getANTSerailNumber(String alias_name) {
		Cursor cursor;
		String AntSerialNumber = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			AntSerialNumber = cursor.getString(cursor
					.getColumnIndex("ANTSerialNumber"));
		}

		if (cursor != null) {
			cursor.close();
		}
		// No stored ANT serial number (or too short to hold the prefix)
		if (AntSerialNumber == null || AntSerialNumber.length() < 2) {
			return "";
		}
		// Drops the first two characters of the stored ANT serial number, so a stored "AB1234" is
		// returned as "1234".
		return AntSerialNumber.substring(2, AntSerialNumber.length());
	}

}
