package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.fragment.FragmentHome;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import java.util.ArrayList;

/**
 * Parsers for replies from a connected unit. The public flags steer them: islocalindirect keeps
 * settings unchanged, and isViaProxy switches the serial used for audit records.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    public boolean isConectionDone, isDebugInformation = true;
    public SecuRemoteSmartApp appStorage;
    public boolean isNewKeelerBDA = false;
    public Context mContext;
	public boolean isANTNwScanStarted = false;
    /**
     * Expected audit records in the current batch, compared with the number of row ids collected.
     */
    public int audittrailccount = 0;
    public int totalaudit = 0;
public boolean isExplicitGetProxyCommand = false;

    public boolean isViaProxy = false;
    /**
     * Row ids, as text, of audit records inserted in the current batch.
     */
    private ArrayList<String> insertedRecordList = new ArrayList<>();
    private ArrayList<AuditModel> auditTrailModelList = new ArrayList<>();
    public boolean islocalindirect = false;

    /*
     * proxy broadcaster of Operation credential then update local db
     */
    private void manageProxyDevice(String proxySrNo) {

        // check request for info update or auto request(operation complete)
        if (isExplicitGetProxyCommand && isConectionDone) {
            ApacheUtils.printDebugLog(5, "update asso device broadcaster " + proxySrNo.trim());
            // The flag is cleared first, so the next proxy reply goes to the local db path below
            // unless a new explicit request sets it again.
            isExplicitGetProxyCommand = false;
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE", proxySrNo.trim());
            // When isDebugInformation is set, the remaining commands run here, and the operation
            // queue broadcast is sent only when it is not.
            if (isDebugInformation) {
                remainingCommandPerform();

            } else {
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
            }

        } else {

            // Only a proxy already in the local db gets linked to this device. An unknown serial
            // is logged and dropped.
            if (appStorage.getDbhelper().checkIsDeviceFound(proxySrNo)) {
                appStorage.getDbhelper().updateAssociateDevice(proxySrNo, getDeviceSerialNumber(), 0);
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_LOCAL_INDIRECT_OPERATION", proxySrNo);
            } else {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "proxy sr is " + proxySrNo + " not found in local db");
                ApacheUtils.printDebugLog(5, proxySrNo + " is not found in local db..nthing to do");
            }
        }
    }

    /*
     * check new generation devices
     */
    private boolean isNewDevices() {
        // Prefix list of newer models, checked with startsWith. A new model family needs an entry
        // here.
        return getDeviceSerialNumber().startsWith("SRB-33") || getDeviceSerialNumber().startsWith("SRB-44")
                || getDeviceSerialNumber().startsWith("SRP-00") || getDeviceSerialNumber().startsWith("SRP-01")
                || getDeviceSerialNumber().startsWith("SRS-00") || getDeviceSerialNumber().startsWith("SRS-01")
                || getDeviceSerialNumber().startsWith("SRL-01") || getDeviceSerialNumber().startsWith("SRD-01")
                || getDeviceSerialNumber().startsWith("SRG-01") || getDeviceSerialNumber().startsWith("SRD-11")
                || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33")
                || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22") || getDeviceSerialNumber().startsWith("PDQ-00");
    }

    /*
     * Store audit trails
     */
    private void AddAuditLogforWeb(String opeType, String status, int auditCount, String uuid, long unixtime) {

        AuditModel audittrail = new AuditModel();
        if (isViaProxy) {
            // Via proxy, the record and every prefix check below use Utils.CURRENT_SERIAL_NUMBER
            // instead of this device's serial.
            audittrail.setSerailNumber(Utils.CURRENT_SERIAL_NUMBER);
        } else {
            audittrail.setSerailNumber(getDeviceSerialNumber());
        }
        audittrail.setTime(getTimeOpe());

        audittrail.setActualGlobalEpoch(unixtime);

        audittrail.setCommandName(opeType);
        audittrail.setType(status);
        audittrail.setIsSync(0);

        // Command names must be numeric text, or parseInt throws. Key fob codes 51 and 52 become 2
        // and 1, or 4 and 3 on SRB-44 and SRG-01.
        if (Integer.parseInt(audittrail.getCommandName()) == 51
                || Integer.parseInt(audittrail.getCommandName()) == 52) {

            if (Integer.parseInt(audittrail.getCommandName()) == 51) {
                if (audittrail.getSerailNumber().startsWith("SRB-44") || audittrail.getSerailNumber().startsWith("SRG-01")) {
                    audittrail.setCommandName("4");
                } else {
                    audittrail.setCommandName("2");
                }
            } else if (Integer.parseInt(audittrail.getCommandName()) == 52) {
                if (audittrail.getSerailNumber().startsWith("SRB-44") || audittrail.getSerailNumber().startsWith("SRG-01")) {
                    audittrail.setCommandName("3");
                } else {
                    audittrail.setCommandName("1");
                }
            }

            audittrail.setUserName("KeyFob");
            // A key fob UUID shorter than 32 characters, or null, is replaced by this phone's id,
            // and the name stays "KeyFob".
            if (uuid != null && uuid.length() >= 32) {
                audittrail.setUserUUID(Utils.makeUserDeviceID(uuid));
                String keyfobname = appStorage.getDbhelper().isUserNameUsinguuid(audittrail.getUserUUID(), appStorage.getDbhelper().getAccountIDFromSerialNumber(audittrail.getSerailNumber()));
                if (keyfobname != null && keyfobname.length() > 0) {
                    audittrail.setUserName(keyfobname);
                }
            } else {
                audittrail.setUserUUID(Utils.getUdid());
            }
        } else if (Integer.parseInt(audittrail.getCommandName()) == 31) {
            //set UUID
            audittrail.setUserUUID(Utils.getUdid());
            // For command 31, uuid must hold at least 14 hex characters. The first two give the
            // code type (1 master, 2 key, 3 single entry), and the next twelve are six ASCII
            // characters of the code.
            int codeType = Integer.parseInt(uuid.substring(0, 2), 16);
            String code = Utils.hexStringToAscii(uuid.substring(2, 14));
            if (code != null && code.contains("-")) {
                code = code.replace("-", "").trim();
            }

            String opeName = "Manual : " + code;
            if (codeType == 1) {
                opeName = mContext.getString(R.string.sr_master_code) + " : " + code;
            } else if (codeType == 2) {
                opeName = mContext.getString(R.string.sr_key_codes) + " : " + code;
            } else if (codeType == 3) {
                opeName = mContext.getString(R.string.sr_single_entry_codes) + " : " + code;
            }

            //set username
            audittrail.setUserName(opeName);
        } else {
            //set UUID
            audittrail.setUserUUID(Utils.getUdid());
            //set username
            audittrail.setUserName("Manual");
        }

        // Types 0, 1, 60 and 61 count as success and are stored as "0". Command 33 gets no status
        // text. Any other type keeps its number in the error status and message.
        if (Integer.parseInt(audittrail.getType()) == 0 || Integer.parseInt(audittrail.getType()) == 1
                || Integer.parseInt(audittrail.getType()) == 60 || Integer.parseInt(audittrail.getType()) == 61) {
            if (Integer.parseInt(audittrail.getCommandName()) != 33) {
                audittrail.setStatus("Success");

            }
            audittrail.setType("0");
        } else {
            audittrail.setStatus("Error Code " + audittrail.getType());
            audittrail.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(audittrail.getType()), false, audittrail.getSerailNumber(), mContext));
        }

        if (audittrail.getSerailNumber().startsWith("SRS-00")) {
            // SRS-00 reads its operation name from the alternate table, selected by the true flag.
            audittrail.setCommandAlis(Messages.getOperationType(Integer.parseInt(audittrail.getCommandName()), true));
        } else {
            audittrail.setCommandAlis(Messages.getOperationType(Integer.parseInt(audittrail.getCommandName()), false));
        }

        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "AuditTrial SR# = " + audittrail.getSerailNumber() + ", Operation Type = " + opeType + ", Operation Status = " + status + ", UUID = " + audittrail.getUserUUID());
        long inseted = appStorage.getDbhelper().insertauditrecord(audittrail);

        // Row ids are gathered only while auditCount is within totalaudit. When audittrailccount
        // of them are in, the queued models are written, both lists cleared and one update
        // broadcast sent.
        if (auditCount <= totalaudit) {
            insertedRecordList.add(String.valueOf(inseted));
        }

        if (insertedRecordList != null && insertedRecordList.size() > 0) {
            if (insertedRecordList.size() == audittrailccount) {
                if (auditTrailModelList != null && auditTrailModelList.size() > 0) {
                    for (AuditModel model : auditTrailModelList) {
                        appStorage.getDbhelper().insertauditrecord(model);
                    }
                    auditTrailModelList.clear();
                }
                insertedRecordList.clear();

                // The expected count is reset only while connected. Otherwise the next batch is
                // compared against the same count.
                if (isConectionDone) {
                    audittrailccount = 0;
                }
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "updateAudit");
            }
        }
        // The upload flag is set after every record, whether or not a batch completed.
        SharedPreferences.Editor editor = appStorage.getPreferences().edit();
        editor.putString("UploadAuditTrailService_Running", "1");
        editor.apply();
    }

    /*
     * parsing network configuration read parsing
     */
    private void parseConfigurationData(byte[] decrypt) {
        SRDeviceInfoModel model = new SRDeviceInfoModel();
        // Bytes up to index 13 are read, so a null reply or one shorter than 15 bytes is ignored
        // and nothing is written to the db.
        if (decrypt != null && decrypt.length >= 15) {

            if (getDeviceSerialNumber().startsWith("DOOR-33")) {
                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                // A new Keeler BDA only reports the battery type, and its audio bit is not read.
                if (!isNewKeelerBDA) {
                    // Bits 2-1 hold the battery type: 00 is Alkaline, 01 is Lithium, 10 is Mains.
                    // A value of 11 leaves it unset, so setKeelerBatteryType is not called.
                    if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                        model.setIsKeelerBatteryType("Alkaline");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                        model.setIsKeelerBatteryType("Lithium");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                        model.setIsKeelerBatteryType("Mains");
                    }

                    if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                        model.setIsAudioEnable(1);
                        // While islocalindirect is set, only the model and db are updated, and
                        // this actor's own settings are left as they were.
                        if (!islocalindirect) {
                            setKeelerAudio(true);
                        }
                    } else {
                        model.setIsAudioEnable(0);
                        if (!islocalindirect) {
                            setKeelerAudio(false);
                        }
                    }
                } else {
                    if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                        model.setIsKeelerBatteryType("Alkaline");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                        model.setIsKeelerBatteryType("Lithium");
                    } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                        model.setIsKeelerBatteryType("Mains");
                    }
                }
                // An auto lock timer of 0 or 1 is raised to 2. The change is made inside decrypt,
                // so the caller's array also changes, and the raised value is what gets saved and
                // sent to setAutoLockTimer.
                if (decrypt[3] == 1 || decrypt[3] == 0) {
                    decrypt[3] = 2;
                }
                model.setAutoLockTimer(decrypt[3]);
                if (!islocalindirect) {
                    setAutoLockTimer(decrypt[3]);
                    if (model.getIsKeelerBatteryType() != null && model.getIsKeelerBatteryType().length() > 0) {
                        this.setKeelerBatteryType(model.getIsKeelerBatteryType());
                    }
                }
            } else if (getDeviceSerialNumber().startsWith("RAS")) {

                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                // RAS flag bits are bit 3 exterior, bit 2 auto unlock, bit 1 auto lock and bit 0
                // motion. The timer byte is stored as is, with no minimum.
                if (bin.substring(4, 5).equalsIgnoreCase("1")) {
                    model.setIsExteriorEnable(1);
                    if (!islocalindirect) {
                        setExteriorEnable(true);
                    }
                } else {
                    model.setIsExteriorEnable(0);
                    if (!islocalindirect) {
                        setExteriorEnable(false);
                    }
                }
                // skip pad
                if (!getDeviceSerialNumber().startsWith("PAD")) {
                    if (bin.substring(5, 6).equalsIgnoreCase("1")) {
                        model.setIsAutoUnlockEnable(1);
                        if (!islocalindirect) {
                            setAutoUnlockEnable(true);
                        }
                    } else {
                        model.setIsAutoUnlockEnable(0);
                        if (!islocalindirect) {
                            setAutoUnlockEnable(false);
                        }
                    }
                }
                if (bin.substring(6, 7).equalsIgnoreCase("1")) {
                    model.setIsAutoLockEnable(1);
                    if (!islocalindirect) {
                        setAutoLockEnable(true);
                    }
                } else {
                    model.setIsAutoLockEnable(0);
                    if (!islocalindirect) {
                        setAutoLockEnable(false);
                    }
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsMotionEnable(1);
                    if (!islocalindirect) {
                        setMotionEnable(true);
                    }
                } else {
                    model.setIsMotionEnable(0);
                    if (!islocalindirect) {
                        setMotionEnable(false);
                    }
                }
                model.setAutoLockTimer(decrypt[3]);

            } else if (getDeviceSerialNumber().startsWith("SRD-11") || getDeviceSerialNumber().startsWith("SRD-22") || getDeviceSerialNumber().startsWith("SRD-33") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) {


                // Masking with 0xff keeps a negative byte to eight digits, so charAt(0) is bit 7
                // and charAt(7) is bit 0. For example, 0x05 gives "00000101": auto lock 1, buzzer
                // 0, keypad 1, vacation 0.
                String s = String.format("%8s", Integer.toBinaryString(decrypt[0] & 0xff)).replace(' ', '0');

                model.setIsAutoLockEnable(Integer.parseInt(String.valueOf(s.charAt(7))));
                model.setIsBuzzerEnable(Integer.parseInt(String.valueOf(s.charAt(6))));
                model.setIsKeypadEnable(Integer.parseInt(String.valueOf(s.charAt(5))));
                model.setIsVacationEnable(Integer.parseInt(String.valueOf(s.charAt(4))));
                model.setIsSingleController(Integer.parseInt(String.valueOf(s.charAt(3))));
                if (getDeviceSerialNumber().startsWith("SRD-33") || getDeviceSerialNumber().startsWith("SAF-11") || getDeviceSerialNumber().startsWith("SAF-22")) {

                    model.setIsSPYProtectionEnable(Integer.parseInt(String.valueOf(s.charAt(2))));
                    model.setIsVibrationSensorOn(Integer.parseInt(String.valueOf(s.charAt(0))));
                    model.setIsKeyCodeLCDOn(Integer.parseInt(String.valueOf(s.charAt(1))));
                    // On these models bit 4 (charAt(3)) is stored twice, as single controller
                    // above and as event log here.
                    model.setIsEventLogOn(Integer.parseInt(String.valueOf(s.charAt(3))));
                }
                model.setAutoLockTimer(decrypt[3]);
                model.setOperationTime(decrypt[9]);


            } else if (getDeviceSerialNumber().startsWith("PDQ-00")) {

                int firstByte = decrypt[0];
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsAutoLockEnable(1);
                } else {
                    model.setIsAutoLockEnable(0);
                }
                if (bin.substring(5, 7).equalsIgnoreCase("00")) {
                    model.setIsKeelerBatteryType("Alkaline");
                } else if (bin.substring(5, 7).equalsIgnoreCase("01")) {
                    model.setIsKeelerBatteryType("Lithium");
                } else if (bin.substring(5, 7).equalsIgnoreCase("10")) {
                    model.setIsKeelerBatteryType("Mains");
                }
                if (model.getIsKeelerBatteryType() != null && model.getIsKeelerBatteryType().length() > 0) {
                    this.setKeelerBatteryType(model.getIsKeelerBatteryType());
                }

                // The PDQ auto lock timer is two bytes with decrypt[3] as the high byte. For
                // example, 0x01 0x2C reads as 300.
                byte autoLock[] = {decrypt[3], decrypt[4]};
                String autoLockHex = Utils.byteArrayToHex(autoLock);
                int autolock = Integer.parseInt(autoLockHex, 16);
                model.setAutoLockTimer(autolock);

                byte rotation[] = {decrypt[9], decrypt[10]};
                String rotationHex = Utils.byteArrayToHex(rotation);
                int rotationTime = Integer.parseInt(rotationHex, 16);
                model.setMotorRotationTime(rotationTime);

            } else if (getDeviceSerialNumber().startsWith("SRP-01")) {
                //with temperature

                int firstByte = decrypt[9];
                // SRP-01 keeps its flags in byte 9, not byte 0: bit 0 is motion, bit 1 is the
                // light sensor, bit 2 is the temperature sensor.
                String bin = Integer.toBinaryString(firstByte);
                int i = bin.length();
                for (; i < 8; i++) {
                    bin = "0" + bin;
                }
                if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                    model.setIsMotionEnable(1);
                    if (!islocalindirect) {
                        setMotionEnable(true);
                    }
                } else {
                    model.setIsMotionEnable(0);
                    if (!islocalindirect) {
                        setMotionEnable(false);
                    }

                }
                if (bin.substring(6, 7).equalsIgnoreCase("1")) {
                    model.setIsLightSensorEnable(1);
                } else {
                    model.setIsLightSensorEnable(0);
                }
                if (bin.substring(5, 6).equalsIgnoreCase("1")) {
                    model.setIsTempratureSensorEnable(1);
                } else {
                    model.setIsTempratureSensorEnable(0);
                }
                // The disable timer is stored low byte first, so decrypt[11] goes in front. For
                // example, bytes 10 and 11 of 0x2C 0x01 give 0x012C, which is 300.
                byte disableTimeerByte[] = new byte[2];
                disableTimeerByte[0] = decrypt[11];
                disableTimeerByte[1] = decrypt[10];

                String sToken = Utils.byteArrayToHex(disableTimeerByte);
                long disableTimer = Long.parseLong(sToken, 16);
                int timer = Integer.parseInt(String.valueOf(disableTimer));

                model.setDisableTimer(timer);

                int lowTemperature = decrypt[12];
                //Low fahrenheit
                if (lowTemperature > 128) {
                    lowTemperature = (256 - lowTemperature) * -1;
                }
                // This is Celsius to Fahrenheit in integer arithmetic, and the division truncates.
                // For example, 25 gives 77, -10 gives 14, and 21 gives 69 rather than 69.8.
                lowTemperature = ((9 * lowTemperature) / 5) + 32;
                model.setLow(lowTemperature);

                int highTemperature = decrypt[13];
                if (highTemperature > 128) {
                    highTemperature = (256 - highTemperature) * -1;
                }
                highTemperature = ((9 * highTemperature) / 5) + 32;
                model.setHigh(highTemperature);

            }
            // PDQ uses bytes 3-4 and 9-10 as two-byte values, so byte 4 is the low half of the
            // auto lock timer there, not tx power. Net config is left unset for it as well.
            if (!getDeviceSerialNumber().startsWith("PDQ-00")) {
                model.setNetConfigValue(decrypt[2]);
                model.setTxpower(decrypt[4]);
            }
            model.setAdvInterval(decrypt[5]);
            model.setSRLanScanl(decrypt[6]);
            //build version

            model.setBuildVersion("0");

            // The version is kept as the hex text of bytes 7 and 8, and it stays "0" when both
            // bytes are zero.
            byte builtvar[] = {decrypt[7], decrypt[8]};
            int builtVer = Integer.parseInt(Utils.byteArrayToHex(builtvar));
            if (builtVer > 0) {
                model.setBuildVersion(Utils.byteArrayToHex(builtvar));
            }

            if (getDeviceSerialNumber().startsWith("SRG-01") || getDeviceSerialNumber().startsWith("SRL-01")
			|| getDeviceSerialNumber().startsWith("SRE-01") || getDeviceSerialNumber().startsWith("SRE-02")) {
                if (getDeviceSerialNumber().startsWith("SRG-01")) {
                    if (decrypt[3] == 1) {
                        model.setIsAudioEnable(1);
                        if (!islocalindirect) {
                            this.setKeelerAudio(true);
                        }
                    } else {
                        model.setIsAudioEnable(0);
                        if (!islocalindirect) {
                            this.setKeelerAudio(false);
                        }
                    }
                }
                model.setNetConfigValue(decrypt[2]);

            }
            // The configuration is saved before the bridge and antenna steps. An exception in the
            // try block below is only logged, and the saved values stay.
            appStorage.getDbhelper().updateConfigurationValue(model, getDeviceSerialNumber());

            try {
                if (getDeviceSerialNumber() != null && getDeviceSerialNumber().startsWith("SRB-33")) {
                    if (decrypt.length > 10) {
                        // Ethernet mode is written to the db only when byte 10 is 1, but the
                        // global bridge flag is set either way. Byte 9 equal to 1 marks the
                        // antenna.
                        if (decrypt[10] == 1) {
                            appStorage.getDbhelper().updateIsEthernetMode(getDeviceSerialNumber(), 1);
                            Utils.setIsBridgeEtherNetMode(true);
                        } else {
                            Utils.setIsBridgeEtherNetMode(false);
                        }
                        int isAntenna = 0;
                        if (decrypt[9] == 1) {
                            isAntenna = 1;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("AntenaValue", isAntenna, getDeviceSerialNumber());
                    }
                } else if (getDeviceSerialNumber() != null && (getDeviceSerialNumber().startsWith("SRE-01") || getDeviceSerialNumber().startsWith("SRE-02") || getDeviceSerialNumber().startsWith("SRL-01") || getDeviceSerialNumber().startsWith("SRG-01"))) {

                    int firstByte = decrypt[0];
                    String bin = Integer.toBinaryString(firstByte);
                    int i = bin.length();
                    for (; i < 8; i++) {
                        bin = "0" + bin;
                    }

                    if (ApacheUtils.isAllowShowExtraLog) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "RE ReadConfig: Config bits of first byte = " + bin);
                    }

                    if (versionValidation(getDeviceSerialNumber(), "antenaSelection")) {
                        int isAntenna = 0;
                        if (bin.substring(7, 8).equalsIgnoreCase("1")) {
                            isAntenna = 1;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("AntenaValue", isAntenna, getDeviceSerialNumber());
                    }

                    if (versionValidation(getDeviceSerialNumber(), "NetworkEstablishMsg")) {
                        int networkEstablishValue = 1;
                        ApacheUtils.printDebugLog(4, "network esta binary.substring(6, 7) " + bin.substring(6, 7));
                        // A zero in bit 1 means the network is not established. Establishment
                        // starts only for SRE-01, or for SRE-02 when not via proxy, and never
                        // during status-all or local indirect reads. The value is saved in every
                        // case.
                        if (bin.substring(6, 7).equalsIgnoreCase("0")) {
							networkEstablishValue = 0;
                            if ((getDeviceSerialNumber().startsWith("SRE-02") && !isViaProxy) || getDeviceSerialNumber().startsWith("SRE-01")) {
                                if (!appStorage.isStatusAll && !islocalindirect) {
                                    FragmentHome.isNetworkEstablishedAlready = false;
                                    this.isANTNwScanStarted = true;
                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_ESTABLISH_NETWORK", "start");
                                }
                            }
                        } else {
                            FragmentHome.isNetworkEstablishedAlready = true;
                            this.isANTNwScanStarted = false;
                        }
                        appStorage.getDbhelper().updateCommanConnectedDeviceData("NetworkEstablishValue", networkEstablishValue, getDeviceSerialNumber());
                    }
                }
            } catch (Exception e) {
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@parseConfigurationData: Exception = " + e.getMessage());
            }
        }
    }

}
