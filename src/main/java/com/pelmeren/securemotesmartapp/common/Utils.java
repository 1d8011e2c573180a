/*
 * Holds process-wide mutable state and a set of helpers shared by the app's screens and services:
 * static fields carry device data, diagnostic lists, the connected-device table, a timer and flags
 * between callers, and nothing synchronizes them, so a writer must store a value before any reader
 * uses it. Constant groups define request codes, database column names, serial-number prefixes and
 * broadcast action strings, and the make*IntentFilter methods bundle those actions for receivers.
 * Conversion helpers move between hex text, bytes, integers and ASCII, and the version and prefix
 * lookups read the local database through SecuRemoteSmartApp to choose DFU scan UUIDs and feature
 * flags. The alert helpers read pending lists from shared preferences, clear them and launch
 * DialogActivity, while the group-sync methods write server data into the database and broadcast
 * once when anything changed.
 */
package com.pelmeren.securemotesmartapp.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.main.SubmitIssueActivity;
import com.pelmeren.securemotesmartapp.model.DeviceDiagnosticInformationModel;
import com.pelmeren.securemotesmartapp.model.Hint;
import com.pelmeren.securemotesmartapp.model.LogDeviceProperties;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.Groups;
import com.pelmeren.securemotesmartapp.wrappers.OperableSRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils 
{
	/**
	 * Null until setDeviceDiagnosticInfo stores a list; the list is kept by reference, so later
	 * changes made by the caller show up here.
	 */
	public static ArrayList<DeviceDiagnosticInformationModel> deviceDiagnosticInfo;
	/**
	 * Written by setRemoteOpeResponse and read back by getResponseRemoteOpe; null until first set.
	 */
	public static RemoteOpeResponse remoteOpeResponse;
	/**
	 * Raw device bytes shared through setDeviceData/getDeviceData; the array is held by reference,
	 * not copied, and is null until set.
	 */
	public static byte[] srDeviceData;
	/**
	 * Both char2c08 tables start null and are only replaced wholesale through their setters; the
	 * child table maps a String key to its own Hashtable of values.
	 */
	public static Hashtable<String, Object> char2c08Data;
	public static Hashtable<String, Hashtable<String, Object>> char2c08ChildData;
	/**
	 * Kept as strings, not numbers, with "0" as the value until something overwrites them.
	 */
	public static String autoLockTime = "0";
	public static String lanScanTime = "0";
	public static int autoLockTimePos;
	/**
	 * isAddUserViaInviteCode and isAccountLookupViaAdmin steer getRequestTypeFromResponse between
	 * two request codes, so they must be set before a matching response is mapped, and nothing in
	 * that method turns a true flag back off.
	 */
	public static boolean isRemoteOpeAsk = false;
	public static boolean isAddUserViaInviteCode = false;
	public static boolean isAccountLookupViaAdmin = false;
	/**
	 * Empty until setUdid; getUdidForDevice returns the same value with every hyphen removed.
	 */
	public static String UDID = "";
	/**
	 * Starts null, unlike the child-device lists below, so readers of getHashconnectedbda must
	 * handle null until setHashconnectedbda runs.
	 */
	public static Hashtable<String, PelmerenDeviceActor> hashconnectedbda = null;
	/**
	 * Lookup table for bytesToHex: a nibble value 0 to 15 indexes its uppercase hex digit.
	 */
	protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static String azureStackVersion = "";
	public static String azureAppVersion = "";
	public static String azureBootVersion = "";
	public static String azureNetworkVersion = "";
	public static String lpcFirmwareVersionCheck = "srblpc";
	public static String REMOTE_DEVICE_SERIAL_NUMBER = "";
	public static String CURRENT_SERIAL_NUMBER = "";

	/**
	 * A single shared timer; setTimer replaces the reference without cancelling whatever timer was
	 * stored before.
	 */
	public static CountDownTimer timer;
	public static ProgressDialog dialog;
	//Firmware Release
	public static int DFU_FIX_RANDOM = 99999;
	/**
	 * UUIDs are built from their most- and least-significant 64-bit halves; the legacy and secure
	 * control-point and packet pairs differ only in the first half.
	 */
	public static final UUID DEFAULT_DFU_CONTROL_POINT_UUID_LEGACY = new UUID(-6968992477015028178L, -9019961124124226578L);
	public static final UUID DEFAULT_DFU_PACKET_UUID_LEGACY = new UUID(-6968992481309995474L, -9019961124124226578L);
	public static final UUID DEFAULT_DFU_VERSION_UUID_LEGACY = new UUID(23313385713630L, 1523193452336828707L);
	public static final UUID DEFAULT_DFU_CONTROL_POINT_UUID_SECURE = new UUID(-8157989241631715488L, -6937650605005804976L);
	public static final UUID DEFAULT_DFU_PACKET_UUID_SECURE = new UUID(-8157989237336748192L, -6937650605005804976L);
	//Button Disable handling
	public static boolean isFirmwareButtonPressed = false;
	/**
	 * These collections are created at class load, so they are never null, but they are shared by
	 * every caller and are plain mutable containers.
	 */
	public static ArrayList<String> aListChildDevices = new ArrayList<>();
	public static Hashtable<String, Integer> ht_ServerChildStatus = new Hashtable<>();
	public static ArrayList<String> lsConnectedChildDevices = new ArrayList<>();
	public static ArrayList<String> lsDisconnectedChildDevices = new ArrayList<>();
	/**
	 * Defaults to the four-letter text "null", not a null reference; getpadserial returns exactly
	 * that text until setpadserial is called.
	 */
	public static String padserialconnect = "null";

	/**
	 * The same 16-byte IV is passed to both encrypt and decryptbytearray, so the two only
	 * round-trip while this array is unchanged; it is public and mutable.
	 */
	public static byte[] ivBytes = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};
	public static byte[] Keyfob_Key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	public static boolean isKeyConnected = false;

	public static CountDownTimer getTimer() {
		return timer;
	}

	public static void setTimer(CountDownTimer time) {
		Utils.timer = time;
	}

	public static String getUdid() {
		return UDID;
	}

	/**
	 * Strips every hyphen, so a 36-character UUID string becomes 32 hex characters, the form
	 * makeUserDeviceID turns back into hyphenated groups.
	 */
	public static String getUdidForDevice() {
		return UDID.replaceAll("-","");
	}

	public static void setUdid(String udid) {
		UDID = udid;
	}

	public static String getpadserial(){
		return padserialconnect;
	}

	public static void setpadserial(String padserial){
		padserialconnect=padserial;
	}

	/** is Ethernet connected -Bridge */
	public static boolean isEthernet = false;

	/**
	 * Rebuilds the 8-4-4-4-12 grouping from a bare 32-character id, e.g.
	 * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef". Input
	 * shorter than 32 characters gives "", characters past 32 are dropped, and a null id throws
	 * inside the try and also yields "".
	 */
	public static String makeUserDeviceID(String id) {
		String uuid = "";
		try {
			if (id.length() >= 32) {
				uuid = (id.substring(0, 8) + "-" +
						id.substring(8, 12) + "-" +
						id.substring(12, 16) + "-" +
						id.substring(16, 20) + "-" +
						id.substring(20, 32));
			}
		} catch (Exception e) {
		}
		return uuid;
	}

	/**
	 * Returns a fresh random UUID on every call; nothing is cached here, so the caller has to keep
	 * the value, for example through setUdid.
	 */
	public static String AppUDID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Service call
	 */
	public static final int REQUEST_AUTHORIZATION = 1;
	/**
	 * Together with REQUEST_AUTHORIZATION these are the codes getRequestTypeFromResponse can
	 * return; 4 and 16 are not assigned, and 0 is that method's result for an unknown name.
	 */
	public static final int AUTHORIZED_USER_DEVICE = 2;
	public static final int ACCOUNT_LOOKUP= 3;
	public static final int CREATE_ACCOUNT = 5;
	public static final int CREATE_ADMINISTRATOR = 6;
	public static final int ADDUSER_DEVICE_VIA_INVITE_CODE = 7;
	public static final int ADDUSER_DEVICE_VIA_ACCOUNT_ID = 8;
	public static final int INVITE_USER_DEVICE = 9;
	public static final int REMOVE_USER_DEVICE = 10;
	public static final int USER_DEVICE_LIST = 11;
	public static final int REGISTER_SR_DEVICE = 12;
	public static final int DEREGISTER_SR_DEVICE = 13;
	public static final int SR_DEVICE_INFO = 14;
	public static final int OPERABLE_SR_DEVICES_FULL_LISTING = 15;
	public static final int FAILURE_RESPONSE = 17;
	public static final int UPDATE = 18;
	public static final int SRDEVICE_UPDATE = 19;
	public static final int OPERATION_STATUS = 20;
	public static final int RECORD_OPERATION_STATUS_AUDITLOG = 21;
	public static final int RECORD_OPERATION_STATUS_SERIALNUMBER = 22;
	public static final int CURRENT_TIME = 23;
	public static final int OPERATE_SR_DEVICE = 24;
	public static final int ADMINISTRATOR_LOOKUP_VIA_EMAIL_ADDRESS = 25;
	public static final int ADMINISTRATOR_LOOKUP_VIA_ADMINISTRATOR_ID = 26;
	public static final int REQUEST_FINGERPRINT = 27;

	/**
	 * Bluetooth request code
	 */
	public static final int REQUEST_ENABLE_BT = 2001;

	/* Shared Preference for Keyfob data*/
	public static final String ISSKEYPREFS = "ISSKEY-prefs";

	/** Database Tables */
	public static final String TABLE_USERS = "Users";
	public static final String TABLE_USERDEVICEINFO = "UserDeviceInfo";

	/** Database column names in Users table */
	public static final String USERS_ID = "Id";
	public static final String USERS_ACCOUNT_ID = "AccountId";
	public static final String USERS_FIRST_NAME = "FirstName";
	public static final String USERS_MIDDLE_NAME = "MiddleInitial";
	public static final String USERS_LAST_NAME = "LastName";
	public static final String USERS_ISDISABLE = "Disabled";
	public static final String USERS_SALUTATION = "Salutation";
	public static final String USERS_TITLE = "Title";
	public static final String USERS_DEPT = "Department";
	public static final String USERS_EMAIL_ADDRESS = "EmailAddress";
	public static final String USERS_ISSYSTEMGEN = "IsSystemGenerated";

	/** Database column names in UserDeviceInfo table */
	public static final String USERDEVICE_LIST_USER_DEVICE_ID = "UserDeviceID";
	public static final String USERDEVICE_LIST_USER_DEVICE_NAME = "UserDeviceName";
	public static final String USERDEVICE_LIST_USER_SRDEVICE_SERIAL_NUMBER = "SRDeviceSerialNumber";
	public static final String USERDEVICE_LIST_ACCOUNT_ID = "AccountID";
	public static final String USERDEVICE_LIST_USER_ID = "UserId";

	/** DataBase Column names for UserDeviceInfo Table*/
	public static final String USERDEVICE_INFO_USER_DEVICE_ID = "UserDeviceID";
	/**
	 * USERDEVICE_INFO_USER_DEVICE_ID and USERDEVICE_LIST_USER_DEVICE_ID name the same column text,
	 * "UserDeviceID".
	 */
	public static final String USERDEVICE_INFO_SR_NO = "SerialNumber";
	public static final String USERDEVICE_INFO_DEVICENAME = "UserDeviceName";
	public static final String USERDEVICE_INFO_USER_ID = "UserId";
	public static final String USERDEVICE_INFO_ACC_ID = "AccountId";

	/** Web Database column names */
	public static final String WEBDEVICEINFO_ACCOUNT_ID = "AccountID";
	public static final String WEBDEVICEINFO_ACCOUNT_NAME = "AccountName";
	public static final String WEBDEVICEINFO_IS_ADMIN = "IsAdmin";
	public static final String WEBDEVICEINFO_IS_REGISTER = "IsRegister";
	public static final String WEBDEVICEINFO_ADMINISTRATOR_ID = "AdminID";
	public static final String WEBDEVICEINFO_EMAIL_ADDRESS = "EmailAddress";
	public static final String WEBDEVICEINFO_PASSWORD = "Password";
	public static final String WEBDEVICEINFO_USER_DEVICE_ID = "UserDeviceID";
	public static final String WEBDEVICEINFO_USER_DEVICE_NAME = "UserDeviceName";
	public static final String WEBDEVICEINFO_USER_SRDEVICE_NAME = "SRDeviceName";
	public static final String WEBDEVICEINFO_USER_SRDEVICE_SERIAL_NUMBER = "SRDeviceSerialNumber";

	// Common intent Filter
	public static final String ACTION_GATT_CONNECTED = "com.pelmeren.hickorysmart.ACTION_GATT_CONNECTED";
	/**
	 * Receivers match these action strings exactly, so the text, not the constant name, is the
	 * contract; a few differ from their names, such as ACTION_DEVICE_CHANGEd, ACTION_BATTERY_INFO
	 * and ACTION_AUDIT_TRAIL.
	 */
	public static final String ACTION_GATT_DISCONNECTED = "com.pelmeren.hickorysmart.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_PAIR = "com.pelmeren.hickorysmart.ACTION_PAIR";
	public static final String ACTION_SEND_DATA = "com.pelmeren.hickorysmart.ACTION_SEND_DATA";
	public static final String ACTION_DEVICE_NOT_FOUND = "com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND";
	public static final String ACTION_STATUS = "com.pelmeren.hickorysmart.ACTION_STATUS";
	public static final String ACTION_DISCONNECTTIMER = "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER";
	public static final String ACTION_COMMUNICATING_DEVICE = "com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE";
	public static final String ACTION_AUTO_UNLOCK = "com.pelmeren.hickorysmart.ACTION_AUTO_UNLOCK";
	public static final String ACTION_ESTABLISH_NETWORK = "com.pelmeren.hickorysmart.ACTION_ESTABLISH_NETWORK";
	public static final String ACTION_DEVICE_NAME_CHANGED = "com.pelmeren.hickorysmart.ACTION_DEVICE_NAME_CHANGED";
	public static final String ACTION_UPDATE_BATTERY_ICON = "com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON";
	public static final String ACTION_VERY_LOW_BATTERY = "com.pelmeren.hickorysmart.ACTION_VERY_LOW_BATTERY";
	public static final String ACTION_DEVICE_CHANGEd = "com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED";
	public static final String ACTION_WRITE_CONFIGURATION = "com.pelmeren.hickorysmart.ACTION_WRITE_CONFIGURATION";
	public static final String ACTION_DFUMODE = "com.pelmeren.hickorysmart.ACTION_DFUMODE";
	public static final String ACTION_BATTERY_INFO = "com.pelmeren.hickorysmart.ACTION_REPLACE_INFO";
	public static final String ACTION_OPERATION_FAIL = "com.pelmeren.hickorysmart.ACTION_OPERATION_FAIL";
	public static final String ACTION_DEVKIT_OPERATION = "com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION";
	public static final String ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION = "com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION";
	public static final String ACTION_DEVKIT_ONLINE_OPERATION = "com.pelmeren.hickorysmart.ACTION_DEVKIT_ONLINE_OPERATION";
	public static final String ACTION_SR_ERROR_CODE_MEG = "com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG";
	public static final String ACTION_AUDIT_TRAIL = "com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL";
	public static final String ACTION_DEVICE_DIAGNOSTICS = "com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS";
	public static final String ACTION_DEVICE_DIAGNOSTICS_INFORMATION = "com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS_INFORMATION";
	public static final String ACTION_BRIDGE_NETWORK_CONFIGURATION = "com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION";
	public static final String ACTION_BRIDGE_CHILD_DEVICE = "com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE";
	public static final String ACTION_UPDATE_CHILD_DEVICE = "com.pelmeren.hickorysmart.ACTION_UPDATE_CHILD_DEVICE";
	public static final String ACTION_OPERATION_QUEUE = "com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE";
	public static final String ACTION_REMOTE_OPERATION_STOP = "com.pelmeren.hickorysmart.ACTION_REMOTE_OPERATION_STOP";
	public static final String ACTION_NOTIFY_DATA_CONSTANT = "com.pelmeren.hickorysmart.ACTION_NOTIFY_DATA_CONSTANT";
	public static final String ACTION_KEYFOB_SCAN = "com.pelmeren.hickorysmart.ACTION_KEYFOB_SCAN";
	public static final String ACTION_LOCAL_INDIRECT_OPERATION = "com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION";
	public static final String ACTION_REMOVE_PROGRESSBAR = "com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR";
	public static final String ACTION_GET_ASSO_DEVICE = "com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE";
	public static final String ACTION_TAP_STATUS_BUTTON = "com.pelmeren.hickorysmart.ACTION_TAP_STATUS_BUTTON";
	public static final String ACTION_UPDATE_USER_GROUPS = "com.pelmeren.hickorysmart.ACTION_UPDATE_USER_GROUPS";
	public static final String ACTION_UPDATE_DEVICE_GROUPS = "com.pelmeren.hickorysmart.ACTION_UPDATE_DEVICE_GROUPS";

	//Firmware Upgrade
	public static final String ACTION_FIRMWARE_SERVICE_DONE = "com.pelmeren.hickorysmart.ACTION_FIRMWARE_SERVICE";
	public static final String ACTION_UPDATE_SERVICE_FAIL = "com.pelmeren.hickorysmart.ACTION_UPDATE_SERVICE_FAIL";
	public static final String ACTION_INTERNET_CONNECTION_LOST = "com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST";
	public static final String ACTION_APP_UPDATE = "com.pelmeren.hickorysmart.ACTION_APP_UPDATE";

	//List for Keyfob Activity and fragments
	public static final String ACTION_KEYFOB_NOT_FOUND = "com.pelmeren.hickorysmart.ACTION_KEYFOB_NOT_FOUND";
	public static final String ACTION_ADD_KEYFOB_USER = "com.pelmeren.hickorysmart.ACTION_ADD_KEYFOB_USER";
	public static final String ACTION_KEYFOB_GATT_CONNECTED = "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_CONNECTED";
	public static final String ACTION_KEYFOB_GATT_DISCONNECTED = "com.pelmeren.hickorysmart.ACTION_KEYFOB_GATT_DISCONNECTED";
	public static final String ACTION_KEYFOB_START_ANIM = "com.pelmeren.hickorysmart.ACTION_KEYFOB_START_ANIM";

	//BlePrifile Device Name
	public static final String SR_DEVICE_NAME = "srDeviceName";
	public static final String SR_DEVICE_LOCATION = "srDeviceLocation";
	public static final String KEY_DEVICE_NAME = "deviceName";
	public static final String SERIAL_NUMBER = "serialNumber";
	public static final String SECURITY_TOKEN = "securityToken";

	//Default Token
	public static final String SR_DEFAULT_TOKEN = "6666666666";

	//Device Camera Strings
	public static final String KEY_CAM_ADDRESS = "camAddress";
	public static final String KEY_CAM_USER = "camUser";
	public static final String KEY_CAM_PATH = "camPath";
	public static final String KEY_CAM_FORCEFETCH = "camForceFetch";
	public static final String KEY_CAM_TYPE = "camType";
	public static final String KEY_CAM_TYPENAME = "camTypeName";
	public static final String KEY_CAM_MODEL = "camModel";
	public static final String KEY_CAM_MODELNAME = "camModelName";
	public static final String KEY_CAM_DOOR = "camDoor";
	public static final String KEY_CAM_PASS = "camPass";
	public static final String KEY_CAM_STATUS = "camStatus";
	public static final String KEY_CAM_PORT = "camPort";
	public static final String CAM_TYPE_DLINK = "Dlink";
	public static final String CAM_TYPE_FOSCAM = "Foscam";

	//Prefixes
	public static final String PREFIX_SRB_33 = "SRB-33";
	/**
	 * The prefix helpers further down compare against string literals, not these constants, so
	 * editing a constant here does not change them; "RAS" is also shorter than the "RASBB" those
	 * helpers test.
	 */
	public static final String PREFIX_SRB_44 = "SRB-44";
	public static final String PREFIX_PDQ_00 = "PDQ-00";
	public static final String PREFIX_RASBB = "RAS";
	public static final String PREFIX_SRG_01 = "SRG-01";
	public static final String PREFIX_SAF_11 = "SAF-11";
	public static final String PREFIX_SAF_22 = "SAF-22";
	public static final String PREFIX_CARD_READER = "KEYFOB";
	public static final String PREFIX_SRE_02 = "SRE-02";
	public static final String PREFIX_SRE_01 = "SRE-01";
	public static final String PREFIX_SRD_11 = "SRD-11";
	public static final String PREFIX_SRD_22 = "SRD-22";
	public static final String PREFIX_SRD_33 = "SRD-33";
	public static final String PREFIX_SRS_01 = "SRS-01";

	public static byte[] getDeviceData() {
		return srDeviceData;
	}

	public static void setDeviceData(byte[] data) {
		srDeviceData = data;
	}

	/**
	 * The broad filter for GATT and operation events; it leaves out ACTION_ESTABLISH_NETWORK,
	 * ACTION_DEVICE_NAME_CHANGED, ACTION_DEVICE_CHANGEd and ACTION_UPDATE_CHILD_DEVICE, which only
	 * makeFragmentIntentFilter includes, so a receiver registered with this one never gets them.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_PAIR);
		intentFilter.addAction(ACTION_SEND_DATA);
		intentFilter.addAction(ACTION_DEVICE_NOT_FOUND);
		intentFilter.addAction(ACTION_STATUS);
		intentFilter.addAction(ACTION_DISCONNECTTIMER);
		intentFilter.addAction(ACTION_COMMUNICATING_DEVICE);
		intentFilter.addAction(ACTION_AUTO_UNLOCK);
		intentFilter.addAction(ACTION_UPDATE_BATTERY_ICON);
		intentFilter.addAction(ACTION_VERY_LOW_BATTERY);
		intentFilter.addAction(ACTION_WRITE_CONFIGURATION);
		intentFilter.addAction(ACTION_DFUMODE);
		intentFilter.addAction(ACTION_BATTERY_INFO);
		intentFilter.addAction(ACTION_OPERATION_FAIL);
		intentFilter.addAction(ACTION_DEVKIT_OPERATION);
		intentFilter.addAction(ACTION_DEVKIT_OPERATION_HARDWARE_CONFIGURATION);
		intentFilter.addAction(ACTION_DEVKIT_ONLINE_OPERATION);
		intentFilter.addAction(ACTION_SR_ERROR_CODE_MEG);
		intentFilter.addAction(ACTION_AUDIT_TRAIL);
		intentFilter.addAction(ACTION_DEVICE_DIAGNOSTICS);
		intentFilter.addAction(ACTION_DEVICE_DIAGNOSTICS_INFORMATION);
		intentFilter.addAction(ACTION_BRIDGE_NETWORK_CONFIGURATION);
		intentFilter.addAction(ACTION_BRIDGE_CHILD_DEVICE);
		intentFilter.addAction(ACTION_OPERATION_QUEUE);
		intentFilter.addAction(ACTION_REMOTE_OPERATION_STOP);
		intentFilter.addAction(ACTION_NOTIFY_DATA_CONSTANT);
		intentFilter.addAction(ACTION_LOCAL_INDIRECT_OPERATION);
		intentFilter.addAction(ACTION_REMOVE_PROGRESSBAR);
		intentFilter.addAction(ACTION_GET_ASSO_DEVICE);
		return intentFilter;
	}

	/**
	 * Covers only the keyfob actions; none of the general GATT actions are included.
	 */
	public static IntentFilter makeKeyfobUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_KEYFOB_NOT_FOUND);
		intentFilter.addAction(ACTION_ADD_KEYFOB_USER);
		intentFilter.addAction(ACTION_KEYFOB_GATT_CONNECTED);
		intentFilter.addAction(ACTION_KEYFOB_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_KEYFOB_SCAN);
		intentFilter.addAction(ACTION_KEYFOB_START_ANIM);
		return intentFilter;
	}

	//FirmwareUpdate
	public static IntentFilter makeFirmwareUpgradeIntentFilter() {
		// ACTION_UPDATE_SERVICE_FAIL and ACTION_APP_UPDATE are defined beside these but are not
		// part of this filter.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FIRMWARE_SERVICE_DONE);
		intentFilter.addAction(ACTION_INTERNET_CONNECTION_LOST);
		return intentFilter;
	}

	/**
	 * A narrow filter for receivers that only need data, disconnect-timer and progress-bar events.
	 */
	public static IntentFilter makeUsesIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_DATA);
		intentFilter.addAction(ACTION_DISCONNECTTIMER);
		intentFilter.addAction(ACTION_REMOVE_PROGRESSBAR);
		return intentFilter;
	}

	/**
	 * A fragment registered with this filter also gets ACTION_GATT_CONNECTED and
	 * ACTION_INTERNET_CONNECTION_LOST, but none of the devkit hardware, audit-trail or queue
	 * actions.
	 */
	public static IntentFilter makeFragmentIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_BATTERY_ICON);
		intentFilter.addAction(ACTION_STATUS);
		intentFilter.addAction(ACTION_OPERATION_FAIL);
		intentFilter.addAction(ACTION_COMMUNICATING_DEVICE);
		intentFilter.addAction(ACTION_DISCONNECTTIMER);
		intentFilter.addAction(ACTION_DEVICE_CHANGEd);
		intentFilter.addAction(ACTION_DEVKIT_OPERATION);
		intentFilter.addAction(ACTION_DEVICE_DIAGNOSTICS);
		intentFilter.addAction(ACTION_BRIDGE_NETWORK_CONFIGURATION);
		intentFilter.addAction(ACTION_DEVICE_NOT_FOUND);
		intentFilter.addAction(ACTION_ESTABLISH_NETWORK);
		intentFilter.addAction(ACTION_DEVICE_NAME_CHANGED);
		intentFilter.addAction(ACTION_BRIDGE_CHILD_DEVICE);
		intentFilter.addAction(ACTION_INTERNET_CONNECTION_LOST);
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_UPDATE_CHILD_DEVICE);
		return intentFilter;
	}

	public static ArrayList<DeviceDiagnosticInformationModel> getDeviceDiagnosticInfo() {
		return deviceDiagnosticInfo;
	}

	public static void setDeviceDiagnosticInfo(ArrayList<DeviceDiagnosticInformationModel> deviceDiagnosticInfo) {
		Utils.deviceDiagnosticInfo = deviceDiagnosticInfo;
	}

	/**
	 * Stores the caller's table by reference; later puts by the caller are seen by every
	 * getHashconnectedbda reader.
	 */
	public static void setHashconnectedbda(Hashtable<String, PelmerenDeviceActor> hashconnectedbda) {
		Utils.hashconnectedbda = hashconnectedbda;
	}

	public static Hashtable<String, PelmerenDeviceActor> getHashconnectedbda() {
		return hashconnectedbda;
	}

	/**
	 * Listens for the progress, error and log broadcasts sent by the DFU library's service, whose
	 * action names are fixed by that library.
	 */
	public static IntentFilter makeDfuUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		return intentFilter;
	}

	// Joins whitespace separated hex tokens, padding single digits with a leading zero
	public static String padIt(String it) {
		// Turns space-separated hex tokens into one run with no separators, e.g. "0 1 A 2f" gives
		// "00010A2f". Tokens longer than two characters are copied unchanged, and blank input
		// gives "".
		String s = "";
		StringTokenizer tokenizer = new StringTokenizer(it);
		while (tokenizer.hasMoreElements()) {
			String t = (String) tokenizer.nextElement();
			if (t.length() == 1) {
				s = s + "0" + t;
			} else {
				s = s + t;
			}
		}
		return s;
	}

	/**
	 * Same token padding as padIt, kept as a separate copy, so changing one does not change the
	 * other.
	 */
	public static String padItkeyfob(String it) {
		String s = "";
		StringTokenizer tokenizer = new StringTokenizer(it);
		while (tokenizer.hasMoreElements()) {
			String t = (String) tokenizer.nextElement();
			if (t.length() == 1) {
				s = s + "0" + t;
			} else {
				s = s + t;
			}
		}
		return s;
	}

	public static void setRemoteOpeResponse(RemoteOpeResponse reponse) {
		remoteOpeResponse = reponse;
	}

	public static RemoteOpeResponse getResponseRemoteOpe() {
		return remoteOpeResponse;
	}

	public static Hashtable<String, Object> getChar2c08Data() {
		return char2c08Data;
	}

	public static void setChar2c08Data(Hashtable<String, Object> char2c08Data) {
		Utils.char2c08Data = char2c08Data;
	}

	public static Hashtable<String, Hashtable<String, Object>> getChar2c08ChildData() {
		return char2c08ChildData;
	}

	public static void setChar2c08ChildData(Hashtable<String, Hashtable<String, Object>> char2c08ChildData) {
		Utils.char2c08ChildData = char2c08ChildData;
	}

	public static boolean getIsBridgeEtherNetMode() {
		return isEthernet;
	}

	public static void setIsBridgeEtherNetMode(boolean isEther) {
		isEthernet = isEther;
	}

	// Decodes hex pairs to characters; everything after the first zero byte stays zero
	public static String hexStringToAscii(String hex) {
		// The array length is hex.length() / 2, so an odd trailing character is ignored. "414200"
		// becomes "AB" followed by a NUL character, length 3, because zero bytes are kept, not
		// trimmed. Pairs after the first zero are never parsed, so non-hex text there cannot
		// throw, while a bad pair before it throws NumberFormatException. The String is built with
		// the platform default charset.
		byte[] bytes = new byte[hex.length() / 2];
		boolean restNull = false;
		for (int i = 0; i < bytes.length; i++) {
			if (!restNull) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
				if (bytes[i] == 0) {
					restNull = true;
				}
			} else {
				bytes[i] = 0;
			}
		}
		return new String(bytes);
	}

	/**
	 * setFilters replaces any filters already on the field, including earlier length or character
	 * filters.
	 */
	public static void setEditTextMaxLength(int length, EditText edt_adv_int) {
		InputFilter[] filterArray = { new InputFilter.LengthFilter(length) };
		edt_adv_int.setFilters(filterArray);
	}

	/**
	 * Integer.toHexString adds no padding, so characters below 0x10 give one digit and characters
	 * above 0xFF give more than two; "A\n" gives "41a", which hexStringToAscii does not read back
	 * as the same text. The output is lowercase.
	 */
	public static String asciiToHex(String asciiValue) {
		char[] chars = asciiValue.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			hex.append(Integer.toHexString(chars[i]));
		}
		return hex.toString();
	}

	/**
	 * Masking with 0xFF turns signed bytes into 0 to 255 before indexing hexArray, so (byte) 0xAB,
	 * which is -85, becomes 171 and prints "AB". The output is uppercase, unlike byteArrayToHex.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Kept static so displayAlertToReportCrash can check whether its dialog is still showing
	 * before creating another.
	 */
	static Dialog dgReportCrash = null;

	/**
	 * Matches case-insensitively and returns 0 when no name matches; a null requestType throws.
	 * "AdministratorLookup" and "AddUserDevice" each map to one of two codes depending on the
	 * flags isAccountLookupViaAdmin and isAddUserViaInviteCode at the moment of the call.
	 */
	public static int getRequestTypeFromResponse(String requestType) {
		int requestIntegerType = 0;
		if(requestType.equalsIgnoreCase("OperationStatus")){
			requestIntegerType = Utils.OPERATION_STATUS;
		}else if(requestType.equalsIgnoreCase("OperateSRDevice")){
			requestIntegerType = Utils.OPERATE_SR_DEVICE;
		}else if(requestType.equalsIgnoreCase("Update")){
			requestIntegerType = Utils.UPDATE;
		}else if(requestType.equalsIgnoreCase("SRDeviceUpdate")){
			requestIntegerType = Utils.SRDEVICE_UPDATE;
		}else if(requestType.equalsIgnoreCase("RequestAuthorization")){
			requestIntegerType = Utils.REQUEST_AUTHORIZATION;
		}else if(requestType.equalsIgnoreCase("AuthorizedUserDevices")){
			requestIntegerType = Utils.AUTHORIZED_USER_DEVICE;
		}else if(requestType.equalsIgnoreCase("AccountLookup")){
			requestIntegerType = Utils.ACCOUNT_LOOKUP;
		}else if(requestType.equalsIgnoreCase("CreateAccount")){
			requestIntegerType = Utils.CREATE_ACCOUNT;
		}else if(requestType.equalsIgnoreCase("CreateAdministrator")){
			requestIntegerType = Utils.CREATE_ADMINISTRATOR;
		}else if(requestType.equalsIgnoreCase("AdministratorLookup")){
			if(Utils.isAccountLookupViaAdmin){
				requestIntegerType = Utils.ADMINISTRATOR_LOOKUP_VIA_ADMINISTRATOR_ID;
			}else {
				Utils.isAccountLookupViaAdmin = false;
				requestIntegerType = Utils.ADMINISTRATOR_LOOKUP_VIA_EMAIL_ADDRESS;
			}
		}else if(requestType.equalsIgnoreCase("AddUserDevice")){
			if(Utils.isAddUserViaInviteCode){
				requestIntegerType = Utils.ADDUSER_DEVICE_VIA_INVITE_CODE;
			}else {
				Utils.isAddUserViaInviteCode = false;
				requestIntegerType = Utils.ADDUSER_DEVICE_VIA_ACCOUNT_ID;
			}
		}else if(requestType.equalsIgnoreCase("InviteUserDevice")){
			requestIntegerType = Utils.INVITE_USER_DEVICE;
		}else if(requestType.equalsIgnoreCase("UserDeviceList")){
			requestIntegerType = Utils.USER_DEVICE_LIST;
		}else if(requestType.equalsIgnoreCase("RemoveUserDevice")){
			requestIntegerType = Utils.REMOVE_USER_DEVICE;
		}else if(requestType.equalsIgnoreCase("RegisterSRDevice")){
			requestIntegerType = Utils.REGISTER_SR_DEVICE;
		}else if(requestType.equalsIgnoreCase("DeregisterSRDevice")){
			requestIntegerType = Utils.DEREGISTER_SR_DEVICE;
		}else if(requestType.equalsIgnoreCase("SRDeviceInfo")){
			requestIntegerType = Utils.SR_DEVICE_INFO;
		}else if(requestType.equalsIgnoreCase("OperableSRDevices")){
			requestIntegerType = Utils.OPERABLE_SR_DEVICES_FULL_LISTING;
		}else if(requestType.equalsIgnoreCase("FailureResponse")){
			requestIntegerType = Utils.FAILURE_RESPONSE;
		}

		return requestIntegerType;
	}

	/**
	 * The pending lists live in preferences under "AddSRDeviceList" and "RemoveSRDeviceList"; an
	 * alert only runs when at least one is non-empty, and displayAlertAddRemoveSRDevices then
	 * blanks both keys so each change is announced once.
	 */
	public static void checkGiveMegAddRemoveSRDevice(Context mContext, SecuRemoteSmartApp appStorage) {
		String listAddSRDevice = appStorage.getPreferences().getString("AddSRDeviceList", "");
		String listRemoveSRDevice = appStorage.getPreferences().getString("RemoveSRDeviceList", "");
		if ((listAddSRDevice != null && listAddSRDevice.length() > 0 && !listAddSRDevice.equalsIgnoreCase("")) ||
				(listRemoveSRDevice != null && listRemoveSRDevice.length() > 0 && !listRemoveSRDevice.equalsIgnoreCase(""))) {
			displayAlertAddRemoveSRDevices(mContext, appStorage, listAddSRDevice, listRemoveSRDevice);
		}
	}

	/**
	 * The broadcast goes out before displayAlertEnableDisableSRDevices runs because that method
	 * blanks "AffectedSRSerials"; swapping the two calls would send an empty serial list.
	 */
	public static void checkGiveMegEnableDisableSRDevice(Context mContext, SecuRemoteSmartApp appStorage) {
		String listEnableSRDevice = appStorage.getPreferences().getString("EnableSRDeviceList", "");
		String listDisableSRDevice = appStorage.getPreferences().getString("DisableSRDeviceList", "");
		if ((listEnableSRDevice != null && listEnableSRDevice.length() > 0 && !listEnableSRDevice.equalsIgnoreCase("")) ||
				(listDisableSRDevice != null && listDisableSRDevice.length() > 0 && !listDisableSRDevice.equalsIgnoreCase(""))) {

			mContext.sendBroadcast(new Intent(ACTION_UPDATE_CHILD_DEVICE)
					.putExtra("AffectedSRSerials", appStorage.getPreferences().getString("AffectedSRSerials", "")));

			displayAlertEnableDisableSRDevices(mContext, appStorage, listEnableSRDevice, listDisableSRDevice);
		}
	}

	/**
	 * Each list is comma-separated text; one trailing comma is dropped and the rest is split on ",
	 * " only to count the entries and to take the first entry for the user-name lookup. "A, B,"
	 * becomes "A, B are enabled for" plus the name, while "A" becomes "A is enabled for" plus the
	 * name, and a null name becomes "". Preferences are cleared before any dialog starts, and each
	 * non-empty message opens its own DialogActivity.
	 */
	public static void displayAlertEnableDisableSRDevices(Context mContext, SecuRemoteSmartApp appStorage, String listEnableSRDevices, String listDisableSRDevices) {
		// The capitalised copies start as the raw input, so a list skipped by the trim check keeps
		// its original text here.
		String ListEnableSRDevices = listEnableSRDevices;
		String ListDisableSRDevices = listDisableSRDevices;

		if (listEnableSRDevices != null && listEnableSRDevices.trim().length() > 0) {
			if (listEnableSRDevices.charAt(listEnableSRDevices.length() - 1) == ',') {
				listEnableSRDevices = listEnableSRDevices.substring(0, listEnableSRDevices.length() - 1);
			}

			List<String> list = Arrays.asList(listEnableSRDevices.split(", "));

			if (list != null && list.size() > 0) {
				String username = appStorage.getDbhelper().getUserNameFromAlias(list.get(0));
				if (username == null) {
					username = "";
				}

				if (list != null && list.size() > 1) {
					ListEnableSRDevices = listEnableSRDevices + " are enabled for " + username;
				} else {
					ListEnableSRDevices = listEnableSRDevices + " is enabled for " + username;
				}

			} else {
				ListEnableSRDevices = "";
			}
		}

		if (listDisableSRDevices != null && listDisableSRDevices.trim().length() > 0) {
			if (listDisableSRDevices.charAt(listDisableSRDevices.length() - 1) == ',') {
				listDisableSRDevices = listDisableSRDevices.substring(0, listDisableSRDevices.length() - 1);
			}

			List<String> list = Arrays.asList(listDisableSRDevices.split(", "));

			if (list != null && list.size() > 0) {
				String username = appStorage.getDbhelper().getUserNameFromAlias(list.get(0));
				if (username == null) {
					username = "";
				}

				if (username == null) {
					username = "";
				}

				if (list != null && list.size() > 1) {
					ListDisableSRDevices = listDisableSRDevices + " are disabled for " + username;
				} else {
					ListDisableSRDevices = listDisableSRDevices + " is disabled for " + username;
				}
			} else {
				ListDisableSRDevices = "";
			}
		}

		//Clear the pending lists
		SharedPreferences.Editor editor = appStorage.getPreferences().edit();
		// Clears the enable and disable lists, the affected serials and the alert flag together,
		// so a later checkGiveMegEnableDisableSRDevice sees nothing pending.
		editor.putString("EnableSRDeviceList", "");
		editor.putString("DisableSRDeviceList", "");
		editor.putString("AffectedSRSerials", "");
		editor.putBoolean("isDisplayAlertForEnableDisableSRDevice", false);
		editor.apply();

		if (ListEnableSRDevices != null && ListEnableSRDevices.length() > 0) {
			DisplayALert(mContext, "Alert", ListEnableSRDevices, true);
		}

		if (ListDisableSRDevices != null && ListDisableSRDevices.length() > 0) {
			DisplayALert(mContext, "Alert", ListDisableSRDevices, true);
		}
	}

	/**
	 * Strips square brackets and all whitespace from a List.toString() result, e.g. "[3, 7]"
	 * becomes "3,7"; spaces inside an element are removed as well.
	 */
	public static String getValuesFromArrayList(String strLs) {
		return strLs.replaceAll("[\\[\\]\\s]", "");
	}


	/**
	 * Entries are kept only when getIsCurrentlyOperableByUserDevice returns true for that serial,
	 * and that filtered count decides whether a message appears and whether it says "is" or "are".
	 * The message text itself is the whole string after trailing-comma removal, so "A, B" with
	 * only A operable reads "A, B is added in your account". Both lists are cleared from
	 * preferences before the dialogs start.
	 */
	public static void displayAlertAddRemoveSRDevices(Context mContext,
													   SecuRemoteSmartApp appStorage, String ListAddSRDevice,  String ListRemoveSRDevice) {

		if (ListAddSRDevice != null && ListAddSRDevice.trim().length() > 0) {
			if (ListAddSRDevice.charAt(ListAddSRDevice.length() - 1) == ',') {
				ListAddSRDevice = ListAddSRDevice.substring(0,ListAddSRDevice.length() - 1);
			}

			List<String> list = Arrays.asList(ListAddSRDevice.split(", "));

			List<String> listTemp = new ArrayList<String>();

			for (String number : list) {
				boolean isOpeAllow = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(number);
				if (isOpeAllow) {
					listTemp.add(number);
				}
			}
			list = listTemp;

			if (list != null && list.size() > 0) {
				if (list != null && list.size() > 1) {
					ListAddSRDevice = ListAddSRDevice + " are added in your account";
				} else {
					ListAddSRDevice = ListAddSRDevice + " is added in your account";
				}
			} else {
				ListAddSRDevice = "";
			}
		}

		if (ListRemoveSRDevice != null && ListRemoveSRDevice.trim().length() > 0) {
			if (ListRemoveSRDevice.charAt(ListRemoveSRDevice.length() - 1) == ',') {
				ListRemoveSRDevice = ListRemoveSRDevice.substring(0, ListRemoveSRDevice.length() - 1);
			}

			// The remove list goes through the same operable check as the add list before its
			// wording is chosen.
			List<String> list = Arrays.asList(ListRemoveSRDevice.split(", "));

			List<String> listTemp = new ArrayList<String>();
			for (String number : list) {
				boolean isOpeAllow = appStorage.getDbhelper().getIsCurrentlyOperableByUserDevice(number);
				if (isOpeAllow) {
					listTemp.add(number);
				}
			}
			list = listTemp;

			if (list != null && list.size() > 0) {
				if (list != null && list.size() > 1) {
					ListRemoveSRDevice = ListRemoveSRDevice + " are removed from your account";
				} else {
					ListRemoveSRDevice = ListRemoveSRDevice + " is removed from your account";
				}
			} else {
				ListRemoveSRDevice = "";
			}
		}

		//Clear the pending lists
		SharedPreferences.Editor editor = appStorage.getPreferences().edit();
		editor.putString("AddSRDeviceList", "");
		editor.putString("RemoveSRDeviceList", "");
		editor.putBoolean("isDisplayAlertForAddRemoveSRDevice", false);
		editor.apply();

		if (ListAddSRDevice != null && ListAddSRDevice.length() > 0) {
			DisplayALert(mContext, "Alert", ListAddSRDevice, true);
		}

		if (ListRemoveSRDevice != null && ListRemoveSRDevice.length() > 0) {
			DisplayALert(mContext, "Alert", ListRemoveSRDevice, true);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity Context such as the
	 * application; without it Android rejects the start from such a context. DialogActivity reads
	 * the extras "Title", "Content" and "isSingleButton".
	 */
	public static void DisplayALert(Context mContext, String title, String msg,
									boolean isalert) {
		Intent notificationActivityIntent = new Intent(mContext, DialogActivity.class);
		notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationActivityIntent.putExtra("Title", title);
		notificationActivityIntent.putExtra("Content", msg);
		notificationActivityIntent.putExtra("isSingleButton", isalert);
		mContext.startActivity(notificationActivityIntent);
	}

	/**
	 * Reads with the platform default charset and appends "\n" after every line, so "\r\n" endings
	 * become "\n" and any non-empty result ends with a newline. The stream is closed in finally,
	 * and after an IOException the lines read so far are still returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


	/**
	 * Scales by densityDpi / 160, e.g. 10 dp on a 480 dpi screen gives 10 * 3 = 30 px;
	 * convertPixelsToDp divides by the same factor to go back.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Lowercase, two digits per byte: {0x0A, (byte) 0xFF} gives "0aff". bytesToHex gives
	 * uppercase, so strings from the two only compare equal when compared ignoring case.
	 */
	public static String byteArrayToHex(byte[] a) {
		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)

			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * Builds "0a ff ", turns every space into ", " to get "[0a, ff, ]", then drops the final ", "
	 * to give "[0a, ff]"; an empty array gives "[]".
	 */
	public static String printByteArrayToHex(byte[] a) {
		String strByte = "";
		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)
			sb.append(String.format("%02x", b & 0xff) + " ");
		strByte="["+sb.toString().replaceAll(" ",", ")+"]";
		strByte=strByte.replaceAll(", ]","]");
		return strByte;
	}

	public static byte[] calculateFirmwareCRC(final byte[] bytActual, final int offset, final int length)
	{
		// A reflected CRC-16 starting at 0xFFFF with polynomial 0xA001, run over every byte of
		// bytActual. For an empty array no bits are processed and the result is {0xFF, 0xFF}; the
		// two bytes come out high byte first through intTo2Bytes.
		int crc = 0xFFFF;

		for (int pos = 0; pos < bytActual.length; pos++) {

			crc ^= (bytActual[pos] & 0xFF);    	// XOR byte into least sig. byte of crc

			for (int i = 0; i < 8; i++) {    	// Loop over each bit
				int sBit = crc & 1;

				crc >>= 1;                    	// Shift right one bit in the 2 byte crc

				if (sBit == 1) {              	// If set, then XOR crc with the polynomial.
					crc ^= 0xA001;
				}
			}
		}
		return intTo2Bytes(crc);
	}

	/**
	 * Big-endian low 16 bits only; higher bits are dropped, so 0x12345 gives {0x23, 0x45}.
	 */
	public static byte[] intTo2Bytes(int my_int) {
		byte[] ret = {
				(byte) ((my_int >> 8) & 0x0ff),
				(byte) (my_int & 0x0ff)
		};
		return ret;
	}

	/**
	 * Big-endian: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}, the opposite byte order from
	 * convertirOctetEnEntierLsb.
	 */
	public static byte[] intTo4Bytes (int my_int)
	{
		byte[] ret = new byte[4];

		ret[3] = (byte) (my_int & 0xFF);
		ret[2] = (byte) (my_int >> 8 & 0x0ff);
		ret[1] = (byte) (my_int >> 16 & 0xFF);
		ret[0] = (byte) (my_int >> 24 & 0xFF);

		return ret;
	}

	/**
	 * Reads four bytes least-significant first, so {0x04, 0x03, 0x02, 0x01} gives 0x01020304;
	 * bytes after index 3 are ignored and fewer than four throws ArrayIndexOutOfBoundsException.
	 */
	public static int convertirOctetEnEntierLsb(byte[] b) {
		final int MASK = 0xff;
		int resultat = b[0] & MASK;

		resultat += (b[1] & MASK) << 8;
		resultat += (b[2] & MASK) << 16;
		resultat += (b[3] & MASK) << 24;
		return resultat;
	}

	/**
	 * For positions 0 to 7 this gives the plain bit, e.g. (byte) 0x80 at position 7 gives 1;
	 * because the byte is sign-extended first, a negative byte reports 1 for positions 8 and up.
	 */
	public static int getBitPosFromByte(byte byteVal, int bitPos)
	{
		return (byteVal >> bitPos & 0x01);
	}

	/**
	 * Accepts upper- and lowercase digits. A character that is not hex yields -1 from
	 * Character.digit, which is folded into the byte with no exception, and an odd length throws
	 * StringIndexOutOfBoundsException on the last character.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	/**
	 * Writes the input, grouped by makeDataFormate, to the log file and then encrypts with AES in
	 * CBC mode with no padding. The input length must be a multiple of 16 bytes or doFinal throws
	 * IllegalBlockSizeException, and the key must be 16, 24 or 32 bytes. The IV always comes from
	 * ivBytes, so the same key in decryptbytearray reverses it.
	 */
	public static byte[] encrypt(byte[] dataArray,byte[] key) throws Exception
	{
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils", "Header Request " + makeDataFormate(byteArrayToHex(dataArray)));

		SecretKeySpec key1 = new SecretKeySpec(key,"AES");
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

		cipher.init(Cipher.ENCRYPT_MODE, key1,iv);
		byte[] enbyte=cipher.doFinal(dataArray);

		return enbyte;
	}

	/**
	 * The inverse of encrypt with the same mode, the same ivBytes and the same block-size rule; it
	 * writes no log entry.
	 */
	public static byte[] decryptbytearray(byte[] cipherdata, byte[] key)throws Exception {

		SecretKeySpec key1 = new SecretKeySpec(key,"AES");
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key1,iv);
		return cipher.doFinal(cipherdata);
	}

	/**
	 * A fresh random 36-character UUID string, hyphens included, on every call.
	 */
	public static String getRequestId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Swaps the two 2-character halves of each 4-character group: "AABBCCDD" gives "BBAADDCC". A
	 * final 2-character remainder is appended unchanged, so "AABBCC" gives "BBAACC", and "" gives
	 * "". The input length must be even.
	 */
	public static String swapString(String data) {
		String temp = "",temp1="",fnstr="";
		int i = 0, j = 2,lenght=0;
		while (lenght!=data.length()) {
			temp = data.substring(i, j);
			temp1 = data.substring(i + 2, j + 2);
			i = i + 4;
			j = j + 4;
			fnstr = fnstr+temp1 + temp;
			lenght=i;
			if(data.length()-lenght==2){
				temp = data.substring(i, j);
				fnstr = fnstr+temp;
				break;
			}
		}
		return fnstr;
	}

	/**
	 * Each 32 hex characters become one 16-byte block through getProcessedData and decryptArray,
	 * so 64 characters give 32 bytes and leftover characters are ignored. The array is allocated
	 * before the loop, so a failure partway returns it with only the earlier blocks filled, and a
	 * null input returns null.
	 */
	public static byte[] decryptDeshuffledData(String deShuffle) {
		byte[] deshflArrayl = null;
		try {
			int length = deShuffle.length() / 32;
			int startPos = 0;

			deshflArrayl = new byte[length * 16];

			for (int i = 0; i < length; i++) {
				String dataStr1 = deShuffle.substring(startPos, startPos + 32);
				int[] data1 = getProcessedData(dataStr1);
				startPos = startPos + 32;

				System.arraycopy(decryptArray(data1), 0, deshflArrayl, i * 16, 16);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deshflArrayl;
	}

	/**
	 * Splits 32 hex characters into four 8-digit words; parsing as long and then narrowing lets
	 * "FFFFFFFF" become -1, where Integer.parseInt would throw on a value above Integer.MAX_VALUE.
	 */
	public static int[] getProcessedData(String dataStr) {
		int data1[] = new int[4];
		data1[0] = (int) Long.parseLong(dataStr.substring(0, 8), 16);
		data1[1] = (int) Long.parseLong(dataStr.substring(8, 16), 16);
		data1[2] = (int) Long.parseLong(dataStr.substring(16, 24), 16);
		data1[3] = (int) Long.parseLong(dataStr.substring(24, 32), 16);
		return data1;
	}

	/**
	 * Changes the caller's array in place. Words 0 and 1 form one 64-bit half and words 2 and 3
	 * another; each half goes through 32 rounds and is then written out as big-endian bytes. The
	 * 16 bytes are turned into a String with the platform default charset.
	 */
	public static String decrypt(int[] data) {
		int sum = -957401312;
		int delta = -1640531527;
		int key[] = { 0, 0, 0, 0 };
		int j;
		byte newbyte[] = new byte[16];

		for (j = 0; j < 32; j++) {
			// Each round first takes away from data[1] using data[0], then from data[0] using the
			// updated data[1], and then steps sum down; swapping these two lines gives a different
			// result.
			data[1] -= ((data[0] << 4) + key[2]) ^ (data[0] + sum) ^ ((data[0] >>> 5) + key[3]);
			data[0] -= ((data[1] << 4) + key[0]) ^ (data[1] + sum) ^ ((data[1] >>> 5) + key[1]);
			sum -= delta;
		}

		newbyte[0] = (byte) ((data[0] >>> 24) & 0xFF);
		newbyte[1] = (byte) ((data[0] >>> 16) & 0xFF);
		newbyte[2] = (byte) ((data[0] >>> 8) & 0xFF);
		newbyte[3] = (byte) ((data[0]) & 0xFF);
		newbyte[4] = (byte) ((data[1] >>> 24) & 0xFF);
		newbyte[5] = (byte) ((data[1] >>> 16) & 0xFF);
		newbyte[6] = (byte) ((data[1] >>> 8) & 0xFF);
		newbyte[7] = (byte) ((data[1]) & 0xFF);

		// Resetting sum gives the second half the same starting value as the first; without it the
		// second half would continue from where the first half's 32 steps stopped.
		sum = -957401312;

		for (j = 0; j < 32; j++) {
			data[3] -= ((data[2] << 4) + key[2]) ^ (data[2] + sum) ^ ((data[2] >>> 5) + key[3]);
			data[2] -= ((data[3] << 4) + key[0]) ^ (data[3] + sum) ^ ((data[3] >>> 5) + key[1]);
			sum -= delta;
		}
		newbyte[8] = (byte) ((data[2] >>> 24) & 0xFF);
		newbyte[9] = (byte) ((data[2] >>> 16) & 0xFF);
		newbyte[10] = (byte) ((data[2] >>> 8) & 0xFF);
		newbyte[11] = (byte) ((data[2]) & 0xFF);
		newbyte[12] = (byte) ((data[3] >>> 24) & 0xFF);
		newbyte[13] = (byte) ((data[3] >>> 16) & 0xFF);
		newbyte[14] = (byte) ((data[3] >>> 8) & 0xFF);
		newbyte[15] = (byte) ((data[3]) & 0xFF);

		// A default-charset String can replace byte sequences that are not valid text, so
		// decryptArray is the variant to use when the exact bytes matter.
		String name = new String(newbyte);

		return name;
	}

	/**
	 * The same two-half, 32-round routine as decrypt, but it returns the 16 raw bytes;
	 * decryptDeshuffledData relies on this one and it also changes the caller's array.
	 */
	public static byte[] decryptArray(int[] data) {
		int sum = -957401312;
		int delta = -1640531527;
		int key[] = { 0, 0, 0, 0 };
		int j;
		byte newbyte[] = new byte[16];

		for (j = 0; j < 32; j++) {
			data[1] -= ((data[0] << 4) + key[2]) ^ (data[0] + sum) ^ ((data[0] >>> 5) + key[3]);
			data[0] -= ((data[1] << 4) + key[0]) ^ (data[1] + sum) ^ ((data[1] >>> 5) + key[1]);
			sum -= delta;
		}

		newbyte[0] = (byte) ((data[0] >>> 24) & 0xFF);
		newbyte[1] = (byte) ((data[0] >>> 16) & 0xFF);
		newbyte[2] = (byte) ((data[0] >>> 8) & 0xFF);
		newbyte[3] = (byte) (data[0] & 0xFF);
		newbyte[4] = (byte) ((data[1] >>> 24) & 0xFF);
		newbyte[5] = (byte) ((data[1] >>> 16) & 0xFF);
		newbyte[6] = (byte) ((data[1] >>> 8) & 0xFF);
		newbyte[7] = (byte) (data[1] & 0xFF);

		sum = -957401312;

		for (j = 0; j < 32; j++) {
			data[3] -= ((data[2] << 4) + key[2]) ^ (data[2] + sum) ^ ((data[2] >>> 5) + key[3]);
			data[2] -= ((data[3] << 4) + key[0]) ^ (data[3] + sum) ^ ((data[3] >>> 5) + key[1]);
			sum -= delta;
		}
		newbyte[8] = (byte) ((data[2] >>> 24) & 0xFF);
		newbyte[9] = (byte) ((data[2] >>> 16) & 0xFF);
		newbyte[10] = (byte) ((data[2] >>> 8) & 0xFF);
		newbyte[11] = (byte) (data[2] & 0xFF);
		newbyte[12] = (byte) ((data[3] >>> 24) & 0xFF);
		newbyte[13] = (byte) ((data[3] >>> 16) & 0xFF);
		newbyte[14] = (byte) ((data[3] >>> 8) & 0xFF);
		newbyte[15] = (byte) (data[3] & 0xFF);

		return newbyte;
	}

	/**
	 * The command is matched ignoring case, but the serial prefix is matched exactly, so
	 * ("unlock", "SRB-44…") gives "Open" while a lowercase "srb-44" prefix falls through to
	 * "Unlock". Commands not listed give "".
	 */
	public static String getAuditLogmeg(String Commandname,String serialnumber){
		String meg = "";
		if(Commandname.equalsIgnoreCase("Lock")){
			if(serialnumber.startsWith("SRS-00")){
				meg = "Switch On";
			}else if(serialnumber.startsWith("SRP-00")
					||serialnumber.startsWith("SRP-01")){
				meg = "Plug On";
			}else if(serialnumber.startsWith("SRB-44")
					||serialnumber.startsWith("SRG-01")){
				meg = "Close";
			}else{
				meg = "Lock";
			}
		}else if(Commandname.equalsIgnoreCase("Unlock")){
			if(serialnumber.startsWith("SRS-00")){
				meg = "Switch Off";
			}else if(serialnumber.startsWith("SRP-00")
					||serialnumber.startsWith("SRP-01")){
				meg = "Plug Off";
			}else if(serialnumber.startsWith("SRB-44")
					||serialnumber.startsWith("SRG-01")){
				meg = "Open";
			}else{
				meg = "Unlock";
			}
		}else if(Commandname.equalsIgnoreCase("SetDimmerIntensity")){
			meg = "Set Intensity";
		}else if(Commandname.equalsIgnoreCase("Pairing")){
			meg = "Pair";
		}else if(Commandname.equalsIgnoreCase("ChangeSecurityLevelInDevice")){
			meg = "Change Security Level";
		}else if(Commandname.equalsIgnoreCase("WriteConfiguration")
				||Commandname.equalsIgnoreCase("WriteConfigureBridge")){
			meg = "Settings Changed";
		}else if(Commandname.equalsIgnoreCase("DevkitOperation")){
			meg = "Settings Changed";
		}else if(Commandname.equalsIgnoreCase("AuthorizeConnection")){
			meg = "Authorize";
		}
		return meg;
	}

	/**
	 * The case values are the codes getOpeTypeOfDevkit produces. Case 6 reads
	 * RelayScreenActivity.isRelayMaintain at call time, so the label depends on that flag at
	 * logging time, and any other code gives "Undefined error: N".
	 */
	public static String getAuditLogmegDevkit(int devkitTapCommand){
		String meg = "";
		switch (devkitTapCommand) {
			case 5:
				meg = "Relay Momentary";
				break;
			case 6:
				if (RelayScreenActivity.isRelayMaintain) {
					meg = "Relay Maintain Push";
				} else {
					meg = "Relay Maintain Release";}
				break;
			case 7:
				meg = "Solenoid";
				break;
			case 8:
				meg = "Motor Forward";
				break;
			case 9:
				meg = "Motor Reverse";
				break;
			case 10:
				meg = "Light On";
				break;
			case 11:
				meg = "Light Off";
				break;
			case 51:
				meg = "Water Detected";
				break;
			case 52:
				meg = "Motion Detected";
				break;
			case 53:
				meg = "Switch Pressed";
				break;
			case 54:
				meg = "Switch Released";
				break;
			default:
				meg = String.format("Undefined error: %d", devkitTapCommand);
				break;
		}
		return meg;
	}

	/**
	 * Turns a type and packet id into the codes getAuditLogmegDevkit labels, accepting one- or
	 * two-digit ids such as "9" or "09", and returns 0 when nothing matches. Type 13 inverts the
	 * test: any id other than "99", "0" or "00" gives 51, so (13, "7") gives 51.
	 */
	public static int getOpeTypeOfDevkit(int type, String PrefixPacketID){
		int Type = 0;
		switch (type) {
			case 2:
				if(PrefixPacketID.equalsIgnoreCase("1")||PrefixPacketID.equalsIgnoreCase("01")){
					Type = 7;
				}
				break;
			case 3:
				if(PrefixPacketID.equalsIgnoreCase("3")||PrefixPacketID.equalsIgnoreCase("03")){
					Type = 8;
				}else if(PrefixPacketID.equalsIgnoreCase("4")||PrefixPacketID.equalsIgnoreCase("04")){
					Type = 9;
				}
				break;
			case 4:
				if(PrefixPacketID.equalsIgnoreCase("5")||PrefixPacketID.equalsIgnoreCase("05")){
					Type = 10;
				}else if(PrefixPacketID.equalsIgnoreCase("6")||PrefixPacketID.equalsIgnoreCase("06")){
					Type = 11;
				}
				break;
			case 5:
				if(PrefixPacketID.equalsIgnoreCase("8")||PrefixPacketID.equalsIgnoreCase("08")){
					Type = 5;
				}else if(PrefixPacketID.equalsIgnoreCase("9")||PrefixPacketID.equalsIgnoreCase("09")){
					Type = 6;
				}
				break;
			case 8:
				if(PrefixPacketID.equalsIgnoreCase("1")||PrefixPacketID.equalsIgnoreCase("01")){
					Type = 53;
				}else	if(PrefixPacketID.equalsIgnoreCase("0")||PrefixPacketID.equalsIgnoreCase("00")){
					Type = 54;
				}
				break;
			case 10:
				if(PrefixPacketID.equalsIgnoreCase("1")||PrefixPacketID.equalsIgnoreCase("01")){
					Type = 52;
				}
				break;
			case 13:
				if(!(PrefixPacketID.equalsIgnoreCase("99")||PrefixPacketID.equalsIgnoreCase("0")||PrefixPacketID.equalsIgnoreCase("00"))){
					Type = 51;
				}
				break;
			default:
				break;
		}
		return Type;
	}

	/**
	 * Base64.DEFAULT wraps lines, so the result ends with a newline, and decodeBase64pass accepts
	 * it back. UTF-8 is always available, so the empty catch does not run in practice, while a
	 * null password throws NullPointerException out of getBytes.
	 */
	public static String encodeBase64pass(String password) {
		byte[] data = null;
		try {
			data = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/**
	 * Any decoding failure, including input that is not Base64 or a null string, is swallowed and
	 * gives "".
	 */
	public static String decodeBase64pass(String password) {
		String text = "";
		try {
			byte[] data  = Base64.decode(password, Base64.DEFAULT);
			text = new String(data, "UTF-8");
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * Only the exact one-character ids "0" to "5" map to bytes 0 to 5; anything else, including
	 * "05" or "6", gives 0, and a null id throws.
	 */
	public static byte getDataInByte(String PacketId){
		byte AntSerialnumber = 0x00;
		if(PacketId.equalsIgnoreCase("0")){
			AntSerialnumber = 0x00;
		}else if(PacketId.equalsIgnoreCase("1")){
			AntSerialnumber = 0x01;
		}else if(PacketId.equalsIgnoreCase("2")){
			AntSerialnumber = 0x02;
		}else if(PacketId.equalsIgnoreCase("3")){
			AntSerialnumber = 0x03;
		}else if(PacketId.equalsIgnoreCase("4")){
			AntSerialnumber = 0x04;
		}else if(PacketId.equalsIgnoreCase("5")){
			AntSerialnumber = 0x05;
		}
		return AntSerialnumber;
	}

	/**
	 * Each insertion index (i + 1) * 8 + i accounts for the spaces already added.
	 * "0011223344556677AA" (18 characters, two insertions) gives "<00112233 44556677 AA>", and
	 * exactly 16 characters gives a trailing space that trim removes. A null input is logged and
	 * returned as null.
	 */
	public static String makeDataFormate(String data) 
	{
		char separator = ' ';
		int interval = 8;
		try {
			StringBuilder sb = new StringBuilder(data);  
			for (int i = 0; i < data.length()/interval; i++) {
				sb.insert((i + 1) * interval + i, separator); 
			}
			data = sb.toString().trim(); 
			data = "<" + data + ">"; 
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils", "@makeDataFormat: Exception = " + e.getMessage());
		}
		return data;
	}

	/**
	 * True when either list holds an ID the other lacks, comparing membership only, so order and
	 * duplicates do not count. A null or empty latestUDList always gives false, and so does a null
	 * existsUDList.
	 */
	public static boolean isRecordsMismatch(List<String> latestUDList, List<String> existsUDList) {
		boolean isAllowUserDump = false;
		if (latestUDList != null && latestUDList.size() > 0) {

			for (String SROUserDeviceID : latestUDList) {
				if (existsUDList != null && !existsUDList.contains(SROUserDeviceID)) {
					isAllowUserDump = true;
					break;
				}
			}

			if (!isAllowUserDump && existsUDList != null) {
				for (String existUserDeviceID : existsUDList) {

					if (!latestUDList.contains(existUserDeviceID)) {
						isAllowUserDump = true;
						break;
					}
				}
			}
		}
		return isAllowUserDump;
	}

	public static String getDFUScanUuidStr(String currentDevice, SecuRemoteSmartApp appStorage) {
		// The default when no prefix matches or the serial is blank; the chosen value is written
		// to the log in every case.
		String uuid = "EE0BBEBC25A9D2822E4E26F5412A499F";

		if (currentDevice.trim().length() > 0) {
			// getDeviceVersion already strips the dots, e.g. "06.00.00" becomes "060000" and then
			// 60000 as an int, the scale the thresholds below use. A version that is not numeric
			// throws NumberFormatException from here, since this method catches nothing.
			int v = Integer.parseInt(getDeviceVersion(currentDevice, appStorage).replace(".", ""));
			// Prefixes are tested in order and the first match wins, so "SRD-33", "SAF-11" and
			// "SAF-22" are all taken by the combined branch before their own branches are reached.
			if (currentDevice.startsWith("RASBB")) {
				if (v >= 60000)
					uuid = "9F492A01F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("DOOR")) {
				if (v >= 30000)
					uuid = "9F492A11F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("DEVKIT")) {
				uuid = "9F492A21F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRB-44")) {
				if (v >= 20000)
					uuid = "9F492A41F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRB-33")) {
				uuid = "9F492A51F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("PAD")) {
				if (v >= 20000)
					uuid = "9F492A61F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRP-00")) {
				uuid = "9F492AA1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRP-01")) {
				uuid = "9F492AB1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRD-01")) {
				uuid = "9F492AC1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRS-00")) {
				uuid = "9F492A91F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRS-01")) {
				uuid = "9F492A81F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRL-01") || currentDevice.startsWith("SRE-01")
					|| currentDevice.startsWith("SRG-01")) {
				uuid = "9F492AD1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("PDQ-00")) {
				uuid = "9F492AE1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRD-11")) {
				uuid = "9F492AF1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRD-22")) {
				uuid = "9F492AF1F5264E2E82D2A925BCBE0BEE";
			} else if (currentDevice.startsWith("SRD-33") || currentDevice.startsWith("SAF-11")
					|| currentDevice.startsWith("SAF-22")) {
				uuid = "00003A0200001000800000805F9B34FB";
			} else if (currentDevice.startsWith("SRE-02")) {
				uuid = "00003A0400001000800000805F9B34FB";
			} else if (currentDevice.startsWith("SAF-11")) {
				uuid = "00003A0500001000800000805F9B34FB";
			} else if (currentDevice.startsWith("SAF-22")) {
				uuid = "00003A0600001000800000805F9B34FB";
			}
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils",
				"@getDFUScanUuidStr: DFU UUID for serial Number " + currentDevice + " is = " + uuid);
		return uuid;
	}

	/**
	 * Mirrors getDFUScanUuidStr's prefix order and version thresholds but returns UUID objects
	 * built from two 64-bit halves, so adding a prefix means changing both methods.
	 */
	public static UUID getDFUScanUuid(String currentDevice, SecuRemoteSmartApp appStorage) {
		UUID uuid = new UUID(-6968992485604962770L, -9019961124124226578L);

		if (currentDevice.trim().length() > 0) {
			int v = Integer.parseInt(getDeviceVersion(currentDevice, appStorage).replace(".", ""));
			if (currentDevice.startsWith("RASBB")) {
				if (v >= 60000)
					uuid = new UUID(-6968992760482869714L, -9019961124124226578L);
			} else if (currentDevice.startsWith("DOOR")) {
				if (v >= 30000)
					uuid = new UUID(-6968992691763392978L, -9019961124124226578L);
			} else if (currentDevice.startsWith("DEVKIT")) {
				uuid = new UUID(-6968992623043916242L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRB-44")) {
				if (v >= 20000)
					uuid = new UUID(-6968992485604962770L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRB-33")) {
				uuid = new UUID(-6968992416885486034L, -9019961124124226578L);
			} else if (currentDevice.startsWith("PAD")) {
				if (v >= 20000)
					uuid = new UUID(-6968992348166009298L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRP-00")) {
				uuid = new UUID(-6968992073288102354L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRP-01")) {
				uuid = new UUID(-6968992004568625618L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRD-01")) {
				uuid = new UUID(-6968991935849148882L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRS-00")) {
				uuid = new UUID(-6968992142007579090L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRS-01")) {
				uuid = new UUID(-6968992210727055826L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRL-01") || currentDevice.startsWith("SRE-01")
					|| currentDevice.startsWith("SRG-01")) {
				uuid = new UUID(-6968991867129672146L, -9019961124124226578L);
			} else if (currentDevice.startsWith("PDQ-00")) {
				uuid = new UUID(-6968991798410195410L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRD-11")) {
				uuid = new UUID(-6968991729690718674L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRD-22")) {
				uuid = new UUID(-6968991729690718674L, -9019961124124226578L);
			} else if (currentDevice.startsWith("SRD-33") || currentDevice.startsWith("SAF-11")
					|| currentDevice.startsWith("SAF-22")) {
				uuid = new UUID(63780264349696L, -9223371485494954757L);
			} else if (currentDevice.startsWith("SRE-02")) {
				uuid = new UUID(63788854284288L, -9223371485494954757L);
			} else if (currentDevice.startsWith("SAF-11")) {
				uuid = new UUID(63793149251584L, -9223371485494954757L);
			} else if (currentDevice.startsWith("SAF-22")) {
				uuid = new UUID(63797444218880L, -9223371485494954757L);
			}
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils",
				"@getDFUScanUuid: DFU UUID for serial Number " + currentDevice + " is = " + uuid);
		return uuid;
	}

	/**
	 * The version gates differ from getDFUScanUuid: RASBB turns on at 50000, SRB-44 at 10012, and
	 * PAD has no gate at all; SRI-01 is included, and unknown prefixes give false. A version that
	 * is not numeric throws from parseInt.
	 */
	public static boolean isRandomCheck(String currentDevice, SecuRemoteSmartApp appStorage) {
		boolean isRandomCheck = false;

		if (currentDevice.trim().length() > 0) {
			int v = Integer.parseInt(getDeviceVersion(currentDevice, appStorage).replace(".", ""));
			if (currentDevice.startsWith("RASBB")) {
				if (v >= 50000)
					isRandomCheck = true;
			} else if (currentDevice.startsWith("DOOR")) {
				if (v >= 30000)
					isRandomCheck = true;
			} else if (currentDevice.startsWith("DEVKIT")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRB-44")) {
				if (v >= 10012)
					isRandomCheck = true;
			} else if (currentDevice.startsWith("SRB-33")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("PAD")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRP-00")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRP-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRD-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRS-00")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRS-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRL-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRE-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRG-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRI-01")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("PDQ-00")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRD-11")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRD-22")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRD-33")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SRE-02")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SAF-11")) {
				isRandomCheck = true;
			} else if (currentDevice.startsWith("SAF-22")) {
				isRandomCheck = true;
			}
		}
		return isRandomCheck;
	}

	/**
	 * Unlike isRandomCheck, a version that will not parse is caught and leaves v at 0, so only the
	 * version-gated prefixes (RASBB, DOOR, SRB-44, PAD) come out false.
	 */
	public static boolean isNewSDK(String currentDevice, SecuRemoteSmartApp appStorage) {
		boolean isNewSDK = false;

		if (currentDevice.trim().length() > 0) {
			String version = getDeviceVersion(currentDevice, appStorage).replace(".", "");
			int v = 0;
			try {
				v = Integer.parseInt(version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (currentDevice.startsWith("RASBB")) {
				if (v >= 60000)
					isNewSDK = true;
			} else if (currentDevice.startsWith("DOOR")) {
				if (v >= 30000)
					isNewSDK = true;
			} else if (currentDevice.startsWith("DEVKIT")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRB-44")) {
				if (v >= 20000)
					isNewSDK = true;
			} else if (currentDevice.startsWith("SRB-33")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("PAD")) {
				if (v >= 20000)
					isNewSDK = true;
			} else if (currentDevice.startsWith("SRP-00")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRP-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRD-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRS-00")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRS-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRL-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRE-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRI-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRG-01")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("PDQ-00")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRD-11")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRD-22")) {
				isNewSDK = true;
			} else if (currentDevice.startsWith("SRD-33")) {
				isNewSDK = true;
			}else if (currentDevice.startsWith("SRE-02")) {
				isNewSDK = true;
			}else if (currentDevice.startsWith("SAF-11")) {
				isNewSDK = true;
			}else if (currentDevice.startsWith("SAF-22")) {
				isNewSDK = true;
			}
		}
		return isNewSDK;
	}

	/**
	 * The stored hardwareRevision is space-separated hex of ASCII text. "30 31 2e 30 32 2e 30 30"
	 * becomes "01.02.00" after padIt and hexStringToAscii, then 10200 as an int. Failures inside
	 * the try are swallowed, but the final parseInt is outside it, so decoded text that is not
	 * numeric, or that holds a NUL, throws.
	 */
	public static int getDeviceHardwareVersion(String currentDevice, SecuRemoteSmartApp appStorage) {
		String hardwareVersion = "01.00.00";

		try {
			if (currentDevice.trim().length() > 0) {
				String db_hardwareVersion = appStorage.getDbhelper().getDeviceSoftwareProperties(currentDevice, "hardwareRevision");
				if (db_hardwareVersion != null && db_hardwareVersion.length() > 0) {
					hardwareVersion = padIt(db_hardwareVersion);
					hardwareVersion = hexStringToAscii(hardwareVersion);

					if (hardwareVersion.length() > 8) {
						hardwareVersion = hardwareVersion.substring(0, 8);
					}
				}
			}
		} catch (Exception e) {
		}
		return Integer.parseInt(hardwareVersion.replace(".", ""));
	}
	
	/**
	 * Decodes the hex text as in getDeviceHardwareVersion, keeps the first 8 characters and drops
	 * dots and surrounding spaces; the result is -1 unless that leaves only digits, and exceptions
	 * are logged, not thrown.
	 */
	public static int checksoftwareVerForAnySRDevice(String strSoftwareVer) {
		int ver = -1;

		try {
			if (strSoftwareVer != null && strSoftwareVer.length() > 0) {
				String db_softwareVersion = padIt(strSoftwareVer);
				db_softwareVersion = hexStringToAscii(db_softwareVersion);
				if (db_softwareVersion != null && db_softwareVersion.length() > 7) {
					db_softwareVersion = db_softwareVersion.substring(0,8).replace(".", "").trim();
					if (!db_softwareVersion.isEmpty() && TextUtils.isDigitsOnly(db_softwareVersion)) {
						ver = Integer.parseInt(db_softwareVersion);
					}
				}
			}
		} catch (Exception e) {
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils", "@software convert: Exception = " + e.getMessage());
		}

		return ver;
	}

	/**
	 * Reads the first "softwareRevision" entry from getLogDevicePropertiesList as stored, with no
	 * hex decoding, cuts it to 8 characters and strips dots; the default comes back as "010000".
	 * Any exception is swallowed and the version reached so far is returned.
	 */
	public static String getDeviceVersion(String currentDevice, SecuRemoteSmartApp appStorage) {

		String version = "01.00.00";
		try {
			if (currentDevice.trim().length() > 0) {
				List<LogDeviceProperties> devicePropertiesList = appStorage.getDbhelper().getLogDevicePropertiesList(currentDevice, true);
				if (devicePropertiesList != null) {
					for (LogDeviceProperties dProperties : devicePropertiesList) {
						if (dProperties.getPropertyName().equals("softwareRevision")) {
							version = dProperties.getPropertyValue();
							if (version.length() > 8) {
								version = version.substring(0, 8);
							}
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return version.replace(".", "");
	}

	public static String getDeviceSRBridgeVersion(int downloadtype, String currentDevice, SecuRemoteSmartApp appStorage) {

		// When downloadtype is 0 the default is two default versions back to back, matching the
		// 16-character form the stored value may hold.
		String srBridgeVer = "01.00.0001.00.00";
		if(downloadtype!=0) {
			srBridgeVer = "01.00.00";
		}
		try {
			if (currentDevice.trim().length() > 0) {
				String db_srBridgeVer = appStorage.getDbhelper().getDeviceSoftwareProperties(currentDevice, "softwareRevision");
				if (db_srBridgeVer != null && db_srBridgeVer.length() > 0) {
					srBridgeVer = padIt(db_srBridgeVer);
					srBridgeVer = hexStringToAscii(srBridgeVer);
				}
				// Only decoded values longer than 8 characters are sliced: "01.02.0302.01.00" with
				// type 2 gives "02.01.00" and then "020100", while type 1 keeps all 16 characters.
				if (srBridgeVer.length() > 8) 
				{
					// type 2 takes the second version block
					switch (downloadtype)
					{
						case 1 : break;
						case 2:	if(srBridgeVer.length()>=15){srBridgeVer = srBridgeVer.substring(8, 16);}break;
						default: break;
					}
				}
			}
		} catch (Exception e) {
		}

		return srBridgeVer.replace(".", "");
	}

	/**
	 * Case-insensitive; only these command names count for the audit-trail sync check.
	 */
	public static boolean isCheckSyncAuditTrail(String Commandname) {
		return  (Commandname.equalsIgnoreCase("Lock") ||
				Commandname.equalsIgnoreCase("Unlock") ||
				Commandname.equalsIgnoreCase("Close") ||
				Commandname.equalsIgnoreCase("Open") ||
				Commandname.equalsIgnoreCase("DevkitOperation"));
	}

	/**
	 * Hiding needs the focused view's window token, so with nothing focused the call does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focusedView = activity.getCurrentFocus();
		if (focusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF"; fewer than 12 characters give "", extra characters
	 * are dropped, and null is caught and gives "".
	 */
	public static String makeMacAddress(String macAddress) {
		String mac = "";
		try {
			if (macAddress.length() >= 12) {
				mac = (macAddress.substring(0, 2) + ":" + macAddress.substring(2, 4) + ":" + macAddress.substring(4, 6) + ":" + macAddress.substring(6, 8) + ":" + macAddress.substring(8, 10) + ":" + macAddress.substring(10, 12));
			}
		} catch (Exception e) {
		}
		return mac;
	}

	public static long getImageForRSSI(int iANTRSSI) {

		long RSSI;
		// All comparisons are strictly greater-than, so 75 gives signal_o1 and exactly 50 falls to
		// signal_o4; the int resource id is widened to long.
		if (iANTRSSI > 80) {
			RSSI = R.drawable.signal_o0;
		} else if (iANTRSSI > 70) {
			RSSI = R.drawable.signal_o1;
		} else if (iANTRSSI > 60) {
			RSSI = R.drawable.signal_o2;
		} else if (iANTRSSI > 50) {
			RSSI = R.drawable.signal_o3;
		} else {
			RSSI = R.drawable.signal_o4;
		}
		return RSSI;
	}

	public static boolean isPowerDevice(final String serialnumer)
	{
		// Exact, case-sensitive prefix checks; a null serial throws.
		return	serialnumer.startsWith("DOOR-33") ||
				serialnumer.startsWith("PDQ-00") ||
				serialnumer.startsWith("SRD-11") ||
				serialnumer.startsWith("SRD-22") ||
				serialnumer.startsWith("SRD-33") ||
				serialnumer.startsWith("SAF-11") ||
				serialnumer.startsWith("SAF-22");
	}

	/**
	 * The dialog is built only when none is showing, which keeps repeated calls from stacking
	 * dialogs. The Context must be able to host a window, and its application context must be
	 * SecuRemoteSmartApp because of the cast. "IsCrashCaught" is reset before the dialog appears,
	 * so it stays cleared even if the user cancels; commit() after apply() writes the same change
	 * synchronously.
	 */
	public static void displayAlertToReportCrash(final Context context) {

		if (dgReportCrash == null || !dgReportCrash.isShowing()) {
			dgReportCrash = new Dialog(context, R.style.DialogActivity);
			dgReportCrash.setContentView(R.layout.activity_dialog);
			dgReportCrash.setCancelable(false);

			//reset the crash flag
			SharedPreferences.Editor editor = ((SecuRemoteSmartApp)context.getApplicationContext()).getPreferences().edit();
			editor.putBoolean("IsCrashCaught", false);
			editor.apply();
			editor.commit();

			TextView textViewTitle = (TextView) dgReportCrash.findViewById(R.id.dialog_title);
			TextView textViewMessage = (TextView) dgReportCrash.findViewById(R.id.dialog_content);
			textViewMessage.setMovementMethod(new ScrollingMovementMethod());
			textViewTitle.setText("Report Issue");
			textViewMessage.setText(context.getString(R.string.smart_report_issue_msg));

			Button btnOK = (Button) dgReportCrash.findViewById(R.id.dialog_btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed first, then a SubmitIssueActivity object is created
					// only to call startLogGathering with the caller's context; it is not started
					// as an activity.
					dgReportCrash.dismiss();

					SubmitIssueActivity siActivity = new SubmitIssueActivity();
					siActivity.startLogGathering(context);
				}
			});

			Button btnCancel = (Button) dgReportCrash.findViewById(R.id.dialog_btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dgReportCrash.dismiss();
				}
			});

			dgReportCrash.show();

			ApacheUtils.printDebugLog(Log.WARN, "Showing Alert to Report Crash-log...");
		}
	}

	/**
	 * Null or empty serials return false without reaching the prefix checks.
	 */
	public static boolean isNrf2Device(String serialNumber) {
		if(serialNumber != null && serialNumber.length() > 0){
			return ((serialNumber.startsWith("SRD-33")) || (serialNumber.startsWith("SRE-02")) || (serialNumber.startsWith("SAF-11")) || (serialNumber.startsWith("SAF-22")));
		} else {
			return false;
		}
	}

	public static int dp2px(int dp, Context context)
	{
		// TypedValue scales by the display density and the cast truncates, so 10 dp at density
		// 2.75 gives 27, not 27.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Returns heightPixels of the default display; a null context or any failure while reading the
	 * metrics returns 0, and the failure is logged.
	 */
	public static int getScreenHieght(Context context) {
		int screenWidth = 0;
		int height = 0;
		if (context != null) {
			try {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				height = metrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "Utils", "@getScreenHieght: Exception = " + e.getMessage());
			}
		}
		return height;
	}

	/**
	 * Returns the first hint whose key matches ignoring case, or a new empty Hint when none does;
	 * a hint with a null key throws.
	 */
	public static Hint getHintsByKey(List<Hint> allHints, String key) {
		Hint returnHint = new Hint();
		for (Hint hint : allHints) {
			if(hint.getKey().equalsIgnoreCase(key)){
				returnHint = hint;
				break;
			}
		}
		return returnHint;
	}

	public static ServerMessages getMessagesByKey(List<ServerMessages> allMessages, String key) {
		// With no match the caller still gets a usable object whose header and value are both
		// "Undefined error".
		ServerMessages returnHint = new ServerMessages();
		returnHint.setHeader("Undefined error");
		returnHint.setValue("Undefined error");
		for (ServerMessages msg : allMessages) {
			if(msg.getKey().equalsIgnoreCase(key)){
				returnHint = msg;
				break;
			}
		}
		return returnHint;
	}

	public static String isNull(String str) {
		return (str == null) ? "" : str;
	}

	public static String getDeviceContainer(String currentDevice) {
		String container = "";
		// A null or blank serial gives "". Because "RAS" is matched first, any serial starting
		// with "RAS" maps to "ras", and both SAF prefixes share "safe".
		if (currentDevice != null && currentDevice.trim().length() > 0) {
			if (currentDevice.startsWith("RAS")) {
				container = "ras";
			} else if (currentDevice.startsWith("SRD-11") || currentDevice.startsWith("SRD-22")) {
				container = "ekl";
			} else if (currentDevice.startsWith("DOOR")) {
				container = "keeler";
			} else if (currentDevice.startsWith("DEVKIT")) {
				container = "devkit";
			} else if (currentDevice.startsWith("SRB-44")) {
				container = "gdo";
			} else if (currentDevice.startsWith("SRB-33")) {
				container = "srbble";
			} else if (currentDevice.startsWith("SRS-00")) {
				container = "switch";
			} else if (currentDevice.startsWith("SRS-01")) {
				container = "dimmer";
			} else if (currentDevice.startsWith("SRP-00")) {
				container = "plug";
			} else if (currentDevice.startsWith("SRP-01")) {
				container = "smartplug";
			} else if (currentDevice.startsWith("SRD-01")) {
				container = "doorguard";
			} else if (currentDevice.startsWith("PAD")) {
				container = "padlock";
			} else if (currentDevice.startsWith("SRE-01") || currentDevice.startsWith("SRL-01")
					|| currentDevice.startsWith("SRG-01")) {
				container = "repeater";
			} else if (currentDevice.startsWith("PDQ-00")) {
				container = "pdq";
			} else if (currentDevice.startsWith("SRD-33")) {
				container = "firstwatch";
			} else if (currentDevice.startsWith("SRE-02")) {
				container = "proxy";
			} else if (currentDevice.startsWith("SAF-11")) {
				container = "safe";
			} else if (currentDevice.startsWith("SAF-22")) {
				container = "safe";
			}
		}
		return container;
	}

	// Syncs user groups and their assignments into the local database and notifies listeners on change
	public static void updateUserGroupsAndAssignment(SecuRemoteSmartApp secuRemoteSmartApp, ArrayList<UserInformation> userList) {
		// isAnyAffected turns true when a group is newly inserted, when insertIntoUserGroup
		// returns false, when an assignment is removed, or when unassigned groups are dropped; the
		// broadcast fires at most once at the end. A null userList throws, unlike the device
		// variant.
		boolean isAnyAffected = false;
		List<String> lsAccountIDs = new ArrayList<String>();
		boolean temp;

		for (UserInformation userInfo : userList) {
			Groups groups = userInfo.getGroups();
			List<String> lsGroupIDs = new ArrayList<String>();
			ApacheUtils.printDebugLog(Log.INFO, "UserID : " + userInfo.getId() + " | accId = " + userInfo.getAccountId());

			// Collects each account id once, so removeUnassignedGroups gets one entry per account.
			if (lsAccountIDs != null && !lsAccountIDs.contains(userInfo.getAccountId())) {
				lsAccountIDs.add(userInfo.getAccountId());
			}

			if (groups != null) {
				List<GroupInfo> groupList = groups.getGroupList();
				if (groupList != null) {
					for (GroupInfo dGroup : groupList) {
						if (dGroup != null) {
							lsGroupIDs.add(dGroup.getGroupNumber());
							ApacheUtils.printDebugLog(Log.INFO, "Users: grpNo = " + dGroup.getGroupNumber());
							temp = secuRemoteSmartApp.getDbhelper().insertGroupIfNotExist(dGroup, userInfo.getAccountId(), "UserGroup");
							if (temp) {
								isAnyAffected = temp;
							}
							// The result is negated here: a false return from insertIntoUserGroup
							// is what counts as a change.
							if (!secuRemoteSmartApp.getDbhelper().insertIntoUserGroup(dGroup, userInfo.getId(), userInfo.getAccountId())) {
								isAnyAffected = true;
							}
						}
					}
				}
			}

			ApacheUtils.printDebugLog(Log.INFO, "UserID : " + userInfo.getId() + " | Affected groupIDs = " + lsGroupIDs);
			// Passes this user's current group numbers as comma-joined text, e.g. [3, 7] becomes
			// "3,7", so the helper can unassign every other group; a user with no groups passes
			// "".
			temp = secuRemoteSmartApp.getDbhelper().checkGroupToUnAssignAndRemove(userInfo.getId(), userInfo.getAccountId(), "UserGroup", getValuesFromArrayList(lsGroupIDs.toString()));
			if (temp) {
				isAnyAffected = temp;
			}
		}

		ApacheUtils.printDebugLog(Log.INFO, "AccountID : " + lsAccountIDs);
		if (lsAccountIDs != null && lsAccountIDs.size() > 0) {
			// Runs once, after every user's assignments have been updated, over the distinct
			// account ids seen in this batch.
			temp = secuRemoteSmartApp.getDbhelper().removeUnassignedGroups("UserGroup", lsAccountIDs);
			if (temp) {
				isAnyAffected = temp;
			}
		}

		if (isAnyAffected) {
			secuRemoteSmartApp.sendBroadcast(new Intent(ACTION_UPDATE_USER_GROUPS));
		}
	}

	// Syncs device groups and their assignments into the local database and notifies listeners on change
	public static void updateDeviceGroupsAndAssignment(SecuRemoteSmartApp secuRemoteSmartApp, List<OperableSRDeviceInformation> opDeviceList) {
		// Same flow as updateUserGroupsAndAssignment but keyed by serial number; a null list is
		// treated as empty, so there are no database calls and no broadcast.
		boolean isAnyAffected = false;
		List<String> lsAccountIDs = new ArrayList<String>();
		boolean temp;

		for (OperableSRDeviceInformation deviceInformation : (opDeviceList == null) ? new ArrayList<OperableSRDeviceInformation>() : opDeviceList) {
			Groups groups = deviceInformation.getGroups();
			List<String> lsGroupIDs = new ArrayList<String>();

			if (lsAccountIDs != null && !lsAccountIDs.contains(deviceInformation.getAccountId())) {
				lsAccountIDs.add(deviceInformation.getAccountId());
			}

			if (groups != null) {
				List<GroupInfo> groupList = groups.getGroupList();
				if (groupList != null) {
					for (GroupInfo dGroup : groupList) {
						if (dGroup != null) {
							lsGroupIDs.add(dGroup.getGroupNumber());
							temp = secuRemoteSmartApp.getDbhelper().insertGroupIfNotExist(dGroup, deviceInformation.getAccountId(), "DeviceGroup");
							if (temp) {
								isAnyAffected = temp;
							}
							// As in the user flow, a false return from insertIntoDeviceGroup is
							// counted as a change.
							if (!secuRemoteSmartApp.getDbhelper().insertIntoDeviceGroup(dGroup, deviceInformation.getSerialNumber(), deviceInformation.getAccountId())) {
								isAnyAffected = true;
							}
						}
					}
				}
			}

			temp = secuRemoteSmartApp.getDbhelper().checkGroupToUnAssignAndRemove(deviceInformation.getSerialNumber(), deviceInformation.getAccountId(), "DeviceGroup", getValuesFromArrayList(lsGroupIDs.toString()));
			if (temp) {
				isAnyAffected = temp;
			}
		}

		if (lsAccountIDs != null && lsAccountIDs.size() > 0) {
			temp = secuRemoteSmartApp.getDbhelper().removeUnassignedGroups("DeviceGroup", lsAccountIDs);
			if (temp) {
				isAnyAffected = temp;
			}
		}

		if (isAnyAffected) {
			secuRemoteSmartApp.sendBroadcast(new Intent(ACTION_UPDATE_DEVICE_GROUPS));
		}
	}

	public static boolean isSupportFirstWatchChanges(final String serialnumber) {
		// Null-safe: a null serial gives false instead of throwing.
		return (serialnumber == null) ? false : (serialnumber.startsWith("SRD-33")||(serialnumber.startsWith("SAF-11")) || (serialnumber.startsWith("SAF-22")));
	}

	public static long byteToInteger(byte[] bytes) {
		long temp=0;
		try{
		// Big-endian: {0x01, 0x02} gives 258. The 4-byte case widens to long before shifting, so
		// {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295, not -1. Other lengths log and return 0, and
		// null is caught and returns 0.
		if (bytes.length == 2) {
			temp = (0xFF & bytes[1]) | (0xFF & bytes[0]) << 8;
		}else if(bytes.length == 4){
		temp = (0xFF & bytes[3])
				| (long) (0xFF & bytes[2]) << 8
				| (long) (0xFF & bytes[1]) << 16
				| (long) (0xFF & bytes[0]) << 24;
			}else{
			Log.e("Test","@Utils :: Unwanted call...");
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		return temp;
	}

	public static String getDateFromEpoch(final long epoch, boolean isUTC, SimpleDateFormat formateDateAMPM)
	{
		String fmtDate = "";
		try
		{
			// The epoch is taken in seconds and multiplied by 1000 for Date; the formatter's own
			// time zone decides the output, and any failure, such as a null formatter, gives the
			// fixed fallback text.
			Date date = new Date(epoch * 1000);
			fmtDate = formateDateAMPM.format(date);
		}catch (Exception e) {
			e.printStackTrace();
			fmtDate = "01-01-1970 12:00 am";
		}
		return fmtDate;
	}

	public static String getBitString (int integerData, int spaceFillingCount)
	{
		String returnString = "00000000";
		try
		{
			// Left-pads the binary text with zeros to the given width, e.g. (5, 8) gives
			// "00000101". Longer binary text is not cut, so negative values give 32 digits, and on
			// an exception the result stays "00000000".
			returnString = String.format("%" + spaceFillingCount + "s", Integer.toBinaryString(integerData)).replace(' ', '0');
		}catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	public static int updateBitAt(int source, boolean bit, int position) {
		// (0b0101, true, 1) gives 0b0111 = 7; (7, false, 0) gives 6.
		return bit? source | (1<<position) : source & ~(1<<position);
	}

	public static int getDeviceType (final String serialNo)
	{
		// SRB-33 gives 1, SRB-44 gives 2, SRE-01 or SRE-02 gives 3, and anything else gives 0; a
		// null serial throws.
		return serialNo.startsWith("SRB-33")? 1: (serialNo.startsWith("SRB-44"))? 2: (serialNo.startsWith("SRE-01"))||(serialNo.startsWith("SRE-02"))? 3:0;
	}
}
