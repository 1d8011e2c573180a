package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.OperationModel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds fixed-layout command frames for the device and keeps the state those frames read, such as
 * proxy flags, pending payloads and the user-list packet id.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable {

	public SecuRemoteSmartApp appStorage;
	ArrayList<String> userList;
	public byte[] configData;
	public byte[] childDeviceData;
	/**
	 * This is the 1-based user-list packet id. Command 41 sends it, command 45 may rewrite it, and
	 * command 48 uses it to pick the data window.
	 */
	public int UserListPacketID = 1;

	/**
	 * Length byte for helper-built payloads. Every command resets it to 0 after use, except
	 * command 8.
	 */
	public int dataLength = 0;
	public boolean isConnectDevicePerformed = false;
	public boolean isViaProxy = false;
	public boolean islocalindirect = false;

	public boolean isMacConnectionAllow = false;
	/**
	 * Command 10 sends this data and then sets it to null.
	 */
	byte[] finalSessionlData;

	// Builds the byte request sent to the device for the given command, encrypting and padding the payload as needed.
	private byte[] makeRequestByte(String commandValue, String commandName, OperationModel model) {
		// Every frame has the command code at byte 0, a length byte at byte 1 and the payload from
		// byte 2. Payload writes use i + 2 directly, while index counts the bytes meant to be sent
		// and drives the final trim.
		byte[] request = new byte[100];
		int i, index = 0;
		byte[] headerbyte;
		boolean isEncryptData = false;
		// commandValue must be a decimal integer, or parseInt throws NumberFormatException. An
		// unknown code leaves index at 0, so without proxy padding a 20-byte all-zero frame is
		// returned.
		int command = Integer.parseInt(commandValue);
		switch (command) {

		case 1:
			request[index] = (byte) (1);
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 2:
			request[index] = (byte) (2);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			// configData must be at most 16 bytes, or the copy overruns the block and throws.
			// Shorter data is zero-filled to 16.
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 4:
			request[index] = (byte) (4);
			index++;
			headerbyte = makeHeaderByte(commandName);
			// dataLength is read after makeHeaderByte returns, so it holds whatever the helper
			// leaves there for this command.
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 5:
			request[index] = (byte) (5);
			index++;
			// Without a user list, a fixed 16-byte block 1, 1, 0 is sent, and its length byte is
			// 16, not dataLength.
			if (userList != null && userList.size() > 0) {
				headerbyte = updateUserheaderByte(commandName);
				request[index] = (byte) (dataLength);
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = (byte) headerbyte[i];
					index++;
				}
			} else {
				headerbyte = new byte[16];
				headerbyte[0] = 1;
				headerbyte[1] = 1;
				headerbyte[2] = 0;
				if (getDeviceSecurityType() >= 2) {
					headerbyte = encryptHeader(headerbyte);
				}
				request[index] = (byte) (headerbyte.length);
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = (byte) headerbyte[i];
					index++;
				}
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 6:
			// With MAC connection allowed and not in local indirect mode, code 33 is sent in place
			// of 6. The payload is built the same way.
			if (isMacConnectionAllow && !islocalindirect) {
				request[index] = (byte) (33);
				index++;
			} else {
				request[index] = (byte) (6);
				index++;
			}
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 8:
			request[index] = (byte) (8);
			index++;
			// dataLength is neither set nor reset here, so the length byte is whatever an earlier
			// step left, and it stays set after this request.
			request[index] = (byte) (dataLength);
			index++;
			isEncryptData = true;
			break;

		case 9:
			request[index] = (byte) (9);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 10:
			request[index] = (byte) (10);
			index++;
			request[index] = (byte) (finalSessionlData.length);
			index++;

			for (i = 0; i < finalSessionlData.length; i++) {
				request[i + 2] = (byte) finalSessionlData[i];
				index++;
			}
			// The session data is sent once, without encryptHeader, then cleared, so a later
			// command 10 needs fresh data. If it is null at this point, the call throws.
			finalSessionlData = null;
			dataLength =0;
			isEncryptData = false;
			break;

		case 11:
			request[index] = (byte) (11);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 12:
			request[index] = (byte) (12);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 13:
			request[index] = (byte) (13);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 14:
			request[index] = (byte) (14);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 15:
			request[index] = (byte) (15);
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 16:
			request[index] = (byte) (16);
			index++;
			request[index] = (byte) 1;
			index++;
			headerbyte = new byte[16];

			// Draw a DFU random that is neither 0 nor 100
			int generatedRandom = 0;
			while (generatedRandom == 100 || generatedRandom == 0) {
				generatedRandom = appStorage.generateDFURandom();
			}
			// The full value is stored, but only its low byte is sent, so 300 would go out as
			// 0x2C.
			appStorage.setDfuRandom(generatedRandom);
			headerbyte[0] = (byte) (generatedRandom & 0xFF);
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 17:
			request[index] = (byte) (17);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 18:
			request[index] = (byte) (18);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 19:
			request[index] = (byte) (19);
			index++;
			// The length byte is fixed at 2 whatever the length of configData.
			request[index] = 2;
			index++;
			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 20:
			request[index] = (byte) (20);
			index++;
			request[index] = (byte) (configData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 21:
			request[index] = (byte) (21);
			index++;
			request[index] = (byte) (childDeviceData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < childDeviceData.length; i++) {
				headerbyte[i] = (byte) childDeviceData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 22:
			request[index] = (byte) (22);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 23:
			request[index] = (byte) 23;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 24:
			request[index] = (byte) 24;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 25:
			request[index] = (byte) 25;
			index++;
			request[index] = (byte) 0x00;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 26:
			request[index] = (byte) 26;
			index++;
			request[index] = (byte) 1;
			index++;
			headerbyte = new byte[16];

			// Only a leading 2 is passed through. Any other value, or no configData, sends 1.
			if (configData != null && configData.length > 0
					&& (int) configData[0] == 2) {
				headerbyte[0] = configData[0];
				index++;
			} else {
				headerbyte[0] = (byte) 1;
				index++;
			}

			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 28:
			request[index] = (byte) (28);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			int macroLength = configData.length;
			if (configData.length % 16 != 0) {
				// This rounds up to a multiple of 16, so 20 bytes give 32. The payload starts at
				// byte 2 of a 100-byte buffer, so a padded block over 98 bytes does not fit and
				// throws.
				macroLength = configData.length + (16 - configData.length % 16);
			}
			headerbyte = new byte[macroLength];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 29:
			request[index] = (byte) (29);
			index++;
			request[index] = (byte) (configData.length);
			index++;

			headerbyte = new byte[16];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 30:
			request[index] = (byte) (30);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			headerbyte = new byte[16];
			if (configData.length > 0) {
				for (i = 0; i < configData.length; i++) {
					headerbyte[i] = (byte) configData[i];
				}
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 31:
			request[index] = (byte) (31);
			index++;
			request[index] = (byte) (configData.length);
			index++;
			int len = configData.length;
			if (configData.length % 16 != 0) {
				len = configData.length + (16 - configData.length % 16);
			}
			headerbyte = new byte[len];
			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 32:
			request[index] = (byte) 32;
			index++;
			// Only serial numbers starting with "SRE-02" get a payload from prepareAdvReq. All
			// others send an empty frame that is encrypted.
			if (getDeviceSerialNumber().startsWith("SRE-02")) {
				headerbyte = prepareAdvReq(commandName);
				request[index] = (byte) dataLength;
				index++;
				for (i = 0; i < headerbyte.length; i++) {
					request[i + 2] = (byte) headerbyte[i];
					index++;
				}
				isEncryptData = false;
			} else {
				request[index] = (byte) 0x00;
				index++;
				isEncryptData = true;
			}
			dataLength =0;
			break;

		case 35:
			request[index] = (byte) 35;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 36:
			request[index] = (byte) (36);
			index++;
			request[index] = 0;
			index++;
			dataLength = 0;
			isEncryptData = true;
			break;

		case 38:
			request[index] = (byte) 38;
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) dataLength;
			index++;

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 39:
			request[index] = 39;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = false;
			break;

		case 40:
			request[index] = 40;
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) dataLength;
			index++;

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 41:
			request[index] = (byte) 41;
			index++;
			request[index] = 1;
			index++;
			headerbyte = new byte[16];
			headerbyte[0] = (byte) UserListPacketID;
			index++;
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 42:
			request[index] = (byte) (42);
			index++;
			headerbyte = makeProxyRequest(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 44:
			request[index] = (byte) (44);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 45:

			request[index] = (byte) (45);
			index++;
			request[index] = 1;
			index++;

			// Any packet id other than 7 or 8 becomes 6, and the new value stays in
			// UserListPacketID for later requests. This block does not go through encryptHeader.
			if (UserListPacketID != 7 && UserListPacketID != 8) {
				UserListPacketID = 6;
			}
			headerbyte = new byte[16];
			headerbyte[0] = (byte) UserListPacketID;
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 48:
			request[index] = (byte) (48);
			index++;
			byte[] temp = Arrays.copyOf(configData, configData.length);
			if (configData[0] == (byte) 0x04) {
				temp = new byte[75];
				System.arraycopy(configData, 0, temp, 0, 5);
				temp[2] = (byte) UserListPacketID;
				// For data starting with 4, only one 70-byte window is sent, after the first 5
				// bytes with byte 2 replaced by the packet id. Id 1 copies from offset 5 and id 3
				// from offset 145, so configData must hold at least id * 70 + 5 bytes.
				System.arraycopy(configData, (UserListPacketID - 1) * 35 * 2 + 5, temp, 5, 70);
			}

			request[index] = (byte) (temp.length);
			index++;

			// The payload is padded to a multiple of 16 for block encryption, so 75 bytes become
			// 80. The length byte keeps the unpadded 75.
			int length = temp.length;
			if (temp.length % 16 != 0) {
				length = temp.length + (16 - temp.length % 16);
			}

			headerbyte = new byte[length];
			for (i = 0; i < temp.length; i++) {
				headerbyte[i] = (byte) temp[i];
			}
			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 49:
			request[index] = (byte) 49;
			index++;

			request[index] = (byte) configData.length;
			index++;

			// Up to 16 bytes fit in one block and 17 to 32 in two. More than 32 throws.
			if (configData.length > 16) {
				headerbyte = new byte[32];
			} else {
				headerbyte = new byte[16];
			}

			for (i = 0; i < configData.length; i++) {
				headerbyte[i] = (byte) configData[i];
			}

			if (getDeviceSecurityType() >= 2) {
				headerbyte = encryptHeader(headerbyte);
			}

			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			ApacheUtils.printDebugLog(5, "USBKey"+ Utils.byteArrayToHex(request));
			dataLength =0;
			isEncryptData = false;
			break;

		case 51:
			request[index] = 51;
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 52:
			request[index] = (byte) (52);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		case 56:
			request[index] = 56;
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 57:
			request[index] = 57;
			index++;
			headerbyte = makeHeaderByte(commandName);
			request[index] = (byte) (dataLength);
			index++;
			for (i = 0; i < headerbyte.length; i++) {
				request[i + 2] = (byte) headerbyte[i];
				index++;
			}
			dataLength =0;
			isEncryptData = false;
			break;

		case 58:
			request[index] = (byte) (58);
			index++;
			request[index] = 0;
			index++;
			dataLength =0;
			isEncryptData = true;
			break;

		default:
			break;
		}
		// When the security type is 2 or more, commands without a payload still carry one
		// encrypted all-zero 16-byte block. If Utils.encrypt throws, the plain zero block is
		// written.
		if (isEncryptData
				&& getDeviceSecurityType() >= 2) {
			byte[] header = new byte[16];
			try {
				header = Utils.encrypt(header, getKey3());
			} catch (Exception e) {
			}
			for (i = 0; i < header.length; i++) {
				request[i + 2] = (byte) header[i];
				index++;
			}
		}

		// Only after a connect has been performed, proxy framing adds 6 bytes, so index grows by 6
		// before the trim.
		if (isViaProxy && isConnectDevicePerformed) {
			request = addProxyPadding(request, model);
			index = index + 6;
		}

		// The frame is cut to the next multiple of 20 above index, at most 100 bytes. Index 18
		// gives 20, index 24 gives 40, and an exact 20 still grows to 40. Bytes past index stay
		// zero.
		int m = (index + (20 - (index % 20)));
		if (m <= 100) {
			request = Arrays.copyOfRange(request, 0, m);
		} else {
			request = Arrays.copyOfRange(request, 0, 100);
		}
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"BDA: ",
				"Command = " + commandName + ", Write final data "
						+ Utils.makeDataFormate(Utils.byteArrayToHex(request)));
		return request;
	}

	// Encrypts the block with key 3; if encryption fails the block is zeroed so its contents are never sent as is.
	private byte[] encryptHeader(byte[] data) {
		try {
			return Utils.encrypt(data, getKey3());
		} catch (Exception e) {
			Arrays.fill(data, (byte) 0);
			return data;
		}
	}

}
