/*
 * Turns a hex-encoded diagnostics string into display-ready text fields, each tagged with a Simple
 * XML attribute name so the object can be written to or read from XML attributes. The constructor
 * cuts the string at fixed offsets and converts each slice to decimal text, a signed dBm value,
 * raw hex or a clock time, storing the result through the matching setter. getTimeEpoch does the
 * clock-time conversion, using the device's 12/24-hour setting. Fields whose slice lies past the
 * end of a short string stay null.
 */
package com.pelmeren.securemotesmartapp.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;

public class ANTDebugInfoModel {
    /**
     * The constructor sets this fallback text to null as soon as a non-empty diagnostics string
     * arrives. It is therefore non-null only when there was nothing to parse.
     */
    @Attribute(name = "AntDeviceDiagnostics", required = false, empty = "")
    String log = "Ant Diagnostics Debug Details Not found";

    /**
     * Each block ID comes from a 4-hex-digit slice, so it holds a decimal value from 0 to 65535.
     * For example, "00FF" gives "255".
     */
    @Attribute(name = "Block NWID - 1", required = false, empty = "")
    String BlockNetworkID1;

    @Attribute(name = "Block NWID - 2", required = false, empty = "")
    String BlockNetworkID2;

    @Attribute(name = "Block NWID - 3", required = false, empty = "")
    String BlockNetworkID3;

    @Attribute(name = "Block NWID - 4", required = false, empty = "")
    String BlockNetworkID4;

    /**
     * Filled from a 2-hex-digit slice read as a signed byte and suffixed with " dBm", so the
     * stored text can be negative.
     */
    @Attribute(name = "Ant Device Diagnostics Information :: ANTRSSI", required = false, empty = "")
    String ANTRSSI;

    /**
     * Filled by getTimeEpoch from an 8-hex-digit slice, so it holds clock text such as "01:01:01"
     * rather than a count.
     */
    @Attribute(name = "Uptime", required = false, empty = "")
    String ConnectionUptime;

    @Attribute(name = "Connection UpTime", required = false, empty = "")
    String PreviousConnectionUpTime;

    /**
     * Unlike the block IDs, this keeps the raw 4 hex characters without converting them to
     * decimal.
     */
    @Attribute(name = "Current NWID", required = false, empty = "")
    String CurrentNWID;

    @Attribute(name = "Rx Message", required = false, empty = "")
    String TotalRX;

    @Attribute(name = "Tx Message", required = false, empty = "")
    String TotalTX;

    @Attribute(name = "Tx Failed Message", required = false, empty = "")
    String TotalTXFailed;

    @Attribute(name = "Sensor Event", required = false, empty = "")
    String TotalSensorEventGenerated;

    @Attribute(name = "Poll Message", required = false, empty = "")
    String TotalPollMessageReceived;

    @Attribute(name = "Broadcast Message", required = false, empty = "")
    String TotalBroadcastMessageReceived;

    @Attribute(name = "Collision Count", required = false, empty = "")
    String TotalCollisionCount;

    /**
     * Comes from a 2-hex-digit slice only, so its range is 0 to 255.
     */
    @Attribute(name = "Total Connection Attempt", required = false, empty = "")
    String TotalConnectionAttempt;

    /**
     * Another 8-hex-digit slice shown as clock text by getTimeEpoch.
     */
    @Attribute(name = "Network Outage Time", required = false, empty = "")
    String NetworkOutageTime;


    /**
     * This field and the last two below come from 2-hex-digit slices (0 to 255). The scanning
     * count above them uses 4 digits.
     */
    @Attribute(name = "Last Disconnect Channel Close Reason", required = false, empty = "")
    String LastDisconnectChannelCloseReason;


    @Attribute(name = "# of Time Channel Open for Scanning", required = false, empty = "")
    String TimeChannelOpenforScanning;

    @Attribute(name = "Self Disconnection Count", required = false, empty = "")
    String SelfDisconnectionCount;

    @Attribute(name = "# of Time device disconnected from Network", required = false, empty = "")
    String TimeDeviceDisconnectedFromNetwork;

    public String getBlockNetworkID1() {
        return BlockNetworkID1;
    }

    public void setBlockNetworkID1(String blockNetworkID1) {
        BlockNetworkID1 = blockNetworkID1;
    }

    public String getBlockNetworkID2() {
        return BlockNetworkID2;
    }

    public void setBlockNetworkID2(String blockNetworkID2) {
        BlockNetworkID2 = blockNetworkID2;
    }

    public String getBlockNetworkID3() {
        return BlockNetworkID3;
    }

    public void setBlockNetworkID3(String blockNetworkID3) {
        BlockNetworkID3 = blockNetworkID3;
    }

    public String getBlockNetworkID4() {
        return BlockNetworkID4;
    }

    public void setBlockNetworkID4(String blockNetworkID4) {
        BlockNetworkID4 = blockNetworkID4;
    }

    public String getANTRSSI() {
        return ANTRSSI;
    }

    public void setANTRSSI(String ANTRSSI) {
        this.ANTRSSI = ANTRSSI;
    }

    public String getConnectionUptime() {
        return ConnectionUptime;
    }

    public void setConnectionUptime(String connectionUptime) {
        ConnectionUptime = connectionUptime;
    }

    public String getPreviousConnectionUpTime() {
        return PreviousConnectionUpTime;
    }

    public void setPreviousConnectionUpTime(String previousConnectionUpTime) {
        PreviousConnectionUpTime = previousConnectionUpTime;
    }

    public String getCurrentNWID() {
        return CurrentNWID;
    }

    public void setCurrentNWID(String currentNWID) {
        CurrentNWID = currentNWID;
    }

    public String getTotalRX() {
        return TotalRX;
    }

    public void setTotalRX(String totalRX) {
        TotalRX = totalRX;
    }

    public String getTotalTX() {
        return TotalTX;
    }

    public void setTotalTX(String totalTX) {
        TotalTX = totalTX;
    }

    public String getTotalTXFailed() {
        return TotalTXFailed;
    }

    public void setTotalTXFailed(String totalTXFailed) {
        TotalTXFailed = totalTXFailed;
    }

    public String getTotalSensorEventGenerated() {
        return TotalSensorEventGenerated;
    }

    public void setTotalSensorEventGenerated(String totalSensorEventGenerated) {
        TotalSensorEventGenerated = totalSensorEventGenerated;
    }

    public String getTotalPollMessageReceived() {
        return TotalPollMessageReceived;
    }

    public void setTotalPollMessageReceived(String totalPollMessageReceived) {
        TotalPollMessageReceived = totalPollMessageReceived;
    }

    public String getTotalBroadcastMessageReceived() {
        return TotalBroadcastMessageReceived;
    }

    public void setTotalBroadcastMessageReceived(String totalBroadcastMessageReceived) {
        TotalBroadcastMessageReceived = totalBroadcastMessageReceived;
    }

    public String getTotalCollisionCount() {
        return TotalCollisionCount;
    }

    public void setTotalCollisionCount(String totalCollisionCount) {
        TotalCollisionCount = totalCollisionCount;
    }

    public String getTotalConnectionAttempt() {
        return TotalConnectionAttempt;
    }

    public void setTotalConnectionAttempt(String totalConnectionAttempt) {
        TotalConnectionAttempt = totalConnectionAttempt;
    }

    public String getNetworkOutageTime() {
        return NetworkOutageTime;
    }

    public void setNetworkOutageTime(String networkOutageTime) {
        NetworkOutageTime = networkOutageTime;
    }

    public String getLastDisconnectChannelCloseReason() {
        return LastDisconnectChannelCloseReason;
    }

    public void setLastDisconnectChannelCloseReason(String lastDisconnectChannelCloseReason) {
        LastDisconnectChannelCloseReason = lastDisconnectChannelCloseReason;
    }

    public String getTimeChannelOpenforScanning() {
        return TimeChannelOpenforScanning;
    }

    public void setTimeChannelOpenforScanning(String timeChannelOpenforScanning) {
        TimeChannelOpenforScanning = timeChannelOpenforScanning;
    }

    public String getSelfDisconnectionCount() {
        return SelfDisconnectionCount;
    }

    public void setSelfDisconnectionCount(String selfDisconnectionCount) {
        SelfDisconnectionCount = selfDisconnectionCount;
    }

    public String getTimeDeviceDisconnectedFromNetwork() {
        return TimeDeviceDisconnectedFromNetwork;
    }

    public void setTimeDeviceDisconnectedFromNetwork(String timeDeviceDisconnectedFromNetwork) {
        TimeDeviceDisconnectedFromNetwork = timeDeviceDisconnectedFromNetwork;
    }

    // The diagnostics payload is a hex string of fixed-width fields; only fields fully present are parsed.
    public ANTDebugInfoModel(Context context, String diagnosticsInfo) {
        // A null or empty string leaves every field at its initial value. The slice widths in
        // order are 4,4,4,4,2,8,8,4,4,4,4,4,4,4,4,2,8,2,4,2,2, ending at offset 86, and each check
        // compares the length with that slice's end offset. A 20-character string therefore fills
        // the four block IDs and the RSSI and leaves the rest null. A non-hex character in a
        // parsed slice makes Long.parseLong throw NumberFormatException, which leaves the
        // constructor with the later fields unset.
        if (diagnosticsInfo != null && diagnosticsInfo.length() > 0) {
            log = null;
            if (diagnosticsInfo.length() >= 4) {
                String value = diagnosticsInfo.substring(0, 4);
                // A 4-digit slice always fits in an int, so the cast changes nothing here. For
                // example, "1A2B" becomes "6699".
                setBlockNetworkID1(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 8) {
                String value = diagnosticsInfo.substring(4, 8);
                setBlockNetworkID2(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 12) {
                String value = diagnosticsInfo.substring(8, 12);
                setBlockNetworkID3(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 16) {
                String value = diagnosticsInfo.substring(12, 16);
                setBlockNetworkID4(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 18) {
                String value = diagnosticsInfo.substring(16, 18);
                // Masking keeps 0 to 255, and the byte cast turns values above 127 negative. "C4"
                // gives 196, which becomes -60 and "-60 dBm", while "32" gives "50 dBm".
                setANTRSSI(String.valueOf((byte) (Integer.parseInt(value, 16) & 0xff)) + " dBm");
            }

            if (diagnosticsInfo.length() >= 26) {
                String value = diagnosticsInfo.substring(18, 26);
                // Eight hex digits can exceed Integer.MAX_VALUE, and the int cast then wraps.
                // "80000000" becomes -2147483648, which getTimeEpoch shows as "00:00:00" because
                // it formats only positive values.
                String time = getTimeEpoch(context, (int) Long.parseLong(value, 16));
                setConnectionUptime(time);
            }

            if (diagnosticsInfo.length() >= 34) {
                String value = diagnosticsInfo.substring(26, 34);
                String time = getTimeEpoch(context, (int) Long.parseLong(value, 16));
                setPreviousConnectionUpTime(time);
            }

            if (diagnosticsInfo.length() >= 38) {
                String value = diagnosticsInfo.substring(34, 38);
                // Stored as the hex text itself, so "00A1" stays "00A1" rather than "161".
                setCurrentNWID(value);
            }

            if (diagnosticsInfo.length() >= 42) {
                String value = diagnosticsInfo.substring(38, 42);
                setTotalRX(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 46) {
                String value = diagnosticsInfo.substring(42, 46);
                setTotalTX(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 50) {
                String value = diagnosticsInfo.substring(46, 50);
                setTotalTXFailed(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 54) {
                String value = diagnosticsInfo.substring(50, 54);
                setTotalSensorEventGenerated(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 58) {
                String value = diagnosticsInfo.substring(54, 58);
                setTotalPollMessageReceived(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 62) {
                String value = diagnosticsInfo.substring(58, 62);
                setTotalBroadcastMessageReceived(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 66) {
                String value = diagnosticsInfo.substring(62, 66);
                setTotalCollisionCount(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 68) {
                String value = diagnosticsInfo.substring(66, 68);
                // Only two digits are read here, unlike the 4-digit counters before it.
                setTotalConnectionAttempt(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 76) {
                String value = diagnosticsInfo.substring(68, 76);
                // Converted the same way as the two uptime slices, including the wrap of values of
                // 80000000 and above to negative, which shows as "00:00:00".
                String time = getTimeEpoch(context, (int) Long.parseLong(value, 16));
                setNetworkOutageTime(time);
            }

            if (diagnosticsInfo.length() >= 78) {
                String value = diagnosticsInfo.substring(76, 78);
                setLastDisconnectChannelCloseReason(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 82) {
                String value = diagnosticsInfo.substring(78, 82);
                setTimeChannelOpenforScanning(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 84) {
                String value = diagnosticsInfo.substring(82, 84);
                setSelfDisconnectionCount(String.valueOf((int) Long.parseLong(value, 16)));
            }

            if (diagnosticsInfo.length() >= 86) {
                String value = diagnosticsInfo.substring(84, 86);
                setTimeDeviceDisconnectedFromNetwork(String.valueOf((int) Long.parseLong(value, 16)));
            }
        }
    }

    /**
     * Treats the int as seconds since the Unix epoch and formats only the time-of-day part in the
     * default time zone. Days are dropped and the result depends on that zone. With a UTC zone,
     * 3661 gives "01:01:01" and 90000 gives "01:00:00". Zero or a negative value returns
     * "00:00:00".
     */
    private String getTimeEpoch(Context mContext, int optEpochTime) {
        String stopTime = "00:00:00";

        if (optEpochTime > 0) {
            // The 1000L literal makes the multiplication happen in long, so large second counts do
            // not overflow int before the Date is built.
            Date dt = new Date(optEpochTime * 1000L);
            SimpleDateFormat sdf;
            // In 12-hour mode, the "hh" pattern shows hours 01 to 12 with no AM/PM marker and uses
            // the default locale. A 13:00:00 time of day therefore appears as "01:00:00".
            boolean is24hFormat = DateFormat.is24HourFormat(mContext);
            if (is24hFormat)
                sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            else
                sdf = new SimpleDateFormat("hh:mm:ss");
            // Passes the millisecond long directly, which DateFormat.format accepts as a Number as
            // well as a Date.
            stopTime = sdf.format(dt.getTime());
        }

        return stopTime;
    }
}
