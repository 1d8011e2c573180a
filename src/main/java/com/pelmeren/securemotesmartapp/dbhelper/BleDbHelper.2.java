package com.pelmeren.securemotesmartapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.CharacteristicsModel;
import com.pelmeren.securemotesmartapp.model.OperationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

/**
 * SQLite helper for the app's device database.
 */
public class BleDbHelper extends SQLiteOpenHelper {
    /**
     * Stays null until openDataBase() assigns it, and every query and update method below uses it
     * directly, so openDataBase() must run before any of them.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBase() throws IOException {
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
                // An IOException is logged and rethrown as an Error, which is not caught by
                // handlers that catch Exception.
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
            // read() returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read, at most 1024.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

        } catch (Exception e) {
            ApacheUtils.printDebugLog(5, "Database copy exception");
        } finally {
            // Close the streams
            ApacheUtils.closeStream(myInput);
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
        boolean isPresentOrNot = false;
        try {
            String myPath = context.getString(R.string.DB_PATH)
                            + context.getString(R.string.DB_NAME);
            File f = new File(myPath);
            // Presence of the file alone counts, so an empty or partial file from an earlier run
            // is treated as an existing database and never recopied.
            if (f.exists()) {
                isPresentOrNot = true;
            }
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }

        return isPresentOrNot;
    }

    public void setDeviceMacAddress(String deviceMAC, String serialNumber) {
        ContentValues values = new ContentValues();
        values.put("DeviceMacAddress", deviceMAC);

        // Matches by SerialNumber; when no row matches, nothing is written and no error is raised.
        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { serialNumber });
    }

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
     * Returns the ID of the first Devices row with this localName, or -1 when there is none.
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

    public int getServiceIdFromUUIDAndDeviceId(UUID serviceUUID, int deviceId) {
        int serviceId = -1;

        String selection = "ServiceUUID = ?";
        // UUID.toString() yields the lowercase hyphenated form, and SQLite's = is case-sensitive
        // for text, so stored ServiceUUID values must use that exact form.
        String[] selectionArgs = new String[] { serviceUUID.toString() };

        // Only ServiceUUID is matched; when several rows share it, the first row returned wins. -1
        // means no match.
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

    public Hashtable<String, CharacteristicsModel> getCharacteristicsOfService(int serviceId,
            int deviceId) {
        Hashtable<String, CharacteristicsModel> characteristicsHash = new Hashtable<String, CharacteristicsModel>();
        CharacteristicsModel charModel;

        // serviceId is an int, so the clause reads for example "ServiceId = 7".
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
                // trim() requires CharUUID to be non-null. The trimmed UUID is the map key, so
                // characteristics with the same UUID keep only the last row read.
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

    public ArrayList<OperationModel> performOperation(String operationName,
            int deviceId) {
        ArrayList<OperationModel> performOperationSequence = new ArrayList<OperationModel>();
        int operationId = -1;

        // OperationName is bound as an argument, but deviceId is an int concatenated into the
        // clause, giving for example "OperationName = ? AND DeviceId = 4".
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

        // When no OperationType row matches, operationId is still -1, so the sequence query runs
        // with OperationId = -1 and returns an empty list unless rows carry that id.
        performOperationSequence = getOperationSequenceData(operationId);

        return performOperationSequence;
    }

    private ArrayList<OperationModel> getOperationSequenceData(int operationId) {
        ArrayList<OperationModel> sequenceList = new ArrayList<OperationModel>();
        OperationModel operationModel;

        // The comma joins are inner joins, so a sequence row is dropped when its characteristic,
        // that characteristic's service, or its operation type row is missing. There is no ORDER
        // BY, so the list order is whatever SQLite returns.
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
                // OS.ID is the only selected column named ID, so getColumnIndex("ID") resolves to
                // the sequence row's id, not to CH, SE or OT ids.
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

                // The char length is set only for a non-empty UUID; otherwise the model keeps
                // whatever value it was constructed with.
                if (charUUID != null && charUUID.length() > 0) {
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

    private int setCharUUIDLength(String charUUID) {
        int charUUIDLength = 0;

        // This is a plain case-sensitive substring test on the whole UUID string. "2c02" is
        // checked first, so a UUID containing both gives 20; an uppercase "2C02" or any other UUID
        // gives 0.
        if (charUUID.contains("2c02")) {
            charUUIDLength = 20;
        } else if (charUUID.contains("2c07")) {
            charUUIDLength = 200;
        }

        return charUUIDLength;
    }

    public void updateDeviceSecurityType(int deviceSectype, String SRDeviceSerialNumber) {
        ContentValues value = new ContentValues();
        value.put("DeviceSecurityType", deviceSectype);

        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceSerialNumber });
    }

    /**
     * -1 when the serial has no ConnectedDeviceInfo row.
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


    public void updatePairColumn(String SRDeviceName) {
        ContentValues value = new ContentValues();
        // Marking a device paired also resets isFactoryResetSkip to 0. The argument is compared
        // with SerialNumber, whatever its name says.
        value.put("IsPaired", 1);
        value.put("isFactoryResetSkip", 0);

        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceName });
    }


    public void updateMotionOnColumn(String SRDeviceName) {
        ContentValues value = new ContentValues();
        value.put("IsMotionEnable", 1);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { SRDeviceName });
    }

    public void updateProximitySetting(String mSRDeviceSerialNo,
            int isProximityEnable) {
        ContentValues value = new ContentValues();
        value.put("IsProximityEnable", isProximityEnable);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { mSRDeviceSerialNo });
    }

    public void updateAutoUnlockSetting(String deviceSerialNumber,
            int isAutoUnlockEnable) {
        ContentValues value = new ContentValues();
        // The auto-unlock flag is kept in the IsPadLockUnLockEnable column, which
        // getConnectedDeviceInfo reads back as enabled only when it is 1.
        value.put("IsPadLockUnLockEnable", isAutoUnlockEnable);
        db.update("ConnectedDeviceInfo",
                value,
                "SerialNumber = ?",
                new String[] { deviceSerialNumber });
    }


    public boolean isBridgeEthrNetMode(String deviceSerialNumber) {
        Cursor connectedCursor = null;

        // trim() requires a non-null serial. Only a stored 1 returns true; a missing row or any
        // other value returns false.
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

    public Hashtable<String, PelmerenDeviceActor> getConnectedDeviceInfo(boolean isSRPad,
            String srPadSerialNumber) {
        Hashtable<String, PelmerenDeviceActor> bdaHas = new Hashtable<>();
        PelmerenDeviceActor bdaActor;

        Cursor connectedDevicesCursor = null;

        if (isSRPad) {
            // In pad mode only the trimmed serial is looked up; otherwise every
            // ConnectedDeviceInfo row is read.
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

                // Only a value equal to "False", in any letter case, excludes the row. Null, empty
                // or any other text keeps the device in the result.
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
                // Only the stored value 1 counts as true for these flags. getInt returns 0 for a
                // NULL column, so unset flags read as false.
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

                // The table is keyed by serial number, so rows sharing a serial leave only the
                // last one read. Hashtable throws on a null key, so SerialNumber must not be null
                // for an included row.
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

        // Compares the first matching row's UserDeviceID with userID, ignoring case; a blank or
        // null stored value never matches. insertOperableWebDeviceInfoList stores its isAdmin
        // argument in this UserDeviceID column.
        if(useUUID != null && useUUID.trim().length() > 0 && useUUID.equalsIgnoreCase(userID))  {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkIsDeviceFound(String deviceSerialNo) {
        // true when at least one ConnectedDeviceInfo row has exactly this serial, with no
        // trimming.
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
        Cursor webDeviceInfo = db.query("WebDeviceInfo",
                null,
                "SRDeviceSerialNumber = ? AND UpdateId = ?",
                new String[] { srName, hashId },
                null,
                null,
                null);

        // false as soon as any row has both this serial and this UpdateId; true when none do,
        // including when the serial itself is absent.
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
        ContentValues values = new ContentValues();
        // Overwrites UpdateId on every WebDeviceInfo row with this serial; IsUpdatedIDNotFound
        // then reports false for the same pair.
        values.put("UpdateId",srANTNetworkId);
        db.update("WebDeviceInfo",
                values,
                "SRDeviceSerialNumber = ?",
                new String[] { SRDeviceSerialNumber });
    }

    public void insertOperableWebDeviceInfoList(String serialNo,
            String srDeviceName, String isAdmin, String srANTNetworkId) {

        ContentValues values = new ContentValues();
        // Plain insert with no existence check, so repeated calls for one serial add rows unless
        // the schema forbids it. SQLiteDatabase.insert returns -1 instead of throwing on a
        // constraint failure. srANTNetworkId is stored as AccountID.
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

            ContentValues values = new ContentValues();
            // -1 means "leave unchanged" for the two int arguments, and null or empty strings
            // leave their columns untouched. SRDeviceStatus and BatteryLevel are the exceptions: a
            // missing value writes the string "-1".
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
                // The prefix test trims the serial, but the update's where clause uses it
                // untrimmed. Serials starting with SRB-33 or SRB-44 get the new ANTNetworkId
                // without ANTNetworkIDUpdated being set to 1.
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


    public void updateSRDeviceInfo1(String deviceSerialNumber, String assignedBridge,
            String localAuthEnabled, String isDisabled) {
        ContentValues values = new ContentValues();
        // Only the exact, case-sensitive string "True" maps to 1. Null, "true" or anything else
        // writes 0, and all three columns are always overwritten.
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

    public void updateAssignBridge(String serialNumber, boolean b) {
        ContentValues values = new ContentValues();
        // Android binds a Boolean as the integer 1 or 0, which matches the 1/0 written by
        // updateSRDeviceInfo1.
        values.put("AssignedBridge", b);
        db.update("ConnectedDeviceInfo",
                values,
                "SerialNumber = ?",
                new String[] { serialNumber });
    }

}
