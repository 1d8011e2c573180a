/*
 * Builds the app's user-facing text: fixed constants, templates filled by String.format or by
 * literal placeholder replacement, and remote-operation texts read from the
 * "RemoteOperationMessages" and "ProgressAndToast" message groups that SecuRemoteSmartApp supplies
 * for a Context. Serial-number prefixes drive most decisions: getDeviceType maps a serial to a
 * type code, getDeviceName maps that code to a label, and a family of boolean predicates switches
 * features on or off by prefix. Error and status texts are first fetched by key and then
 * personalised. This swaps the literal words "SR Device" and "SR Bridge", or the $SRDevice$,
 * $SRBridge$ and $SROperation$ tokens, for aliases read through the database helper on
 * SecuRemoteSmart.BDA. Every member is static, and the shared state read is SecuRemoteSmart.BDA,
 * SecuRemoteSmart.home_screen_device_alias and the ApacheUtils.DEBUG flag.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;

import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields; callers use the static constants and methods directly.
 */
public class Messages {

    public static final String SAF = "Safe";
    public static final String GROUP_USERS = "UserGroup";
    public static final String GROUP_DEVICES = "DeviceGroup";
    public static final String FIRST_WATCH = "FirstWatch";

    /**
     * Dialog titles, paired with the longer message constants that follow.
     */
    public static final String kMsgTitleServerAlert = "Server Alert";
    public static final String kMsgTitleNetworkError = "Network Error";
    public static final String kMsgTitleAuthNOInterNet = "Online Authorization Required";

    public static final String kMsgMegNetworkErrorNoWebPortalAccess = "Unable to communicate to SR Server. Please try again later. If problem persists please contact customer support";
    public static final String kMsgMegNetworkErrorInternetNotReachable = "Please check your Internet connectivity";
    public static final String kMsgMegServerBusy = "Server is busy, please try again after 1 minute";
    /**
     * Like kMsgSROTitleuserNotFound through FactoryResetTokenMismatch and the Keyfob constants,
     * this value is a single camel-case token rather than a sentence.
     */
    public static final String kMsUserAlreadyAdded = "UserDeviceAlreadyAssociated";
    public static final String kMsgMegNotResponseFound = "SRO Connection Failure";

    public static final String kMsgTitleUnAuthUser = "Unauthorized User";
    public static final String kMsgAlertTitleRemoteOperationFailed = "Remote Operation Failed";
    public static final String kMsgSROTitleuserNotFound = "UserDeviceNotAssociated";
    public static final String kMsgSROTitleUnAuthUser = "NotAuthorized";
    public static final String kMsgadministratorNotFound = "AdministratorNotFound";
    public static final String kMsgTitleSecuRemoteDeviceAlreadyRegisteredToAccount = "SecuRemoteDeviceAlreadyRegisteredToAccount";
    public static final String FactoryResetTokenMissing = "FactoryResetTokenMissing";
    public static final String FactoryResetTokenMismatch = "FactoryResetTokenMismatch";

    public static final String kMsgAlertTitleInvalidPIN = "Invalid User PIN";
    /**
     * Unit text for RSSI values, in decibel-milliwatts.
     */
    public static final String kRSSIUnit = "dBm";
    public static final String kMsgMegAppTimerExpired = "Cannot get response from server so please try again. If problem persist, Please call customer support";
    public static final String kMsgMegServerTimerExpired = " Cannot get response from Bridge so please try again. If problem persist, Please check connectivity for bridge to server";
    /**
     * The two embedded newlines leave a blank line between the prompt and the note about the
     * default PIN.
     */
    public static final String kMsgUserPin = "Enter User PIN. \n\nDefault User PIN: 1234. Change the default to your own secure PIN.";
    public static final String kMsgAlertTwoConsecutiveFailed = "Two consecutive online operation failed so please operate door in direct mode once to allow remote access";
    public static final String kMsgAlertPleaseRetryOrOperateDoorManually = "Please retry or operate door manually";
    public static final String kMsgSRDevice = "SR Device";
    /**
     * getRemoteOperationMessages writes this literal into $SRBridge$ slots, and its bridge alias
     * pass then searches for the text "SR Bridge"; if this value changed, those texts would no
     * longer be matched and personalised.
     */
    public static final String kMsgSRBridge = "SR Bridge";
    public static final String kMsgSRPadLock = "SR Padlock";

    /**
     * Short labels that tell the two kinds of PIN apart.
     */
    public static final String kMsgAlertUserPIN = "User PIN";
    public static final String kMsgAlertDeveloperPIN = "Developer PIN";

    /**
     * Further camel-case tokens, in the same style as the server response tokens above.
     */
    public static final String KeyfobSecuRemoteDeviceNotRegistered = "SecuRemoteDeviceNotRegistered";
    public static final String KeyfobUserDeviceNotFound = "UserDeviceNotFound";
    public static final String KeyfobAssociatedUserDeviceNotFound = "AssociatedUserDeviceNotFound";

	/**
	 * Help texts for the timing settings screens; the three Time Interval variants differ only in
	 * which second interval they name.
	 */
	public static final String kMsgRotation = "This option allows user to set Motor Rotation Time for SR Device";
	public static final String kMsgOPerationTimeoutInfo = "This option allows user to set Operation Timeout in seconds for SR Device";
	public static final String kMsgTimeInterval = "Time Interval helps to change Advertisement Interval and Operation Timeout of Device.";
	public static final String kMsgIntervalPIN = "Time Interval helps to change Advertisement Interval and Motor Rotation Interval of Device.";
	public static final String kMsgAdvInterval = "Time Interval helps to change Advertisement Interval of Device.";
	public static final String kMsgMegNoAuditFound = "No records found";
	public static final String kMsgenterTimer = "Please enter Operation Timeout";
	/**
	 * Validation texts for the Operation Timeout field; by their wording an accepted value lies
	 * from 2 to 20 seconds.
	 */
	public static final String kMsgOpTimeGrtZero = "Operation Timeout must be greater than 1 Second";
	public static final String kMsgOpTimeLessTwenty = "Operation Timeout must be less than 21 Second";

    /**
     * Has a single %s slot, which getFormattedString or getSRAlisDeviceMessage can fill with one
     * name; the newline puts the second sentence on its own line.
     */
    public static final String kMsgAlertKeyfobConfigured = "Green blinks twice:\nKeyfob button is configured to operate the %s";
	public static final String kMsgLockTimerPDQ_Fuhsing = "This option allows user to set auto lock timer in seconds. For example, if timer is set to 10 seconds and user unlock Door, Door will be auto locked after 10 seconds.";

	/**
	 * Replaces every literal "SR Bridge" in message with the alias of the bridge or bridges the
	 * database helper links to sernumber. The helper's list is flattened with List.toString and
	 * bracket removal, so ["Hall"] becomes "Hall" and ["Hall", "Porch"] becomes "Hall, Porch".
	 * When SecuRemoteSmart.BDA is null no lookup is made and message comes back unchanged.
	 * getRemoteOperationMessages calls this for its bridge pass.
	 */
	public static String getMeg(String message, String sernumber) {
		if (SecuRemoteSmart.BDA != null) {
			// The helper takes a list of serials, so the single serial is wrapped in a one-element
			// list.
			List<String> list = new ArrayList<String>();
			list.add(sernumber);
			List<String> bridgeList = SecuRemoteSmart.BDA.appStorage.getDbhelper()
					.getBridgeAlisName(list);
			String AlisBridge = bridgeList.toString().replace("[", "")
					.replace("]", "");
			if (AlisBridge != null) {
				message = Messages.getCustomMessages("SR Bridge",
						AlisBridge, message);
			}
		}
		return message;
	}

	/**
	 * Builds the DC-power notice for operation code 72. It starts from the home-screen alias when
	 * that is non-null and non-empty, and from the literal "SR Device" otherwise, then appends the
	 * fixed sentence.
	 */
	private static String getMessage72() {
		String Aliss = "SR Device";
		if(SecuRemoteSmart.home_screen_device_alias != null && SecuRemoteSmart.home_screen_device_alias.length() > 0)
		Aliss = SecuRemoteSmart.home_screen_device_alias;
		return Aliss+" is running on DC power, to operate relay please give AC power supply to device";
	}
    /**
     * isGDO is a Boolean, so a null value throws NullPointerException on unboxing. When it is true
     * the template holds no format specifiers, so String.format ignores both arguments and the
     * text names the generic "SR Device". Otherwise srDevice fills the first two %s slots and
     * srBridge fills the third.
     */
    public static String getNotificationMessage( Boolean isGDO,String srDevice, String srBridge)
    {
        if (isGDO)
            return String.format("Acme Home cannot retrieve status of SR Device. Tap here to check status of SR Device remotely.",srDevice,srDevice);
        else
            return String.format("Acme Home cannot retrieve status of %s. Tap here to check status of %s remotely using %s.", srDevice,srDevice,srBridge);
    }

    /**
     * Slots are filled in argument order. Example: ("Gate", "open", "close") gives "Gate is left
     * open, you can close it using" followed by the app name.
     */
    public  static String getNotificationForgotToOpen( String alias_name,String open,String close)
    {
        return String.format("%s is left %s, you can %s it using Acme Home", alias_name,open,close);
    }

    /**
     * Fills a template that has one %s-style slot. A template with no specifiers comes back
     * unchanged, and one with two %s throws MissingFormatArgumentException. Example:
     * kMsgAlertKeyfobConfigured with "Front Door" ends in "configured to operate the Front Door".
     */
    public static String getFormattedString(String mainString,String replacement){
        return String.format(mainString,replacement);
    }

    /**
     * A literal, not a regex, replacement of every $SRDevice$ token; the dollar signs need no
     * escaping because String.replace with CharSequence arguments does not interpret them.
     */
    public static String getReplaceSRDevicee(String mainString,String replacement){
        return mainString.replace("$SRDevice$",replacement);
    }

    /**
     * Maps a type code to its label. Codes 10 and 15 share "Smart Deadbolt", and 0 or any unlisted
     * code, such as 24, gives "SR Device". Paired with getDeviceType, a serial starting "PDQ-00"
     * gives 33 and then "PDQ".
     */
    public static String getDeviceName(int deviceType)
    {
        switch (deviceType)
        {
            case 0:
                return "SR Device";
            case 10:
                return "Smart Deadbolt";
            case 15:
                return "Smart Deadbolt";
            case 18:
                return "Northgate Latch";
            case 20:
                return "DevKit";
            case 21:
                return "Garage";
            case 22:
                return "SR Bridge";
            case 23:
                return "SR Padlock";
            case 33:
                return "PDQ";
            case 34:
                return "SR Westbrook";
            default:
                return "SR Device";
        }
    }

    /**
     * Tests prefixes in order and returns the code of the first match, or 0 when none matches,
     * which getDeviceName shows as "SR Device". The codes it can return are 0, 10, 18, 20, 21, 22,
     * 23, 33 and 34. Example: "SRB-44A1" fails the RAS, DOOR- and DEVKIT- tests, matches SRB-44
     * and gives 21, shown as "Garage". A null serial throws NullPointerException at the first
     * startsWith.
     */
    public static int getDeviceType(String serialNumber) {
        int deviceType = 0;
        if (serialNumber.startsWith("RAS")) {
            deviceType = 10;
        } else if (serialNumber.startsWith("DOOR-"))
            deviceType = 18;
        else if (serialNumber.startsWith("DEVKIT-")) {
            deviceType = 20;
        } else if (serialNumber.startsWith("SRB-44")) {
            deviceType = 21;
        } else if (serialNumber.startsWith("SRB-33")) {
            deviceType = 22;
        } else if (serialNumber.startsWith("PAD")) {
            deviceType = 23;
        } else if (serialNumber.startsWith("PDQ-00")) {
            deviceType = 33;
        } else if (serialNumber.startsWith("SRD-11")) {
            deviceType = 34;
        }
        return deviceType;
    }

    /**
     * Works in two stages. The switch rewrites OpeName into the verb the device type shows, then
     * one of three templates from the "RemoteOperationMessages" group is filled. Matching is
     * case-insensitive, and names outside a case's list keep their original spelling. Example:
     * type 21 with "UNLOCK" and alias "Garage" sets OpeName to "open", and
     * KeyOperateRemoteWithDevice gets "Garage" for $SRDevice$ and "open" for $SROperation$.
     */
    public static String getRemoteOpeMegUsingDeviceType(String OpeName,int DeviceType,String alisName,Context mContext){
        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");

        switch (DeviceType)
        {
            // Types 15, 18 and 34 only lower-case the three known operation names.
            case 15:
                if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "unlock";
                else if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "lock";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            case 18:
                if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "unlock";
                else if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "lock";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            // Types 19 and 27 blank the operation, so the operate template below receives an empty
            // $SROperation$.
            case 19:
                OpeName = "";
                break;
            // For type 20, OpeName carries a numeric sub-type rather than a verb, and
            // Integer.parseInt throws NumberFormatException on anything else. Example: "10"
            // becomes "Light", while an unlisted number such as "3" stays "3".
            case 20: // Devkit
                int DevkitType =Integer.parseInt(OpeName);
                switch (DevkitType)
                {
                    case 5:
                        OpeName = "Relay";
                        break;
                    case 6:
                        OpeName = "Relay";
                        break;
                    case 7:
                        OpeName = "Solenoid";
                        break;
                    case 8:
                        OpeName = "Motor";
                        break;
                    case 9:
                        OpeName = "Motor";
                        break;
                    case 10:
                        OpeName = "Light";
                        break;
                    case 11:
                        OpeName = "Light";
                        break;
                    default:
                        break;
                }
                break;
            // For this type Unlock reads as "open" and Lock as "close".
            case 21: //SRB-44
                if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "open";
                else if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "close";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            // Types 24 to 26 map Lock to "on" and Unlock to "off".
            case 24:
                if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "on";
                else if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "off";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            case 25:
                if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "on";
                else if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName ="off";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;

            case 26:
                if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "on";
                else if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "off";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            case 27:
                OpeName = "";
                break;
            // Types 28 and 29 share one branch and translate only the two dimmer commands; any
            // other name passes through unchanged.
            case 28:
            case 29:
                if ((OpeName.equalsIgnoreCase("SetDimmerIntensity")))
                    OpeName = "update intensity of";
                else if ((OpeName.equalsIgnoreCase("GetDimmerIntensity")))
                    OpeName = "get intensity of";
                break;
            case 34:            // SRD-11
                if ((OpeName.equalsIgnoreCase("Unlock")))
                    OpeName = "unlock";
                else if ((OpeName.equalsIgnoreCase("Lock")))
                    OpeName = "lock";
                else if ((OpeName.equalsIgnoreCase("Status")))
                    OpeName = "status";
                break;
            default:
                break;
        }

        // Type 20 uses KeyOperateRemote, where only the operation is filled and the alias is not
        // used. For other types a null or empty alias becomes "SR Device". A "status" operation
        // picks KeyStatusRemote, which gets only the alias, and every other operation uses
        // KeyOperateRemoteWithDevice with both tokens.
        String meg;
        if (DeviceType ==20){
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "KeyOperateRemote").getValue().replace("$SROperation$",OpeName);
        }else{
            if(alisName == null || alisName.length() <=0){
                alisName = "SR Device";
            }
            if(OpeName != null && OpeName.equalsIgnoreCase("status"))
                meg = Utils.getMessagesByKey(messagesModel.getMessages(), "KeyStatusRemote").getValue().replace("$SRDevice$",alisName);
            else
                meg  = Utils.getMessagesByKey(messagesModel.getMessages(), "KeyOperateRemoteWithDevice").getValue()
                        .replace("$SRDevice$",alisName).replace("$SROperation$",OpeName);
        }
        return meg;
    }



    /**
     * True when the serial starts with any listed prefix. A null serial throws
     * NullPointerException at the first startsWith.
     */
    public static boolean isSupportNotificationFeature(String serailNumebr) {
        return ((serailNumebr.startsWith("RAS")) || (serailNumebr.startsWith("DOOR-33")) || (serailNumebr.startsWith("SRB-44")) || (serailNumebr.startsWith("SRS-00")) ||
                serailNumebr.startsWith("SRP-00") || serailNumebr.startsWith("SRS-01") || serailNumebr.startsWith("SRP-01")||serailNumebr.startsWith("SRG-01")||
                serailNumebr.startsWith("SRD-11") || serailNumebr.startsWith("SRD-22") || serailNumebr.startsWith("SRD-33"));
    }

    // Outside debug builds an SRE-02 device cannot be added
    public static boolean isSupportDevice(String serailnumer, boolean isAddDevice) {
        // In debug builds the full prefix list decides, whatever isAddDevice says.
        if (ApacheUtils.DEBUG) {
            return serailnumer != null && (serailnumer.startsWith("RAS") || serailnumer.startsWith("DEVKIT") || serailnumer.startsWith("DOOR-33")
                    || serailnumer.startsWith("SRB-44") || serailnumer.startsWith("SRB-33") || serailnumer.startsWith("PAD") || serailnumer.startsWith("SRS-00") || serailnumer.startsWith("SRP-00") ||
                    serailnumer.startsWith("SRS-01") || serailnumer.startsWith("SRL-01") || serailnumer.startsWith("SRP-01") || serailnumer.startsWith("SRD-01")|| serailnumer.startsWith("SRG-01") ||
                    serailnumer.startsWith("SRE-01") || serailnumer.startsWith("PDQ-00") || serailnumer.startsWith("SRD-11") || serailnumer.startsWith("SRD-22") || serailnumer.startsWith("SRE-02") || serailnumer.startsWith("SRD-33") || serailnumer.startsWith("SAF-11")||serailnumer.startsWith("SAF-22"));
        }
        // The conditional operator binds more loosely than &&, so its condition is the whole
        // conjunction. Only an SRE-02 serial with isAddDevice true yields false outright; in every
        // other case the prefix list decides. Example: an SRE-02 serial gives false when adding
        // and true otherwise, and a null serial gives false in both branches.
        return isAddDevice && serailnumer != null && serailnumer.startsWith("SRE-02") ? false : serailnumer != null && (serailnumer.startsWith("RAS") || serailnumer.startsWith("DEVKIT") || serailnumer.startsWith("DOOR-33")
                || serailnumer.startsWith("SRB-44") || serailnumer.startsWith("SRB-33") || serailnumer.startsWith("PAD") || serailnumer.startsWith("SRS-00") || serailnumer.startsWith("SRP-00") ||
                serailnumer.startsWith("SRS-01") || serailnumer.startsWith("SRL-01") || serailnumer.startsWith("SRP-01") || serailnumer.startsWith("SRD-01")|| serailnumer.startsWith("SRG-01") ||
                serailnumer.startsWith("SRE-01") || serailnumer.startsWith("PDQ-00") || serailnumer.startsWith("SRD-11") || serailnumer.startsWith("SRD-22") || serailnumer.startsWith("SRE-02") || serailnumer.startsWith("SRD-33") || serailnumer.startsWith("SAF-11")||serailnumer.startsWith("SAF-22"));
    }

	/**
	 * True for serials starting PDQ-00, PAD or DEVKIT; only the start is tested, so any serial
	 * whose first three letters are PAD matches. A null serial throws NullPointerException.
	 */
	public static boolean isNotAllowStatusRemoteOperation(String serailnumer) {
		return serailnumer.startsWith("PDQ-00") || serailnumer.startsWith("PAD") || serailnumer.startsWith("DEVKIT");

	}

    /**
     * Unlike most predicates here, a null serial returns false instead of throwing.
     */
    public static boolean isNonHomeScreenDevice(String serailnumer) {
		return serailnumer != null && (serailnumer.startsWith("SRD-01") || serailnumer.startsWith("SRE-02") || serailnumer.startsWith("SRB-33")|| serailnumer.startsWith("SRE-01"));
	}

    /**
     * Only SRG-01 serials qualify.
     */
    public static boolean isAllow100UsersSupport(String serailnumer) {
		return serailnumer.startsWith("SRG-01");

	}

	/**
	 * True for the listed prefixes. A null serial throws NullPointerException at the first
	 * startsWith.
	 */
	public static boolean isConnectedDisconnectedStatus(String serailNo) {
		return serailNo.startsWith("DEVKIT") || serailNo.startsWith("PAD") || serailNo.startsWith("SRS-01")
				|| serailNo.startsWith("SRL-01") || serailNo.startsWith("PDQ-00")
				|| serailNo.startsWith("SAF-11")
				|| serailNo.startsWith("SAF-22")
                || serailNo.startsWith("SRE-01") || serailNo.startsWith("SRE-02")|| serailNo.startsWith("SRB-33");

	}

    /**
     * Picks between two templates. In the multi-bridge case only $SRDevice$ is filled and srBridge
     * is not used; otherwise both tokens are filled. A null isMutiBridge throws
     * NullPointerException on unboxing.
     */
    public static String getRemoteOperationEnableMessageAre(Boolean isMutiBridge ,String srBridge,String srDevice,Context mContext)
    {
        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");
        String meg ;
        if (isMutiBridge)
        {
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "BridgeConfigurationMulti").getValue().replace("$SRDevice$",srDevice);
        }
        else
        {
          meg  = Utils.getMessagesByKey(messagesModel.getMessages(), "BridgeConfiguration").getValue()
                    .replace("$SRDevice$",srDevice).replace("$SRBridge$",srBridge);
        }
        return meg;
    }

	/**
	 * Negates a prefix list, then also excludes every serial isNonHomeScreenDevice accepts:
	 * SRD-01, SRE-02, SRB-33 and SRE-01. A null serial throws at the first startsWith before the
	 * null-safe helper is reached. Example: a RAS serial passes every test and gives true, while
	 * an SRB-33 serial fails only the last test and gives false.
	 */
	public static boolean isAllowToSetLocation(String serailnumer) {
		return !serailnumer.startsWith("SRL-01")&& !serailnumer.startsWith("DEVKIT") && !serailnumer.startsWith("PAD") && !serailnumer.startsWith("PDQ-00")
                && !serailnumer.startsWith("SAF-11") && !serailnumer.startsWith("SAF-22")
				&& !isNonHomeScreenDevice(serailnumer);

	}

    /**
     * True for the lock, padlock, PDQ, SRD and SAF prefixes listed; a null serial throws
     * NullPointerException.
     */
    public static boolean isAllowToShowBattery(String serailnumer) {
        return serailnumer.startsWith("RAS") || serailnumer.startsWith("DOOR-33") || serailnumer.startsWith("PAD") || serailnumer.startsWith("PDQ-00") ||
                serailnumer.startsWith("SRD-11") || serailnumer.startsWith("SRD-22") || serailnumer.startsWith("SRD-33")
                 || serailnumer.startsWith("SAF-11") || serailnumer.startsWith("SAF-22");
    }

    /**
     * Only the three SRD variants 11, 22 and 33 allow calibration.
     */
    public static boolean isAllowCalibration(String serailnumer) {
        return serailnumer.startsWith("SRD-11") || serailnumer.startsWith("SRD-22") ||
                serailnumer.startsWith("SRD-33");
    }



    /**
     * Reads RemoteIndirectMessage from the "ProgressAndToast" group and fills two tokens.
     * Replacing $SRDevice$ first leaves $ViaSRDevice$ intact, because in that token the dollar
     * sign does not sit directly before "SRDevice".
     */
    public static String getRemoteIndirectMessage(String firdtDevice,String secondDevice, Context context)
    {
        MessagesModel messagesModelProgress = SecuRemoteSmartApp.get(context)
                .getScreenMessages("ProgressAndToast");

        return Utils.getMessagesByKey(messagesModelProgress.getMessages(), "RemoteIndirectMessage").getValue()
                .replace("$SRDevice$",firdtDevice)
                .replace("$ViaSRDevice$",secondDevice);
    }

    /**
     * Slots in order are device, bridge, device. Example: ("Hall", "Gate") gives "Gate is assigned
     * in Hall. To start remote operation, Please operate Gate locally once".
     */
    public static String getRemoteOperationEnableMessageIs(String srBridge,String srDevice)
    {
        return String.format("%s is assigned in %s. To start remote operation, Please operate %s locally once",srDevice ,srBridge,srDevice);
    }

    /**
     * Same two-template choice as getRemoteOperationEnableMessageAre, using the disable texts; in
     * the multi-bridge case srBridge is not used.
     */
    public static String getRemoteOperationDisableMessageAre(Boolean isMutiBridge ,String srBridge,String srDevice,Context mContext )
    {

        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");
        String meg;
        if (isMutiBridge)
        {
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "RemoteOperationDisableMulti").getValue().replace("$SRDevice$",srDevice);
        }
        else
        {
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "RemoteOperationDisable").getValue()
                    .replace("$SRDevice$",srDevice).replace("$SRBridge$",srBridge);
        }
        return meg;
    }


    /**
     * A null or empty alias becomes "SR Device". SRB-44 serials use their own template, which gets
     * only the device token. Any other serial also needs the bridge alias from
     * getAssignBridgeAlis, which falls back to "SR Bridge" when the lookup gives an empty string,
     * as it does for an empty result list.
     */
    public static String getSRDeviceNotConnectedMeg(String alisSRDevice,String serailNo,Context mContext)
    {
        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");

        if(alisSRDevice == null || alisSRDevice.length() == 0){
            alisSRDevice = "SR Device";
        }
        String meg;
        if (serailNo.startsWith("SRB-44")){
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "SRDeviceNotConnected_44").getValue().replace("$SRDevice$",alisSRDevice);
        }else{
            String AlisBridge = getAssignBridgeAlis(serailNo);
            if(AlisBridge == null || AlisBridge.length() == 0){
                AlisBridge = "SR Bridge";
            }
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "SRDeviceNotConnected").getValue().replace("$SRDevice$",alisSRDevice).
                    replace("$SRBridge$",AlisBridge);
        }
        return meg;
    }


    /**
     * The bridge fills the middle two slots. Example: ("Hall", "Gate") gives "Gate is unassigned
     * from Hall. Now Hall will no longer be able to operate Gate".
     */
    public static String getRemoteOperationDisableMessagesIs(String srBridge,String srDevice)
    {
        return String.format("%s is unassigned from %s. Now %s will no longer be able to operate %s",srDevice,srBridge,srBridge,srDevice);
    }

   /**
    * Example: "Front Door" gives a prompt ending "Enter your Front Door's Developer PIN to
    * continue.", after a blank line.
    */
   public static String getDeveloperPinMessage(String deviceName){
       return  String.format("Enter Developer PIN. \n\nEnter your %s's Developer PIN to continue.",deviceName);
   }

    /**
     * Turns each literal "SR Device" into the possessive of deviceName. Progress texts keep their
     * "..." ellipsis, while other texts lose every "..." first. Example: ("Gate", "Reading SR
     * Device settings...") with isProgress false gives "Reading Gate's settings".
     */
    public static String getAlisApostrophyWithMessage(Boolean isProgress ,String deviceName, String meg){
        if (isProgress){
            return  meg.replace("SR Device", deviceName + "'s");
        }
        else {
            if(meg.contains("..."))
                meg = meg.replace("...", "");
            return  meg.replace("SR Device", deviceName + "'s");
        }
    }
    /**
     * Fills only $SRDevice$ in the BridgeNotAssignMessage entry of the "RemoteOperationMessages"
     * group.
     */
    public static String getBridgeNotAssignMessage(String deviceName,Context mContex)
    {
        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContex)
                .getScreenMessages("RemoteOperationMessages");

        return Utils.getMessagesByKey(messagesModel.getMessages(), "BridgeNotAssignMessage").getValue().replace("$SRDevice$",deviceName);
    }
    /**
     * A null or blank name returns the sentence with no name in it; otherwise the name is
     * formatted into the middle. The blank test trims first, so a name made only of spaces counts
     * as blank.
     */
    public static String getUserNameAlreadyExistsMessage(String deviceName)
   {
        if (deviceName == null || deviceName.trim().length() == 0) {
            deviceName = "User Device with Name already exists. Please enter a different name";
            return deviceName;
        }
        return String.format("User Device with Name %s already exists. Please enter a different name", deviceName);
   }

    /**
     * Applies the same ellipsis rule as getAlisWithMessage, then replaces "SR Device" and "SR
     * Bridge" in that order. Because the bridge replace runs on the result, a deviceName that
     * itself contains "SR Bridge" is rewritten as well.
     */
    public static String getAlisWithSRMessage(Boolean isProgress ,String deviceName, String bridgeName,String meg){
        if (isProgress){
            return  meg.replace("SR Device", deviceName).replace("SR Bridge",bridgeName);
        }
        else {
            if(meg.contains("..."))
                meg = meg.replace("...", "");
            return  meg.replace("SR Device", deviceName).replace("SR Bridge",bridgeName);
        }
    }

	/**
	 * getRemoteOperationMessages calls this with isProgress false, so error texts lose their "..."
	 * when personalised. Example: "SR Device is busy..." with "Gate" gives "Gate is busy".
	 */
	public static String getAlisWithMessage(Boolean isProgress ,String deviceName, String meg){
        if (isProgress){
            return  meg.replace("SR Device", deviceName);
        }
        else {
            if(meg.contains("..."))
                meg = meg.replace("...", "");
            return  meg.replace("SR Device", deviceName);
        }
    }
    /**
     * A plain, case-sensitive replace of every occurrence of defaultName, so "sr bridge" is left
     * alone; getMeg passes "SR Bridge" here.
     */
    public static String getCustomMessages(String defaultName,String deviceName, String meg){
           return  meg.replace(defaultName, deviceName);
    }
    /**
     * Reads AliasNameChanged from the "ProgressAndToast" group and fills $SRDevice$ with the new
     * name.
     */
    public static String getAliasNameChangedMessage(String newDeviceName ,Context mContext)
    {
        MessagesModel messagesModelProgress = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("ProgressAndToast");

        return Utils.getMessagesByKey(messagesModelProgress.getMessages(), "AliasNameChanged").getValue().replace("$SRDevice$",newDeviceName);
    }

    /**
     * Slots in order are the device name, the invite code, and the package name, which becomes the
     * id parameter of the store address.
     */
    public static String getInviteCodeLinkMessage(String deviceName,String code,String packageName){
        return String.format("Admin allows you access of %s. When prompted for an invite code, enter %s. Download the SR App at https://play.google.com/store/apps/details?id=%s",deviceName,code,packageName);
    }

    /**
     * Unlike getFormattedString, the template is the second argument and the value the first.
     */
    public static String getSRAlisDeviceMessage(String alis,String meg){
       return String.format(meg,alis);
    }

	/**
	 * Fills every $SRDevice$ with alis, or with "SR Device" when alis is null or empty; code 51 of
	 * getRemoteOperationMessages uses this.
	 */
	public static String getMessageWithAlis(String alis,String meg){
		String returnMesage ;
		if (alis != null && alis.length()>0){
			 returnMesage = meg.replace("$SRDevice$",alis);
		}
		else {
			 returnMesage = meg.replace("$SRDevice$","SR Device");
		}
		return returnMesage;
	}

    /**
     * A non-empty currentVersion picks the template with $CurrentVersion$ and $NewVersion$. A null
     * or empty one picks the plain template, and newVersion is then ignored.
     */
    public static String getNewFirmwareUpgradeAvailableMsg(String currentVersion,String newVersion,Context mContext){

        MessagesModel messagesModel = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");
        String meg;
        if (currentVersion != null && currentVersion.length() > 0)
        {
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "NewFirmwareUpgradeAvailableWithVersion").getValue()
                    .replace("$CurrentVersion$",currentVersion).replace("$NewVersion$",newVersion);
        }
        else
        {
            meg = Utils.getMessagesByKey(messagesModel.getMessages(), "NewFirmwareUpgradeAvailable").getValue();
        }
        return meg;
    }
    /**
     * Turns a remote-operation error code into display text in two stages. First the switch reads,
     * from the "RemoteOperationMessages" group, the entry whose key is the code in decimal, or a
     * suffixed key such as "18_android" or "52_Garage". Each case chooses between getValue,
     * getValueDevice and getValueBridge. Then, unless the case already handled aliases, "SR
     * Device" and "SR Bridge" in the text are swapped for the aliases stored for sernumber. A code
     * without a case, for example 99, gives "Undefined error: 99".
     */
    public static String getRemoteOperationMessages(int errorCode,boolean isGarage,String sernumber,Context mContext)  {
        String message;
        // Set by cases that personalise their own text or keep it as read; when true, the alias
        // pass at the end is skipped.
        Boolean isDoAlias = false;
        MessagesModel messagesModelScreen = SecuRemoteSmartApp.get(mContext)
                .getScreenMessages("RemoteOperationMessages");
        switch (errorCode) {
            case 0:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "0").getValue();
                break;
            case 1:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "1").getValue();
                break;
            case 2:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "2").getValueDevice();
                break;
            case 3:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "3").getValue();
                break;
            case 4:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "4").getValue();
                break;
            case 5:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "5").getValue();
                break;
            case 6:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "6").getValue();
                break;
            case 7:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "7").getValueDevice();
                break;
            case 8:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "8").getValue();
                break;
            case 9:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "9").getValueDevice();
                break;
            case 10:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "10").getValue();
                break;
			case 11:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "11").getValue();
				break;
			case 12:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "12").getValue();
				break;
			case 13:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "13").getValue();
				break;
			case 14:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "14").getValueDevice();
				break;
			case 15:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "15").getValue();
				break;
			case 16:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "16").getValue();
				break;
			case 17:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "17").getValueDevice();
				break;
			case 18:
				// Codes 18, 21 and 22 turn $SRBridge$ into the literal "SR Bridge". The contains
				// check at the end then finds that text, so the bridge alias pass replaces it.
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "18_android").getValueDevice().replace("$SRBridge$",Messages.kMsgSRBridge);
				break;
			case 19:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "19").getValue();
				break;
			case 20:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "20").getValueDevice();
				break;
			case 21:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "21").getValueDevice().replace("$SRBridge$",Messages.kMsgSRBridge);
				break;
			case 22:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "22_android").getValueDevice().replace("$SRBridge$",Messages.kMsgSRBridge);
				break;
			case 23:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "23").getValueDevice();
				break;
			case 24:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "24").getValue();
				break;
			case 25:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "25_android").getValueBridge();
				break;
			case 26:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "26").getValue();
				break;
			case 27:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "27").getValue();
				break;
			case 28:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "28").getValue();
				break;
			case 29:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "29").getValue();
				break;
			case 30:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "30").getValueBridge();
				break;
			case 31:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "31_android").getValueBridge();
				break;
			case 32:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "32").getValueDevice();
				break;
			case 33:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "33").getValue();
				break;
			case 34:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "34").getValueDevice();
				break;
			case 35:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "35").getValueDevice();
				break;
			case 36:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "36").getValue();
				break;
			case 37:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "37").getValueDevice();
				break;
			case 38:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "38").getValue();
				break;
            case 42:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "42").getValueDevice();
				break;
            case 43:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "43").getValueDevice();
                break;
            case 44:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "44").getValue();
                break;
			// Code 51 fills $SRDevice$ from the stored alias right here, falling back to "SR
			// Device" through getMessageWithAlis, and sets isDoAlias so the pass at the end is not
			// applied on top.
			case 51:
				isDoAlias = true;
				String Alis = SecuRemoteSmart.BDA.appStorage.getDbhelper().getAliasName(sernumber);
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "51").getValueDevice();
				message = Messages.getMessageWithAlis(Alis, message);
				break;
			// Codes 52 and 53 read a separate _Garage entry when isGarage is true.
			case 52:
				if (isGarage)
					message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "52_Garage").getValueDevice();
				else
					message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "52").getValueDevice();
				break;
			case 53:
				if (isGarage)
					message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "53_Garage").getValueDevice();
				else
					message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "53").getValueDevice();
				break;
			case 54:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "54").getValueDevice();
				break;
			case 55:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "55").getValueDevice();
				break;
			// Codes 56 and 68 set isDoAlias without any substitution, so their text is returned
			// exactly as read from the group.
			case 56:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "56").getValue();
				isDoAlias = true;
				break;
			case 57:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "57").getValueDevice();
				break;
			case 58:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "58").getValue();
				break;
			case 59:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "59").getValue();
				break;
			case 60:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "60").getValueDevice();
				break;
			case 61:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "61").getValueDevice();
				break;
			case 62:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "62").getValueDevice();
				break;
			case 63:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "63").getValueDevice();
				break;
			case 64:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "64").getValueDevice();
				break;
			case 65:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "65").getValueDevice();
				break;
			case 66:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "66").getValueDevice();
				break;
            case 67:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "67").getValueDevice();
                break;
            case 68:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "68").getValue();
                isDoAlias = true;
                break;
            case 69:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "69").getValue();
                break;
            case 70:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "70").getValue();
                break;

            case 71:
                message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "71").getValue();
                break;
			// Code 72 uses the home-screen alias instead of a database lookup, and only when that
			// alias is non-empty; otherwise "SR Device" stays as written.
			case 72:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "72").getValueDevice();
				isDoAlias = true;
				if(SecuRemoteSmart.home_screen_device_alias!= null && SecuRemoteSmart.home_screen_device_alias.length()>0)
                message = message.replace("SR Device",SecuRemoteSmart.home_screen_device_alias);
				break;
			case 73:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "73").getValueDevice();
				break;
			case 74:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "74").getValueDevice();
				break;
			case 75:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "75").getValueDevice();
				break;
			case 76:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "76").getValueDevice();
				break;
			case 105:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "105").getValue();
				break;
			case 108:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "108").getValue();
				break;
			case 109:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "109").getValue();
				break;
			case 110:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "110").getValue();
				break;
			case 111:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "111").getValue();
				break;
			case 112:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "112").getValue();
				break;
			case 257:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "257").getValue();
				break;
			case 258:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "258").getValueDevice();
				break;
			case 259:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "259").getValue();
				break;
			case 260:
				message = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "260").getValue();
				break;
            // String.format renders the code in decimal. Example: 99 gives "Undefined error: 99",
            // and a negative code such as -1 gives "Undefined error: -1".
            default:
                message = String.format("Undefined error: %d", errorCode);
                break;

        }
        // The alias pass needs a non-null serial and runs only when no case set isDoAlias. Both
        // contains checks look at the text before any replacement.
        if(sernumber != null && !isDoAlias)
        {
            boolean isSRBridge = false;
            boolean isSRDevice = false;
            if (message.contains("SR Device"))
                isSRDevice =true;
            if (message.contains("SR Bridge"))
                isSRBridge = true;
            // The device alias comes from the database helper and falls back to "SR Device".
            // getAlisWithMessage with false still strips "..." even when the fallback leaves the
            // name unchanged. Example: alias "Gate" turns "SR Device is not responding..." into
            // "Gate is not responding".
            if (isSRDevice && SecuRemoteSmart.BDA != null) {

                String Alis = SecuRemoteSmart.BDA.appStorage.getDbhelper().getAliasName(sernumber);
                if (Alis == null || Alis.length() == 0) {
                    Alis = "SR Device";
                }
                if (Alis != null) {
                     message = Messages.getAlisWithMessage(false, Alis, message);
                }
            }
            // getMeg does the bridge lookup and returns the text unchanged when BDA is null.
            if (isSRBridge)
            {
				message = getMeg(message,sernumber);
            }
        }


        return message;

    }
   /**
    * Does the same lookup and flattening as getMeg, but returns the alias string itself. One
    * bridge gives its name, several give a comma-and-space separated list, and none gives an empty
    * string. Square brackets inside an alias are removed too, because the replace is not limited
    * to the list's own brackets.
    */
   public static String getAssignBridgeAlis(String sernumber){
       List<String> list = new ArrayList<String>();
       list.add(sernumber);
       List<String> bridgeList = SecuRemoteSmart.BDA.appStorage.getDbhelper()
               .getBridgeAlisName(list);
       String AlisBridge = bridgeList.toString()
               .replace("[", "").replace("]", "");

       return AlisBridge;

   }
    /**
     * Maps an operation code to its display label, with "Undefined" for unlisted codes such as 5.
     * Several codes share labels: 3 and 18 give "Open", 4 and 17 give "Close", and 16 and 30 give
     * "Auto Lock". isFirst matters only for 24 and 25, choosing the Switch label when true and the
     * Plug label when false. It is unboxed only there, so a null isFirst does no harm for other
     * codes. A null code throws NullPointerException when the switch unboxes it.
     */
    public static String getOperationType(Integer code,Boolean isFirst){
        String actiontypeUI = "Undefined";
        switch (code) {
            case 1:
                actiontypeUI =  "Unlock";
                break;
            case 2:
                actiontypeUI =  "Lock";
                break;

            case 3:
                actiontypeUI =  "Open";
                break;

            case 4:
                actiontypeUI =  "Close";
                break;

            case 12:
                actiontypeUI =  "Internal Lock";
                break;
            case 13:
                actiontypeUI =  "Internal Unlock";
                break;
            case 14:
                actiontypeUI =  "External Lock";
                break;
            case 15:
                actiontypeUI =  "External Unlock";
                break;
            case 16:
                actiontypeUI =  "Auto Lock";
                break;
            case 17:
                actiontypeUI =  "Close";
                break;
            case 18:
                actiontypeUI = "Open";
                break;
            case 19:
                actiontypeUI =  "Internal Lock Battery Low";
                break;
            case 20:
                actiontypeUI =  "External Lock Battery Low";
                break;
            case 21:
                actiontypeUI =  "Device Removed";
                break;
            case 22:
                actiontypeUI =  "Device Assigned";
                break;
            case 23:
                actiontypeUI = "Factory Reset";
                break;
            case 24:
            		actiontypeUI =isFirst ? "Switch On" : "Plug On";
                break;
            case 25:
                actiontypeUI = isFirst ? "Switch Off":"Plug Off";
                break;
            case 26:
                actiontypeUI =  "Door Sensor Close";
                break;
            case 27:
                actiontypeUI = "Door Sensor Open";
                break;
            case 28:
                actiontypeUI = "Back Cover Opened";
                break;
            case 29:
                actiontypeUI = "Back Cover Closed";
                break;
            case 30:
                actiontypeUI =  "Auto Lock";
                break;
            case 31:
            		actiontypeUI = "Keypad Unlock";
                break;
            case 32:
                actiontypeUI = "Keypad Lock";
                break;
            case 33:
                actiontypeUI =  "Attempt of Device Hack";
                break;
            case 34:
                actiontypeUI =  "Programming Code Changed";
                break;
            case 35:
                actiontypeUI =  "Battery Low";
                break;
            case 36:
                actiontypeUI =  "Device Registered in new Account";
                break;
			case 51:
				actiontypeUI =  "Lock";
				break;
			case 52:
				actiontypeUI =  "Unlock";
				break;
			// Code 72 reuses the getMessage72 text and adds a closing full stop.
			case 72:
				actiontypeUI =  getMessage72()+".";
				break;

        }
        return actiontypeUI;
    }

    /**
     * Formats an advice sentence for network state iCase. Each listed case puts strAlias into
     * every %s slot, and cases 10 and 11 give the same text. An unlisted value such as 20 gives
     * "Error Code 20 : Undefined Error.", and a null alias is printed as "null" by String.format.
     */
    public static String getSRENetworkMessage(String strAlias,int iCase)
    {

        String strAdvicemeg;

        switch (iCase)
        {
            case 1:
                strAdvicemeg =String.format("%s is not assigned in SR Bridge.",strAlias );
                break;
            case 2:
                strAdvicemeg = String.format("Could not find any SR Bridge within range. Please make sure SR Bridge is powered on and %s is within range.",strAlias );
                break;
            case 3:
                strAdvicemeg =String.format("%s is waiting to connect to SR Bridge.", strAlias );
                break;
            case 4:
                // The alias fills both slots, naming the device both as the one needing remote
                // support and as the one the new bridge must be near.
                strAdvicemeg =String.format("SR Bridge Exceeded maximum # of SR Devices supported. For adding remote support to %s, Please buy new SR Bridge online - http://vendor.example/products/devices/ and install it within range of %s.", strAlias,strAlias );
                break;
            case 5:
                strAdvicemeg = String.format("%s is connecting to SR Bridge.",strAlias);
                break;
            case 6:
                strAdvicemeg = String.format("%s is not assigned in SR Bridge. Please power off SR Bridge and power it on.",strAlias);
                break;
            case 7:
                strAdvicemeg = String.format("%s is connected to SR Bridge.",strAlias);
                break;
            case 8:
                strAdvicemeg = String.format("Please disconnect from %s locally. Turn OFF Bluetooth of your smart phone and Turn ON again.",strAlias);
                break;
            case 9:
                strAdvicemeg = String.format("SR Network is busy now. Please operate %s locally once.",strAlias);
                break;
            case 10:
                strAdvicemeg = String.format("%s lost connectivity with SR Bridge. Please ensure %s is not blocked with any object and/or in proximity to cordless phone, Wi-Fi Router, Microwave Oven etc.",strAlias,strAlias);
                break;
            case 11:
                strAdvicemeg = String.format("%s lost connectivity with SR Bridge. Please ensure %s is not blocked with any object and/or in proximity to cordless phone, Wi-Fi Router, Microwave Oven etc.",strAlias,strAlias);
                break;
            case 12:
                strAdvicemeg =String.format("Please make sure SR Bridge and %s are within range. Also there is not wireless interference such as cordless phones, Wi-Fi etc.",strAlias);
                break;
            case 13:
                strAdvicemeg = String.format("%s is authorising with SR Portal.",strAlias);
                break;
            case 14:
                strAdvicemeg = String.format("%s is searching for SR Bridge.",strAlias);
                break;
            case 15:
                strAdvicemeg = String.format("%s is searching for Range Extender.",strAlias);
                break;
            case 16:
                strAdvicemeg = String.format("Could not find any SR Bridge/SR Range Extender within range. Please make sure SR Bridge/SR Range Extender is powered on and %s is within range.",strAlias);
                break;
            default:
                strAdvicemeg = String.format("Error Code %d : Undefined Error.", iCase);
                break;
        }
        return strAdvicemeg;

    }

	// Maps an SRO audit message to a device status; messages without a status give null
	public static String getStatusFromSROMeg(String meg) {
		// The outer if has no braces, so its body is the whole else-if chain; "Not Reported", in
		// any letter case, skips every comparison and null is returned. Matches are whole-string
		// and case-insensitive: "DEVICE LOCKED USING KEYPAD" gives "locked", while "Device
		// locked." with a trailing period matches nothing and gives null. Branches that assign
		// null give the same result as unmatched text. The statuses produced are unlocked, locked,
		// opened, closed, on and off, and a null meg throws NullPointerException at the first
		// test.
		String strStatus = null;
		if (!meg.equalsIgnoreCase("Not Reported"))
			if (meg.equalsIgnoreCase("Device unlocked"))
				strStatus = "unlocked";
			else if (meg.equalsIgnoreCase("Device locked"))
				strStatus = "locked";
			else if (meg.equalsIgnoreCase("Device opened"))
				strStatus = "opened";
			else if (meg.equalsIgnoreCase("Device closed"))
				strStatus = "closed";
			else if (meg.equalsIgnoreCase("Relay operation - momentary"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Relay operation - sustained"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Solenoid operated"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Forward motor operation"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Reverse motor operation"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("The light is on"))
				strStatus = "on";
			else if (meg.equalsIgnoreCase("The light is off"))
				strStatus = "off";
			else if (meg.equalsIgnoreCase("Device locked using the internal button"))
				strStatus = "locked";
			else if (meg.equalsIgnoreCase("Device unlocked using the internal button"))
				strStatus = "unlocked";
			else if (meg.equalsIgnoreCase("Device locked using the external button"))
				strStatus = "locked";
			else if (meg.equalsIgnoreCase("Device unlocked using the external button"))
				strStatus = "unlocked";
			else if (meg.equalsIgnoreCase("Auto-Lock request"))
				strStatus = "locked";
			else if (meg.equalsIgnoreCase("Closed by button"))
				strStatus = "closed";
			else if (meg.equalsIgnoreCase("Opened by button"))
				strStatus = "opened";
			else if (meg.equalsIgnoreCase("Locked or unlocked by internal button"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Locked or unlocked by external button"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Device removed from account"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Device assigned to account"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Device manually factory reset"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("SR Device turned on manually"))
				strStatus = "on";
			else if (meg.equalsIgnoreCase("SR Device turned off manually"))
				strStatus = "off";
			else if (meg.equalsIgnoreCase("Door status changed to open"))
				strStatus = "opened";
			else if (meg.equalsIgnoreCase("Door status changed to closed"))
				strStatus = "closed";
			else if (meg.equalsIgnoreCase("Device back cover opened"))
				strStatus = "opened";
			else if (meg.equalsIgnoreCase("Device back cover closed"))
				strStatus = "closed";
			else if (meg.equalsIgnoreCase("Device unlocked using keypad"))
				strStatus = "unlocked";
			else if (meg.equalsIgnoreCase("Device locked using keypad"))
				strStatus = "locked";
			else if (meg.equalsIgnoreCase("Device keypad locked out, unauthorized attempts to operate"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Programming code has been changed"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("SR Device has lost connectivity"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("SR Device has rejoined network"))
				strStatus = null;
			else if (meg.equalsIgnoreCase("Water detected by the device"))
				strStatus = null;
            else if (meg.equalsIgnoreCase("Motion detected by the device"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Switch was pressed"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Switch was released"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Temperature below low threshold"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Temperature above high threshold"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Humidity below low threshold"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("Humidity above high threshold"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("External battery below low threshold"))
                strStatus = null;
            else if (meg.equalsIgnoreCase("External battery above high threshold"))
                strStatus = null;
			else if (meg.equalsIgnoreCase("Data read"))
				strStatus = null;

		// Holds null unless a branch that names a state matched.
		return strStatus;
	}

    /**
     * True for SRB-33, SRE-01 and SRE-02 serials, all three of which isNonHomeScreenDevice also
     * accepts along with SRD-01. A null serial throws NullPointerException.
     */
    public static boolean isNonOperableDeviece(String serialNo)
    {
        return serialNo.startsWith("SRB-33") || serialNo.startsWith("SRE-01") || serialNo.startsWith("SRE-02");
    }
}
