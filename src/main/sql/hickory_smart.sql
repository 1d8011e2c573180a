-- hickory_smart.sql: the schema and static rows of the SQLite database that
-- dbhelper/BleDbHelper copies from assets (R.string.DB_NAME = hickory_smart.db).
-- The build turns it into target/assets/hickory_smart.db with
--   sqlite3 target/assets/hickory_smart.db < src/main/sql/hickory_smart.sql
--
-- It holds the full schema of version 32 (BleDbHelper.DB_VERSION), including every table, column
-- and row that onUpgrade adds up to 32, so user_version is 32 and onUpgrade does not run on a new
-- install. Column names are spelled as the code reads them (cursor reads are case-sensitive).
-- A new install has no devices, accounts, users or records: only the static tables below
-- (Devices, Services, Characteristics, OperationType, OperationSequence) hold rows.
--
-- BLE operation tables. A command name is one OperationType row; its steps are the
-- OperationSequence rows with that OperationId, run in ID order. A 'Write' step sends a frame
-- built by PelmerenDeviceActor.makeRequestByte whose first byte is the step's Value (the command
-- code); its result comes as a notification on 60312c03. A 'Read' step reads a characteristic:
-- 60312c02 for a short answer (20 bytes), 60312c07 for a long one (200 bytes), and the answer's
-- first byte is the code that parsedata switches on.
--
-- Where the codes come from:
--   * onUpgrade (types 29-57, sequence rows 40-87, characteristic 18) is copied as it stands.
--   * Implied by the code:
--       1 ReadConfiguration (answer type 1 is the configuration), 2 WriteConfiguration (sends
--       configData), 4 Pairing (the proxy actor sends only Pairing and AuthorizeConnection with a
--       header, on codes 4 and 6), 5 UpdateUserAccessDevice (user-list packets),
--       6 AuthorizeConnection (sent as 33 in MAC mode, whose header is AuthorizeConnection's),
--       8 ReadAuditTrail (answer type 8), 9 ReadSessionID (answer type 9), 10 WriteSessionID
--       (sends the session data), 13 Status (the status operation byte 0x0D of the remote
--       operation header), 16 OvertheAirUpdate (sends the DFU random), 17 DebugInformation
--       (answer type 17), 58 BatteryInformation (answer type 58).
--   * This project's own assignment (nothing in the code names them): RemoteOperation shares code
--       4 with Pairing (both use the header frame); 11 ChangeSecurityLevelInDevice,
--       12 ConfigureAntNetworkID, 14 WriteRange, 15 DevkitOperation, 56 BatteryReplace,
--       57 BatteryConfig (all header frames), 51 Lock, 52 Unlock (frames without payload; the
--       numbers the audit trail uses for lock and unlock, Messages.getOperationType), the
--       characteristic 60312c01 as the command (write) characteristic and 60312c02 as the short
--       read one, and the key fob's write and notify characteristics ba5cf794/ba5cf795 under its
--       service ba5cf793. The key fob actor builds its own frames, so its Write step has no Value.
-- Device information and battery are the standard Bluetooth services 180a and 180f (2a29 manufacturer
-- name, 2a24 model number, 2a27 hardware and 2a28 software revision, 2a25 serial number, 2a19
-- battery level); their CharName is the DeviceProperties name the value is stored under.
-- OperationSequence ID 33 is left unused: getOperationSequenceData drops the row with that ID.

PRAGMA user_version = 32;

BEGIN TRANSACTION;

-- ---------------------------------------------------------------------------------------------
-- Devices, accounts and users (empty on a new install)
-- ---------------------------------------------------------------------------------------------

CREATE TABLE ConnectedDeviceInfo (
    SerialNumber TEXT UNIQUE,
    LogicalName TEXT DEFAULT NULL,
    DeviceMacAddress TEXT DEFAULT NULL,
    SRDeviceSecurityToken TEXT DEFAULT NULL,
    DeviceType TEXT DEFAULT NULL,
    ServerSecurityType INTEGER DEFAULT 0,
    DeviceSecurityType INTEGER DEFAULT 0,
    CryptoKey1 TEXT DEFAULT NULL,
    CryptoKey2 TEXT DEFAULT NULL,
    CryptoKey3 TEXT DEFAULT NULL,
    AllowDirect INTEGER DEFAULT 0,
    LocalAuthEnabled INTEGER DEFAULT 0,
    IsDisabled INTEGER DEFAULT 0,
    AssignedBridge INTEGER DEFAULT 0,
    ANTSerialNumber TEXT DEFAULT NULL,
    ANTNetworkId TEXT DEFAULT '0000',
    ANTNetworkIDUpdated INTEGER DEFAULT 0,
    IsUserListUpdate INTEGER DEFAULT 0,
    IsPaired INTEGER DEFAULT 0,
    IsExteriorButtonEnable INTEGER DEFAULT 0,
    IsMotionEnable INTEGER DEFAULT 0,
    IsAutoLockEnable INTEGER DEFAULT 0,
    IsProximityEnable INTEGER DEFAULT 0,
    IsKeelerAudio INTEGER DEFAULT 0,
    BatteryType TEXT DEFAULT NULL,
    AutoLockTimer INTEGER DEFAULT 0,
    TxPower INTEGER DEFAULT 0,
    AdvInterval INTEGER DEFAULT 0,
    -- added by onUpgrade, in its order
    SrLanScanTimer INTEGER DEFAULT 0,
    IsPadLockUnLockEnable BOOLEAN DEFAULT 1,
    NotificationEnable INTEGER DEFAULT 1,
    AutoConnectEnable INTEGER DEFAULT 1,
    UserPinEnable INTEGER DEFAULT 0,
    DeviceUserPin TEXT DEFAULT '1234',
    DeviceUserPinLength INTEGER DEFAULT 4,
    AppAudio INTEGER DEFAULT 1,
    BuildVersion TEXT DEFAULT '0',
    Intensity TEXT DEFAULT '0',
    isBle BOOL DEFAULT 0,
    Temprature TEXT DEFAULT '0',
    IsLightSensorEnable INTEGER DEFAULT 1,
    IsTempratureSensorEnable INTEGER DEFAULT 1,
    MotionDisableTimer INTEGER DEFAULT 0,
    ThresholdValueLow INTEGER DEFAULT 0,
    ThresholdValueHigh INTEGER DEFAULT 0,
    isEthernetMode BOOL DEFAULT 0,
    NetworkConfigValue INTEGER DEFAULT 0,
    MotorRotationTime INTEGER DEFAULT 1,
    isFactoryResetSkip BOOL DEFAULT 0,
    AntenaValue INTEGER DEFAULT 0,
    IsVacationEnable BOOL DEFAULT 1,
    IsSingleController INTEGER DEFAULT 1,
    OperationTime INTEGER DEFAULT 1,
    wattDisplayUnit TEXT DEFAULT 'kWh',
    IsKeypadEnable BOOL DEFAULT 1,
    IsBuzzerEnable BOOL DEFAULT 1,
    BoardType INTEGER DEFAULT 0,
    isNewDevkit INTEGER DEFAULT 0,
    Location TEXT DEFAULT NULL,
    CurrentlyOperableByUserDevice TEXT DEFAULT NULL,
    SegmentType TEXT DEFAULT '0',
    isNestCameraEnable INTEGER DEFAULT 0,
    isThermostatEnable INTEGER DEFAULT 0,
    isProtectEnable INTEGER DEFAULT 0,
    NetworkEstablishValue INTEGER DEFAULT 1,
    CameraDeviceID TEXT DEFAULT NULL,
    ThermostateDeviceID TEXT DEFAULT NULL,
    ProtectDeviceID TEXT DEFAULT NULL,
    ValidationValue TEXT DEFAULT 'Email',
    SRNetworkStatus TEXT DEFAULT NULL,
    SRDeviceStatus TEXT DEFAULT NULL,
    CameraViewState BOOLEAN NOT NULL DEFAULT (1),
    isProxy INTEGER DEFAULT 0,
    AssoDeviceSR TEXT DEFAULT NULL,
    SPYProtection INTEGER DEFAULT 0,
    Rssi TEXT DEFAULT '0',
    IsAllowToShowAlert BOOL NOT NULL DEFAULT 1,
    IsEventLogOn BOOLEAN NOT NULL DEFAULT (1),
    IsKeyCodeLCDOn BOOLEAN NOT NULL DEFAULT (1),
    IsVibrationSensorOn BOOLEAN NOT NULL DEFAULT (1),
    SignalStrength TEXT DEFAULT ('0'),
    BatteryLevel TEXT DEFAULT ('-1'),
    isManualHide BOOLEAN DEFAULT (0)
);

CREATE TABLE WebDeviceInfo (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    EmailAddress TEXT DEFAULT NULL,
    Password TEXT DEFAULT NULL,
    AdminID TEXT DEFAULT NULL,
    AccountID TEXT DEFAULT NULL,
    AccountName TEXT DEFAULT NULL,
    UserDeviceName TEXT DEFAULT NULL,
    UserDeviceID TEXT DEFAULT NULL,
    IsRegister INTEGER DEFAULT 0,
    IsAdmin INTEGER DEFAULT 0,
    SRDeviceSerialNumber TEXT DEFAULT NULL,
    SRDeviceName TEXT DEFAULT NULL,
    UpdateId TEXT DEFAULT NULL
);

CREATE TABLE ValidatedAccounts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    AdminId TEXT DEFAULT NULL,
    AccountId TEXT DEFAULT NULL,
    Status INTEGER DEFAULT 0
);

CREATE TABLE UserListInfo (
    ID INTEGER PRIMARY KEY,
    AccountID TEXT DEFAULT NULL,
    UserDeviceID TEXT DEFAULT NULL,
    UserDeviceName TEXT DEFAULT NULL,
    UserDeviceType TEXT DEFAULT NULL,
    UserDeviceDescription TEXT DEFAULT NULL,
    UserDeviceModelNumber TEXT DEFAULT NULL,
    UserDeviceManufacturer TEXT DEFAULT NULL,
    SRDeviceSerialNumber TEXT DEFAULT NULL,
    UserId TEXT DEFAULT NULL
);

CREATE TABLE Users (
    Id TEXT PRIMARY KEY NOT NULL,
    Salutation TEXT DEFAULT NULL,
    FirstName TEXT DEFAULT NULL,
    MiddleInitial TEXT DEFAULT NULL,
    LastName TEXT DEFAULT NULL,
    EmailAddress TEXT DEFAULT NULL,
    Department TEXT DEFAULT NULL,
    Title TEXT DEFAULT NULL,
    Disabled TEXT DEFAULT NULL,
    IsSystemGenerated TEXT DEFAULT NULL,
    AccountId TEXT DEFAULT NULL
);

CREATE TABLE UserDeviceInfo (
    ID INTEGER PRIMARY KEY NOT NULL,
    SerialNumber TEXT DEFAULT NULL,
    UserId TEXT DEFAULT NULL,
    AccountId TEXT DEFAULT NULL,
    UserDeviceID TEXT DEFAULT NULL,
    UserDeviceName TEXT DEFAULT NULL
);

CREATE TABLE UserAccessID (
    ID INTEGER PRIMARY KEY NOT NULL,
    AccountID TEXT DEFAULT NULL,
    SerialNumber TEXT DEFAULT NULL,
    UserID TEXT DEFAULT NULL
);

CREATE TABLE KeyFob (
    KeyfobId TEXT DEFAULT NULL,
    AdminId TEXT DEFAULT NULL,
    AccountId TEXT DEFAULT NULL,
    KeyfobName TEXT DEFAULT NULL,
    InviteCode TEXT DEFAULT NULL,
    Description TEXT DEFAULT NULL,
    ModelNumber TEXT DEFAULT NULL,
    UserId TEXT DEFAULT NULL
);

CREATE TABLE GroupInfo (
    ID INTEGER PRIMARY KEY NOT NULL,
    GroupNo INTEGER DEFAULT 0,
    GroupName TEXT DEFAULT NULL,
    AccountID TEXT DEFAULT NULL,
    Type TEXT DEFAULT NULL
);

CREATE TABLE DevicesGroup (
    SerialNo TEXT DEFAULT NULL,
    GroupNo INTEGER DEFAULT 0,
    AccountID TEXT DEFAULT NULL
);

CREATE TABLE UsersGroup (
    UserID TEXT DEFAULT NULL,
    GroupNo INTEGER DEFAULT 0,
    AccountID TEXT DEFAULT NULL
);

CREATE TABLE SRGroup (
    ID INTEGER PRIMARY KEY NOT NULL,
    GroupName TEXT DEFAULT NULL
);

CREATE TABLE GroupingDevices (
    ID INTEGER PRIMARY KEY NOT NULL,
    GroupName TEXT DEFAULT NULL,
    SerialNumber TEXT DEFAULT NULL
);

-- ---------------------------------------------------------------------------------------------
-- Device records: properties, audit trail, geofences, debug data, codes, battery, cameras, Nest
-- ---------------------------------------------------------------------------------------------

CREATE TABLE DeviceProperties (
    ID INTEGER PRIMARY KEY,
    PropertyName TEXT DEFAULT NULL,
    PropertyValue TEXT DEFAULT NULL,
    DeviceSerialNumber TEXT DEFAULT NULL,
    DeviceId INTEGER DEFAULT 0
);

CREATE TABLE AuditTrailInfo (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    SerialNumber TEXT DEFAULT NULL,
    UserName TEXT DEFAULT NULL,
    UserType TEXT DEFAULT NULL,
    OperationType TEXT DEFAULT NULL,
    OperationTypeCode TEXT DEFAULT NULL,
    OperationStatus TEXT DEFAULT NULL,
    AuditResult TEXT DEFAULT NULL,
    AuditTime TEXT DEFAULT NULL,
    UserDeviceID TEXT DEFAULT NULL,
    AuditTimeLong INTEGER DEFAULT 0,
    isSync INTEGER DEFAULT 0
);

CREATE TABLE LocationInfo (
    SerialNumber TEXT DEFAULT NULL,
    Latitude TEXT DEFAULT NULL,
    Longitude TEXT DEFAULT NULL,
    InRange INTEGER DEFAULT 0
);

CREATE TABLE DeviceDebugInfo (
    ID INTEGER PRIMARY KEY NOT NULL,
    DeviceSerailNumber TEXT DEFAULT NULL,
    PropertyName TEXT DEFAULT NULL,
    PropertyValue TEXT DEFAULT NULL
);

CREATE TABLE KeypadCode (
    ID INTEGER PRIMARY KEY NOT NULL,
    SerialNumber TEXT DEFAULT NULL,
    CodeType TEXT DEFAULT NULL,
    CodeValues TEXT DEFAULT NULL,
    Alias TEXT DEFAULT NULL
);

CREATE TABLE BatteryInfo (
    ID INTEGER PRIMARY KEY,
    DeviceSerialNumber TEXT DEFAULT NULL
);

CREATE TABLE CameraSetting (
    deviceName TEXT DEFAULT NULL,
    camType TEXT DEFAULT NULL,
    camAddress TEXT DEFAULT NULL,
    camPort TEXT DEFAULT NULL,
    camPath TEXT DEFAULT NULL,
    camUser TEXT DEFAULT NULL,
    camPass TEXT DEFAULT NULL,
    camDoor TEXT DEFAULT NULL,
    camForceFetch TEXT DEFAULT 'false',
    camStatus TEXT DEFAULT 'off',
    camModel TEXT DEFAULT NULL,
    camModelName TEXT DEFAULT NULL,
    camTypeName TEXT DEFAULT NULL
);

CREATE TABLE NestCamera (
    ID INTEGER PRIMARY KEY NOT NULL,
    SnapshotURL TEXT DEFAULT NULL,
    DeviceID TEXT DEFAULT NULL,
    Name TEXT DEFAULT NULL,
    NameLong TEXT DEFAULT NULL,
    WebURL TEXT DEFAULT NULL,
    SoftwareVer TEXT DEFAULT NULL,
    IsOnline BOOL DEFAULT 0,
    IsStreaming BOOL DEFAULT 0,
    StructureID TEXT DEFAULT NULL,
    WhereID TEXT DEFAULT NULL,
    LastOnlineChange TEXT DEFAULT NULL,
    NestDeviceType TEXT DEFAULT NULL,
    BatteryHealth TEXT DEFAULT NULL,
    COAlarmState TEXT DEFAULT NULL,
    SmokeAlarmState TEXT DEFAULT NULL,
    UIColorState TEXT DEFAULT NULL,
    IsManualTestActive BOOL DEFAULT 0,
    AmbientTemperatureF TEXT DEFAULT NULL,
    TargetTemperatureF TEXT DEFAULT NULL,
    Humidity TEXT DEFAULT NULL,
    HasFan BOOL DEFAULT 0,
    FanTimerActive BOOL DEFAULT 0,
    SerialNumber TEXT DEFAULT NULL
);

-- ---------------------------------------------------------------------------------------------
-- BLE operation tables (static)
-- ---------------------------------------------------------------------------------------------

-- getDeviceId(localName): "RAS" is every SR device, bridge and proxy; "Keyfob" the key fob.
CREATE TABLE Devices (
    ID INTEGER PRIMARY KEY,
    localName TEXT
);

INSERT INTO Devices (ID, localName) VALUES (1, 'RAS');
INSERT INTO Devices (ID, localName) VALUES (2, 'Keyfob');

-- Matched against BluetoothGattService.getUuid().toString(): lowercase, one row per UUID.
CREATE TABLE Services (
    ID INTEGER PRIMARY KEY,
    ServiceUUID TEXT
);

INSERT INTO Services (ID, ServiceUUID) VALUES (1, '0000180a-0000-1000-8000-00805f9b34fb'); -- Device Information
INSERT INTO Services (ID, ServiceUUID) VALUES (2, '0000180f-0000-1000-8000-00805f9b34fb'); -- Battery
INSERT INTO Services (ID, ServiceUUID) VALUES (3, '60316469-45a2-4d08-9863-70c41a134cf5'); -- SR device
INSERT INTO Services (ID, ServiceUUID) VALUES (4, 'ba5cf793-3b12-15aa-e411-c460bce99aef'); -- key fob

-- IsObservable 1: the actor turns notifications on. CharName of the device-information and
-- battery characteristics is the DeviceProperties name the value is stored under.
CREATE TABLE Characteristics (
    ID INTEGER PRIMARY KEY,
    CharUUID TEXT NOT NULL,
    CharName TEXT NOT NULL,
    ServiceId INTEGER,
    DeviceId INTEGER,
    IsObservable INTEGER DEFAULT 0,
    CharReturnType TEXT NOT NULL DEFAULT 'data'
);

INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (1, '00002a29-0000-1000-8000-00805f9b34fb', 'manufactureName', 1, 1, 0, 'string');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (2, '00002a24-0000-1000-8000-00805f9b34fb', 'modelNumber', 1, 1, 0, 'string');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (3, '00002a28-0000-1000-8000-00805f9b34fb', 'softwareRevision', 1, 1, 0, 'string');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (4, '00002a27-0000-1000-8000-00805f9b34fb', 'hardwareRevision', 1, 1, 0, 'string');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (5, '00002a19-0000-1000-8000-00805f9b34fb', 'batteryLevel', 2, 1, 1, 'integer');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (6, '60312c01-45a2-4d08-9863-70c41a134cf5', 'Write Data', 3, 1, 0, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (7, '60312c02-45a2-4d08-9863-70c41a134cf5', 'Read Data', 3, 1, 0, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (8, '60312c03-45a2-4d08-9863-70c41a134cf5', 'OperationStatus', 3, 1, 1, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (9, '60312c04-45a2-4d08-9863-70c41a134cf5', 'DeviceStatus', 3, 1, 1, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (10, '60312c05-45a2-4d08-9863-70c41a134cf5', 'DevkitStatus', 3, 1, 1, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (11, '00002a25-0000-1000-8000-00805f9b34fb', 'serialNumber', 1, 2, 0, 'string');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (12, 'ba5cf794-3b12-15aa-e411-c460bce99aef', 'KeyfobWrite', 4, 2, 0, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (13, 'ba5cf795-3b12-15aa-e411-c460bce99aef', 'KeyfobNotify', 4, 2, 1, 'data');
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (17, '60312c07-45a2-4d08-9863-70c41a134cf5', 'Read Long Write Data', 3, 1, 0, 'data');
-- onUpgrade 19 -> 20
INSERT INTO Characteristics (ID, CharUUID, CharName, ServiceId, DeviceId, IsObservable, CharReturnType) VALUES (18, '60312c08-45a2-4d08-9863-70c41a134cf5', 'InformationStatus', 3, 1, 1, 'data');

-- performOperation(name, deviceId) takes the first row with this OperationName and DeviceId.
CREATE TABLE OperationType (
    ID INTEGER PRIMARY KEY,
    OperationName TEXT,
    DeviceId INTEGER
);

-- Steps in ID order; no index, so the join returns them in that order.
CREATE TABLE OperationSequence (
    ID INTEGER PRIMARY KEY,
    OperationId INTEGER,
    CharId INTEGER,
    Operation TEXT,
    Value TEXT,
    ExpectedValue TEXT
);

-- Session set-up
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (1, 'AuthorizeConnection', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (1, 1, 6, 'Write', '6', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (2, 'Pairing', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (2, 2, 6, 'Write', '4', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (3, 'ReadSessionID', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (3, 3, 6, 'Write', '9', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (4, 3, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (4, 'WriteSessionID', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (5, 4, 6, 'Write', '10', '1');
-- Static properties: BDACommand keeps the ones not stored yet (software revision always)
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (5, 'ReadDeviceStaticProperties', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (6, 5, 1, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (7, 5, 2, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (8, 5, 4, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (9, 5, 3, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (10, 5, 5, 'Read', NULL, NULL);
-- Audit trail (up to 7 records of 22 bytes: long read)
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (6, 'ReadAuditTrail', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (11, 6, 6, 'Write', '8', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (12, 6, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (7, 'UpdateUserAccessDevice', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (13, 7, 6, 'Write', '5', '1');
-- Configuration
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (8, 'ReadConfiguration', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (14, 8, 6, 'Write', '1', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (15, 8, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (9, 'WriteConfiguration', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (16, 9, 6, 'Write', '2', '1');
-- Operations (results come on 60312c03 and 60312c04)
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (10, 'Lock', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (17, 10, 6, 'Write', '51', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (11, 'Unlock', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (18, 11, 6, 'Write', '52', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (12, 'Status', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (19, 12, 6, 'Write', '13', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (13, 'RemoteOperation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (20, 13, 6, 'Write', '4', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (14, 'ChangeSecurityLevelInDevice', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (21, 14, 6, 'Write', '11', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (15, 'ConfigureAntNetworkID', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (22, 15, 6, 'Write', '12', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (16, 'WriteRange', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (23, 16, 6, 'Write', '14', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (17, 'DebugInformation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (24, 17, 6, 'Write', '17', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (25, 17, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (18, 'DevkitOperation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (26, 18, 6, 'Write', '15', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (27, 18, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (19, 'OvertheAirUpdate', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (28, 19, 6, 'Write', '16', '1');
-- Battery
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (20, 'BatteryReplace', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (29, 20, 6, 'Write', '56', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (21, 'BatteryConfig', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (30, 21, 6, 'Write', '57', '1');
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (22, 'BatteryInformation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (31, 22, 6, 'Write', '58', '1');
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (32, 22, 7, 'Read', NULL, NULL);
-- Key fob (Devices ID 2): serial, hardware and software revision, then the model number last
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (23, 'ReadKeyfobStaticProperties', 2);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (34, 23, 11, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (35, 23, 4, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (36, 23, 3, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (37, 23, 2, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (24, 'ConfigureKeyFobUser', 2);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (38, 24, 12, 'Write', NULL, NULL);

-- Rows of onUpgrade 2 -> 32, as it writes them
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (29, 'DeviceDiagnostics', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (40, 29, 6, 'Write', 18, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (41, 29, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (30, 'DeviceDiagnosticInformation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (42, 30, 6, 'Write', 19, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (43, 30, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (31, 'ReadConfigureBridge', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (44, 31, 6, 'Write', 20, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (45, 31, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (32, 'WriteConfigureBridge', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (46, 32, 6, 'Write', 20, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (33, 'ChildDeviceList', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (47, 33, 6, 'Write', 21, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (48, 33, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (34, 'SetDimmerIntensity', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (49, 34, 6, 'Write', 22, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (35, 'GetDimmerIntensity', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (50, 35, 6, 'Write', 23, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (51, 35, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (36, 'FactoryReset', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (52, 36, 6, 'Write', 24, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (37, 'CloseConnection', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (53, 37, 6, 'Write', 25, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (38, 'ReadSoftwareVersion', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (54, 38, 3, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (39, 'UserCode', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (55, 39, 6, 'Write', 28, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (56, 39, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (40, 'MeeterReading', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (57, 40, 6, 'Write', 26, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (58, 40, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (41, 'Calibration', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (59, 41, 6, 'Write', 29, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (42, 'FirmwareUpgrade', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (60, 42, 6, 'Write', 31, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (61, 42, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (43, 'GetAdvertiseData', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (62, 43, 6, 'Write', 32, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (63, 43, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (44, 'ANTDebugInformation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (64, 44, 6, 'Write', 35, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (65, 44, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (45, 'ANTAsyncDebugInformation', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (66, 45, 6, 'Write', 41, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (67, 45, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (46, 'ReadDeviceRegistrationProxy', 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (47, 'WriteAssociationInfo', 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (48, 'RemoveAssociationInfo', 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (49, 'GetProxyInfo', 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (50, 'ConnectSRDevice', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (68, 46, 6, 'Write', 39, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (69, 46, 17, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (70, 47, 6, 'Write', 40, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (71, 48, 6, 'Write', 40, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (72, 49, 6, 'Write', 40, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (73, 49, 17, 'Read', NULL, NULL);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (74, 50, 6, 'Write', 38, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (51, 'ReadWriteAccountIDInfo', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (75, 51, 6, 'Write', 42, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (76, 51, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (52, 'StartScan', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (77, 52, 6, 'Write', 36, 1);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (53, 'ReadFirmwareVersionInfo', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (78, 53, 6, 'Write', 44, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (79, 53, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (54, 'deviceDiagnosticAntLogProxy', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (80, 54, 6, 'Write', 45, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (81, 54, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (55, 'ReadAllUserCode', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (82, 55, 6, 'Write', 48, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (83, 55, 17, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (56, 'USBKey', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (84, 56, 6, 'Write', 49, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (85, 56, 7, 'Read', NULL, NULL);
INSERT INTO OperationType (ID, OperationName, DeviceId) VALUES (57, 'ReadSecurityToken', 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (86, 57, 6, 'Write', 39, 1);
INSERT INTO OperationSequence (ID, OperationId, CharId, Operation, Value, ExpectedValue) VALUES (87, 57, 17, 'Read', NULL, NULL);

COMMIT;
