package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.content.Context;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {
    public Context mContext;
    public SecuRemoteSmartApp appStorage;
    public int totalPacket = 0;
    ArrayList<String> userList;
    private boolean isautoConnect = false;
    private boolean isRssiInRange = false;
    public int UserListPacketID = 1;
    public byte[] configData;
    public int dataLength = 0;
    public String OperationType;
    public String antNWID = "";
    private boolean isForError8 = false;
    private boolean isForError7 = false;
    public boolean isConnectDevicePerformed = false;
    public boolean isViaProxy = false;
    //LPC firmware upgrade operation
    public byte[] firmwareFileData;    //firmware data
    public int totalChunkPacket = 0;   //total number of packets in the current chunk
    public int currentChunkPacket = 1; //number of the current packet in the chunk
    /**
     * Chunk index; getbeginAddress multiplies it by the chunk size.
     */
    public double beginAddress = 0;
    private double chunkPacketSizeFromSRDevice = 0; //size of chunk
    public boolean islocalindirect = false;
    public boolean isMacConnectionAllow = false;
    public boolean isConnectUsingSRO = false;
    /**
     * Offset in firmwareFileData of the next byte to send.
     */
    private int mBytesSent;
    /**
     * Bytes sent in the current chunk; reset once its CRC is appended.
     */
    private int mBytesChunkCountr;

    private byte[] prepareAdvReq(String commandName) {
        // dataLength is a shared field that every builder resets first, so two builders must not
        // run at the same time on one instance.
        dataLength = 0;
        byte[] headerByte = null;
        if (commandName.equalsIgnoreCase("GetAdvertiseData")) {
            if (isViaProxy) {
                // Room for the 0x02 marker and at most 17 serial-number bytes; a longer serial
                // makes the copy throw.
                headerByte = new byte[18];
                headerByte[dataLength++] = 0x02;
                if (Utils.CURRENT_SERIAL_NUMBER != null && Utils.CURRENT_SERIAL_NUMBER.length() > 0) {
                    byte[] serailNumber = Utils.CURRENT_SERIAL_NUMBER.getBytes();
                    for (int i = 0; i < serailNumber.length; i++) {
                        headerByte[dataLength] = serailNumber[i];
                        dataLength++;
                    }
                }
            } else {
                headerByte = new byte[1];
                headerByte[dataLength] = 0x01;
                dataLength++;
            }
        }

        int newLegnth = dataLength + (16 - (dataLength % 16));

        if (newLegnth <= 64) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 64);
        }
        // The level here comes from the device's stored server security type; level 2 and above
        // encrypt the padded block with getKey3().
        int lastSecurityLevel=appStorage.getDbhelper().getDeviceServerSecurityType(getDeviceSerialNumber());
        ApacheUtils.printDebugLog(5, "last sl level " +lastSecurityLevel);
        if (lastSecurityLevel>=2) {
            try {
                headerByte = Utils.encrypt(headerByte, getKey3());
            } catch (Exception e) {

            }
        }
        return headerByte;
    }

    private void makeFirmwareUpgraderequest() {
        try{
            // Layout: 0x02, 4-byte begin address, 2-byte total packet count, 2-byte packet
            // counter, 1-byte chunk packet total, 1-byte current chunk packet, up to 83 data
            // bytes, then the chunk CRC on the chunk's last packet. The 11 header bytes plus 83
            // data bytes leave 6 bytes for the CRC.
            byte[] headerByte = new byte[100];
            dataLength=0;
            headerByte[dataLength] = 0x02;
            dataLength++;
            //4 byte of begin address
            byte[] beginAddressByte=getbeginAddress();
            for (int i = 0; i < beginAddressByte.length; i++) {
                headerByte[dataLength] = beginAddressByte[i];
                dataLength++;
            }
            //total packet count
            byte[] sizeOfPacket=Utils.intTo2Bytes(totalPacket);
            for (int i = 0; i < sizeOfPacket.length; i++) {
                headerByte[dataLength] = sizeOfPacket[i];
                dataLength++;
            }
            //packet counter
            byte[] packetCounter=Utils.intTo2Bytes(UserListPacketID);
            for (int i = 0; i < packetCounter.length; i++) {
                headerByte[dataLength] = packetCounter[i];
                dataLength++;
            }
            //total packets in chunk
            headerByte[dataLength] = (byte) totalChunkPacket;
            dataLength++;
            //current packet in chunk
            headerByte[dataLength] = (byte) currentChunkPacket;
            dataLength++;
            //get actual packet data from total data
            byte[] actualPacket=getDataFromActualPacket();
            for (int i = 0; i < actualPacket.length; i++) {
                headerByte[dataLength] = actualPacket[i];
                dataLength++;
            }

            //check current chunk packet and total chunk packet are same
            if(totalChunkPacket==currentChunkPacket){
                // The CRC covers the whole chunk, which loadChunkData reads back using the
                // counters advanced by getDataFromActualPacket, so this must come after the packet
                // data is taken.
                byte[] chunkDataCRC=loadChunkData();
                byte[] chunkCRCResult=Utils.calculateFirmwareCRC(chunkDataCRC,0,0);
                //crc result of chunk data
                for (int i = 0; i < chunkCRCResult.length; i++) {
                    headerByte[dataLength] = chunkCRCResult[i];
                    dataLength++;
                }
                // Reset only after the CRC, so the next chunk's CRC and last-packet size start
                // from zero.
                mBytesChunkCountr=0;
            }
            // This request is trimmed to its exact length and is neither padded nor encrypted
            // here.
            configData = new byte[dataLength];
            System.arraycopy(headerByte, 0, configData, 0, dataLength);
            dataLength=0;
        }catch (Exception e){
            ApacheUtils.printDebugLog(5,"Exception in LPC firmware makeFirmwareUpgraderequest: "+e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@makeFirmwareUpgraderequest: LPC Firmware Upgrade Exception = " + e.getMessage());

        }
    }

    private byte[] updateUserheaderByte(String commandName) {
        dataLength = 0;
        byte[] headerByte = new byte[96];
        int sizeOfList = userList.size();
        int enderIndex;
        int startIndex;
        if (isViaProxy && isConnectDevicePerformed) {
            // Users per packet are 4 via proxy after connect, otherwise 5. Packet 3 at 5 per
            // packet starts at user 10.
            enderIndex = 4;
            startIndex = (UserListPacketID - 1) * 4;
        } else {
            enderIndex = 5;
            startIndex = (UserListPacketID - 1) * 5;
        }

        // The last packet carries only the users left: with 12 users, packet 3 at 5 per packet
        // sends 2.
        if ((startIndex + enderIndex) > sizeOfList) {
            enderIndex = sizeOfList - startIndex;
        }


        // Packet layout: packet id, total packets, user count, then each user id's bytes.
        headerByte[dataLength] = (byte) (UserListPacketID);
        dataLength++;
        headerByte[dataLength] = (byte) (totalPacket);
        dataLength++;
        byte totaluser = (byte) (enderIndex);
        headerByte[dataLength] = totaluser;
        dataLength++;
        for (int i = 0; i < enderIndex; i++) {
            String uuid = userList.get(i + startIndex);
            byte[] bytes = Utils.hexStringToByteArray(uuid);
            for (int j = 0; j < bytes.length; j++) {
                headerByte[dataLength] = bytes[j];
                dataLength++;
            }
        }
        int newLegnth = dataLength + (16 - (dataLength % 16));

        if (newLegnth <= 96) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 96);
        }
        if (getDeviceSecurityType() >= 2) {
            try {
                headerByte = Utils.encrypt(headerByte, getKey3());
            } catch (Exception e) {

            }
        }
        return headerByte;
    }

    private byte[] makeHeaderByte(String commandName) {
        dataLength = 0;
        byte[] headerByte = new byte[64];
        if (commandName.equalsIgnoreCase("RemoteOperation")) {
            // RemoteOperation layout: serial, security token, device id, 4-byte time, ANT serial,
            // 0x00, then the operation code. An OperationType other than Unlock, Lock or Status
            // adds no code byte.
            byte[] serailNumber = Utils.CURRENT_SERIAL_NUMBER.getBytes();
            for (int i = 0; i < serailNumber.length; i++) {
                headerByte[dataLength] = serailNumber[i];
                dataLength++;
            }
            byte[] securityBytes = appStorage.getDbhelper().getSecurityToken(Utils.CURRENT_SERIAL_NUMBER).getBytes();
            for (int i = 0; i < securityBytes.length; i++) {
                headerByte[dataLength] = securityBytes[i];
                dataLength++;
            }
            byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
            for (int i = 0; i < uuidBytes.length; i++) {
                headerByte[dataLength] = uuidBytes[i];
                dataLength++;
            }
            byte[] authBundle = getCurrentTimePairAuthorize();
            for (int i = 0; i < authBundle.length; i++) {
                headerByte[dataLength] = authBundle[i];
                dataLength++;
            }
            String antSerialNumber = appStorage.getDbhelper().getANTSerailNumber(Utils.CURRENT_SERIAL_NUMBER).trim();
            byte[] antSerailNumberBytes = Utils.hexStringToByteArray(antSerialNumber);
            for (int i = 0; i < antSerailNumberBytes.length; i++) {
                headerByte[dataLength] = antSerailNumberBytes[i];
                dataLength++;
            }
            headerByte[dataLength] = 0x00;
            dataLength++;
            if (OperationType.equalsIgnoreCase("Unlock")) {
                headerByte[dataLength] = 0x01;
                dataLength++;
            } else if (OperationType.equalsIgnoreCase("Lock")) {
                headerByte[dataLength] = 0x02;
                dataLength++;
            } else if (OperationType.equalsIgnoreCase("Status")) {
                headerByte[dataLength] = 0x0D;
                dataLength++;
            }
        } else {

            // With MAC connection allowed on a non-indirect link, AuthorizeConnection sends only
            // the device id and time, without serial or token.
            if (isMacConnectionAllow && !islocalindirect && commandName.equalsIgnoreCase("AuthorizeConnection")) {
                byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
                for (int i = 0; i < uuidBytes.length; i++) {
                    headerByte[dataLength] = uuidBytes[i];
                    dataLength++;
                }
                try {
                    byte[] authBundle = getCurrentTimePairAuthorize();
                    for (int i = 0; i < authBundle.length; i++) {
                        headerByte[dataLength] = authBundle[i];
                        dataLength++;
                    }
                } catch (Exception e) {

                }
            } else {
                byte[] serailNumber = getDeviceSerialNumber().getBytes();
                for (int i = 0; i < serailNumber.length; i++) {
                    headerByte[dataLength] = serailNumber[i];
                    dataLength++;
                }
                byte[] securityBytes = appStorage.getDbhelper().getSecurityToken(getDeviceSerialNumber()).getBytes();
                for (int i = 0; i < securityBytes.length; i++) {
                    headerByte[dataLength] = securityBytes[i];
                    dataLength++;
                }

                byte[] uuidBytes = Utils.hexStringToByteArray(Utils.getUdidForDevice().trim());
                for (int i = 0; i < uuidBytes.length; i++) {
                    headerByte[dataLength] = uuidBytes[i];
                    dataLength++;
                }
                try {
                    byte[] authBundle = getCurrentTimePairAuthorize();
                    for (int i = 0; i < authBundle.length; i++) {
                        headerByte[dataLength] = authBundle[i];
                        dataLength++;
                    }
                } catch (Exception e) {

                }
            }

            if (commandName.equalsIgnoreCase("AuthorizeConnection") || commandName.equalsIgnoreCase("Pairing")) {

                if (commandName.equalsIgnoreCase("AuthorizeConnection")) {
                    if (isMacConnectionAllow && !islocalindirect) {
                        // Flag byte in this mode: 0x34 for unlock, 0x33 for lock, 0x00 otherwise.
                        // In the other modes, 0x01 marks auto-connect.
                        if (OperationType.equalsIgnoreCase("Unlock")) {
                            headerByte[dataLength] = 0x34;
                            dataLength++;
                        } else if (OperationType.equalsIgnoreCase("Lock")) {
                            headerByte[dataLength] = 0x33;
                            dataLength++;
                        }else{
                            headerByte[dataLength] = 0x00;
                            dataLength++;
                        }
                    } else if (isautoConnect) {
                        headerByte[dataLength] = 0x01;
                        dataLength++;
                    } else {
                        headerByte[dataLength] = 0x00;
                        dataLength++;
                    }
                }
                byte[] authBundle = getComRetailBundle(commandName);
                for (int i = 0; i < authBundle.length; i++) {
                    headerByte[dataLength] = authBundle[i];
                    dataLength++;
                }
                // If the time difference throws, it is logged and left out, so the packet is
                // shorter.
                try {
                    if(Utils.isSupportFirstWatchChanges(getDeviceSerialNumber())) {
                        byte[] diffTime = getDifferenceUTCTime();
                        for (int i = 0; i < diffTime.length; i++) {
                            headerByte[dataLength] = diffTime[i];
                            dataLength++;
                        }
                    }
                } catch (Exception e) {
                    ApacheUtils.printDebugLog(5, "difference Exception " + e.getMessage());
                }

            } else if (commandName.equalsIgnoreCase("BatteryConfig")) {
                headerByte[dataLength] = (byte) 0xE8;
                dataLength++;
                headerByte[dataLength] = (byte) 0xFD;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
                headerByte[dataLength] = 0x04;
                dataLength++;
                headerByte[dataLength] = 0x00;
                dataLength++;
            } else if (commandName.equalsIgnoreCase("WriteRange")) {
                if (isRssiInRange) {
                    headerByte[dataLength] = 0x01;
                    dataLength++;
                } else {
                    headerByte[dataLength] = 0x00;
                    dataLength++;
                }
            } else if (commandName.equalsIgnoreCase("BatteryReplace")) {
                headerByte[dataLength] = 0x01;
                dataLength++;

            } else if (commandName.equalsIgnoreCase("ConfigureAntNetworkID")) {
                // Swaps the two byte pairs so the low byte goes first: "1234" becomes "3412", i.e.
                // 0x34 0x12. antNWID needs at least four characters, or substring throws.
                String s = antNWID.substring(2, 4) + antNWID.substring(0, 2);
                byte[] antNwidBytes = Utils.hexStringToByteArray(s);
                for (int i = 0; i < antNwidBytes.length; i++) {
                    headerByte[dataLength] = antNwidBytes[i];
                    dataLength++;
                }
            } else if (commandName.equalsIgnoreCase("ChangeSecurityLevelInDevice")) {
                int typeLevel=getServerSecurityType();
                headerByte[dataLength] = (byte)typeLevel;
                dataLength++;
            } else if (commandName.equalsIgnoreCase("DevkitOperation")) {
                // configData is copied as is and must fit in the space left in the 64-byte buffer.
                if (configData.length > 0) {
                    for (int i = 0; i < configData.length; i++) {
                        headerByte[dataLength] = configData[i];
                        dataLength++;
                    }
                }
            }
        }
        // Rounds up to the next 16-byte boundary and always adds padding: 1 byte becomes 16, 16
        // becomes 32. Bytes past the written data are zeros from the buffer or from copyOfRange.
        int newLegnth = dataLength + (16 - (dataLength % 16));

        // Content of 49 to 63 bytes rounds to 64; exactly 64 bytes would round to 80 and is held
        // at 64 here, so the 64-byte buffer is the real bound.
        if (newLegnth <= 64) {
            headerByte = Arrays.copyOfRange(headerByte, 0, newLegnth);
        } else {
            headerByte = Arrays.copyOfRange(headerByte, 0, 64);
        }
        if (getDeviceSecurityType() >= 2) {
            try {
                headerByte = Utils.encrypt(headerByte, getKey3());
            } catch (Exception e) {

            }
        }
        return headerByte;
    }

    public byte[] getCurrentTimePairAuthorize() {
        long actualGlobalEpoch = getRealEpochTimeForWeb();
        // The cast keeps only the low 32 bits of the epoch value.
        int time = (int) actualGlobalEpoch;
        byte[] ret = new byte[4];
        // Big-endian order: 0x5F5E1000 becomes 5F 5E 10 00.
        ret[3] = (byte) (time & 0xFF);
        ret[2] = (byte) ((time >> 8) & 0xFF);
        ret[1] = (byte) ((time >> 16) & 0xFF);
        ret[0] = (byte) ((time >> 24) & 0xFF);
        return ret;
    }

    //firmware upgrade directly
    private byte[] getbeginAddress(){
        byte[] bundleBytes = null;
        try {
            bundleBytes = new byte[4];
            if(beginAddress>0){
                // The address is the chunk index times the chunk size, e.g. 3 * 4096 = 12288. The
                // cast drops any fraction, and an index of 0 leaves four zero bytes.
                double addresCount = beginAddress * chunkPacketSizeFromSRDevice;
                bundleBytes=Utils.intTo4Bytes((int) addresCount);
            }

        }catch (Exception e){
            ApacheUtils.printDebugLog(5,"Exception in LPC firmware getbeginAddress: "+e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@getbeginAddress: LPC Firmware Upgarde Exception = " + e.getMessage());
        }
        return bundleBytes;
    }

    /**
     * Returns the next packet's firmware bytes, at most 83.
     */
    private byte[] getDataFromActualPacket() {
        byte[] bundleBytes = null;
        try {
            int lastEndIndex = 83;
            if (mBytesSent + 83 > firmwareFileData.length) {
                lastEndIndex = firmwareFileData.length - mBytesSent;
            } else if (totalChunkPacket == currentChunkPacket) {
                // On the last packet of a chunk, only the bytes still owed to that chunk are sent,
                // so the chunk ends exactly on its size. For example, a 512-byte chunk with
                // 83-byte packets sends 6 full packets (498 bytes) and then 14. The end-of-file
                // check above takes precedence.
                lastEndIndex = (int) (chunkPacketSizeFromSRDevice - mBytesChunkCountr);
            }
            bundleBytes = new byte[lastEndIndex];
            int chunkSize = lastEndIndex + mBytesSent;
            int byteInx = 0;
            // Both counters advance here, so each call consumes the bytes it returns; calling it
            // twice for one packet skips data.
            for (int index = mBytesSent; index < chunkSize; index++) {
                mBytesSent++;
                mBytesChunkCountr++;
                bundleBytes[byteInx] = firmwareFileData[index];
                byteInx++;
            }
        } catch (Exception e) {
            ApacheUtils.printDebugLog(5, "Exception in LPC firmware getDataFromActualPacket: " + e.getMessage());
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "@getDataFromActualPacket: LPC Firmware Upgarde Exception = " + e.getMessage());

        }
        return bundleBytes;
    }

    private byte[] loadChunkData() {
        // The current chunk is the last mBytesChunkCountr bytes before mBytesSent.
        int strtIndex = mBytesSent - mBytesChunkCountr;
        byte[] bundleBytes = new byte[mBytesChunkCountr];
        int byteInx = 0;
        for (int i = strtIndex; i < mBytesSent; i++) {
            bundleBytes[byteInx] = firmwareFileData[i];
            byteInx++;
        }
        return bundleBytes;
    }

    private byte[] getComRetailBundle(String commandName) {
        byte[] bundleBytes;
        if (Utils.isSupportFirstWatchChanges(getDeviceSerialNumber())&&commandName.equalsIgnoreCase("Pairing")) {
            // Only the first byte is set; the remaining 4 or 6 bytes go out as zeros.
            bundleBytes = new byte[7];
        } else {
            bundleBytes = new byte[5];
        }
        String makeByte = "00000";
        if (isConnectUsingSRO) {
            makeByte = makeByte + "" + 1;
        } else {
            makeByte = makeByte + "" + 0;
        }
        if (appStorage.getDbhelper().isAllowDirect(getDeviceSerialNumber())) {
            makeByte = makeByte + "" + 0;
        } else {
            makeByte = makeByte + "" + 1;
        }

        if (!ApacheUtils.isNetworkAvailable(mContext)) {
            // While offline, an AuthorizeConnection after error 7 or 8 clears the offline bit.
            if (commandName.equalsIgnoreCase("AuthorizeConnection") && (isForError8 || isForError7)) {
                makeByte = makeByte + "" + 0;
            } else {
                makeByte = makeByte + "" + 1;

            }
        } else {
            makeByte = makeByte + "" + 0;
        }
        // Reads the eight characters as a binary byte: five zero bits, then the SRO,
        // direct-not-allowed and offline bits. For example, SRO on, direct allowed and online
        // gives "00000100" = 4.
        bundleBytes[0] = (byte) Integer.parseInt(makeByte, 2);
        return bundleBytes;
    }
}
