package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import com.pelmeren.securemotesmartapp.main.AddUSBKey;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    private boolean isConnected = false;

    public boolean isConectionDone = false;
    public boolean isConfigureAntNetworkID = false;
    public boolean isAntNWID = false;
    public int audittrailccount = 0;
    public int totalPacket = 0;
    public int UserListPacketID = 1;
    public Context mContext;

    public int totalaudit = 0;
    public int dataLength = 0;
    public String antNWID = "";
    public String SRDeviceCurrentFrequency = "";
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    public String deviceSerialNumber;
    public long firmwareFileSize;
    public int totalChunkPacket = 0;
    public int currentChunkPacket = 1;
    public double beginAddress = 0;
    public byte[] firmwareFileData;
    private int mBytesChunkCountr;
    private int mBytesSent;
    private double chunkPacketSizeFromSRDevice = 0;
    private MessagesModel messagesModel;
    public SecuRemoteSmartApp appStorage;
    public byte[] configData;
    String strType = "";
    private int batteryLevel = 100;

    public List<OperationQueueModel> operationQueue = new ArrayList<OperationQueueModel>();
    byte[] finalSessionlData;
    byte[] bytTempData = null;

    /**
     * Parse received data from SRDevice
     * @param characteristic characteristic holding the received packets
     * @param bdaCommand command the received data answers
     */

    private void parsedata(BluetoothGattCharacteristic characteristic, BDACommand bdaCommand) {
        int datalen = 0;
        int index = 0;
        int dataTypelength = 2;
        int length;
        String convertedData;
        int datatype;
        Exception decryptException = null;
        try {
            byte[] data = characteristic.getValue();

            if ((data != null) && (data.length > 0)) {
                String hexData = Utils.byteArrayToHex(data);
                while (datalen != hexData.length()) {
                    datatype = Integer.parseInt(hexData.substring(index, index + 2), 16);
                    length = Integer.parseInt(hexData.substring((index + 2), index + dataTypelength + 2), 16);
                    if (bdaCommand != null && bdaCommand.commandName.equalsIgnoreCase("ReadAuditTrail") && datatype != 8) {
                        CheckForNextCommand(bdaCommand, 0);
                        return;
                    }

                    byte[] decrypteddata = null;
                    if (length % 16 != 0) {
                        length = length + (16 - (length % 16));
                    }
                    convertedData = hexData.substring(index + dataTypelength + 2, index + dataTypelength + 2 + (length * 2));
                    if (datatype != 9)
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Encrypt data " + Utils.makeDataFormate(hexData));
                    boolean isException = false;
                    if (datatype != 39 && datatype != 9 && datatype != 8 && datatype != 35 && datatype != 32 && datatype != 45) {
                        decrypteddata = Utils.hexStringToByteArray(convertedData);
                        if (getDeviceSecurityType() >= 2) {
                            try {
                                decrypteddata = Utils.decryptbytearray(decrypteddata, getKey3());
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Decrypt data " + Utils.makeDataFormate(Utils.byteArrayToHex(decrypteddata)));
                            } catch (Exception e) {
                                decryptException = e;
                                isException = true;
                            }
                        }
                    }

                    // A failed decryption is logged and the packet is not handled
                    if (isException) {
                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Decrypt Exception = " + decryptException.getMessage());
                        return;
                    }

                    switch (datatype) {

                        case 1: {
                            try {
                                if (getDeviceSerialNumber().startsWith("DEVKIT")) {
                                    broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION", decrypteddata);
                                    String buildHex = "0";
                                    if (decrypteddata != null && decrypteddata.length >= 15 && decrypteddata[7] > 0 && decrypteddata[8] > 0) {
                                        byte[] build = {decrypteddata[7], decrypteddata[8]};
                                        buildHex = Utils.byteArrayToHex(build);
                                    }
                                    appStorage.getDbhelper().insertBuildVersion(getDeviceSerialNumber(), buildHex);
                                } else {
                                    parseConfigurationData(decrypteddata);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Configuration value Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 8: { //AUDIT trail
                            try {
                                int seconddatalength = Integer.parseInt(hexData.substring(6, 8), 16);
                                if (seconddatalength % 16 != 0) {
                                    seconddatalength = seconddatalength + (16 - (seconddatalength % 16));
                                }

                                convertedData = hexData.substring(8, (seconddatalength * 2) + 8);
                                decrypteddata = Utils.hexStringToByteArray(convertedData);
                                if (getDeviceSecurityType() >= 2) {
                                    {
                                        decrypteddata = Utils.decryptbytearray(decrypteddata, getKey3());
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read Decrypt data " + convertedData);
                                    }
                                }

                                convertedData = Utils.byteArrayToHex(decrypteddata);
                                length = 0;
                                for (int i = 1; i <= totalaudit; i++) {
                                    int end = i * 22 * 2;
                                    int start = (i - 1) * 22 * 2;
                                    String subString = convertedData.substring(start, end);
                                    long lint = getRealEpochTimeForWeb();
                                    try {
                                        if (checksoftwareVer() || isNewDevices()) {

                                            String lpart1 = subString.substring(0, 8);
                                            if (lpart1 != null && lpart1.length() > 0) {
                                                lpart1 = lpart1.substring(6, 8) + lpart1.substring(4, 6) + lpart1.substring(2, 4) + lpart1.substring(0, 2);
                                                int lintInHexaString = Integer.parseInt(lpart1, 16);
                                                if (lintInHexaString > 0) {
                                                    boolean isCorrectYear = getEpochYear(lintInHexaString);
                                                    if (isCorrectYear) {
                                                        lint = lintInHexaString;
                                                    }

                                                }
                                            } else {
                                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "AuditTrail time is not given by Device.");
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    String userId = subString.substring(8, 40);
                                    String type = subString.substring(40, 42);
                                    int typetype = Integer.parseInt(type, 16);
                                    type = subString.substring(42, 44);
                                    int typetypetype = Integer.parseInt(type, 16);

                                    if (typetypetype >= 128) {
                                        typetypetype = typetypetype - 128;
                                    }

                                    AddAuditLogforWeb(String.valueOf(typetype), String.valueOf(typetypetype), i, userId, lint);
                                }

                                if (audittrailccount > 7 && dataLength == 0) {
                                    if (audittrailccount == 8) {
                                        totalaudit = 1;
                                    }
                                    if (audittrailccount == 9) {
                                        totalaudit = 2;
                                    }
                                    if (audittrailccount == 10) {
                                        totalaudit = 3;
                                    }

                                    dataLength = dataLength + 1;
                                    checkAndPerformCommand("ReadAuditTrail");
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Read AuditTrail Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 9: { //Session data

                            convertedData = Utils.swapString(convertedData);
                            try {
                                if (isViaProxy && isConnectDevicePerformed) {
                                    ArrayList<byte[]> cryptolist = appStorage.getDbhelper().getcryptokey(Utils.CURRENT_SERIAL_NUMBER);
                                    if (cryptolist != null && cryptolist.size() > 0) {
                                        setKey1(cryptolist.get(0));
                                        setKey2(cryptolist.get(1));
                                        setKey3(cryptolist.get(2));
                                    }
                                }
                                byte[] decrypt = Utils.decryptbytearray(Utils.hexStringToByteArray(convertedData), getKey1());
                                byte[] encryptData = Utils.encrypt(decrypt, getKey2());
                                String convertintoString = Utils.byteArrayToHex(encryptData);
                                convertintoString = Utils.swapString(convertintoString);
                                finalSessionlData = Utils.hexStringToByteArray(convertintoString);
                                checkAndPerformCommand("WriteSessionID");
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA: ", "Ecxeption on Read Session Data Parsing " + e.getMessage());

                            }
                            break;
                        }
                        case 17: { //Debug info:
                            try {
                                int green = Integer.parseInt(hexData.substring(index + dataTypelength, index + dataTypelength + 2), 16);
                                if (green > 2) {
                                    if (getDeviceSecurityType() >= 2) {
                                        convertedData = Utils.byteArrayToHex(decrypteddata);
                                    }

                                    checkANTNWID(false);
                                    byte[] decryData = new byte[decrypteddata.length + 1];
                                    decryData[0] = data[1];

                                    for (int c = 0; c < decrypteddata.length; c++) {
                                        decryData[c + 1] = decrypteddata[c];
                                    }

                                    broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS", decryData);

                                    String antString = convertedData.substring(0, 4);
                                    if (antString != null && !antString.equalsIgnoreCase("0000")) {
                                        antString = antString.toLowerCase().trim();
                                    }

                                    SRDeviceCurrentFrequency = "";
                                    if (decryData[0] > 6) {
                                        convertedData = Utils.byteArrayToHex(decryData);

                                        String lpart1 = convertedData.substring(6, 8);
                                        int batteryLevel = Integer.parseInt(lpart1, 16);
                                        if (batteryLevel >= 128) {
                                            batteryLevel = batteryLevel - 128;
                                        }

                                        String lpart2 = convertedData.substring(14, 16);
                                        int currentFrequencyLevel = Integer.parseInt(lpart2, 16);
                                        if (batteryLevel == 0) {
                                            if (currentFrequencyLevel == 0x15 || currentFrequencyLevel == 0x13 || currentFrequencyLevel == 0x19) {
                                                SRDeviceCurrentFrequency = "Connected with Bridge";
                                            } else if (currentFrequencyLevel == 0x45 || currentFrequencyLevel == 0x47 || currentFrequencyLevel == 0x2f) {
                                                SRDeviceCurrentFrequency = "Connected with Range Extender";
                                            }
                                        }


                                    }

                                    isConfigureAntNetworkID = false;
                                    if (appStorage.getDbhelper().isBridge(getDeviceSerialNumber())) {
                                        if ((isAntNWID) && (!antNWID.equalsIgnoreCase(antString))) {
                                            isConfigureAntNetworkID = true;
                                            setLocalOpeRunning(true);
                                            checkAndPerformCommand("ConfigureAntNetworkID");
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }

                                    } else {
                                        if (antString != null && (!antString.contains("0000"))) {
                                            isConfigureAntNetworkID = true;
                                            antNWID = "0000";
                                            setLocalOpeRunning(true);
                                            checkAndPerformCommand("ConfigureAntNetworkID");
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }
                                    }
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Debug Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 18: { //Device diagnostics:
                            try {
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS", decrypteddata);
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Diagnostics Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }


                        case 19: { //Device diagnostics information:
                            try {
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_DEVICE_DIAGNOSTICS_INFORMATION", decrypteddata);
                                if (decrypteddata[0] == 2 && (decrypteddata[1] == decrypteddata[2])) {
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                } else {
                                    if (operationQueue != null && operationQueue.size() > 0) {
                                        if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).getOperationName().equalsIgnoreCase("DeviceDiagnosticInformation")) {
                                            operationQueue.remove(0);
                                        }
                                    }

                                }
                                length = 0;

                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Diagnostics Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }

                        case 20: { //Network config:
                            try {
                                Utils.setDeviceData(decrypteddata);
                                broadcastUpdateMulti("com.pelmeren.hickorysmart.ACTION_BRIDGE_NETWORK_CONFIGURATION", "ReadConfigBridgeDone");
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Network Config Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }

                        case 21: { //Device Child:
                            try {
                                int bcount = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                convertedData = Utils.byteArrayToHex(decrypteddata);
                                convertedData = convertedData.substring(0, (bcount * 2));
                                decrypteddata = Utils.hexStringToByteArray(convertedData);
                                broadcastUpdatewithValue("com.pelmeren.hickorysmart.ACTION_BRIDGE_CHILD_DEVICE", decrypteddata);
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Device Child Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }
                        case 23: { // intensity
                            try {
                                int data1 = decrypteddata[0];
                                if (data1 < 0)
                                    data1 = 0;
                                appStorage.getDbhelper().updateCommanConnectedDeviceData("Intensity", data1, this.getDeviceSerialNumber());
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Intensity Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 26: { //Energy meter:
                            try {
                                if (this.getDeviceSerialNumber().equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");
                                    intent.putExtra("energyData", decrypteddata);
                                    intent.putExtra("type", strType);
                                    mContext.sendBroadcast(intent);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Energy Meter Data Parsing: Exception = " + e.getMessage());
                            }

                            break;
                        }
                        case 28: { //Access Code:
                            try {
                                boolean isCalibrationMode = false;
                                if (operationQueue != null && operationQueue.size() > 0) {
                                    if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).isCalibration()) {
                                        operationQueue.remove(0);
                                        isCalibrationMode = true;
                                    } else {
                                        CheckForNextCommand(bdaCommand, 0);
                                    }
                                } else {
                                    CheckForNextCommand(bdaCommand, 0);
                                }

                                if (isCalibrationMode) {
                                    byte[] mProgByte1 = new byte[6];
                                    System.arraycopy(decrypteddata, 3, mProgByte1, 0, mProgByte1.length);
                                    configData = mProgByte1;
                                    checkAndPerformCommand("Calibration");
                                } else {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                    intent.putExtra("codes", decrypteddata);
                                    intent.putExtra("programmingcodematch", "gotonextscreen");
                                    mContext.sendBroadcast(intent);
                                }
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Access Code Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        case 31: {
                            String firmdata = Utils.byteArrayToHex(decrypteddata);
                            ApacheUtils.printDebugLog(5, "FirmwareUpgrade..... " + firmdata);
                            int error = Integer.parseInt(firmdata.substring(2, 4), 16);
                            if (error == 0) {
                                byte[] chunkByte = new byte[2];
                                chunkByte[0] = decrypteddata[2];
                                chunkByte[1] = decrypteddata[3];
                                String chunk = Utils.byteArrayToHex(chunkByte);
                                chunkPacketSizeFromSRDevice = Long.parseLong(chunk, 16);


                                byte[] beginAddressByte = new byte[4];
                                beginAddressByte[0] = decrypteddata[4];
                                beginAddressByte[1] = decrypteddata[5];
                                beginAddressByte[2] = decrypteddata[6];
                                beginAddressByte[3] = decrypteddata[7];

                                String beginAddressHexaString = Utils.byteArrayToHex(beginAddressByte);
                                beginAddress = Long.parseLong(beginAddressHexaString, 16);

                                mBytesChunkCountr = 0;
                                currentChunkPacket = 1;

                                if (beginAddress > 0) {
                                    mBytesSent = (int) beginAddress;
                                    double tPacket = (beginAddress / chunkPacketSizeFromSRDevice);
                                    beginAddress = UserListPacketID = (int) (tPacket);
                                    if (((beginAddress) / chunkPacketSizeFromSRDevice) != 0) {
                                        UserListPacketID++;
                                    }

                                    double actualPacketSize = firmwareFileSize / chunkPacketSizeFromSRDevice;
                                    if (((actualPacketSize) / chunkPacketSizeFromSRDevice) != 0) {
                                        actualPacketSize++;
                                    }

                                    if (actualPacketSize > UserListPacketID) { //packet size not mismatches.
                                        if (chunkPacketSizeFromSRDevice > (firmwareFileData.length - mBytesSent)) {
                                            int tempRemainingBytesCount = firmwareFileData.length - mBytesSent;
                                            if (tempRemainingBytesCount > 83) { //adds packet of remaining bytes
                                                double tempTotalChunkPacket = ((float) (tempRemainingBytesCount / 83.0));
                                                totalChunkPacket = (int) tempTotalChunkPacket;
                                                if ((totalChunkPacket % 83) != 0) {
                                                    totalChunkPacket = totalChunkPacket + 1;
                                                }

                                            } else { //adds only one chunk packet
                                                totalChunkPacket = 1;
                                            }
                                        } else {
                                            double tempTotalChunkPacket = ((float) (chunkPacketSizeFromSRDevice / 83.0f));
                                            totalChunkPacket = (int) tempTotalChunkPacket;
                                            if ((chunkPacketSizeFromSRDevice % 83) != 0) {
                                                totalChunkPacket = totalChunkPacket + 1;
                                            }
                                        }

                                    } else {

                                        String logParameters = "LPC FirmwareUpgrade: Found bytes are mismatched: Actual Packet Size = " + actualPacketSize + ", calculated Total Packet = " + UserListPacketID;
                                        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", logParameters);
                                        ServerMessages serverMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "sr_smart_lpc_data_mismatch");
                                        alertMeg(serverMessages.getHeader(), serverMessages.getValue(), true);
                                        broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", getDeviceSerialNumber());
                                    }

                                } else {
                                    mBytesSent = 0;
                                    beginAddress = 0;
                                    UserListPacketID = 1;
                                    double tempTotalChunkPacket = ((float) (chunkPacketSizeFromSRDevice / 83.0f));
                                    totalChunkPacket = (int) tempTotalChunkPacket;
                                    if ((chunkPacketSizeFromSRDevice % 83) != 0) {
                                        totalChunkPacket = totalChunkPacket + 1;
                                    }
                                }

                                double tPacket = (firmwareFileSize / chunkPacketSizeFromSRDevice);
                                totalPacket = (int) tPacket;
                                if ((firmwareFileSize % chunkPacketSizeFromSRDevice) != 0) {
                                    totalPacket++;
                                }
                                String logParametersData = "LPC Chunk Packet Size From SRDevice = " + chunkPacketSizeFromSRDevice + ", LPC Actual firmware FileSize = " + firmwareFileSize + ", LPC Total Packet = " + totalPacket + ", LPC Total Chunk Packet = " + totalChunkPacket + ", LPC Begin Address = " + beginAddress + ", LPC Bytes Sent = " + mBytesSent + ", LPC InterMediate Start Packet Number = " + UserListPacketID;
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC Data = " + logParametersData);
                                ApacheUtils.printDebugLog(5, logParametersData + "");

                                makeFirmwareUpgraderequest();
                                if (isConnected()) {
                                    sendProgressUpdaste("" + 0);
                                    checkAndPerformCommand("FirmwareUpgrade");
                                }
                            } else {
                                // Post Error message for LPC
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "LPC FirmwareUpgrade: Found error = " + error);

                                ApacheUtils.printDebugLog(5, "FirmwareUpgrade found error..... " + error);
                                resultFail("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG", "EX", String.valueOf(error));
                            }
                            length = 0;
                            break;
                        }
                        case 32: {
                            handleScanRecord(Utils.hexStringToByteArray(hexData));
                            length = 0;
                            break;
                        }
                        case 35: {
                            int bcount = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                            bcount = bcount * 2;
                            convertedData = convertedData.substring(0, bcount);
                            if (appStorage.getDbhelper().isDeviceDebugPropertiesExist("ANTDebuginfo", this.getDeviceSerialNumber())) {
                                appStorage.getDbhelper().updateDeviceDebugProperties("ANTDebuginfo", this.getDeviceSerialNumber(), convertedData);
                            } else {
                                appStorage.getDbhelper().insertDeviceDebugProperties("ANTDebuginfo", this.getDeviceSerialNumber(), convertedData);
                            }
                            UserListPacketID = 1;
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                        case 40: {
                            ApacheUtils.printDebugLog(5, "total device " + decrypteddata[1]);
                            if (decrypteddata[0] == 1) {
                                int totalDevice = decrypteddata[1];
                                int nexttypeToCall = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                if (totalDevice == 1) {
                                    nexttypeToCall = 18;
                                }
                                decrypteddata = Arrays.copyOfRange(decrypteddata, 2, nexttypeToCall);
                                String mProgramCodeInString = new String(decrypteddata, "UTF-8");
                                ApacheUtils.printDebugLog(5, "proxy SR No " + mProgramCodeInString);
                                String logParametersData = "found SR No = " + mProgramCodeInString;
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", logParametersData);
                                manageProxyDevice(mProgramCodeInString);
                            }

                            if (!isConectionDone) {
                                checkAndPerformCommand("ReadDeviceStaticProperties");
                            }
                            length = 0;
                            break;
                        }
                        case 41: {
                            if (decrypteddata != null) {
                                convertedData = Utils.byteArrayToHex(decrypteddata);

                                int packetlength = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                packetlength = packetlength * 2;
                                convertedData = convertedData.substring(2, packetlength);
                                String propertyName = "ANTAsyncDebug_" + decrypteddata[0];

                                if (appStorage.getDbhelper().isDeviceDebugPropertiesExist(propertyName, this.getDeviceSerialNumber())) {
                                    appStorage.getDbhelper().updateDeviceDebugProperties(propertyName, this.getDeviceSerialNumber(), convertedData);
                                } else {
                                    appStorage.getDbhelper().insertDeviceDebugProperties(propertyName, this.getDeviceSerialNumber(), convertedData);
                                }

                                if (this.getDeviceSerialNumber().startsWith("SRB-33")) {
                                    if (decrypteddata[0] < 3 && UserListPacketID < 3) {
                                        if (UserListPacketID == 1) {
                                            String deviceVersion = Utils.getDeviceSRBridgeVersion(2, this.getDeviceSerialNumber(), appStorage);
                                            int versionNumber = Integer.parseInt(deviceVersion);
                                            if (versionNumber >= 40105) {
                                                UserListPacketID++;
                                                checkAndPerformCommand("ANTAsyncDebugInformation");
                                            } else {
                                                UserListPacketID = 1;
                                                CheckForNextCommand(bdaCommand, 0);
                                            }
                                        } else {
                                            UserListPacketID++;
                                            checkAndPerformCommand("ANTAsyncDebugInformation");
                                        }
                                    } else {
                                        UserListPacketID = 1;
                                        CheckForNextCommand(bdaCommand, 0);
                                    }
                                } else {
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } else {
                                CheckForNextCommand(bdaCommand, 0);
                            }
                            length = 0;
                            break;
                        }

                        case 42: {
                            int packettype = decrypteddata[0];
                            if (packettype == 1) {
                                int packetlength = Integer.parseInt(hexData.substring(index + 2, index + dataTypelength + 2), 16);
                                decrypteddata = Arrays.copyOfRange(decrypteddata, 1, packetlength);
                                Utils.setDeviceData(decrypteddata);
                                ApacheUtils.printDebugLog(5, "get account ID " + Arrays.toString(decrypteddata));
                            }
                            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
                            UserListPacketID = 1;
                            length = 0;
                            break;
                        }

                        case 45: {
                            try {
                                if (UserListPacketID == 6) {
                                    UserListPacketID++;
                                    checkAndPerformCommand("deviceDiagnosticAntLogProxy");
                                } else if (UserListPacketID == 7) {
                                    UserListPacketID++;
                                    checkAndPerformCommand("deviceDiagnosticAntLogProxy");
                                } else {
                                    int type = Integer.parseInt(convertedData.substring(index, index + 2), 16);
                                    if (type == 8 && isViaProxy) {
                                        convertedData = convertedData.substring(2, 36);
                                        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                        intent.putExtra("keytype", "proxyrssi");
                                        intent.putExtra("keyvalue", convertedData);
                                        mContext.sendBroadcast(intent);
                                    }
                                    UserListPacketID = 1;
                                    CheckForNextCommand(bdaCommand, 0);
                                }
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 48: {
                            try {
                                ApacheUtils.printDebugLog(5, "ReadAllUserCode :: Data length = " + (decrypteddata == null ? 0 : decrypteddata.length));
                                if (configData != null && configData.length > 0 && configData[0] == 1) {
                                    configData[0] = 2;
                                    checkAndPerformCommand("ReadAllUserCode");
                                    this.bytTempData = Arrays.copyOf(decrypteddata, Integer.parseInt(hexData.substring(2, 4), 16));
                                } else {
                                    byte[] tmpBytes = null;
                                    if (decrypteddata != null) {
                                        int srcOffset = 0;
                                        int destOffset = 0;
                                        int lenToCopy = decrypteddata.length;

                                        // Second packet: append it, without its first byte, to the stored first packet
                                        if (configData != null && configData.length > 0 && configData[0] < 3 && this.bytTempData != null) {
                                            lenToCopy = lenToCopy - 1;
                                            tmpBytes = new byte[lenToCopy + (this.bytTempData != null ? this.bytTempData.length : 0)];
                                            destOffset = destOffset + this.bytTempData.length;
                                            System.arraycopy(this.bytTempData, 0, tmpBytes, 0, destOffset);
                                            srcOffset = 1;
                                        }
                                        System.arraycopy(decrypteddata, srcOffset, tmpBytes, destOffset, lenToCopy);

                                    }
                                    ApacheUtils.printDebugLog(4, "ReadAllUserCode :: Final Data length = " + (tmpBytes == null ? 0 : tmpBytes.length));
                                    this.bytTempData = null;
                                    boolean isCalibrationMode = false;

                                    if (operationQueue != null && operationQueue.size() > 0) {
                                        if (operationQueue.get(0).getOperationName() != null && operationQueue.get(0).isCalibration()) {
                                            operationQueue.remove(0);
                                            isCalibrationMode = true;
                                        } else {
                                            CheckForNextCommand(bdaCommand, 0);
                                        }
                                    } else {
                                        CheckForNextCommand(bdaCommand, 0);
                                    }


                                    if (((SecuRemoteSmart.currentActivityContext != null) && (!isCalibrationMode)) && Utils.isSupportFirstWatchChanges(this.getDeviceSerialNumber())) {
                                        Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                        intent.putExtra("codes", tmpBytes);
                                        intent.putExtra("programmingcodematch", "gotonextscreen");
                                        mContext.sendBroadcast(intent);
                                    } else {
                                        byte[] mProgByte1 = new byte[8];
                                        System.arraycopy(tmpBytes, 3, mProgByte1, 0, mProgByte1.length);
                                        configData = mProgByte1;
                                        checkAndPerformCommand("Calibration");
                                    }
                                }
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 49: {
                            try {
                                if (decrypteddata != null && decrypteddata[0] > 0) {
                                    if (decrypteddata[0] == 0x01) {
                                        ApacheUtils.printDebugLog(5, " usbkey code received");
                                        if (appStorage.getDbhelper().isDevicePropertiesExist("usbKey", deviceSerialNumber, 3)) {
                                            appStorage.getDbhelper().updateDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(decrypteddata));
                                        } else {
                                            appStorage.getDbhelper().insertDeviceProperties("usbKey", deviceSerialNumber, 3, Utils.byteArrayToHex(decrypteddata));
                                        }
                                    }
                                }
                                if ((SecuRemoteSmart.currentActivityContext != null) && (SecuRemoteSmart.currentActivityContext instanceof AddUSBKey)) {
                                    Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_DEVKIT_OPERATION");
                                    intent.putExtra("usbkey", "usbkeycode");
                                    mContext.sendBroadcast(intent);
                                }
                                CheckForNextCommand(bdaCommand, 0);
                            } catch (Exception e) {

                            }
                            length = 0;
                            break;
                        }

                        case 39: { //Read Security Token
                            decrypteddata = Utils.decryptDeshuffledData(Utils.swapString(convertedData));
                            final Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_SEND_DATA");
                            if (decrypteddata != null) {
                                byte[] tdecryData = Arrays.copyOfRange(decrypteddata, 0, 10);
                                String tsTokenstr = new String(tdecryData);
                                if (tsTokenstr != null && tsTokenstr.length() > 0) {
                                    intent.putExtra("securitytoken", tsTokenstr);
                                } else {
                                    intent.putExtra("securitytoken", "security_token_failed");
                                }
                                ApacheUtils.printDebugLog(5, "ReadSecurityToken :: token length = " + tsTokenstr.length());
                            }
                            mContext.sendBroadcast(intent);
                            disconnectBle();
                            length = 0;
                            break;
                        }
                        case 44: { //ReadInformationDevice
                            try {
                                String manufactureName = null;
                                String modelNumber = null;
                                String hardwareRevision = null;
                                String softwareRevision = null;
                                if (decrypteddata != null && decrypteddata[0] > 0) {
                                    // Entries are: length byte, type byte, (length - 1) value bytes
                                    int i = 0;
                                    while (i < length) {
                                        int fieldLength = (decrypteddata[i++] & 0xff);
                                        if (fieldLength <= 0) {
                                            break;
                                        }
                                        if (fieldLength > 0) {
                                            if (decrypteddata[i] == 1) {
                                                // manufacture name
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                manufactureName = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (manufactureName != null && manufactureName.length() > 0) {
                                                    updateDevicePropertyExist("manufactureName", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            manufactureName);
                                                }
                                            } else if (decrypteddata[i] == 2) {
                                                // modelNumber
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                modelNumber = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (modelNumber != null && modelNumber.length() > 0) {
                                                    updateDevicePropertyExist("modelNumber", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            modelNumber);
                                                }
                                            } else if (decrypteddata[i] == 3) {
                                                // hardware revision
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                hardwareRevision = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (hardwareRevision != null && hardwareRevision.length() > 0) {
                                                    updateDevicePropertyExist("hardwareRevision", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            hardwareRevision);
                                                }
                                            } else if (decrypteddata[i] == 4) {
                                                int start = i + 1;
                                                i = start + (fieldLength - 1);
                                                softwareRevision = Utils.byteArrayToHex(Arrays.copyOfRange(decrypteddata, start, i));
                                                if (softwareRevision != null && softwareRevision.length() > 0) {
                                                    updateDevicePropertyExist("softwareRevision", this.getDeviceSerialNumber(), this.getDeviceId(),
                                                            softwareRevision);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                        case 58: {

                            try {
                                byte[] decryData = new byte[data[1]];
                                for (int i = 0; i < decryData.length; i++) {
                                    decryData[i] = decrypteddata[i];
                                }
                                Utils.setDeviceData(decryData);
                                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_REPLACE_INFO");
                                if (isViaProxy) {
                                    int battery = 0;
                                    if (decryData[0] == 0 || decryData[0] == 1) {
                                        if (decrypteddata[1] > 0) {
                                            battery = decrypteddata[1];
                                        }
                                    }
                                    if (decryData[0] >= 0) {
                                        updateDevicePropertyExist("batteryLevel", this.getDeviceSerialNumber(), this.getDeviceId(), battery + "");
                                    }
                                    broadcastUpdate("com.pelmeren.hickorysmart.ACTION_UPDATE_BATTERY_ICON");
                                }
                                CheckForNextCommand(bdaCommand, 0);
                                length = 0;
                            } catch (Exception e) {
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Battery Information Data Parsing: Exception = " + e.getMessage());
                            }
                            break;
                        }
                        default: {
                            ApacheUtils.printDebugLog(5, "called parse() for default ");
                            CheckForNextCommand(bdaCommand, 0);
                            length = 0;
                            break;
                        }
                    }

                    index = index + dataTypelength + 1 + (length * 2);
                    datalen = datalen + dataTypelength + 1 + (length * 2);
                    if (length == 0) {
                        break;
                    }

                }

            }
        } catch (Exception e) {
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@parsedata: Exception = " + e.getMessage());
        }
    }

}
