package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;

/**
 * SQLite helper for the app database; onUpgrade applies the schema changes version by version.
 */
public class BleDbHelper extends SQLiteOpenHelper
{
    /**
     * Schema version this helper opens the database at. The last case in onUpgrade sets
     * tempVersion to 32, so this value must match it. To add version 33, raise this to 33 and
     * append a case 32 that ends with tempVersion = 33.
     */
    private final static int DB_VERSION = 32;
    private Context context;
    private SQLiteDatabase db;

    public BleDbHelper(Context context)
    {
        // The file name comes from the DB_NAME string resource. Changing that value opens a
        // different file, so onCreate runs instead of onUpgrade and rows in the old file are not
        // read.
        super(context, context.getResources().getString(R.string.DB_NAME), null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // This only logs. For a new file getVersion() is 0, and SQLiteOpenHelper then stores
        // DB_VERSION, so onUpgrade does not run on a fresh install. No table is created here, yet
        // the steps below alter or insert into ConnectedDeviceInfo, OperationType,
        // OperationSequence, Characteristics, UserListInfo and KeyFob, so those tables must
        // already exist in any file being upgraded.
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onCreate: DB Version = " + sqLiteDatabase.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onUpgrade: oldVersion = " + oldVersion + " | newVersion = " + newVersion);
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than DB_VERSION,
        // so this check holds on every framework call.
        if (oldVersion < newVersion)
        {
            // Holds the version reached by the last step that finished. It stays -1 when no case
            // label matches oldVersion, for example 0 or anything above 31.
            int tempVersion = -1;
            // Every step runs inside one transaction, which ends after the log line that follows
            // the switch.
            db.beginTransaction();
            // Each case falls through to the next one; a failing statement stops the remaining steps.
            try
            {
                // Case N holds exactly the statements that take a database from version N to N+1.
                // There is no break anywhere, so a database at version 10 runs cases 10 through 31
                // in order. New steps go at the end and must never be placed before an existing
                // case. SQLite rejects ADD COLUMN for a column that already exists, so no step can
                // run twice on the same file.
                switch (oldVersion)
                {
                case 1:
                    // ADD COLUMN fills every existing ConnectedDeviceInfo row with the DEFAULT,
                    // here 0.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SrLanScanTimer INTEGER DEFAULT 0");
                    tempVersion = 2;

                case 2:
                    // An operation is one OperationType row plus the OperationSequence rows whose
                    // OperationId equals that type's ID. Here sequence rows 40 and 41 both point
                    // at type 29. The OperationType row is inserted first in the same step so the
                    // sequence rows never name a type that is not yet present.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (29, 'DeviceDiagnostics', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (40, 29, 6, 'Write', 18, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (41, 29, 7, 'Read', NULL, NULL)");
                    tempVersion = 3;

                case 3:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsPadLockUnLockEnable BOOLEAN DEFAULT 1");
                    tempVersion = 4;

                case 4:
                    // IF NOT EXISTS makes this a no-op when the table is already there, but it
                    // does not change the columns of an existing table.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ValidatedAccounts " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "AdminId TEXT DEFAULT NULL,AccountId TEXT DEFAULT NULL, Status INTEGER DEFAULT 0)");
                    tempVersion = 5;

                case 5:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN NotificationEnable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AutoConnectEnable INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN UserPinEnable INTEGER DEFAULT 0");
                    // Existing rows get DeviceUserPin '1234' together with DeviceUserPinLength 4,
                    // so the two defaults agree on length.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN DeviceUserPin TEXT DEFAULT '1234'");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN DeviceUserPinLength INTEGER DEFAULT 4");
                    tempVersion = 6;

                case 6:
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (30, 'DeviceDiagnosticInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (42, 30, 6, 'Write', 19, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (43, 30, 17, 'Read', NULL, NULL)");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AppAudio INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BuildVersion TEXT DEFAULT '0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS UserAccessID " + "(ID INTEGER PRIMARY KEY NOT NULL, AccountID TEXT DEFAULT NULL, SerialNumber TEXT DEFAULT NULL," +
                            " UserID TEXT DEFAULT NULL)");
                    tempVersion = 7;

                case 7:
                    // IDs are assigned by hand and grow with each step: types 31 to 37 take
                    // sequence rows 44 to 53 here. After case 31 the highest ones used are type 57
                    // and sequence 87, so the next step would start at 58 and 88.
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (31, 'ReadConfigureBridge', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (44, 31, 6, 'Write', 20, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (45, 31, 7, 'Read', NULL, NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (32, 'WriteConfigureBridge', 1)");
                    // This operation has a single Write row and no Read row, unlike type 31 just
                    // above, which uses the same Write value 20.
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
                    db.execSQL("CREATE TABLE IF NOT EXISTS SRGroup (ID INTEGER PRIMARY KEY NOT NULL, GroupName TEXT DEFAULT NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS GroupingDevices " + "(ID INTEGER PRIMARY KEY NOT NULL, GroupName TEXT DEFAULT NULL, SerialNumber TEXT DEFAULT NULL)");
                    tempVersion = 9;

                case 9:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN MotorRotationTime INTEGER DEFAULT 1");
                    tempVersion = 10;

                case 10:
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (38, 'ReadSoftwareVersion', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (54, 38, 3, 'Read', NULL, NULL)");
                    tempVersion = 11;

                case 11:
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isFactoryResetSkip BOOL DEFAULT 0");
                    tempVersion = 12;

                case 12:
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
                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (41, 'Calibration', 1)");
                    // Type 41 gets no sequence row in this step. Its row 59 is added by case 14.
                    tempVersion = 14;


                case 14:
                    // A failure here is only logged; the upgrade goes on with the next step.
                    try
                    {
                        // Refers to type 41 from case 13. If this insert throws, tempVersion stays
                        // 14 and the switch still falls into case 15.
                        db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (59, 41, 6, 'Write', 29, 1)");
                        tempVersion = 15;
                    }
                    catch (Exception e)
                    {
                         SecuRemoteSmartApp.writeToFile( SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "Exception @Case-14 = " + e.getMessage());
                    }

                case 15:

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

                    // Users keys on a TEXT Id, unlike the INTEGER ID tables created in other
                    // steps.
                    db.execSQL("CREATE TABLE IF NOT EXISTS Users (Id TEXT PRIMARY KEY NOT NULL, Salutation TEXT DEFAULT NULL, FirstName TEXT DEFAULT NULL, " +
                            "MiddleInitial TEXT DEFAULT NULL, LastName TEXT DEFAULT NULL, EmailAddress TEXT DEFAULT NULL, Department TEXT DEFAULT NULL," +
                            " Title TEXT DEFAULT NULL, Disabled TEXT DEFAULT NULL, IsSystemGenerated TEXT DEFAULT NULL, AccountId TEXT DEFAULT NULL)");

                    // These two columns assume UserListInfo and KeyFob already exist at version
                    // 17. If either table is absent, the statement throws and the rest of the
                    // switch is skipped.
                    db.execSQL("ALTER TABLE UserListInfo ADD COLUMN UserId TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE KeyFob ADD COLUMN UserId TEXT DEFAULT NULL");

                    tempVersion = 18;

                case 18:

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Location TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CurrentlyOperableByUserDevice TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SegmentType TEXT DEFAULT '0'");

                    tempVersion = 19;

                case 19:

                    // Adds Characteristics row 18 under ServiceId 3 with IsObservable 1. It is the
                    // only step that writes to Characteristics.
                    db.execSQL("INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (18, '60312c08-45a2-4d08-9863-70c41a134cf5', 'InformationStatus', 3, 1, 1,'data')");

                    tempVersion = 20;

                case 20:

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isNestCameraEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isThermostatEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isProtectEnable INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN NetworkEstablishValue INTEGER DEFAULT 1");

                    db.execSQL("CREATE TABLE IF NOT EXISTS NestCamera (ID INTEGER PRIMARY KEY NOT NULL, SnapshotURL TEXT DEFAULT NULL, DeviceID TEXT DEFAULT NULL,"
                            + " Name TEXT DEFAULT NULL, NameLong TEXT DEFAULT NULL, WebURL TEXT DEFAULT NULL, SoftwareVer TEXT DEFAULT NULL,"
                            + " IsOnline BOOL DEFAULT 0, IsStreaming BOOL DEFAULT 0, StructureID TEXT DEFAULT NULL, WhereID TEXT DEFAULT NULL,"
                            + " LastOnlineChange TEXT DEFAULT NULL, NestDeviceType TEXT DEFAULT NULL, BatteryHealth TEXT DEFAULT NULL,"
                            + " COAlarmState TEXT DEFAULT NULL, SmokeAlarmState TEXT DEFAULT NULL, UIColorState TEXT DEFAULT NULL,"
                            + " IsManualTestActive BOOL DEFAULT 0, AmbientTemperatureF TEXT DEFAULT NULL, TargetTemperatureF TEXT DEFAULT NULL,"
                            + " Humidity TEXT DEFAULT NULL, HasFan BOOL DEFAULT 0, FanTimerActive BOOL DEFAULT 0, SerialNumber TEXT DEFAULT NULL)");

                    tempVersion = 21;

                case 21:

                    db.execSQL("CREATE TABLE IF NOT EXISTS UserDeviceInfo (ID INTEGER PRIMARY KEY NOT NULL, " +
                            "SerialNumber TEXT DEFAULT NULL, UserId TEXT DEFAULT NULL, AccountId TEXT DEFAULT NULL, " +
                            "UserDeviceID TEXT DEFAULT NULL, UserDeviceName TEXT DEFAULT NULL)");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CameraDeviceID TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ThermostateDeviceID TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ProtectDeviceID TEXT DEFAULT NULL");

                    tempVersion = 22;

                case 22:

                    // Existing devices get 'Email' as their ValidationValue.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN ValidationValue TEXT DEFAULT 'Email'");

                    tempVersion = 23;

                case 23:

                    db.execSQL("CREATE TABLE IF NOT EXISTS DeviceDebugInfo (ID INTEGER PRIMARY KEY NOT NULL, DeviceSerailNumber TEXT DEFAULT NULL, PropertyName TEXT DEFAULT NULL, PropertyValue TEXT DEFAULT NULL)");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (44, 'ANTDebugInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (64, 44, 6, 'Write', 35, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (65, 44, 17, 'Read', NULL, NULL)");


                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (45, 'ANTAsyncDebugInformation', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (66, 45, 6, 'Write', 41, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (67, 45, 17, 'Read', NULL, NULL)");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SRNetworkStatus TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SRDeviceStatus TEXT DEFAULT NULL");

                    db.execSQL("CREATE TABLE IF NOT EXISTS KeypadCode (ID INTEGER PRIMARY KEY NOT NULL, SerialNumber TEXT DEFAULT NULL, CodeType TEXT DEFAULT NULL, CodeValues TEXT DEFAULT NULL, Alias TEXT DEFAULT NULL)");

                    db.execSQL("CREATE TABLE IF NOT EXISTS GroupInfo (ID INTEGER PRIMARY KEY NOT NULL, GroupNo INTEGER DEFAULT 0, GroupName TEXT DEFAULT NULL, AccountID TEXT DEFAULT NULL, Type TEXT DEFAULT NULL)");
                    // DevicesGroup and UsersGroup have no primary key, so nothing at the table
                    // level stops duplicate (SerialNo, GroupNo, AccountID) or (UserID, GroupNo,
                    // AccountID) rows.
                    db.execSQL("CREATE TABLE IF NOT EXISTS DevicesGroup (SerialNo TEXT DEFAULT NULL, GroupNo INTEGER DEFAULT 0, AccountID TEXT DEFAULT NULL)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS UsersGroup (UserID TEXT DEFAULT NULL, GroupNo INTEGER DEFAULT 0, AccountID TEXT DEFAULT NULL)");
                    // SQLite accepts ADD COLUMN with NOT NULL only when a non-null DEFAULT is
                    // given. The same applies to every NOT NULL column added below.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN CameraViewState BOOLEAN NOT NULL DEFAULT (1)");

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isProxy INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN AssoDeviceSR TEXT DEFAULT NULL");

                    // Types 46 to 50 are inserted before their sequence rows 68 to 74, which
                    // follow in type order. Types 47 and 48 each have only a Write row.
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

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SPYProtection INTEGER DEFAULT 0");

                    db.execSQL("INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (51, 'ReadWriteAccountIDInfo', 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (75, 51, 6, 'Write', 42, 1)");
                    db.execSQL("INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (76, 51, 17, 'Read', NULL, NULL)");

                    tempVersion = 25;

                case 25:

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

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN Rssi TEXT DEFAULT '0'");
                    // Needs the DEFAULT 1 for the NOT NULL column to be accepted on a table that
                    // already has rows.
                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN IsAllowToShowAlert BOOL NOT NULL DEFAULT 1");

                    tempVersion = 29;

                case 29:

                    // Steps 29 and 30 split the same work by package name. For this package, step
                    // 29 adds the three switch columns and operations 55 and 56, and step 30 adds
                    // SignalStrength and BatteryLevel. Every other package does these two halves
                    // in the opposite order. After both steps every build has the same columns and
                    // rows. A database stored at version 30 is therefore assumed to hold the half
                    // that its own package runs in step 29. Any change to one branch has to be
                    // mirrored in the matching branch of the other step.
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
                        // The parenthesized DEFAULT is a constant expression, so existing rows get
                        // the text '0' here and '-1' for BatteryLevel.
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN SignalStrength TEXT DEFAULT ('0')");
                        db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN BatteryLevel TEXT DEFAULT ('-1')");
                    }

                    tempVersion = 30;

                case 30:

                    // Mirror of step 29. This package now gets the two text columns, and the
                    // others get the three NOT NULL columns and operations 55 and 56 with sequence
                    // rows 82 to 85.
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

                    db.execSQL("ALTER TABLE ConnectedDeviceInfo ADD COLUMN isManualHide BOOLEAN DEFAULT (0)");

                    // Uses the same Write value 39 on CharId 6 as type 46 added in step 23.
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

            // Logs the last step that completed. With oldVersion 20, a failure inside case 23 logs
            // 23, a full run logs 32, and an unmatched oldVersion logs -1.
            SecuRemoteSmartApp.writeToFile( SecuRemoteSmartApp.getLogFilePath(), "BleDbHelper", "@onUpgrade: DB Updated to version = " + tempVersion);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.setVersion(newVersion);

        }
    }
}
