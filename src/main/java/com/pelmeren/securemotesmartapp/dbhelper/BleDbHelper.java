/*
 * Stores and reads the app's SQLite data: ConnectedDeviceInfo rows looked up by device serial, web
 * account rows, users and their phones, groups, locations, audit records, camera settings and
 * device properties, plus command tables that map an operation name to characteristic reads and
 * writes. createDataBase copies a prebuilt file from assets on first run and lets SQLiteOpenHelper
 * run onUpgrade for older files. openDataBase then opens the db field that every other method
 * uses. Most readers query by serial, take the first or last matching row, close the cursor and
 * return a default such as "", -1, false or null when nothing matches.
 */
package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.ANTAsyncDebugInfoModelList;
import com.pelmeren.securemotesmartapp.model.ANTDebugInfoModel;
import com.pelmeren.securemotesmartapp.model.AuditClass;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.CamInfo;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.DeviceListModel;
import com.pelmeren.securemotesmartapp.model.DevicePropertiesModel;
import com.pelmeren.securemotesmartapp.model.GeofenceLocationModel;
import com.pelmeren.securemotesmartapp.model.KeyfobModel;
import com.pelmeren.securemotesmartapp.model.KeypadCodeModel;
import com.pelmeren.securemotesmartapp.model.LogDeviceInformation;
import com.pelmeren.securemotesmartapp.model.LogDeviceProperties;
import com.pelmeren.securemotesmartapp.model.LogDeviceUserList;
import com.pelmeren.securemotesmartapp.model.NestCameraModel;
import com.pelmeren.securemotesmartapp.model.NestDeviceListModel;
import com.pelmeren.securemotesmartapp.model.NestThermostatModel;
import com.pelmeren.securemotesmartapp.model.OperationModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import com.pelmeren.securemotesmartapp.model.SmokeCOAlarmsModel;
import com.pelmeren.securemotesmartapp.wrappers.AuthorizedUserDevice;
import com.pelmeren.securemotesmartapp.wrappers.GroupInfo;
import com.pelmeren.securemotesmartapp.wrappers.SRDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserDeviceInformation;
import com.pelmeren.securemotesmartapp.wrappers.UserInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * SQLite helper for the app database; onUpgrade applies the schema changes version by version.
 * The database file is copied from the assets folder by createDataBase. The methods below read
 * and write connected devices, web accounts, users and groups, their connection records, log
 * device properties, user device lists, geofence locations, pairing and segment state, audit
 * records, key fobs, debug and ANT debug info, keypad codes, camera view state, user
 * credentials, associated devices and hidden device status. Every method works on db directly,
 * so db must be open before any method is called.
 * <p>
 * All Nest device kinds share the NestCamera table and are told apart by NestDeviceType: "Camera",
 * "Thermostat" or "Protect". Camera settings live in CameraSetting, keyed by deviceName and
 * camType.
 */
public class BleDbHelper extends SQLiteOpenHelper
{
    /**
     * Version handed to SQLiteOpenHelper. onUpgrade walks from the stored version up to this one,
     * and its last case sets tempVersion to 32. Raising this number needs a new case at the end of
     * that switch, or a file stored at the old top version would be marked upgraded with no schema
     * change.
     */
    private final static int DB_VERSION = 32;
    /**
     * Used for string resources, assets and the package-name check in onUpgrade.
     * insertSRDeviceInfo and existSRDevicesList cast it to SecuRemoteSmartApp, so those two need
     * the application object here rather than an activity.
     */
    private Context context;

    /**
     * Set only by openDataBase. Every query and update below goes through this handle and not
     * through getWritableDatabase, so openDataBase must have run before any other method is
     * called.
     */
    private SQLiteDatabase db;

    public BleDbHelper(Context context)
    {
        // The file name comes from the DB_NAME string resource, the same name that copyDataBase,
        // openDataBase and checkDataBase join with DB_PATH to find the file.
        super(context, context.getResources().getString(R.string.DB_NAME), null, DB_VERSION);
        this.context = context;
    }

    /**
     * Creates no tables. The schema arrives with the file copied from assets, so this only logs
     * the version SQLite reports.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onCreate: DB Version = " + sqLiteDatabase.getVersion());
    }

    /**
     * Applies every migration step in one transaction. The switch enters at the case equal to
     * oldVersion and falls through to the end. A file stored at version 20 therefore runs the
     * steps for 20 through 31 and finishes at 32. tempVersion records the last step that completed
     * and is written to the log. setVersion then stores newVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onUpgrade: oldVersion = " + oldVersion + " | newVersion = " + newVersion);
        // Nothing runs when the versions are equal or when the stored version is higher.
        if (oldVersion < newVersion)
        {
            // Stays -1 when oldVersion has no matching case, for example 0, and that -1 is the
            // value the final log line shows.
            int tempVersion = -1;
            db.beginTransaction();
            // Each case falls through to the next one; a failing statement stops the remaining steps.
            try
            {
                switch (oldVersion)
                {
                // Columns are added with defaults, so rows already in ConnectedDeviceInfo get a
                // value without being rewritten. The column order inside the table does not matter
                // because every reader looks columns up by name.
                case 1:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SrLanScanTimer INTEGER DEFAULT 0");
                    tempVersion = 2;

                case 2:
                    // OperationType rows name a command for DeviceId 1. OperationSequence rows
                    // list that command's steps by CharId: a Write carries the value to send and
                    // the expected reply, and a Read leaves both NULL. getOperationSequenceData
                    // later joins them on OperationId.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (29, 'DeviceDiagnostics', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (40, 29, 6, 'Write', 18, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (41, 29, 7, 'Read', NULL, NULL)");
                    tempVersion = 3;

                case 3:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsPadLockUnLockEnable BOOLEAN DEFAULT 1");
                    tempVersion = 4;

                case 4:
                    // IF NOT EXISTS lets this step pass on a file that already has the table.
                    // ValidatedAccounts is read and written by isValidatedAccount,
                    // getRememberStatus and saveValidatedAccounts.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ValidatedAccounts " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "AdminId TEXT DEFAULT NULL,AccountId TEXT DEFAULT NULL, Status INTEGER DEFAULT 0)");
                    tempVersion = 5;

                case 5:
                    // NotificationEnable, AutoConnectEnable and UserPinEnable are copied into the
                    // diagnostic snapshot by getDeviceLogInformationList, depending on the serial
                    // prefix.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN NotificationEnable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AutoConnectEnable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN UserPinEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN DeviceUserPin TEXT DEFAULT '1234'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN DeviceUserPinLength INTEGER DEFAULT 4");
                    tempVersion = 6;

                case 6:
                    // The ID values here continue the numbering of the earlier steps.
                    // OperationType and OperationSequence IDs must stay unique across all steps,
                    // because the inserts give explicit IDs and a repeat would fail the statement.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (30, 'DeviceDiagnosticInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (42, 30, 6, 'Write', 19, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (43, 30, 17, 'Read', NULL, NULL)");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AppAudio INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BuildVersion TEXT DEFAULT '0'");

                    // UserAccessID holds the user IDs allowed on each device.
                    // insertUpdatedUserDeviceList rewrites it from the server list, and
                    // getUpdatedUserListTosendSRDevice reads it back.
                    db.execSQL("CREATE TABLE IF NOT EXISTS UserAccessID " + "(ID INTEGER PRIMARY KEY NOT NULL, AccountID TEXT DEFAULT NULL, SerialNumber TEXT DEFAULT NULL," +
                            " UserID TEXT DEFAULT NULL)");
                    tempVersion = 7;

                case 7:
                    // Adds seven commands, IDs 31 to 37. The write-only ones, 32, 34, 36 and 37,
                    // get a single Write step and no Read step.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (31, 'ReadConfigureBridge', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (44, 31, 6, 'Write', 20, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (45, 31, 7, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (32, 'WriteConfigureBridge', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (46, 32, 6, 'Write', 20, 1)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (33, 'ChildDeviceList', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (47, 33, 6, 'Write', 21, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (48, 33, 17, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (34, 'SetDimmerIntensity', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (49, 34, 6, 'Write', 22, 1)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (35, 'GetDimmerIntensity', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (50, 35, 6, 'Write', 23, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (51, 35, 7, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (36, 'FactoryReset', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (52, 36, 6, 'Write', 24, 1)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (37, 'CloseConnection', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (53, 37, 6, 'Write', 25, 1)");

                    // These columns back the dimmer, sensor, threshold and ethernet settings
                    // written by updateConfigurationValue, updateDeviceSetting and
                    // updateIsEthernetMode.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Intensity TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isBle BOOL DEFAULT 0");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Temprature TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsLightSensorEnable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsTempratureSensorEnable INTEGER DEFAULT 1");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN MotionDisableTimer INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ThresholdValueLow INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ThresholdValueHigh INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isEthernetMode BOOL DEFAULT 0");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN NetworkConfigValue INTEGER DEFAULT 0");
                    tempVersion = 8;

                case 8:
                    // SRGroup and GroupingDevices hold groups by name and are used by
                    // inserUpdateDeleteGroup, insertSelectedDevicesInGroup and
                    // getTotalDeviceInGroup. They are separate from the numbered GroupInfo tables
                    // added in step 23.
                    db.execSQL("CREATE TABLE IF NOT EXISTS SRGroup (ID INTEGER PRIMARY KEY NOT NULL, GroupName TEXT DEFAULT NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS GroupingDevices " + "(ID INTEGER PRIMARY KEY NOT NULL, GroupName TEXT DEFAULT NULL, SerialNumber TEXT DEFAULT NULL)");
                    tempVersion = 9;

                case 9:
                    // Default of 1 for MotorRotationTime, which getDeviceLogInformationList
                    // reports for PDQ-00 devices.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN MotorRotationTime INTEGER DEFAULT 1");
                    tempVersion = 10;

                case 10:
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (38, 'ReadSoftwareVersion', 1)");
                    // This command has only a Read step on characteristic 3 and sends nothing
                    // first.
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (54, 38, 3, 'Read', NULL, NULL)");
                    tempVersion = 11;

                case 11:
                    // isFactoryResetSkip is set by insertSRDeviceInfo and cleared by
                    // updatePairColumn.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isFactoryResetSkip BOOL DEFAULT 0");
                    tempVersion = 12;

                case 12:
                    // These columns back the lock settings written by updateFushingSettings and
                    // updateConfigurationValue. wattDisplayUnit is read by getDisplayUnit.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AntenaValue INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsVacationEnable BOOL DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsSingleController INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN OperationTime INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN wattDisplayUnit TEXT DEFAULT 'kWh'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsKeypadEnable BOOL DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsBuzzerEnable BOOL DEFAULT 1");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (39, 'UserCode', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (55, 39, 6, 'Write', 28, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (56, 39, 17, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (40, 'MeeterReading', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (57, 40, 6, 'Write', 26, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (58, 40, 7, 'Read', NULL, NULL)");
                    tempVersion = 13;

                case 13:
                    // Only the command row is inserted here. Its sequence row is inserted in step
                    // 14.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (41, 'Calibration', 1)");
                    tempVersion = 14;


                case 14:
                    // A failure here is only logged; the upgrade goes on with the next step.
                    try
                    {
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (59, 41, 6, 'Write', 29, 1)");
                        // If the insert fails, tempVersion stays 14 while the later steps still
                        // run, so the logged version can be lower than the steps that actually
                        // ran.
                        tempVersion = 15;
                    }
                    catch (Exception e)
                    {
                         SecuRemoteSmartApp.writeToFile( SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "Exception @Case-14 = " + e.getMessage());
                    }

                case 15:

                    // BoardType is what updateSRDeviceBoardType writes and checkPDQBoardType
                    // compares against 1.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BoardType INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isNewDevkit INTEGER DEFAULT 0");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (42, 'FirmwareUpgrade', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (60, 42, 6, 'Write', 31, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (61, 42, 7, 'Read', NULL, NULL)");

                    tempVersion = 16;

                case 16:

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (43, 'GetAdvertiseData', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (62, 43, 6, 'Write', 32, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (63, 43, 7, 'Read', NULL, NULL)");

                    tempVersion = 17;

                case 17:

                    // Id is a TEXT primary key. The insertOrThrow in inserUserListRecord therefore
                    // raises on a repeated Id, which is why insertUserList clears the account's
                    // users before inserting.
                    db.execSQL("CREATE TABLE IF NOT EXISTS Users (Id TEXT PRIMARY KEY NOT NULL, Salutation TEXT DEFAULT NULL, FirstName TEXT DEFAULT NULL, " +
                            "MiddleInitial TEXT DEFAULT NULL, LastName TEXT DEFAULT NULL, EmailAddress TEXT DEFAULT NULL, Department TEXT DEFAULT NULL," +
                            " Title TEXT DEFAULT NULL, Disabled TEXT DEFAULT NULL, IsSystemGenerated TEXT DEFAULT NULL, AccountId TEXT DEFAULT NULL)");

                    // UserId links a phone or key fob to a Users row. getUserIdFromSrNo and
                    // insertKeyfob read and write it.
                    db.execSQL("ALTER TABLE UserListInfo ADD COLUMN UserId TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE KeyFob ADD COLUMN UserId TEXT DEFAULT NULL");

                    tempVersion = 18;

                case 18:

                    // CurrentlyOperableByUserDevice holds text such as True or False. Many readers
                    // below skip a device only when it equals False, ignoring case. SegmentType
                    // defaults to "0", which isWifiSegment reads as false.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Location TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CurrentlyOperableByUserDevice TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SegmentType TEXT DEFAULT '0'");

                    tempVersion = 19;

                case 19:

                    // Registers characteristic 18 under service 3 for DeviceId 1. Sequence rows
                    // refer to characteristics by this ID.
                    db.execSQL("INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (18, '60312c08-45a2-4d08-9863-70c41a134cf5', 'InformationStatus', 3, 1, 1,'data')");

                    tempVersion = 20;

                case 20:

                    // The three enable flags feed the header items in getNestDevice.
                    // NetworkEstablishValue defaults to 1.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isNestCameraEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isThermostatEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isProtectEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN NetworkEstablishValue INTEGER DEFAULT 1");

                    // One table serves all three device kinds. Each insert method fills only the
                    // columns for its kind and leaves the rest at their defaults.
                    db.execSQL("CREATE TABLE IF NOT EXISTS NestCamera (ID INTEGER PRIMARY KEY NOT NULL, SnapshotURL TEXT DEFAULT NULL, DeviceID TEXT DEFAULT NULL,"
                            + " Name TEXT DEFAULT NULL, NameLong TEXT DEFAULT NULL, WebURL TEXT DEFAULT NULL, SoftwareVer TEXT DEFAULT NULL,"
                            + " IsOnline BOOL DEFAULT 0, IsStreaming BOOL DEFAULT 0, StructureID TEXT DEFAULT NULL, WhereID TEXT DEFAULT NULL,"
                            + " LastOnlineChange TEXT DEFAULT NULL, NestDeviceType TEXT DEFAULT NULL, BatteryHealth TEXT DEFAULT NULL,"
                            + " COAlarmState TEXT DEFAULT NULL, SmokeAlarmState TEXT DEFAULT NULL, UIColorState TEXT DEFAULT NULL,"
                            + " IsManualTestActive BOOL DEFAULT 0, AmbientTemperatureF TEXT DEFAULT NULL, TargetTemperatureF TEXT DEFAULT NULL,"
                            + " Humidity TEXT DEFAULT NULL, HasFan BOOL DEFAULT 0, FanTimerActive BOOL DEFAULT 0, SerialNumber TEXT DEFAULT NULL)");

                    tempVersion = 21;

                case 21:

                    // UserDeviceInfo links a device serial to a user and a phone.
                    // getUserIdFromSrNoInfo reads it first when resolving a user name.
                    db.execSQL("CREATE TABLE IF NOT EXISTS UserDeviceInfo (ID INTEGER PRIMARY KEY NOT NULL, " +
                            "SerialNumber TEXT DEFAULT NULL, UserId TEXT DEFAULT NULL, AccountId TEXT DEFAULT NULL, " +
                            "UserDeviceID TEXT DEFAULT NULL, UserDeviceName TEXT DEFAULT NULL)");

                    // Each column holds the device ID chosen for one kind, and getNestDevice reads
                    // it to mark the selected list item.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CameraDeviceID TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ThermostateDeviceID TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ProtectDeviceID TEXT DEFAULT NULL");

                    tempVersion = 22;

                case 22:

                    // ValidationValue defaults to the text Email for existing rows.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ValidationValue TEXT DEFAULT 'Email'");

                    tempVersion = 23;

                case 23:

                    // Every query of this table uses the column name DeviceSerailNumber, spelled
                    // as here.
                    db.execSQL("CREATE TABLE IF NOT EXISTS DeviceDebugInfo (ID INTEGER PRIMARY KEY NOT NULL, DeviceSerailNumber TEXT DEFAULT NULL, PropertyName TEXT DEFAULT NULL, PropertyValue TEXT DEFAULT NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (44, 'ANTDebugInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (64, 44, 6, 'Write', 35, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (65, 44, 17, 'Read', NULL, NULL)");


                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (45, 'ANTAsyncDebugInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (66, 45, 6, 'Write', 41, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (67, 45, 17, 'Read', NULL, NULL)");

                    // SRNetworkStatus and SRDeviceStatus are filled by insertSRDeviceInfo and
                    // updateSRDeviceInfo, with "-1" as the stored value for a missing status.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SRNetworkStatus TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SRDeviceStatus TEXT DEFAULT NULL");

                    // KeypadCode rows are replaced per device and code type by insertKeypadCode.
                    db.execSQL("CREATE TABLE IF NOT EXISTS KeypadCode (ID INTEGER PRIMARY KEY NOT NULL, SerialNumber TEXT DEFAULT NULL, CodeType TEXT DEFAULT NULL, CodeValues TEXT DEFAULT NULL, Alias TEXT DEFAULT NULL)");

                    // GroupInfo has one row per group number, account and type. DevicesGroup and
                    // UsersGroup link a serial or user ID to a group number within an account and
                    // have no key, so insertIntoDeviceGroup and insertIntoUserGroup look for a
                    // matching row before inserting.
                    db.execSQL("CREATE TABLE IF NOT EXISTS GroupInfo (ID INTEGER PRIMARY KEY NOT NULL, GroupNo INTEGER DEFAULT 0, GroupName TEXT DEFAULT NULL, AccountID TEXT DEFAULT NULL, Type TEXT DEFAULT NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS DevicesGroup (SerialNo TEXT DEFAULT NULL, GroupNo INTEGER DEFAULT 0, AccountID TEXT DEFAULT NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS UsersGroup (UserID TEXT DEFAULT NULL, GroupNo INTEGER DEFAULT 0, AccountID TEXT DEFAULT NULL)");
                    // SQLite only accepts a NOT NULL column in ALTER TABLE when it has a non-null
                    // default, and the default of 1 makes existing rows read as visible in
                    // isCameraStateVisible.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CameraViewState BOOLEAN NOT NULL DEFAULT (1)");

                    // isProxy and AssoDeviceSR are written together by updateAssociateDevice and
                    // followed by isDeviceAssociated.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isProxy INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AssoDeviceSR TEXT DEFAULT NULL");

                    // Five commands, 46 to 50. 47, 48 and 49 all start with a Write of value 40,
                    // so the value written alone does not identify the command.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (46, 'ReadDeviceRegistrationProxy', 1)");
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (47, 'WriteAssociationInfo', 1)");
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (48, 'RemoveAssociationInfo', 1)");
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (49, 'GetProxyInfo', 1)");
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (50, 'ConnectSRDevice', 1)");

                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (68, 46, 6, 'Write', 39, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (69, 46, 17, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (70, 47, 6, 'Write', 40, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (71, 48, 6, 'Write', 40, 1)");

                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (72, 49, 6, 'Write', 40, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (73, 49, 17, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (74, 50, 6, 'Write', 38, 1)");

                    tempVersion = 24;

                case 24:

                    // SPYProtection is written by updateConfigurationValue.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SPYProtection INTEGER DEFAULT 0");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (51, 'ReadWriteAccountIDInfo', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (75, 51, 6, 'Write', 42, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (76, 51, 17, 'Read', NULL, NULL)");

                    tempVersion = 25;

                case 25:

                    // A single Write with no Read step.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (52, 'StartScan', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (77, 52, 6, 'Write', 36, 1)");

                    tempVersion = 26;

                case 26:

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (53, 'ReadFirmwareVersionInfo', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (78, 53, 6, 'Write', 44, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (79, 53, 17, 'Read', NULL, NULL)");

                    tempVersion = 27;

                case 27:

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (54, 'deviceDiagnosticAntLogProxy', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (80, 54, 6, 'Write', 45, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (81, 54, 17, 'Read', NULL, NULL)");

                    tempVersion = 28;

                case 28:

                    // IsAllowToShowAlert is NOT NULL, so it needs the default of 1 for existing
                    // rows.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Rssi TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsAllowToShowAlert BOOL NOT NULL DEFAULT 1");

                    tempVersion = 29;

                case 29:

                    // The two halves of steps 29 and 30 are swapped by package name. The checked
                    // package gets the event-log columns and commands 55 and 56 at step 29 and the
                    // signal and battery columns at step 30, while every other package gets them
                    // the other way round. A file that passes both steps ends with the same
                    // columns either way. A file upgraded from 30 gets only the step-30 half, and
                    // which half that is depends on the package.
                    if (this.context.getApplicationContext().getPackageName().equalsIgnoreCase("com.pelmeren.firstwatchlock"))
                    {
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsEventLogOn BOOLEAN NOT NULL DEFAULT (1)");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsKeyCodeLCDOn BOOLEAN NOT NULL DEFAULT (1)");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsVibrationSensorOn BOOLEAN NOT NULL DEFAULT (1)");

                        db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (55, 'ReadAllUserCode', 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (82, 55, 6, 'Write', 48, 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (83, 55, 17, 'Read', NULL, NULL)");

                        db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (56, 'USBKey', 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (84, 56, 6, 'Write', 49, 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (85, 56, 7, 'Read', NULL, NULL)");
                    }
                    else
                    {
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SignalStrength TEXT DEFAULT ('0')");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BatteryLevel TEXT DEFAULT ('-1')");
                    }

                    tempVersion = 30;

                case 30:

                    if (this.context.getApplicationContext().getPackageName().equalsIgnoreCase("com.pelmeren.firstwatchlock"))
                    {
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SignalStrength TEXT DEFAULT ('0')");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BatteryLevel TEXT DEFAULT ('-1')");
                    }
                    else
                    {
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsEventLogOn BOOLEAN NOT NULL DEFAULT (1)");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsKeyCodeLCDOn BOOLEAN NOT NULL DEFAULT (1)");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsVibrationSensorOn BOOLEAN NOT NULL DEFAULT (1)");

                        db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (55, 'ReadAllUserCode', 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (82, 55, 6, 'Write', 48, 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (83, 55, 17, 'Read', NULL, NULL)");

                        db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (56, 'USBKey', 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (84, 56, 6, 'Write', 49, 1)");
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (85, 56, 7, 'Read', NULL, NULL)");

                    }

                    tempVersion = 31;


                case 31:

                    // isManualHide defaults to 0, so devices present before this step are shown.
                    // saveHiddenStatus sets it and most device list readers filter on it.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isManualHide BOOLEAN DEFAULT (0)");

                    // Like command 46, this starts with a Write of value 39 and then reads
                    // characteristic 17.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (57, 'ReadSecurityToken', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (86, 57, 6, 'Write', 39, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (87, 57, 17, 'Read', NULL, NULL)");

                    tempVersion = 32;

                }

            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
            }

            // The logged value is the last step reached, which can be -1 or lower than newVersion.
            SecuRemoteSmartApp.writeToFile( SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onUpgrade: DB Updated to version = " + tempVersion);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.setVersion(newVersion);

        }
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {
        // checkDataBase only looks for the file. When it exists, opening it writable is what lets
        // SQLiteOpenHelper compare its version with DB_VERSION and call onUpgrade.
        boolean dbExist = checkDataBase();
        if (dbExist) {
            getWritableDatabase();
        } else {

            // By calling this method and empty database will be created into
            // the default system path of your application so we are gonna be
            // able to overwrite that database with our database.

            this.getReadableDatabase();
            try {
                this.copyDataBase();
                // close the database that was just written
                this.close();
            } catch (IOException e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@Copying database: Exception = "+e.toString());
                // The copy failure is logged first and then surfaces as an Error, not as an
                // IOException.
                throw new Error("Error copying database");
            }

            // open the copied database
            this.getWritableDatabase();
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring ByteStream.
     */
    private void copyDataBase() throws IOException {
        // Streams the asset named DB_NAME over the file at DB_PATH plus DB_NAME in 1024-byte
        // chunks, replacing the empty database that getReadableDatabase created in createDataBase.
        // Any exception is logged and not rethrown, and both streams are closed in the finally
        // block.
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            // Open your local db as the input stream
            myInput = context.getAssets()
                             .open(context.getString(R.string.DB_NAME));

            // Path to the just created empty db
            String outFileName = context.getString(R.string.DB_PATH)
                                 + context.getString(R.string.DB_NAME);

            // Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk is written
            // with its real length, so a short last read copies no stale bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, "Database copy exception");
        } finally {
            // Close the streams
            ApacheUtils.closeStream(myInput);
            // Closing the output stream here flushes the copied bytes before createDataBase
            // reopens the file.
            ApacheUtils.closeStream(myOutput);
        }
    }

    /**
     * This method opens the data base connection.<br>
     * First it create the path up till data base of the device.<br>
     * Then create object of SQLiteDatabase and
     * <code>openDatabase()</code> method opens the database for accessing its
     * tables.
     * 
     * @throws SQLException
     **/
    public void openDataBase() throws SQLException {
        // open the database
        db = SQLiteDatabase.openDatabase(context.getString(R.string.DB_PATH)
                                         + context.getString(R.string.DB_NAME),
                null,
                SQLiteDatabase.OPEN_READWRITE);
    }


    /**
     * This method checks whether data base exist in system's data base path or
     * not.<br>
     * It check if the data base file on path exist or not then it returns either
     * true of false.
     * <p/>
     * 
     * @return true if data base exist else false
     */
    private boolean checkDataBase() {
        // Only tests that a file exists at DB_PATH plus DB_NAME. It neither opens the file nor
        // checks its version or contents.
        boolean isPresentOrNot = false;
        try {
            String myPath = context.getString(R.string.DB_PATH)
                            + context.getString(R.string.DB_NAME);
            File f = new File(myPath);
            if (f.exists()) {
                isPresentOrNot = true;
            }
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }

        return isPresentOrNot;
    }

    /**
     * Sets the stored MAC for the row with this serial. An unknown serial changes no row and
     * nothing is inserted. getMacFromSerailNumber reads the value back.
     */
    public void setDeviceMacAddress(String deviceMAC, String serialNumber) {
        ContentValues values = new ContentValues();
        values.put("DeviceMacAddress", deviceMAC);

        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { serialNumber });
    }

    /**
     * Writes the token that getSecurityToken returns for the same serial. An unknown serial
     * updates nothing.
     */
    public void updateSRDeviceToken(String serverSecurityToken,
            String serialNumber) {
        ContentValues values = new ContentValues();
        values.put("SRDeviceSecurityToken", serverSecurityToken);

        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { serialNumber });
    }

    /**
     * Looks up Devices by localName and returns the ID of the first match, or -1 when none
     * matches. In performOperation a -1 device ID selects no OperationType row, so the operation
     * list comes back empty.
     */
    public int getDeviceId(String deviceName) {
        int deviceId = -1;
        String selection = "localName = ?";
        String[] selectionArgs = new String[] { deviceName };

        Cursor deviceCursor = db.query("Devices",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (deviceCursor != null && deviceCursor.getCount() > 0) {

            if (deviceCursor.moveToFirst()) {
                deviceId = deviceCursor.getInt(deviceCursor.getColumnIndex("ID"));
            }

            deviceCursor.close();
        }

        return deviceId;
    }

    /**
     * Returns the ID of the first Services row whose ServiceUUID equals serviceUUID.toString(), or
     * -1. That string is lower-case hex with dashes, so stored UUIDs must use the same form to
     * match.
     */
    public int getServiceIdFromUUIDAndDeviceId(UUID serviceUUID, int deviceId) {
        int serviceId = -1;

        String selection = "ServiceUUID = ?";
        String[] selectionArgs = new String[] { serviceUUID.toString() };

        Cursor serviceCursor = db.query("Services",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (serviceCursor != null && serviceCursor.getCount() > 0) {
            serviceCursor.moveToFirst();
            serviceId = serviceCursor.getInt(serviceCursor.getColumnIndex("ID"));
        }

        if (serviceCursor != null) {
            serviceCursor.close();
        }
        return serviceId;
    }

    /**
     * Builds a map from trimmed characteristic UUID to its model for one service. Rows with the
     * same UUID overwrite earlier ones, so the map keeps the last. The service ID goes into the
     * SQL as a number. An empty table returns an empty map.
     */
    public Hashtable<String, CharacteristicsModel> getCharacteristicsOfService(int serviceId,
            int deviceId) {
        Hashtable<String, CharacteristicsModel> characteristicsHash = new Hashtable<String, CharacteristicsModel>();
        CharacteristicsModel charModel;

        String selection = "ServiceId = " + serviceId;

        Cursor characteristicsCursor = db.query("Characteristics",
                null,
                selection,
                null,
                null,
                null,
                null);

        if (characteristicsCursor != null
            && characteristicsCursor.getCount() > 0) {

            characteristicsCursor.moveToFirst();
            for (int i = 0; i < characteristicsCursor.getCount(); i++) {
                charModel = new CharacteristicsModel();
                charModel.setId(characteristicsCursor.getInt(characteristicsCursor.getColumnIndex("ID")));
                charModel.setCharName(characteristicsCursor.getString(characteristicsCursor.getColumnIndex("CharName")));
                // The UUID is trimmed before it becomes the map key, so the key matches what
                // getCharUUID returns for the same model. A NULL CharUUID would throw here.
                charModel.setCharUUID(characteristicsCursor.getString(characteristicsCursor.getColumnIndex("CharUUID")).trim());
                charModel.setServiceId(characteristicsCursor.getInt(characteristicsCursor.getColumnIndex("ServiceId")));
                charModel.setDeviceId(characteristicsCursor.getInt(characteristicsCursor.getColumnIndex("DeviceId")));
                charModel.setObservable(characteristicsCursor.getInt(characteristicsCursor.getColumnIndex("IsObservable")));

                characteristicsHash.put(charModel.getCharUUID(), charModel);
                characteristicsCursor.moveToNext();
            }
        }

        if (characteristicsCursor != null) {
            characteristicsCursor.close();
        }
        return characteristicsHash;
    }

    /**
     * Resolves a command name for a device to its OperationType ID, then returns that command's
     * steps from getOperationSequenceData. An unknown name leaves the ID at -1, which matches no
     * sequence rows and yields an empty list. If several rows share the name, the first one's ID
     * is used.
     */
    public ArrayList<OperationModel> performOperation(String operationName,
            int deviceId) {
        ArrayList<OperationModel> performOperationSequence = new ArrayList<OperationModel>();
        int operationId = -1;

        String selection = "OperationName = ? AND DeviceId = " + deviceId;
        String[] selectionArgs = new String[] { operationName };

        Cursor operationCursor = db.query("OperationType",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (operationCursor != null && operationCursor.getCount() > 0) {
            operationCursor.moveToFirst();
            operationId = operationCursor.getInt(operationCursor.getColumnIndex("ID"));
        }

        if (operationCursor != null) {
            operationCursor.close();
        }

        performOperationSequence = getOperationSequenceData(operationId);

        return performOperationSequence;
    }

    /**
     * Joins each step with its characteristic, service and command name, so every model carries
     * the service and characteristic UUIDs that the step reads or writes. There is no ORDER BY, so
     * steps come back in the order SQLite returns them. A command with no steps gives an empty
     * list.
     */
    private ArrayList<OperationModel> getOperationSequenceData(int operationId) {
        ArrayList<OperationModel> sequenceList = new ArrayList<OperationModel>();
        OperationModel operationModel;

        String query = "SELECT OS.ID, OS.OperationId, OS.CharId, OS.Operation, OS.Value, OS.ExpectedValue, " +
                       "CH.CharUUID, CH.ServiceId, CH.CharName, CH.CharReturnType, SE.ServiceUUID, OT.OperationName " +
                       "FROM OperationSequence OS, Characteristics CH, Services SE, OperationType OT " +
                       "WHERE OS.OperationId = " + operationId + " AND CH.ID = OS.CharId " +
                       "AND SE.ID = CH.ServiceId AND OS.OperationId = OT.ID";

        Cursor operationSequenceCursor = db.rawQuery(query, null);

        if (operationSequenceCursor != null
            && operationSequenceCursor.getCount() > 0) {
            operationSequenceCursor.moveToFirst();
            for (int i = 0; i < operationSequenceCursor.getCount(); i++) {
                operationModel = new OperationModel();
                operationModel.setId(operationSequenceCursor.getInt(operationSequenceCursor.getColumnIndex("ID")));
                operationModel.setCharRefId(operationSequenceCursor.getInt(operationSequenceCursor.getColumnIndex("CharId")));

                String charUUID = operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("CharUUID"));

                operationModel.setCharUUID(charUUID);
                operationModel.setExpectedValue(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("ExpectedValue")));
                operationModel.setOperation(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("Operation")));
                operationModel.setOperationRefId(operationSequenceCursor.getInt(operationSequenceCursor.getColumnIndex("OperationId")));
                operationModel.setServiceUUID(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("ServiceUUID")));
                operationModel.setOperationName(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("OperationName")));
                operationModel.setCharName(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("CharName")));
                operationModel.setCharReturnType(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("CharReturnType")));
                operationModel.setValue(operationSequenceCursor.getString(operationSequenceCursor.getColumnIndex("Value")));

                if (charUUID != null && charUUID.length() > 0) {
                    // The length is set only for a non-empty UUID. Otherwise the model keeps its
                    // default.
                    operationModel.setCharLength(setCharUUIDLength(charUUID));
                }

                // the sequence entry with id 33 is skipped
                if (operationModel.getId() != 33) {
                    sequenceList.add(operationModel);
                }
                operationSequenceCursor.moveToNext();
            }
        }

        if (operationSequenceCursor != null) {
            operationSequenceCursor.close();
        }
        return sequenceList;
    }

    /**
     * Picks a data length from a substring of the UUID: 20 when it contains 2c02, otherwise 200
     * when it contains 2c07, otherwise 0. A UUID containing both gets 20, because 2c02 is tested
     * first.
     */
    private int setCharUUIDLength(String charUUID) {
        int charUUIDLength = 0;

        if (charUUID.contains("2c02")) {
            charUUIDLength = 20;
        } else if (charUUID.contains("2c07")) {
            charUUIDLength = 200;
        }

        return charUUIDLength;
    }

    /**
     * Stores the security type for the device. An unknown serial changes nothing.
     */
    public void updateDeviceSecurityType(int deviceSectype, String SRDeviceSerialNumber) {
        ContentValues value = new ContentValues();
        value.put("DeviceSecurityType", deviceSectype);

        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceSerialNumber });
    }

    /**
     * Returns ServerSecurityType of the first row for the serial, or -1 when there is none.
     * insertSRDeviceInfo sets this column from the parsed security level.
     */
    public int getDeviceServerSecurityType(String SRDeviceSerialNumber) {
        int serverSecurityType = -1;

        Cursor connectedDevicesCursor = db.query("ConnectedDeviceInfo",
                null,
                "SerialNumber = ?",
                new String[] { SRDeviceSerialNumber },
                null,
                null,
                null);

        if (connectedDevicesCursor != null
            && connectedDevicesCursor.getCount() > 0) {
            connectedDevicesCursor.moveToFirst();
            serverSecurityType = connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("ServerSecurityType"));
        }
        if (connectedDevicesCursor != null) {
            connectedDevicesCursor.close();
        }
        return serverSecurityType;
    }


    /**
     * Marks the device paired and clears isFactoryResetSkip in the same update, so
     * isFactoryResetSkip reports false once pairing is recorded. The parameter is matched against
     * SerialNumber.
     */
    public void updatePairColumn(String SRDeviceName) {
        ContentValues value = new ContentValues();
        value.put("IsPaired", 1);
        value.put("isFactoryResetSkip", 0);

        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceName });
    }


    /**
     * Only ever sets the motion flag to 1. Turning it off goes through updateConfigurationValue or
     * updateDeviceSetting.
     */
    public void updateMotionOnColumn(String SRDeviceName) {
        ContentValues value = new ContentValues();
        value.put("IsMotionEnable", 1);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceName });
    }

    /**
     * Stores the proximity flag as given. getConnectedDeviceInfo treats only 1 as enabled.
     */
    public void updateProximitySetting(String mSRDeviceSerialNo,
            int isProximityEnable) {
        ContentValues value = new ContentValues();
        value.put("IsProximityEnable", isProximityEnable);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { mSRDeviceSerialNo });
    }

    /**
     * Writes the auto-unlock flag into IsPadLockUnLockEnable, which is the column
     * getConnectedDeviceInfo and getPadDevicesList read it from.
     */
    public void updateAutoUnlockSetting(String deviceSerialNumber,
            int isAutoUnlockEnable) {
        ContentValues value = new ContentValues();
        value.put("IsPadLockUnLockEnable", isAutoUnlockEnable);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { deviceSerialNumber });
    }


    /**
     * Trims the serial before matching. Returns true only when isEthernetMode is exactly 1, so
     * NULL, 0 or an unknown serial give false.
     */
    public boolean isBridgeEthrNetMode(String deviceSerialNumber) {
        Cursor connectedCursor = null;

        connectedCursor = db.rawQuery("SELECT * FROM ConnectedDeviceInfo WHERE SerialNumber = ?",
                new String[] { deviceSerialNumber.trim() });

        if (connectedCursor != null && connectedCursor.getCount() > 0) {
            connectedCursor.moveToFirst();
            int isbrigdeEth = connectedCursor.getInt(connectedCursor.getColumnIndex("isEthernetMode"));
            if (isbrigdeEth == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns ConnectedDeviceInfo rows into device actors keyed by serial. With isSRPad only the
     * trimmed serial given is read, otherwise every row. Each 0/1 column becomes a boolean where
     * only 1 counts as true, so NULL or other numbers read as false. An empty table returns an
     * empty table of actors.
     */
    public Hashtable<String, PelmerenDeviceActor> getConnectedDeviceInfo(boolean isSRPad,
            String srPadSerialNumber) {
        Hashtable<String, PelmerenDeviceActor> bdaHas = new Hashtable<>();
        PelmerenDeviceActor bdaActor;

        Cursor connectedDevicesCursor = null;

        if (isSRPad) {
            connectedDevicesCursor = db.rawQuery("SELECT * FROM ConnectedDeviceInfo WHERE SerialNumber = ?",
                    new String[] { srPadSerialNumber.trim() });
        } else {
            connectedDevicesCursor = db.query("ConnectedDeviceInfo", null, null, null, null, null, null);
        }


        if (connectedDevicesCursor != null
            && connectedDevicesCursor.getCount() > 0) {
            connectedDevicesCursor.moveToFirst();
            for (int i = 0; i < connectedDevicesCursor.getCount(); i++) {
                bdaActor = new PelmerenDeviceActor();

                // Skip devices that are not currently operable by this user device
                String CurrentlyOperableByUserDevice = connectedDevicesCursor.getString(connectedDevicesCursor
                                                                        .getColumnIndex("CurrentlyOperableByUserDevice"));

                // A NULL or empty value counts as operable, and only the text False, in any case,
                // skips the row. The cursor is advanced before continue because the loop counts
                // rows, not cursor moves.
                if (CurrentlyOperableByUserDevice != null
                    && CurrentlyOperableByUserDevice.length() > 0
                    && CurrentlyOperableByUserDevice.equalsIgnoreCase("False")) {
                    connectedDevicesCursor.moveToNext();
                    continue;
                }

                bdaActor.setDeviceSerialNumber(connectedDevicesCursor.getString(connectedDevicesCursor
                                                        .getColumnIndex("SerialNumber")));
                bdaActor.setDeviceMacAddress(connectedDevicesCursor.getString(connectedDevicesCursor
                                                       .getColumnIndex("DeviceMacAddress")));
                bdaActor.setLogicalName(connectedDevicesCursor.getString(connectedDevicesCursor
                                                .getColumnIndex("LogicalName")));

                int ispaired = connectedDevicesCursor.getInt(connectedDevicesCursor
                                                               .getColumnIndex("IsPaired"));
                if (ispaired == 1) {
                    bdaActor.setPaired(true);
                } else {
                    bdaActor.setPaired(false);
                }

                int isExteriorEnable = connectedDevicesCursor.getInt(connectedDevicesCursor
                                                   .getColumnIndex("IsExteriorButtonEnable"));

                if (isExteriorEnable == 1) {
                    bdaActor.setExteriorEnable(true);
                } else {
                    bdaActor.setExteriorEnable(false);
                }

                int isMotionEnable = connectedDevicesCursor.getInt(connectedDevicesCursor
                                                   .getColumnIndex("IsMotionEnable"));

                if (isMotionEnable == 1) {
                    bdaActor.setMotionEnable(true);
                } else {
                    bdaActor.setMotionEnable(false);
                }

                int isAutoLockEnable = connectedDevicesCursor.getInt(connectedDevicesCursor
                                                   .getColumnIndex("IsAutoLockEnable"));
                if (isAutoLockEnable == 1) {
                    bdaActor.setAutoLockEnable(true);
                } else {
                    bdaActor.setAutoLockEnable(false);
                }

                int isAutoUnlockEnable = connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("IsPadLockUnLockEnable"));
                if (isAutoUnlockEnable == 1) {
                    bdaActor.setAutoUnlockEnable(true);
                } else {
                    bdaActor.setAutoUnlockEnable(false);
                }

                int isProximityEnable = connectedDevicesCursor.getInt(connectedDevicesCursor
                        .getColumnIndex("IsProximityEnable"));

                if (isProximityEnable == 1) {
                    bdaActor.setProximityEnable(true);
                } else {
                    bdaActor.setProximityEnable(false);
                }

                int isaudio = connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("IsKeelerAudio"));
                if (isaudio == 1) {
                    bdaActor.setKeelerAudio(true);
                } else {
                    bdaActor.setKeelerAudio(false);
                }
                int isNewDevkit = connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("isNewDevkit"));
                if (isNewDevkit == 1) {
                    bdaActor.setNewDevkit(true);
                } else {
                    bdaActor.setNewDevkit(false);
                }
                bdaActor.setKeelerBatteryType(connectedDevicesCursor.getString(connectedDevicesCursor.getColumnIndex("BatteryType")));

                bdaActor.setAutoLockTimer(connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("AutoLockTimer")));
                bdaActor.setTxPower(connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("TxPower")));
                bdaActor.setAdvInterval(connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("AdvInterval")));
                bdaActor.setIsBle(connectedDevicesCursor.getInt(connectedDevicesCursor.getColumnIndex("isBle")));

                // A later row with the same serial replaces the earlier actor in the table.
                bdaHas.put(bdaActor.getDeviceSerialNumber(), bdaActor);
                connectedDevicesCursor.moveToNext();
            }
        }

        if (connectedDevicesCursor != null) {
            connectedDevicesCursor.close();
        }
        return bdaHas;
    }

    /**
     * Query The WebDeviceInfo Table to check User id is Admin or normal
     * @param SRDeviceSerialNo is used to query table for Device
     * @return boolean
     */
    public boolean isAdminUsingUUID(String SRDeviceSerialNo, String userID) {

        // Reads UserDeviceID from the first WebDeviceInfo row of the device and compares it with
        // userID, ignoring case. A missing row, NULL or a blank value give false, and only the
        // first row counts even when the device has several.
        String useUUID = "";

        Cursor webDeviceInfo = db.query("WebDeviceInfo",
                null,
                "SRDeviceSerialNumber = ?",
                new String[] { SRDeviceSerialNo },
                null,
                null,
                null);

        if(webDeviceInfo != null && webDeviceInfo.getCount() > 0) {
            webDeviceInfo.moveToFirst();
            useUUID = webDeviceInfo.getString(webDeviceInfo.getColumnIndex("UserDeviceID"));
        }

        if(webDeviceInfo != null) {
            webDeviceInfo.close();
        }

        if(useUUID != null && useUUID.trim().length() > 0 && useUUID.equalsIgnoreCase(userID))  {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Existence check by exact serial. The cursor is closed on both paths before returning.
     */
    public boolean checkIsDeviceFound(String deviceSerialNo) {
        Cursor connectedCursor = db.rawQuery("SELECT * FROM ConnectedDeviceInfo WHERE SerialNumber = ?",
                new String[] { deviceSerialNo });

        if(connectedCursor != null && connectedCursor.getCount() > 0) {
            connectedCursor.close();
            return true;
        } else {
            if(connectedCursor != null) {
                connectedCursor.close();
            }
            return false;
        }
    }

    /**
     * Checks whether no WebDeviceInfo row has the given serial number and update id.
     * @param srName
     * @param hashId
     * @return true if no such row was found
     */
    public boolean IsUpdatedIDNotFound(String srName, String hashId) {
        // Returns true when no row pairs this serial with hashId. That covers both a device with
        // no WebDeviceInfo row and a device whose stored UpdateId differs.
        Cursor webDeviceInfo = db.query("WebDeviceInfo",
                null,
                "SRDeviceSerialNumber = ? AND UpdateId = ?",
                new String[] { srName, hashId },
                null,
                null,
                null);

        if (webDeviceInfo != null && webDeviceInfo.getCount() > 0) {
            webDeviceInfo.moveToFirst();
            if (webDeviceInfo != null) {
                webDeviceInfo.close();
            }
            return false;
        } else {
            if (webDeviceInfo != null) {
                webDeviceInfo.close();
            }
            return true;
        }
    }

    /**
     * Stores the update id of the device in WebDeviceInfo.
     * @param SRDeviceSerialNumber
     * @param srANTNetworkId
     */
    public void updatedHashID(String SRDeviceSerialNumber, String srANTNetworkId) {
        // Sets UpdateId on every WebDeviceInfo row of the serial. The value stored is the one
        // passed as srANTNetworkId, which is what IsUpdatedIDNotFound later compares with its
        // hashId.
        ContentValues values = new ContentValues();
        values.put("UpdateId",srANTNetworkId);
        db.update("WebDeviceInfo",
                values,
                "SRDeviceSerialNumber = ?",
                new String[] { SRDeviceSerialNumber });
    }

    /**
     * Always inserts a new row and never checks for an existing one. The argument named isAdmin
     * lands in UserDeviceID and srANTNetworkId lands in AccountID, which are the columns
     * isAdminUsingUUID and getAccountIDFromSerialNumber read.
     */
    public void insertOperableWebDeviceInfoList(String serialNo,
            String srDeviceName, String isAdmin, String srANTNetworkId) {

        ContentValues values = new ContentValues();
        values.put("SRDeviceSerialNumber", serialNo);
        values.put("SRDeviceName", srDeviceName);
        values.put("UserDeviceID", isAdmin);
        values.put("AccountID", srANTNetworkId);
        db.insert("WebDeviceInfo", null, values);
    }

    /**
     * Sets the Admin column of the device in WebDeviceInfo.
     * @param serialNumberSR
     */
    public void updateIsAdminForSRDevice(String serialNumberSR) {
        // Sets IsAdmin to 1 on every WebDeviceInfo row of the serial. There is no method here that
        // sets it back to 0.
        ContentValues values = new ContentValues();
        values.put("IsAdmin", 1);

        db.update("WebDeviceInfo",
                values,
                "SRDeviceSerialNumber = ?",
                new String[] { serialNumberSR });
    }

    /**
     * Updates the status columns of the device in ConnectedDeviceInfo.
     * @param SRDeviceSerialNumber
     * @param SRANTNetworkId
     * @param SRAllowDirect
     * @param IsDisable
     * @param CurrentlyOperableByUserDevice
     */
    public void updateSRDeviceInfo(String SRDeviceSerialNumber,
            String SRANTNetworkId, int SRAllowDirect, int IsDisable, String CurrentlyOperableByUserDevice, String SRNetworkStatus, String SRDeviceStatus, String SignalStrength  , String BatteryLevel) {

            // Builds a partial update. A value of -1 for the two int flags, and a null or empty
            // string for the text fields, leaves that column untouched. SRDeviceStatus and
            // BatteryLevel are the exceptions and fall back to "-1" when not supplied.
            // getBatteryLevelFromServer turns a stored "-1" back into an empty string.
            ContentValues values = new ContentValues();
            if (SRAllowDirect != -1) {
                values.put("AllowDirect", SRAllowDirect);
            }
            if (IsDisable != -1) {
                values.put("IsDisabled", IsDisable);
            }

            if (CurrentlyOperableByUserDevice != null && CurrentlyOperableByUserDevice.length() > 0) {
                values.put("CurrentlyOperableByUserDevice", CurrentlyOperableByUserDevice);
            }

            if (SRNetworkStatus != null && SRNetworkStatus.length() > 0) {
                values.put("SRNetworkStatus", SRNetworkStatus);
            }

            if (SRDeviceStatus != null && SRDeviceStatus.length() > 0) {
                values.put("SRDeviceStatus", SRDeviceStatus);
            } else {
                values.put("SRDeviceStatus","-1");
            }

            if (SignalStrength != null && SignalStrength.length() > 0) {
                values.put("SignalStrength", SignalStrength);
            }

            if (BatteryLevel != null && BatteryLevel.length() > 0) {
                values.put("BatteryLevel", BatteryLevel);
            } else {
                values.put("BatteryLevel","-1");
            }

            
            db.update("ConnectedDeviceInfo",
                      values,
                      "SerialNumber = ?",
                      new String[] { SRDeviceSerialNumber });

        // Check if device has same ANT+ id no.
        if (SRANTNetworkId != null && SRANTNetworkId.length() > 0) {
            // The ANT network ID is written only when it differs from the stored one, so sending
            // the same ID again does not raise ANTNetworkIDUpdated a second time.
            Cursor connectedCursor = db.query("ConnectedDeviceInfo",
                    null,
                    "SerialNumber = ? AND ANTNetworkId = ?",
                    new String[] { SRDeviceSerialNumber, SRANTNetworkId },
                    null,
                    null,
                    null);

            if (connectedCursor != null && connectedCursor.getCount() > 0) {
                connectedCursor.moveToFirst();
            } else {
                ContentValues val = new ContentValues();
                val.put("ANTNetworkId", SRANTNetworkId);
                // SRB-33 and SRB-44 devices get the new ID without the flag. For any other device
                // the flag stays 1 until ANTNWIDupdateDone clears it, and isANTNWIDupdated reports
                // it in the meantime.
                if (!(SRDeviceSerialNumber.trim().startsWith("SRB-33")) && !(SRDeviceSerialNumber.trim().startsWith("SRB-44"))) {
                    val.put("ANTNetworkIDUpdated", 1);
                }

                db.update("ConnectedDeviceInfo",
                        val,
                        "SerialNumber = ?",
                        new String[]{SRDeviceSerialNumber});
            }
            if(connectedCursor != null) {
                connectedCursor.close();
            }
        }
    }


    /**
     * Converts three text flags to 0 or 1. Only exactly "True", case-sensitive, gives 1, and null
     * or any other text gives 0, so every call writes all three columns.
     */
    public void updateSRDeviceInfo1(String deviceSerialNumber, String assignedBridge,
            String localAuthEnabled, String isDisabled) {
        ContentValues values = new ContentValues();
        if (assignedBridge != null && assignedBridge.equals("True")) {
            values.put("AssignedBridge", 1);
        } else {
            values.put("AssignedBridge", 0);
        }

        if (localAuthEnabled != null && localAuthEnabled.equals("True")) {
            values.put("LocalAuthEnabled", 1);
        } else {
            values.put("LocalAuthEnabled", 0);
        }

        if (isDisabled != null && isDisabled.equals("True")) {
            values.put("IsDisabled", 1);
        } else {
            values.put("IsDisabled", 0);
        }

        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { deviceSerialNumber });
    }

    /**
     * SQLite stores the boolean as 1 or 0, which isBridge reads back as the text "1" for true.
     */
    public void updateAssignBridge(String serialNumber, boolean b) {
        ContentValues values = new ContentValues();
        values.put("AssignedBridge", b);
        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { serialNumber });
    }

	/**
	 * Checks LocationInfo, not ConnectedDeviceInfo, so a device without a stored geofence location
	 * reports false.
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
	 * The property name and serial are bound, and deviceId goes into the SQL as a number. Together
	 * with updateDeviceProperties and insertDeviceProperties this forms an insert-or-update on
	 * DeviceProperties.
	 */
	public boolean isDevicePropertiesExist(String charName,
			String deviceSerialNumber, int deviceId) {
		boolean isDevicePropertiesExist = false;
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
	 * Updates the value of an existing property row and creates nothing when the row is missing,
	 * so callers check isDevicePropertiesExist first.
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
	 * Inserts without checking for a duplicate. Two rows with the same name would make
	 * getDeviceProperties keep the later value and getDeviceSoftwareProperties return the last one
	 * read.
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
	 * Inserts or updates one GroupInfo row keyed by group number, account and type. Returns true
	 * when a row was inserted or the stored name differed from localGroup's name, and false when
	 * the name already matched. The update still runs when nothing changed.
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

					// equals is case-sensitive, so a change only in letter case counts as a
					// modification.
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

		return isTableModified;

	}

	/**
	 * Adds the device-to-group link only when an identical row is missing. Returns whether it
	 * already existed, so true means nothing was written.
	 */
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

		return isAlreadyExist;
	}

	/**
	 * Same check-then-insert as insertIntoDeviceGroup, for UsersGroup with a user ID. True means
	 * the link was already there.
	 */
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

		return isAlreadyExist;
	}

	/**
	 * Turns a server device record into a new ConnectedDeviceInfo row. Text flags become 1 only
	 * for exactly "True". A blank ANT network ID is stored as "0000", and a blank status, signal
	 * or battery falls back to "-1", "0" or "-1". Any exception, from a non-numeric security level
	 * in parseInt or from insertOrThrow, is caught and logged, and no row is written.
	 */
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
			// Integer.parseInt throws for a null or non-numeric security level, which jumps to the
			// catch before the insert.
			insertValue
					.put("ServerSecurityType", Integer.parseInt(sRDeviceInformation.getSecurityLevel()));
			insertValue
					.put("CryptoKey1", sRDeviceInformation.getCryptoKey1());
			insertValue
					.put("CryptoKey2", sRDeviceInformation.getCryptoKey2());
			insertValue
					.put("CryptoKey3", sRDeviceInformation.getCryptoKey3());

			String dAllowDirect = sRDeviceInformation.getAllowDirect();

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

			String antNetworkId = "0000";

			if (sRDeviceInformation.getAntNetworkId() != null
					&& sRDeviceInformation.getAntNetworkId().length() > 0) {
				antNetworkId = sRDeviceInformation.getAntNetworkId();
			}

			insertValue.put("ANTNetworkId", antNetworkId);
			insertValue.put("isFactoryResetSkip", isFactoryResetSkip);
			String sLocation = sRDeviceInformation.getLocation();
			if (sLocation != null && sLocation.length() > 0) {
				insertValue.put("Location",
						sLocation);
			}
			// Stored as given, including null. Readers treat NULL or empty as operable and only
			// the text False as not operable.
			insertValue.put("CurrentlyOperableByUserDevice",
					CurrentlyOperableByUserDevice);

			if(sRDeviceInformation.getConnected()!=null && sRDeviceInformation.getConnected().length()>0){
				insertValue.put("SRNetworkStatus", sRDeviceInformation.getConnected().trim());
			}
			if(sRDeviceInformation.getStatus()!=null && sRDeviceInformation.getStatus().length()>0){
				insertValue.put("SRDeviceStatus", sRDeviceInformation.getStatus().trim());
			} else {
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
			db.insertOrThrow("ConnectedDeviceInfo", null, insertValue);
		} catch (Exception ex) {
			ApacheUtils.printDebugLog(Log.WARN, "Exception in insert " + ex.getMessage());
		}

	}

	/**
	 * Writes account, credentials and this phone's UDID for a device, updating every row that has
	 * the serial or inserting one when none does. IsRegister and IsAdmin are always set to 1 here.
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
		// Utils.getUdid identifies this phone. getUserNameUsinguuid and isAdminUsingUUID compare
		// other rows' UserDeviceID against the same kind of value.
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
	 * Insert-or-update against UserListInfo keyed by device serial, writing this phone's UDID.
	 * Returns the number of rows updated when the serial exists, or the new row ID when it does
	 * not. db.insert returns -1 on failure.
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

		return rowInserted;
	}

	/**
	 * Returns AccountID of the first WebDeviceInfo row for the serial, or "" when there is none.
	 * It can also be null when the column is NULL.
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
	 * Returns the stored MAC for the serial, "" when the serial is unknown, and null when the
	 * column is NULL.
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

	/**
	 * Returns "" for an unknown serial but a fixed fallback string when the row exists with a NULL
	 * token, so an empty result means the device itself is missing.
	 */
	public String getSecurityToken(String alias_name) {
		Cursor cursor;
		String SecurityToken = "";
		cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			SecurityToken = cursor.getString(cursor
					.getColumnIndex("SRDeviceSecurityToken"));
			if(SecurityToken==null){
				SecurityToken = "6666666666";
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return SecurityToken;
	}

	/**
	 * Reads the flag as text and returns true only for "1". A missing row or NULL gives false.
	 * updatePairColumn resets it to 0.
	 */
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

		if (isbrdge != null && isbrdge.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Walks every row with this LogicalName and keeps the serial of the last one. With duplicate
	 * aliases the result depends on SQLite's row order, and an unknown alias gives "".
	 */
	public String getSerialNumberFromAlias(String alias_name) {
		Cursor cursor;
		String name = "";
		cursor = db.query("ConnectedDeviceInfo", null, "LogicalName = ?",
				new String[] { alias_name }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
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

	/**
	 * Returns UserId of the first UserDeviceInfo row for the serial, or "" when there is none.
	 */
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

	/**
	 * Same lookup as getUserIdFromSrNoInfo but against UserListInfo, matched on
	 * SRDeviceSerialNumber.
	 */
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

	/**
	 * Returns only FirstName. A null or empty ID skips the query and returns "".
	 */
	public String getUserNameFromUid(String alias_name) {
		Cursor cursorUserName;
		String userName = "";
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
	 * Resolves alias to serial, then serial to a user ID from UserDeviceInfo or, when blank, from
	 * UserListInfo, then that ID to a first name. With no name found, it falls back to the device
	 * name this phone's UDID has in the serial's account. Example: alias Front, serial S1, user u1
	 * with no Users row gives the phone name stored for the account of S1.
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
			userName = getUserNameUsinguuid(Utils.getUdid(), accId);
		}

		return userName;
	}

	/**
	 * Like getUserNameFromAlias but starts from the serial and reads the user ID only from
	 * UserListInfo, skipping UserDeviceInfo.
	 */
	public String getUserNameFromSrNo(String serialNo) {

		String userId = getUserIdFromSrNo(serialNo);

		String userName = getUserNameFromUid(userId);

		if (userName == null || userName.length() == 0) {
			String accId = getAccountIDFromSerialNumber(serialNo);
			userName = getUserNameUsinguuid(Utils.getUdid(), accId);
		}

		return userName;
	}

	/**
	 * AssignedBridge is read as text, so only a stored 1 gives true. 0, NULL and an unknown serial
	 * give false.
	 */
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

		if (isbrdge != null && isbrdge.equalsIgnoreCase("1")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Same text comparison on IsDisabled. Only "1" means disabled, and an unknown serial reports
	 * enabled.
	 */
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

	/**
	 * Only "1" counts as allowed, so a device stored with a NULL flag reports false.
	 */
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

	/**
	 * Same pattern for LocalAuthEnabled. Both insertSRDeviceInfo and updateSRDeviceInfo1 store it
	 * as 0 or 1.
	 */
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
	 * Returns the stored ANT network ID, "" for an unknown serial. insertSRDeviceInfo stores
	 * "0000" when the server sent none.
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

	/**
	 * Defaults to "-1" for an unknown serial, unlike the neighbouring lookups that default to "".
	 */
	public String getDeviceType(String alias_name) {
		Cursor cursor;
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
	 * For each given serial, finds every device with the same ANT network ID and collects the
	 * aliases of the SRB-33 and SRB-44 bridges among them. The alias is LogicalName from
	 * ConnectedDeviceInfo or, when that is blank, SRDeviceName from WebDeviceInfo. Repeats are
	 * dropped. The parameter holds serial numbers, because getANTNWID matches on SerialNumber.
	 */
	public List<String> getBridgeAlisName(List<String> alisname) {
		List<String> listAlis = new ArrayList<String>();
		String antNW;
		if (alisname != null && alisname.size() > 0) {
			for (String alis : alisname) {
				antNW = getANTNWID(alis);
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
	 * Returns SRDeviceName of the first WebDeviceInfo row for the serial, or "".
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

	/**
	 * Drops the first two characters of ANTSerialNumber. Other lookups here build that column's
	 * values as "0x" plus the number, so "0x1A2B" gives "1A2B". A missing, NULL or one-character
	 * value returns "".
	 */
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
		return AntSerialNumber.substring(2, AntSerialNumber.length());
	}

    /**
     * Returns BuildVersion for the serial, "" when unknown. The column default from step 6 is "0",
     * which parseLogDevicePropertiesList treats as unset.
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
     * Only updates an existing row. No row is inserted for an unknown serial.
     */
    public void insertBuildVersion(String SRdevicename, String buildversion) {
        ContentValues values = new ContentValues();
        values.put("BuildVersion", buildversion);
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?", new String[]{SRdevicename});
    }

    /**
     * Inserts an account-only WebDeviceInfo row with no device serial, marked as admin.
     * getAccountList skips such rows because it requires a serial, but getDeviceCounts and
     * getSameAccountIDDeviceList still see them.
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
     * Removes a device from every per-device table. The flag chooses whether its WebDeviceInfo
     * rows go for all accounts or only the given one. The account check runs after those deletes,
     * so removing an account's last device also clears its users, user devices and groups.
     */
    public void deleteDeviceFromBLEandWeb(String accountid, String homedevice, boolean isdeleteWebwithDevice) {
        if (isdeleteWebwithDevice) {
            db.delete("WebDeviceInfo", "SRDeviceSerialNumber = ?", new String[]{homedevice});
        } else {
            db.delete("WebDeviceInfo", "AccountID = ? AND SRDeviceSerialNumber = ?", new String[]{accountid, homedevice});
        }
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

        // A null or empty cursor means the account has no web rows left.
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

        // Clears device, account, user, group, location and debug data. The schema and the command
        // tables stay, and so do ValidatedAccounts, KeyFob, KeypadCode, SRGroup and
        // GroupingDevices.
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
     * Writes this phone's UDID and the given name onto every WebDeviceInfo row of the account.
     */
    public void insertUserNameusingAccountID(String accid, String userNmae) {
        ContentValues values = new ContentValues();
        values.put("UserDeviceID", Utils.getUdid());
        values.put("UserDeviceName", userNmae);
        db.update("WebDeviceInfo", values, "AccountID = ?", new String[]{accid});
    }

    /**
     * Returns the device name, and "" when no row matches.
     */
    public String getUserNameUsinguuid(String uuid, String accid) {
        // Matches account and phone ID together, so the same phone can have a different name in
        // each account.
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
     * Same match as getUserNameUsinguuid but returns UserId, "" when no row matches.
     */
    public String getUserIdUsinguuid(String uuid, String accounutid) {
        String userId = "";
        Cursor c = db.rawQuery("SELECT * FROM UserListInfo WHERE AccountID = ? AND UserDeviceID = ?", new String[]{accounutid, uuid});
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            userId = c.getString(c.getColumnIndex("UserId"));
        }
        if (c != null) {
            c.close();
        }
        return userId;
    }

    /**
     * Sets IsRegister, the serial and the password on every WebDeviceInfo row of the account, so
     * an account with several rows ends with all of them carrying this serial.
     */
    public void SRDeviceRegistrarDone(String accountid, String device, String pwd) {
        ContentValues values = new ContentValues();
        values.put("IsRegister", 1);
        values.put("SRDeviceSerialNumber", device);
        values.put("Password", pwd);
        db.update("WebDeviceInfo", values, "AccountID = ?", new String[]{accountid});
    }

    /**
     * Marks only the rows of this serial as registered and leaves other columns alone.
     */
    public void SRDeviceRegistrarDone(String serailnumnber) {
        ContentValues values = new ContentValues();
        values.put("IsRegister", 1);
        db.update("WebDeviceInfo", values, "SRDeviceSerialNumber = ?", new String[]{serailnumnber});
    }

    /**
     * Replaces an account's users: deletes them, logs how many were removed, then inserts the
     * list. An insert that throws stops the loop part way, leaving the earlier users stored and
     * the later ones missing. A SQLException is logged and any other exception is ignored.
     */
    public void insertUserList(ArrayList<UserInformation> ulist, String acceountid) {

        int affectedRows = 0;
        try {

            affectedRows = db.delete("Users", "AccountID = ?", new String[]{acceountid});
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@insertUserList: Affected rows = " + affectedRows);
            inserUserListRecord(ulist);

        } catch (SQLException e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@insertUserList: SQLException = " + e.getMessage());
        } catch (Exception e) {
        }
    }

    /**
     * Inserts each user with insertOrThrow, so a repeated Id raises SQLException to the caller. An
     * empty list inserts nothing.
     */
    public void inserUserListRecord(ArrayList<UserInformation> ulist) {
        for (int i = 0; i < ulist.size(); i++) {
            UserInformation model = ulist.get(i);
            ContentValues values = new ContentValues();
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
            db.insertOrThrow("Users", null, values);
        }
    }

    /**
     * Replaces UserListInfo for the account. Rows are deleted by the accountid argument but
     * inserted with each model's own account ID.
     */
    public void insertUserDeviceList(List<UserDeviceInformation> list, String accountid) {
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
        // Every row with the serial is rewritten to carry this phone's UDID along with the given
        // account, name and user.
        boolean isrecordisAvailable = false;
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
            return db.update("UserDeviceInfo", values, "SerialNumber = ?", new String[]{SerialNumber});
        } else {

            ContentValues values = new ContentValues();
            values.put("AccountId", AccountId);
            values.put("UserDeviceID", Utils.getUdid());
            values.put("SerialNumber", SerialNumber);
            values.put("UserId", userID);
            values.put("UserDeviceName", UserDeviceName);
            return db.insert("UserDeviceInfo", null, values);
        }
    }

    /**
     * Finds the entry whose ID equals the trimmed userdevice, ignoring case, and copies its name
     * onto every WebDeviceInfo row of that entry's account. Each matching entry writes again, so
     * the last match wins.
     */
    public void insertUserDeviceListForSRDevice(List<UserDeviceInformation> list, String userdevice) {

        for (UserDeviceInformation model : list) {
            if (model.getId().equalsIgnoreCase(userdevice.trim())) {
                ContentValues val = new ContentValues();
                val.put("UserDeviceName", model.getName());
                db.update("WebDeviceInfo", val, "AccountID = ?", new String[]{model.getAccountId()});
            }
        }
    }

    /**
     * Lists serials for the device screens, always leaving out non-operable rows. With
     * isAllDevicesList every remaining serial is returned. Otherwise, when the app hides operable
     * devices, only isManualHide 0 passes. When it does not, the serial must also not be a
     * non-home-screen device per Messages and must not be hidden. Serials are trimmed.
     */
    public ArrayList<String> existSRDevicesList(boolean isAllDevicesList) {
        ArrayList<String> existslist = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice, isManualHide FROM ConnectedDeviceInfo", null);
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
                    if (isAllDevicesList) {
                        existslist.add(serialnumer.trim());
                    } else {

                        int isHomeScreenValue = c.getInt(c.getColumnIndex("isManualHide"));
                        // The cast needs the application object as context, as set in the
                        // constructor.
                        final SecuRemoteSmartApp app = ((SecuRemoteSmartApp) context);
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
     * Stops at the first operable, unhidden row whose serial is a home-screen device. getInt reads
     * a NULL isManualHide as 0, so such rows count as shown.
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

    /**
     * Reads the group's serials from DevicesGroup. The LEFT JOIN keeps every link row whether or
     * not a matching operable device exists locally, so the result can include devices with no
     * ConnectedDeviceInfo row. SRD-01 serials are dropped unless isAllDevicesList. A null group
     * returns an empty list.
     */
    public ArrayList<String> existSRDevicesList(boolean isAllDevicesList, GroupInfo group) {
        ArrayList<String> existslist = new ArrayList<String>();
        if (group != null) {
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
     * Like existSRDevicesList but ignores the operable and hidden flags. Only the SRD-01 filter
     * applies, and only when isAllDevicesList is false.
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
     * Returns operable PAD devices whose IsPadLockUnLockEnable is 1, plus every operable SRD-01
     * device. All other prefixes are skipped.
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
                        // getInt reads NULL as 0, so a NULL flag leaves the padlock out.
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
     * Syncs UserAccessID for one device with the server's authorized list. If the two sets differ
     * in either direction, the device's rows are replaced by the server list and IsUserListUpdate
     * is set to 1. Returns true when a new server ID has no UserListInfo row in the account.
     * Example: stored {a,b}, server {b,c}, c unknown locally gives rows {b,c}, flag 1 and true.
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

        // An empty or null server list skips the comparison and leaves the stored rows as they
        // are.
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
                db.delete("UserAccessID", "SerialNumber = ?", new String[]{serailnumnber});
                for (String uuid : serverUserUUIDS_list) {
                    ContentValues values = new ContentValues();
                    values.put("AccountID", accountid);
                    values.put("UserID", uuid);
                    values.put("SerialNumber", serailnumnber);
                    db.insert("UserAccessID", null, values);
                }
                UserListupdateWithDevice(serailnumnber, 1);
            }
        }
        return update_userlistinfo;
    }


    /**
     * True when the phone ID has a UserListInfo row in the account. The match is exact and
     * case-sensitive.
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

    /**
     * Builds the user IDs to send to a device, trimmed and without dashes, from UserAccessID. For
     * deviceType "1" it also reads the account's UserListInfo. Serials allowed 100 users add every
     * typed user device ID. Other serials collect only key fob IDs, and for RAS serials the result
     * becomes the key fob IDs already in the access list. Repeats are dropped.
     */
    public ArrayList<String> getUpdatedUserListTosendSRDevice(String serailnumnber, String deviceType) {
        ArrayList<String> list = new ArrayList<String>();

        Cursor c = db.query("UserAccessID", null, "SerialNumber = ?", new String[]{serailnumnber}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String uuid = c.getString(c.getColumnIndex("UserID"));
                uuid = uuid.replaceAll("-", "");
                // Repeats are checked on the trimmed, dash-free form, so IDs that differ only in
                // dashes count once.
                if ((uuid != null) && (uuid.length() > 0) && (!list.contains(uuid.trim()))) {
                    list.add(uuid.trim());
                }
                c.moveToNext();
            }
        }

        if (deviceType.equalsIgnoreCase("1")) {
            String accid = getAccountIDFromSerialNumber(serailnumnber);
            ArrayList<String> keyfobList = new ArrayList<String>();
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
                            // The first test is case-sensitive and the other two lower-case the
                            // type first, so Keyfob, Key Fob and KEYFOB all qualify.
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
                list = filtered;
            }
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    /**
     * Type "0" returns every phone ID of the account without dashes. Type "1" returns only those
     * whose type starts with Keyfob, case-sensitive. Any other type returns an empty list.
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

                if (type.equalsIgnoreCase("0")) {    //All

                    user_device_id = user_device_id.replaceAll("-", "");
                    if (user_device_id != null && user_device_id.length() > 0)
                        user_device_list.add(user_device_id.trim());

                } else if (type.equalsIgnoreCase("1")) {   //Keyfob

                    user_device_type = crs.getString(crs.getColumnIndex("UserDeviceType"));

                    if (user_device_type != null && user_device_type.length() > 0
                            && !user_device_type.equalsIgnoreCase("null")
                            && user_device_type.startsWith("Keyfob")) {

                        user_device_id = user_device_id.replaceAll("-", "");
                        if (user_device_id != null && user_device_id.length() > 0)
                            user_device_list.add(user_device_id);
                    }
                }

                crs.moveToNext();
            }
        }

        if (crs != null) {
            crs.close();
        }

        return user_device_list;
    }

    /**
     * Clears the flag that updateSRDeviceInfo raises when a non-bridge device gets a new ANT
     * network ID.
     */
    public void ANTNWIDupdateDone(String serialnumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ANTNetworkIDUpdated", 0);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    /**
     * Stores the board type that checkPDQBoardType compares against 1.
     */
    public void updateSRDeviceBoardType(String serialnumber, int boardType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("BoardType", boardType);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    /**
     * Returns true only when BoardType is 1. NULL, other values and an unknown serial give false.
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
     * True only when IsUserListUpdate is 1. insertUpdatedUserDeviceList sets it through
     * UserListupdateWithDevice.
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
     * Writes the flag as given. An unknown serial changes no row.
     */
    public void UserListupdateWithDevice(String serialnumber, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsUserListUpdate", value);

        String selection = "SerialNumber = ?";
        String[] selectionArgs = {serialnumber};

        db.update("ConnectedDeviceInfo", contentValues, selection, selectionArgs);
    }

    /**
     * Reports the flag raised in updateSRDeviceInfo and cleared by ANTNWIDupdateDone.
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

    /**
     * Includes account-only rows, such as those from insertAccountIDusingAdminID, so the list can
     * contain null serials.
     */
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
     * With isLocalIndirect, skips non-operable rows and PAD, DEVKIT and SRD-01 devices. It admits
     * SRB-33 only from a checksoftwareVerForAnySRDevice result of 20101 and SRB-44 from 20000,
     * both read from softwareRevision in DeviceProperties. Otherwise every device on the network
     * is listed, leaving out non-operable ones only when isCheckOperableSRDevice is set.
     */
    public ArrayList<String> getSameANTDeviceList(String antNWID, boolean isLocalIndirect, boolean isCheckOperableSRDevice) {

        ArrayList<String> sameANTDeviceList = new ArrayList<String>();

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

                    if (currentlyOperableByUserDevice != null && currentlyOperableByUserDevice.length() > 0
                            && currentlyOperableByUserDevice.equalsIgnoreCase("False")) {

                        crs.moveToNext();
                        continue;
                    }

                    if (serialnumber != null &&
                            !(serialnumber.startsWith("PAD") || serialnumber.startsWith("DEVKIT") || serialnumber.startsWith("SRD-01"))) {

                        if (serialnumber.startsWith("SRB-33")) {
                            String softwareRev = getDeviceSoftwareProperties(serialnumber, "softwareRevision");
                            if (Utils.checksoftwareVerForAnySRDevice(softwareRev) >= 20101)
                                sameANTDeviceList.add(serialnumber);

                        } else if (serialnumber.startsWith("SRB-44")) {
                            String softwareRev = getDeviceSoftwareProperties(serialnumber, "softwareRevision");
                            if (Utils.checksoftwareVerForAnySRDevice(softwareRev) >= 20000)
                                sameANTDeviceList.add(serialnumber);

                        } else
                            sameANTDeviceList.add(serialnumber);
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

                    sameANTDeviceList.add(crs.getString(crs.getColumnIndex("SerialNumber")));
                }

                crs.moveToNext();
            }
        }

        if (crs != null) {
            crs.close();
        }

        return sameANTDeviceList;
    }

    /*
     * @return String - Parent alias for selected device (if device is ANT device) with ANT Serial No.
     */
    public String getParentAlias(String strANTSerialNo, String strChildDevice) {

        // Finds a parent alias. With an ANT serial, the first row whose ANTSerialNumber equals
        // "0x" plus it wins, whatever its prefix. Without one, the child's ANT network ID is
        // looked up and the first other device there with an SRB-33, SRB-44 or SRE-01 prefix wins.
        // Falls back to "SR Bridge" when nothing matches or the alias is NULL.
        String strParentAlias = "SR Bridge";

        Cursor crs;
        String strQuery;
        String strSerial;

        if (strANTSerialNo != null) {

            strANTSerialNo = "0x" + strANTSerialNo;
            strQuery = "SELECT * FROM ConnectedDeviceInfo WHERE ANTSerialNumber = ?";
            crs = db.rawQuery(strQuery, new String[]{strANTSerialNo});

        } else {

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

                        if (strANTSerialNo != null) {

                            strParentAlias = crs.getString(crs.getColumnIndex("LogicalName"));
                            // The cursor is closed before the early return, because the close at
                            // the end is skipped on this path.
                            crs.close();

                            return strParentAlias != null ? strParentAlias : "SR Bridge";

                        } else {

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

        // Returns LogicalName of the first SRB-33 or SRB-44 device with this ANT network ID, or ""
        // when none. A NULL alias is returned as null.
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
        // getUserNameUsinguuid yields null or empty are left out, so the list can be shorter than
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
                        // The loop variable is reused to hold the name, and a name that is null or
                        // empty is not added.
                        accountID = getUserNameUsinguuid(userUUID, accountID);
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
     * Returns null, not an empty list, when nothing matches. A row needs a name and a
     * manufacturer, and the bound "" rules out empty names. A non-blank userID also limits the
     * rows to that user. Each entry's admin flag compares its ID with the first UserDeviceID of
     * the device currently on the home screen.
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
     * Returns null when no user matches. Both modes skip system-generated users. isFromUserList
     * adds an isAdmin column, 1 when this phone's UDID has a UserListInfo row for that user in the
     * account, and with blnSetUserDevices each user also gets its device list from getUserList.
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
     * With a group, returns the users linked to that group number through UsersGroup, each with
     * its admin flag and device list, or an empty list when none. Without a group it delegates to
     * the three-argument form, which can return null.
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
     * Keeps one LocationInfo row per device by deleting before inserting. The InRange value passed
     * here is the starting state for isInRange and isOutRange.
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
     * Reports a change into range only once. Returns false when InRange is already 0, otherwise
     * writes 0 and returns true. A missing row leaves the value at -1, so it returns true and the
     * update touches nothing. Two calls in a row give true, then false.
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
     * Mirror of isInRange. Returns false when InRange is already 1, otherwise writes 1 and returns
     * true. A missing row reads as 0, so it returns true with no row updated.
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
     * Returns [latitude, longitude] as stored text, or an empty list when the device has no
     * location.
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


    /**
     * This function used to get camera parameters like cam type,ip, port,path, username, password and force set remote status
     * @param home_screen_device_name the device name the camera setting belongs to
     * @param  cameraType camera type to match, or null for any type
     * @param checkStatusOn only match a camera whose status is on
     * @return returns cam record containing all parameter, or null if none found.
     */
    public CamInfo getcamParam(String home_screen_device_name, String cameraType, boolean checkStatusOn) {
        // Bound values go through LIKE, so the camera type match ignores ASCII case, and so does
        // the fixed status test against on. The first matching row is returned.
        CamInfo cam_model = null;
        Cursor cursor = db.query("CameraSetting", null, "deviceName = ?" + (cameraType == null ? "" : " AND camType LIKE ?") + (checkStatusOn ? " AND camStatus LIKE 'on'" : ""), cameraType == null ? new String[]{home_screen_device_name} : new String[]{home_screen_device_name, cameraType}, null, null, null);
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
            // insertCamSetting stores this flag as the text of a boolean, so true in any case
            // turns force fetch on.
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
        // Updates camStatus for the device, and the type when one is given, or inserts a bare row
        // with only name, type and status when none exists. The result is the updated row count or
        // the new row ID cast to int, so a value of 1 can mean either.
        int result = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("camStatus", rec.getCamstatus());
        String whereClause = "deviceName = ?" + (camType == null ? "" : " AND camType LIKE ?");
        String[] whereArgs = camType == null ? new String[]{dname} : new String[]{dname, camType};
        Cursor cursor = db.query("CameraSetting", null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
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


        // Looks up by device ID and type. Inserts when absent, otherwise updates every row with
        // that device ID whatever its type. Returns the new row ID, the number of rows updated, or
        // -1 when the call threw.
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


        // The update writes only the changing readings. Name, software, structure, location and
        // type are added to the values only for an insert. NameLong goes into both.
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


        // Same shape as insertNestThermostat. Alarm, color, test and online state are updated,
        // while identity columns and BatteryHealth are written only on insert.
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


    /**
     * Builds a sectioned list for three kinds, in the order Camera (1), Thermostat (2), Protect
     * (3). Each non-empty kind starts with a header item carrying its enable flag from
     * ConnectedDeviceInfo, followed by one item per device. At most one item per kind is marked
     * selected: the one whose ID equals the saved choice, or the first item when nothing is saved.
     */
    public ArrayList<NestDeviceListModel> getNestDevice(String serialNo) {
        ArrayList<NestDeviceListModel> mList = new ArrayList<>();
        NestDeviceListModel tempdeviceModel;

        Cursor cursor = db.query("NestCamera", null, "NestDeviceType = ?", new String[]{"Camera"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The saved choice for this serial. If it names an ID absent from the table, no item
            // of this kind is marked selected.
            String camDeviceID = getFieldConnectedDevice("CameraDeviceID", serialNo);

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

        // The cursor variable is reassigned for the next kind.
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

    /**
     * True only when isNestCameraEnable is 1 for the serial. An unknown serial gives false.
     */
    public boolean getNestCameraStatus(String home_screen_device_name) {
        int camStatus = 0;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            camStatus = cursor.getInt(cursor.getColumnIndex("isNestCameraEnable"));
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

    /**
     * Same check on isThermostatEnable.
     */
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

    /**
     * Same check on isProtectEnable.
     */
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

    /**
     * Inserts or updates the camera of c's type for the device, then sets every other camera type
     * of the device to off. The lookup uses devName, but deviceName is written from
     * SecuRemoteSmart.home_screen_device_name, so both must name the same device for the update to
     * find its row. Returns the number of rows switched off, or -1.
     */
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
        long x = -1;
        try {
            x = db.update("CameraSetting", contentValues, "deviceName = ? AND camType NOT LIKE ?", whereArgs);
        } catch (Exception e) {

        }
        return x;
    }

    /**
     * Reads only the first CameraSetting row of the device, whatever its type, and trims the
     * status before comparing.
     */
    public boolean getCameraStatus(String home_screen_device_name) {
        boolean cameraStatus = false;
        Cursor cursor = db.query("CameraSetting", null, "deviceName = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String status = cursor.getString(cursor.getColumnIndex("camStatus"));
            if (status != null && status.length() > 0 && status.trim().equalsIgnoreCase("on"))
                cameraStatus = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return cameraStatus;
    }

    /**
     * Maps the type text to 1, 2 or 3, ignoring case. An unknown or empty type leaves the model's
     * default. Rows without a device ID are skipped.
     */
    public ArrayList<NestDeviceListModel> getNestTotleDeviceList() {
        ArrayList<NestDeviceListModel> mList = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM NestCamera", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String nestDeviceID = cursor.getString(cursor.getColumnIndex("DeviceID"));
                if (nestDeviceID != null && nestDeviceID.length() > 0) {
                    NestDeviceListModel model = new NestDeviceListModel();
                    model.setNestDeviceID(nestDeviceID.trim());
                    String type = cursor.getString(cursor.getColumnIndex("NestDeviceType"));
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

    /**
     * Clears the whole table when isDeleteAll is set; otherwise only the rows with that device ID.
     */
    public void deleteNestDevice(boolean isDeleteAll, String deviceID) {
        if (isDeleteAll) {
            db.delete("NestCamera", null, null);
        } else {
            db.delete("NestCamera", "DeviceID = ?", new String[]{deviceID});
        }
    }

    /**
     * True only when both IsOnline and IsStreaming are 1 on the first row with that ID.
     */
    public boolean isNestDeviceRunning(String deviceID) {
        boolean isNestRunning = false;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int IsOnline = cursor.getInt(cursor.getColumnIndex("IsOnline"));
            int IsStreaming = cursor.getInt(cursor.getColumnIndex("IsStreaming"));
            if (IsOnline == 1 && IsStreaming == 1) {
                isNestRunning = true;
            }
        }

        if (cursor != null)
            cursor.close();
        return isNestRunning;
    }

    /**
     * Three-way result: 0 when offline, 1 when online with a manual test active, and -1 for an
     * unknown device or for online without a test.
     */
    public int isNestDeviceOnline(String deviceID) {
        int isNestRunning = -1;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int IsOnline = cursor.getInt(cursor.getColumnIndex("IsOnline"));
            int isManualTestActive = cursor.getInt(cursor.getColumnIndex("IsManualTestActive"));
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

    /**
     * Returns the stored URL, "" for an unknown ID and null for a NULL column.
     */
    public String getNestCameraSnapshotURL(String deviceID) {
        String url = "";
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            url = cursor.getString(cursor.getColumnIndex("SnapshotURL"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return url;
    }

    /**
     * getFloat converts the stored text. A missing row gives 0.
     */
    public Float getNestAmbientTemp(String deviceID) {
        float t = 0;
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            t = cursor.getFloat(cursor.getColumnIndex("AmbientTemperatureF"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return t;
    }

    /**
     * Returns the stored color state, "" for an unknown ID.
     */
    public String getNestUIColorState(String deviceID) {
        String colorState = "";
        Cursor cursor = db.query("NestCamera", null, "DeviceID = ?", new String[]{deviceID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            colorState = cursor.getString(cursor.getColumnIndex("UIColorState"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return colorState;
    }

    /********************************************************************************
     * This method used to updat fushing settings values
     ******************************************************************************/
    public void updateFushingSettings(String serialNumber,int isAutoLockEnable,int autoLockTime,int isBuzzerEnable,int isKeypadEnable,int isVacationEnable){
        // Writes all five lock settings in one update, with no column skipped by serial prefix.
        ContentValues values = new ContentValues();
        values.put("IsAutoLockEnable",isAutoLockEnable);
        values.put("AutoLockTimer", autoLockTime);
        values.put("IsBuzzerEnable", isBuzzerEnable);
        values.put("IsKeypadEnable", isKeypadEnable);
        values.put("IsVacationEnable", isVacationEnable);
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?",new String[] {serialNumber});
    }

    /********************************************************************************
     * This method used to updat PDQ settings values
     ******************************************************************************/
    public void updatePDQSettings(String serialNumber,int isAutoLockEnable,int autoLockTime){
        // Writes only the auto-lock flag and timer.
        ContentValues values = new ContentValues();
        values.put("IsAutoLockEnable",isAutoLockEnable);
        values.put("AutoLockTimer", autoLockTime);
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?",new String[] {serialNumber});
    }

    /********************************************************************************
     * This method used to update the lan steering device configuration in database
     *
     * @param model type of SRDeviceInfoModel
     * @param serialNumber type of String
     ******************************************************************************/
    public void updateConfigurationValue(SRDeviceInfoModel model, String serialNumber) {
        // Overwrites every configuration column from the model in one update. That includes
        // IsEventLogOn, IsVibrationSensorOn and IsKeyCodeLCDOn, which only exist after the file
        // has passed both step 29 and step 30.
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
        db.update("ConnectedDeviceInfo", values, "SerialNumber = ?", new String[]{serialNumber});
    }

    /**
     * This method used to set the alias name of a device
     *
     * @param picked_name serial number of the device
     * @param alias new alias name
     */
    public void renameDevice(String picked_name, String alias) {

        // The first argument is matched against SerialNumber. getSerialNumberFromAlias later finds
        // the device by the new name.
        ContentValues value = new ContentValues();
        value.put("LogicalName", alias);
        db.update("ConnectedDeviceInfo", value, "SerialNumber = ?", new String[]{picked_name});
    }

    /********************************************************************************
     * This method used to get device properties information local database
     *
     * @param serialNo type of String
     * @param deviceId type of int
     ******************************************************************************/
    public Hashtable<String, String> getDeviceProperties(String serialNo,int deviceId) {
        // Maps property name to value for one serial and device ID, with a later duplicate name
        // overwriting the earlier. Hashtable rejects null keys and values, so a row with a NULL
        // name or value throws NullPointerException.
        Hashtable<String, String> list = new Hashtable<>();
        Cursor cursor = db.query("DeviceProperties", null, "DeviceSerialNumber = ? AND DeviceId = "+deviceId, new String[]{serialNo}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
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
        // Ignores the device ID and returns the value of the last matching row, or "" when none.
        // getSameANTDeviceList reads softwareRevision through this.
        String softwareVer = "";
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceProperties WHERE DeviceSerialNumber = ? AND PropertyName = ?", new String[]{serialNo,proNmae});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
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
        // Returns LogicalName of the last matching row, "" for an unknown serial.
        String name = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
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
     * This method used to get the CurrentlyOperableByUserDevice value from database
     *
     * @param home_screen_device_name type of String
     * @return isOperable type of String
     */
    public String getIsCurrentlyOperableByUserDeviceAsString(String home_screen_device_name) {
        // Returns the raw text, "" for an unknown serial and null for a NULL column.
        String isOperable = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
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
        // An unknown serial keeps both defaults, "" and 0, and so counts as operable. A NULL or
        // False flag, or a hidden device, gives false.
        String isOperable = "";
        int isShowSRDevice = 0;
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    isOperable = cursor.getString(cursor.getColumnIndex("CurrentlyOperableByUserDevice"));
                    isShowSRDevice = cursor.getInt(cursor.getColumnIndex("isManualHide"));
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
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
        // Returns Location of the last matching row. insertSRDeviceInfo fills it only when the
        // server sends a value.
        String name = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?",new String[] {serialNo}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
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
        // Prefixes "0x" to match how ANTSerialNumber values are looked up elsewhere here. The last
        // matching row wins, and no match gives "".
        String name = "";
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
        // Same question as checkIsDeviceFoundInLocation: whether LocationInfo has any row for the
        // serial.
        boolean isDeviceExists = false;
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
        // Returns the three keys in column order, each Base64-decoded, or an empty list for an
        // unknown serial. Base64.decode throws IllegalArgumentException on malformed text.
        ArrayList<byte[]> list=new ArrayList<>();
        Cursor cursor = db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{deviceSerialNumber}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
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
        // Looks only at the first row. Returns true when its serial is non-blank after trimming,
        // so a first row with a blank serial reports false whatever later rows hold.
        boolean device = false;
        String deviceSerialNumber = "";
        Cursor cursor = db.query("ConnectedDeviceInfo", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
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
        // Reads the batteryLevel property stored from the device itself, unlike
        // getBatteryLevelFromServer, which reads the ConnectedDeviceInfo column.
        String batteryLevel = "";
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
        // The "-1" that the insert and update methods store for a missing battery level is turned
        // into "", so callers see "" both for an unknown level and for an unknown serial.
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
        // -1 for an unknown serial. A NULL column reads as 0.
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
        // Returns the count as text, "0" when there are none. insertauditrecord parses it back
        // with Integer.parseInt.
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
        // Marks one record as synced, so getUnSyncedAuditTrail stops returning it. The ID goes
        // into the SQL as a number.
        ContentValues values = new ContentValues();
        values.put("isSync", 1);
        db.update("AuditTrailInfo", values, "ID = " + insertedId, null);
    }

    /********************************************************************************
     * This method used to insert audit trail records
     *
     * @param model param od type of AuditModel
     ******************************************************************************/
    public long insertauditrecord(AuditModel model) {
        // The cap uses this device's count, and each pass removes the row with the lowest ID in
        // the whole table. Example: 260 records give delete_count 10, the loop runs 11 times, and
        // when all rows belong to this device 249 remain before the insert and 250 after.
        int auditCount = Integer.parseInt(getAuditTrailCount(model.getSerailNumber()));
        // Keep at most 250 records by deleting the oldest ones first
        if (auditCount >= 250) {
            int delete_count = auditCount - 250;
            for (int ii = 0; ii <= delete_count; ii++) {
                int rowIndex = -1;
                Cursor rowIDCursor = db.rawQuery("SELECT MIN(ID) AS rowIds FROM AuditTrailInfo", null);
                if (rowIDCursor != null) {
                    if (rowIDCursor.getCount() > 0) {
                        rowIDCursor.moveToFirst();
                        rowIndex = rowIDCursor.getInt(rowIDCursor.getColumnIndex("rowIds"));
                        rowIDCursor.close();
                    }
                }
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
        // The epoch is cast to int, so a value above Integer.MAX_VALUE wraps before it is stored.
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
        // Reads unsynced rows whose code is in the fixed set and looks at only the first ten.
        // DEVKIT rows among those ten are kept only for codes 5 to 11 and 51 to 54, so fewer than
        // ten can come back while more rows qualify. Each model gets a fresh request ID.
        ArrayList<AuditModel> AuditModelList = null;
        Cursor cursor = db.rawQuery("SELECT * FROM AuditTrailInfo WHERE isSync = 0 AND OperationTypeCode IN('1', '2', '3', '4', '5', '6', '7', '8', '9', '10', '11', '12', '13', '14', '15', '16', '17', '18', '19', '20', '21', '22', '23', '24', '25', '26', '27', '28', '29', '30', '31', '32', '33', '34', '35', '36', '51', '52', '53', '54')", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int records = 0;
                String opetype = "";
                // The cap limits the loop, not the query, so the cursor can hold more rows than
                // are read.
                if (cursor.getCount() > 10) {
                    records = 10;
                } else {
                    records = cursor.getCount();
                }
                AuditModelList = new ArrayList<AuditModel>(records);
                for (int ii = 0; ii < records; ii++) {
                    opetype = cursor.getString(cursor.getColumnIndex("OperationTypeCode"));
                    String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
                    if (serialNumber != null) {
                        AuditModel auditTrailModel = new AuditModel();
                        auditTrailModel.setRequestID(Utils.getRequestId());
                        if (serialNumber.startsWith("DEVKIT") && (opetype != null) && (opetype.length() > 0)) {
                            // The IN list limits OperationTypeCode to numeric text, so parseInt
                            // gets a number here.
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
        // Sorted by ID descending, so the most recently inserted record comes first.
        ArrayList<AuditClass> list = new ArrayList<>();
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
        // Deletes by phone ID across all accounts.
        db.delete("UserListInfo", "UserDeviceID = ?", new String[]{userID});
    }

    /********************************************************************************
     * This method used to delete the user from database
     *
     * @param userID param of type String
     ******************************************************************************/
    public void deleteUserFromUserList(String userID) {
        // Removes only the Users row. The user's phones in UserListInfo and its group links stay.
        db.delete("Users", "Id = ?", new String[]{userID});
    }

    /********************************************************************************
     * This method used to check the key fobs from databse
     *
     ******************************************************************************/
    public boolean isKeyfobLeft() {
        // True when KeyFob has any row at all.
        boolean isFound=false;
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

    /**
     * Inserts or updates by trimmed KeyfobId, and writes the ID itself only on insert. The name,
     * model and user ID are trimmed, so a null in any of them throws before anything is written.
     */
    public void insertKeyfob(KeyfobModel keyfobModel) {

        boolean isFound = false;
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
        contentValues.put("KeyfobName", keyfobModel.getKeyfobName().toString().trim());
        contentValues.put("ModelNumber", keyfobModel.getModelNumber().toString().trim());
        contentValues.put("UserId", keyfobModel.getUserId().toString().trim());

        if (isFound) {
            db.update("KeyFob", contentValues, "KeyfobId = ?", new String[]{keyfobModel.getKeyfobId().trim()});
        } else {
            contentValues.put("KeyfobId", keyfobModel.getKeyfobId().toString().trim());
            db.insert("KeyFob", null, contentValues);
        }

    }


    /**
     * Reassigns the user of one key fob, matched by exact KeyfobId.
     */
    public void updateKeyfob(String serialNo, String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", userId);
        // String.valueOf keeps a null serial matching the literal text "null"
        db.update("KeyFob", contentValues, "KeyfobId = ?", new String[]{String.valueOf(serialNo)});
    }

    /**
     * Deletes by the untrimmed ID, while insertKeyfob stores the trimmed form, so an ID with
     * spaces matches nothing.
     */
    public void deleteKeyfob(KeyfobModel keyfobModel) {
        db.delete("KeyFob", "KeyfobId = ?", new String[]{keyfobModel.getKeyfobId()});
    }

    /**
     * Returns every key fob row, or null when the table is empty. DISTINCT only removes rows equal
     * in every column.
     */
    public ArrayList<KeyfobModel> getUnSyncedKeyFob() {
        ArrayList<KeyfobModel> keyfobModelAl = null;
        Cursor cursor = db.rawQuery("SELECT DISTINCT * FROM KeyFob", null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                keyfobModelAl = new ArrayList<KeyfobModel>(count);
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


    /**
     * Exact, case-sensitive name match within the account.
     */
    public boolean isUsernameExists(String accountId, String username) {
        boolean isExist = false;
        Cursor cursorDevice = db.rawQuery("SELECT ID FROM UserListInfo WHERE UserDeviceName = ? AND AccountID = ?", new String[]{username, accountId});
        if (cursorDevice != null && cursorDevice.getCount() > 0) {
            if (cursorDevice.moveToFirst()) {
                isExist = true;
            }
            cursorDevice.close();
        }

        return isExist;
    }

    /**
     * The column name is placed directly into the SQL, so field must name a real WebDeviceInfo
     * column. Returns null when no row matches or the value is NULL.
     */
    public String getFieldWebDevice(String field, String serialNumber) {
        String err = null;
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
     * When the first distinct value is NULL the next one is used, and with no next value the
     * result stays null. No row gives "".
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
     * Same first-non-null rule as getFieldWebDeviceFromAccountID. The value is returned in its
     * stored form; getUserCreditial passes the same column through Utils.decodeBase64pass.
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

    /**
     * Writes one named column on every WebDeviceInfo row of the account.
     */
    public void updateFieldWebDeviceByAccId(String field, String code, String accId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, code);
        db.update("WebDeviceInfo", contentValues, "AccountID" + " = ?", new String[]{accId});
    }

    /**
     * Stores the flag that isBridgeEthrNetMode compares against 1.
     */
    public void updateIsEthernetMode(String serialNumber, int isEthernetMode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isEthernetMode", isEthernetMode);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    /**
     * Returns "" for an unknown serial and null for a NULL value. field must be a real column
     * name.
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
     * Any exception, such as a field that is not a column, gives 0, as do a missing row and a NULL
     * value.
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

    /**
     * Generic single-column int update by serial.
     */
    public void updateCommanConnectedDeviceData(String field, int value, String serialNumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    /**
     * Same as the int form for text values.
     */
    public void updateCommanConnectedDeviceDataString(String field, String value, String serialNumber) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, "SerialNumber" + " = ?", new String[]{serialNumber});
    }

    /**
     * Matches on the given WhereField column instead of SerialNumber, so one call can update
     * several devices that share the value.
     */
    public void updateCommanConnectedDeviceNestCamSettings(String field, int value, String WhereField, String deviceID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(field, value);
        db.update("ConnectedDeviceInfo", contentValues, WhereField + " = ?", new String[]{deviceID});
    }

    /**
     * Chooses columns by serial prefix. SRG-01, SRL-01 and SRE-01 store only the network type,
     * plus audio for SRG-01. Others store the LAN scan time when visible. SRP-01 then stores its
     * sensor settings, and every other prefix stores the network type with motion, exterior button
     * and auto-lock time when proximity is on, or audio and auto-lock time when it is off.
     */
    public void updateDeviceSetting(boolean isProximityOn, boolean isMotionOn, boolean isExterionButtonChecked, boolean isAudiOn, int autoLockTime, boolean isLanScanVisible, String selectedLanScanTime, String SerailNumber, boolean isFreezeChecked, boolean isMotionTempChecked, int motionDiableTime, String temperatureLowVal, String temperatureHighVal, Integer NetworkType) {
        ContentValues contentValues = new ContentValues();
        if (SerailNumber.startsWith("SRG-01") || SerailNumber.startsWith("SRL-01") || SerailNumber.startsWith("SRE-01")){
            if (SerailNumber.startsWith("SRG-01"))
            {
                contentValues.put("IsKeelerAudio", isAudiOn ? 1 : 0);
            }
            contentValues.put("NetworkConfigValue", NetworkType);
        }else {
            if (isLanScanVisible) {
                if (selectedLanScanTime != null) contentValues.put("SrLanScanTimer", Integer.parseInt(selectedLanScanTime));
            }
            if (SerailNumber.startsWith("SRP-01")){
                contentValues.put("IsMotionEnable", isMotionOn ? 1 : 0);
                contentValues.put("IsLightSensorEnable", isFreezeChecked ? 1 : 0);
                contentValues.put("IsTempratureSensorEnable", isMotionTempChecked ? 1 : 0);
                contentValues.put("MotionDisableTimer", motionDiableTime);
                // Non-numeric threshold text throws NumberFormatException before the update runs.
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

    /**
     * True when any ValidatedAccounts row has the account ID.
     */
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
     * -1 when the account is unknown, otherwise the stored Status, which saveValidatedAccounts
     * sets from isRemember.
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
     * null when the account is unknown.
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
     * Updates admin and status when the account is known, otherwise inserts a new row.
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
     * Keeps the validation while any WebDeviceInfo row still uses the account, so it is meant to
     * run after a device has been removed.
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
     * Counts distinct serials. Account-only rows add one more, because DISTINCT treats all NULLs
     * as a single value.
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
     * Builds a diagnostic snapshot per device. The LEFT JOINs keep devices with no web or location
     * row, and a device with several web rows appears once per row. The settings copied depend on
     * the serial prefix. The property, async debug and debug lookups each sit in their own try
     * block, so a failure leaves only that part unset. Returns null when no device has a serial.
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

                    if (serialNo != null && serialNo.length() > 0) {
                        if (!Messages.isNonHomeScreenDevice(serialNo)){
                            deviceLogInformation.setUserPinEnable(cursor.getInt(cursor.getColumnIndex("UserPinEnable")));
                        }
                        // PDQ-00 devices get the segment and per-kind enable flags but not
                        // notification or location. Other devices that Messages allows to set a
                        // location get all of them.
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
                            deviceLogInformation.setDevicePropertiesList(getLogDevicePropertiesList(serialNo, false));
                        } catch (Exception e) {
                        }
                    }
                    deviceLogInformation.setAllowDirect(cursor.getInt(cursor.getColumnIndex("AllowDirect")));
                    deviceLogInformation.setLocalAuthEnabled(cursor.getInt(cursor.getColumnIndex("LocalAuthEnabled")));
                    deviceLogInformation.setAssignedBridge(cursor.getInt(cursor.getColumnIndex("AssignedBridge")));
                    deviceLogInformation.setIsDisabled(cursor.getInt(cursor.getColumnIndex("IsDisabled")));
                    deviceLogInformation.setLanScanTime(cursor.getInt(cursor.getColumnIndex("SrLanScanTimer")));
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
                            // SRB-33 devices skip this list but still get the async list above.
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

    /**
     * Reads distinct name and value pairs for the device and drops batteryLevel where Messages
     * does not allow showing battery. Values are then rewritten in place: readable text for logs,
     * or the short firmware form for DFU. A failure during that step leaves values raw. Returns
     * null when the device has no properties.
     */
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
            try{
                if(!isForDFU){
                    parseLogDevicePropertiesList(logDevicePropertiesList, serialNumber);
                }else{
                    parseDevicePropertiesListDFU(logDevicePropertiesList, serialNumber);
                }
            }catch (Exception ex){}
        }
        return logDevicePropertiesList;
    }


    /* Decodes the hex property values of the list into readable text */
    private void parseLogDevicePropertiesList(List<LogDeviceProperties> logDevicePropertiesList, String serialNumber) {
        // Name, model and hardware values are padded and converted from hex to ASCII.
        // softwareRevision becomes one line: the main version, then Network for bridges or
        // Bootloader for others, an optional keypad version, the stack taken as raw hex, and the
        // build number from ConnectedDeviceInfo.
        if (logDevicePropertiesList != null && logDevicePropertiesList.size() > 0) {
            for (LogDeviceProperties logDeviceProperties : logDevicePropertiesList) {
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
                        if(serialNumber.startsWith("SRB-33") || serialNumber.startsWith("SRB-44"))
                        {
                            // For bridges the stack is hex characters 48 to 51 of the padded
                            // value, for other devices 32 to 35. A 40-character value on a
                            // non-bridge therefore gives "Stack : 0x" plus its characters 32 to
                            // 35.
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
                    // The keypad version is hex characters 36 to 51 converted to ASCII, and only
                    // for the listed lock prefixes with at least 52 characters.
                    if (softwareRevision.length() >= 52 && (serialNumber.startsWith("SRD-11") || serialNumber.startsWith("SRD-22") || serialNumber.startsWith("SRD-33") || serialNumber.startsWith("SAF-11") || serialNumber.startsWith("SAF-22")))
                    {
                        keypadVer = Utils.hexStringToAscii(softwareRevision.substring(36,52));
                    }


                    //===============Setting Network, Bootloader============//
                    softwareRevision = Utils.hexStringToAscii(softwareRevision);
                    // After conversion, characters 0 to 7 are the main version and 8 to 15 the
                    // Network or Bootloader part. Long enough bridge values add a Bootloader part
                    // from 16 to 23.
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
                    // Build numbers 0 and 00 are treated as unset and not appended.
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
        // For DOOR and SRB-44 values longer than seven ASCII characters, only the first eight are
        // kept. Every other device keeps the whole decoded string.
        if (logDevicePropertiesList != null) {
            for (LogDeviceProperties logDeviceProperties : logDevicePropertiesList) {
                if (logDeviceProperties.getPropertyName().equals("softwareRevision")) {
                    String softwareRevision = logDeviceProperties.getPropertyValue();
                    String nordic = "";
                    softwareRevision = Utils.padIt(softwareRevision);

                    softwareRevision = Utils.hexStringToAscii(softwareRevision);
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
        // Returns null when the account has no user devices. DISTINCT merges phones with identical
        // name, description, maker, model and type.
        List<LogDeviceUserList> logDeviceUserList = null;
        String sql = "SELECT DISTINCT UserDeviceName, UserDeviceDescription,"
                + " UserDeviceManufacturer, UserDeviceModelNumber, UserDeviceType" + " FROM UserListInfo" + " WHERE AccountID = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {accountId });
        LogDeviceUserList deviceUserList = null;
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
        // Returns null when no location is stored. The result holds each device's serial with its
        // stored latitude and longitude.
        List<GeofenceLocationModel> geofenceDeviceList = null;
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

    /**
     * IsPaired is read as text and only "1" gives true. An unknown serial keeps "" and gives
     * false.
     */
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
        return isPairing.equalsIgnoreCase("1") ? true : false;
    }


    /**
     * Writes the unit that getDisplayUnit returns.
     */
    public void updateWattDisplayUnit(String serialNumber, String displayUnit){
        ContentValues values = new ContentValues();
        values.put("wattDisplayUnit", displayUnit);
        long l = db.update("ConnectedDeviceInfo",values, "SerialNumber = ?", new String[]{serialNumber});
    }


/**
 * Returns the stored unit, whose column default from step 12 is kWh, or "" for an unknown serial.
 */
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
    return wattDisplayUnit;
}

   


    /* Checks whether a group holds home devices; always reports false */

    public boolean isSRHomeDeviceGroup(String groupName)
    {

        return false;
    }



    /**
     * One entry per email, taken from web rows linked to a device. GROUP BY decides which row's
     * password and account ID are returned when an email has several rows. An exception is logged
     * and gives null, while no rows give an empty list.
     */
    public ArrayList<DevKitModel> getAccountList()
    {
        ArrayList<DevKitModel> list = null;

        try{
            list = new ArrayList<DevKitModel>();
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
        // With isDeleteGroup, newGroupName is the group removed along with its device links.
        // Otherwise it is either inserted into SRGroup or used to rename oldGroupName in both
        // tables.
        if(isDeleteGroup){
            db.delete("GroupingDevices", "GroupName = ?", new String[] { newGroupName });
            db.delete("SRGroup", "GroupName = ?", new String[] { newGroupName });
        }else{
            ContentValues values = new ContentValues();
            values.put("GroupName", newGroupName);
            if(isInserGroup){
                db.insert("SRGroup", null, values);
            }else{
                values= new ContentValues();
                values.put("GroupName", newGroupName);
                db.update("GroupingDevices", values, "GroupName = ?", new String[] { oldGroupName });
                db.update("SRGroup", values, "GroupName = ?", new String[] { oldGroupName });
            }
        }
    }

    /**
     * Clears every device-to-group link in GroupingDevices. SRGroup keeps its group names.
     */
    public void deleteGroupingDevice()
    {
        db.delete("GroupingDevices",null,null);
    }



    /**
     * This function is created to check that group name is already exist or not
     * @param newGroupName
     * @return - False if new group name is not exist
     */
    public boolean isGroupNameExist(String newGroupName)
    {
        // Compares trimmed names ignoring case, so " Home" matches "home".
        String query = "SELECT * FROM SRGroup";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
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

        // Replaces the group's members with the models marked visible. A null or empty list leaves
        // the group with no devices.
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
        // The account filter applies only when isRequiredAccID is set and accID is non-empty.
        // GroupNo is read as an int and returned as decimal text, the same form
        // insertGroupIfNotExist binds.
        ArrayList<GroupInfo> gList = new ArrayList<GroupInfo>();
        String query;
        Cursor cursor;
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
        // Returns the GroupNo of the last row for the device, or 0 when it has none.
        int gNo = 0 ;
        String query = "SELECT * FROM DevicesGroup WHERE SerialNo = ?";
        Cursor cursor = db.rawQuery(query,new String[]{serialNo});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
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
        // Removes the device from every numbered group in every account.
        db.delete("DevicesGroup", "SerialNo = ?", new String[] { serialnumber });
    }

    public void deleteGroupifNotAssigned(int grpNo,String accId, String type)
    {
        // Deletes the group without checking its links. grpNo goes into the SQL as a number.
        db.delete("GroupInfo", "GroupNo = "+grpNo+" AND AccountID = ? AND Type = ?", new String[] { accId, type });
    }

    /** This function is use to get all existing group names
     *
     * @return
     */
    public ArrayList<String> getGroupSRDevice()
    {
        // Returns trimmed, non-empty group names. The repeat check compares the untrimmed name.
        ArrayList<String> list = new ArrayList<String>();
        String query = "SELECT DISTINCT GroupName FROM SRGroup";
        Cursor cursor = db.rawQuery(query,null);
        if(cursor != null && cursor.getCount() > 0 )
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String groupName = cursor.getString(cursor.getColumnIndex("GroupName"));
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
        // Keeps only serials that getIsCurrentlyOperableByUserDevice accepts, so hidden or
        // non-operable members are left out. A serial with no ConnectedDeviceInfo row passes,
        // because that check treats an unknown serial as operable.
        ArrayList<String> totalDevicesInGruop = new ArrayList<String>();
        String query = "SELECT * FROM GroupingDevices WHERE GroupName = ?";
        Cursor cursor = db.rawQuery(query,new String[]{groupName});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String serialNumber = cursor.getString(cursor.getColumnIndex("SerialNumber"));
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

    /**
     * Stores the segment type that isWifiSegment compares against "1".
     */
    public void updateSegmentType(String deviceSerialNumber, String type) {
        ContentValues value = new ContentValues();
        value.put("SegmentType", type);
        db.update("ConnectedDeviceInfo", value, "SerialNumber = ?", new String[] { deviceSerialNumber });
    }

    /**
     * True only when SegmentType is "1". The column default from step 18 is "0".
     */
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
        return allowDirect != null && allowDirect.equalsIgnoreCase("1") ? true:  false;
    }

    /**
     * this function check that, device debug property is present in db
     *
     *
     * @return Return boolean
     */
    public boolean isDeviceDebugPropertiesExist(String charName, String deviceSerialNumber) {
        // Existence check by property name and serial. It pairs with the insert and update below
        // to form an insert-or-update.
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
        // Inserts without checking for a duplicate. Errors are logged and not rethrown.
        try {
            ContentValues values = new ContentValues();
            values.put("PropertyName", charName);
            values.put("PropertyValue", value);
            values.put("DeviceSerailNumber", deviceSerialNumber);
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
        // Changes the value of existing rows only. Errors are logged.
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
        // Takes the value of the last ANTDebuginfo row, matched ignoring case, and always returns
        // a one-element list. When nothing is stored, the model is built from "".
        String ANTDebug = "";
        List<ANTDebugInfoModel> modelList;
        Cursor cursor = db.rawQuery("SELECT * FROM DeviceDebugInfo WHERE DeviceSerailNumber = ?", new String[] { serialNo });
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            String propertyname;
            for (int i = 0; i < cursor.getCount(); i++) {
                propertyname = cursor.getString(cursor.getColumnIndex("PropertyName"));

                if (propertyname != null && propertyname.equalsIgnoreCase("ANTDebuginfo")) {
                    ANTDebug = cursor.getString(cursor.getColumnIndex("PropertyValue"));
                }
                cursor.moveToNext();
            }

        }
        if (cursor != null)
            cursor.close();

        ANTDebugInfoModel model = new ANTDebugInfoModel(context, ANTDebug);
        modelList = new ArrayList<>();
        modelList.add(model);
        return modelList;
    }

    /**
     * Reads the stored ANT async debug strings of a device and parses them into a model.
     *
     * @param serialNo device serial number.
     * @return list holding the single parsed model.
     */
    public List<ANTAsyncDebugInfoModelList> getDeviceANTAsyncDebugInfo(String serialNo) {

        // Collects the three numbered async debug values. A value longer than four characters is
        // parsed into the model; otherwise the model gets a not-found message. The second and
        // third values are used only for SRB-33 devices.
        ANTAsyncDebugInfoModelList model = new ANTAsyncDebugInfoModelList();
        String ANTAsyncDebugBLE = "", ANTAsyncDebugNWCLastSendEvent = "", ANTAsyncDebugNWCStoreEvent = "";

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM DeviceDebugInfo"
                        + " WHERE DeviceSerailNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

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

        if (ANTAsyncDebugBLE != null && ANTAsyncDebugBLE.length() > 4) {

            model.ANTAsyncDebugBLEData(ANTAsyncDebugBLE);
        } else {

            model.TotalAsyncEventBLE = "Ant Async Event BLE Log Information not found";
        }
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
        // The % wildcards match SRB-33 anywhere in the serial, not only at the start. SRB-44
        // devices do not count.
        boolean found = true;

        String selectQuery = "SELECT * FROM ConnectedDeviceInfo" +
                " WHERE SerialNumber LIKE ?";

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

        // Rows are deleted by the mCodeType argument but inserted with each model's own code type,
        // so the two must match for a full replace.
        this.db.delete("KeypadCode", "SerialNumber = ? AND CodeType = ?", new String[]{serailNumber, mCodeType});

        if (codeModelList != null && codeModelList.size() > 0) {

            for (KeypadCodeModel model : codeModelList) {

                ContentValues values = new ContentValues();
                values.put("CodeValues", model.getCodeValues());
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

        // Filters by type in Java, ignoring case. A code value that appears twice keeps the last
        // alias, and a NULL code or alias throws from Hashtable.
        Hashtable<String, String> codeInfo = new Hashtable<>();

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM KeypadCode WHERE "
                        + "SerialNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                String type = cursor.getString(cursor.getColumnIndex("CodeType"));

                if (type != null && mCodeType.equalsIgnoreCase(type)) {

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

        // Returns every typed code of the device in row order. Rows with a NULL type are skipped.
        ArrayList<KeypadCodeModel> codeInfoList = new ArrayList<>();

        Cursor cursor = this.db.rawQuery(
                "SELECT * FROM KeypadCode WHERE "
                        + "SerialNumber = ?", new String[]{serialNo});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {

                String type = cursor.getString(cursor.getColumnIndex("CodeType"));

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
        // The LIKE match makes the serial comparison ignore ASCII case.
        ContentValues contentValues = new ContentValues();
        contentValues.put("CameraViewState", cameraVisible);

        this.db.update("ConnectedDeviceInfo", contentValues, "SerialNumber LIKE ?", new String[]{serialNumber});
    }

    /**
     * Reads the camera view state of the given device.
     *
     * @param serialNumber device serial number.
     * @return true if the stored state is 1.
     */
    public boolean isCameraStateVisible(String serialNumber) {

        // Reads the first matching row. Rows never updated hold the step-23 default of 1 and so
        // count as visible.
        boolean isVisible = false;

        Cursor cursor = this.db.rawQuery("SELECT CameraViewState FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?", new String[]{serialNumber});

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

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
        // Returns an empty map when nothing matches. Otherwise it holds email and password, with
        // the password passed through Utils.decodeBase64pass. Only the first distinct pair is
        // read.
        HashMap<String, String> returnMap = new HashMap<>();

        Cursor cursor = this.db.rawQuery("SELECT DISTINCT EmailAddress,Password "
                + " FROM WebDeviceInfo WHERE SRDeviceSerialNumber = ?", new String[]{deviceSerialNO});

        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {

                returnMap.put("email", cursor.getString(cursor.getColumnIndex("EmailAddress")));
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
        // The flag is inverted into the Disabled text: an enabled user stores "False" and a
        // disabled one "True".
        ContentValues contentValues = new ContentValues();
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

        // Returns [alias, ANT serial] with every "0x" removed from the serial, or null for an
        // unknown serial.
        String[] array = null;
        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{home_screen_device_name}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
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
        // Follows AssoDeviceSR twice. A pointing to B and B pointing to A gives true, while A
        // pointing to B with B unlinked or unknown gives false.
        boolean isAssociated = false;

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
        // String.valueOf turns a null serial into the text null, so a value is always bound.
        String proxySR = "";

        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{String.valueOf(home_screen_device_name)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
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
        // Any non-zero isProxy counts as a proxy. An unknown serial gives false.
        int isProxy = 0;
        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "SerialNumber = ?", new String[]{String.valueOf(serialNo)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            isProxy = cursor.getInt(cursor.getColumnIndex("isProxy"));
        }
        if (cursor != null) {
            cursor.close();
        }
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
        // Writes the link and the proxy flag together. An unknown serial changes nothing.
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
        // Both queries limit the result to devices of the account that owns deviceSerialNo.
        // assignedOnly needs AssignedBridge 1 and the same ANT network, while the other query
        // accepts devices that are unassigned or on the same network. Any exception is printed and
        // the list is returned as built so far.
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (assignedOnly) {

                cursor = this.db.rawQuery(
                        "SELECT DISTINCT SerialNumber FROM ConnectedDeviceInfo"
                                + " WHERE SerialNumber IN(SELECT DISTINCT SRDeviceSerialNumber"
                                + " FROM WebDeviceInfo"
                                + " WHERE AccountID = (SELECT DISTINCT AccountID FROM WebDeviceInfo WHERE SRDeviceSerialNumber"
                                + " LIKE ?)) AND AssignedBridge = 1 AND ANTNetworkId NOT NULL AND ANTNetworkId LIKE (SELECT DISTINCT ANTNetworkId FROM ConnectedDeviceInfo WHERE SerialNumber LIKE ?) AND SerialNumber NOT LIKE 'SRB-33%' AND SerialNumber NOT LIKE 'SRB-44%'", new String[]{deviceSerialNo, deviceSerialNo});
            } else {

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
        // Prefixes "0x" before matching. The last matching row wins, and no match gives null.
        String serialNo = null;
        antSNNumber = "0x" + antSNNumber;

        Cursor cursor = this.db.query("ConnectedDeviceInfo", null, "ANTSerialNumber = ?", new String[]{antSNNumber}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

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
        // Deletes the user's or device's links whose group number is not in the comma-separated
        // list. Example: "1, 3" gives arguments [id, account, "1", "3"] and removes a link to
        // group 2. A null or empty list yields NOT IN (), which matches every group, so all links
        // for that ID and account go. Any type other than UserGroup works on devices.
        boolean isAffected;

        String[] groupIds = splitGroupIds(assignedGIDs);
        String[] arguments = new String[2 + groupIds.length];
        arguments[0] = idOrSerial;
        arguments[1] = accountId;
        System.arraycopy(groupIds, 0, arguments, 2, groupIds.length);

        if (groupType.equalsIgnoreCase("UserGroup")) {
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

    /**
     * A null or blank value gives no IDs. Otherwise the value is split on commas and each part
     * trimmed, so "4, 7" becomes ["4", "7"] and "4,,7" keeps an empty middle part.
     */
    private String[] splitGroupIds(String groupIds) {
        if (groupIds == null || groupIds.trim().length() == 0) {
            return new String[0];
        }
        String[] parts = groupIds.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Produces len question marks joined by commas, so 3 gives "?,?,?" and 0 gives "". A negative
     * length throws.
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
        // Deletes GroupInfo rows of the type in the given accounts whose group number no link row
        // in those accounts uses. The arguments are the type, then the account IDs twice, once per
        // IN list, so [a, b] gives [type, a, b, a, b]. An unknown type deletes nothing, and so
        // does an empty account list.
        boolean isAffected = false;

        String checkGroup = null;

        // Pick the user or device group table whose group numbers are still in use.
        if (groupType.equalsIgnoreCase("UserGroup")) {
            checkGroup = "UsersGroup";
        } else if (groupType.equalsIgnoreCase("DeviceGroup")) {
            checkGroup = "DevicesGroup";
        }

        if (checkGroup != null) {
            String[] arr = new String[accountIDs.size()];
            accountIDs.toArray(arr);

            String[] arguments = new String[(arr.length * 2) + 1];
            arguments[0] = groupType;
            System.arraycopy(arr, 0, arguments, 1, arr.length);
            System.arraycopy(arr, 0, arguments, 1 + arr.length, arr.length);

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

        // The LIKE match ignores ASCII case, and the first row pointing at serialNo wins.
        String alias = "N/A";
        String proxySerialNo = "";

        Cursor cursor = this.db.rawQuery("SELECT * FROM ConnectedDeviceInfo WHERE AssoDeviceSR LIKE ?", new String[]{serialNo});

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

        // Splits devices into hidden and shown and writes isManualHide 1 or 0 with one update per
        // group, binding each serial to a placeholder. The serials pass through
        // Utils.getValuesFromArrayList on the list's text form and are split on commas again, so
        // the placeholder count follows that split.
        ArrayList<String> selectedList = new ArrayList<>();
        ArrayList<String> unSelectedList = new ArrayList<>();

        for (DeviceListModel model : allDevices) {

            if (model.isHidden()) {
                selectedList.add(model.getSerialNo());
            } else {
                unSelectedList.add(model.getSerialNo());
            }
        }
        if (selectedList.size() > 0) {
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
        // Skips non-operable rows. A NULL isManualHide reads as 0, meaning shown. Serials are
        // trimmed before they are stored in the model.
        ArrayList<DeviceListModel> list = new ArrayList<>();

        Cursor cursor = this.db.rawQuery("SELECT DISTINCT SerialNumber, CurrentlyOperableByUserDevice, isManualHide FROM ConnectedDeviceInfo", null);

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
        // The "0" is bound as text, and the column's numeric affinity makes it match stored 0
        // values, while rows with a NULL flag are not returned. Non-operable rows are then skipped
        // in Java.
        ArrayList<DeviceListModel> list = new ArrayList<>();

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
