/*
 * Builds an XML-serializable summary of three async event logs, and each log is fed hex strings
 * through its own method. The first string a method receives sets that log's header text, and its
 * flag then blocks any later rewrite of the header. Every call, including the first, may append
 * 16-character records, parsed by ANTAsyncDebugInfoModel, to that log's list. The three methods
 * touch disjoint fields, so they can be called in any order. Lists stay null until a record is
 * added, which required = false permits.
 */
package com.pelmeren.securemotesmartapp.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ANTAsyncDebugInfoModelList {

    /**
     * This is the BLE header text, written once by ANTAsyncDebugBLEData.
     */
    @Attribute(required = false, name = "ANTAsyncDebugInformationBLEDevice", empty = "")
    public String TotalAsyncEventBLE;

    /**
     * inline = true places each record directly under the parent element, named by entry, without
     * a wrapping list element.
     */
    @ElementList(required = false, inline = true, entry = "AntAsyncDebugBLEDataModelList", empty = true, data = false)
    List<ANTAsyncDebugInfoModel> AntAsyncDebugBLEDataModelList;

    @Attribute(required = false, name = "ANTAsyncDebugInformationNWCStoreEvent", empty = "")
    public String TotalAsyncEventNWCStoreEvent;

    @ElementList(required = false, inline = true, entry = "AntAsyncNWCStoreLogModelList", empty = true, data = false)
    List<ANTAsyncDebugInfoModel> AntAsyncNWCStoreLogModelList;


    @Attribute(required = false, name = "ANTAsyncDebugInformationNWCLast Sent", empty = "")
    public String TotalAsyncEventNWCLastSentLog;

    @ElementList(required = false, inline = true, entry = "AntAsyncNWCLastSentLogModelList", empty = true, data = false)
    List<ANTAsyncDebugInfoModel> AntAsyncNWCLastSentLogModelList;


    /**
     * These flags are set on first use and never cleared, so a log's header reflects only the
     * first string passed for it.
     */
    boolean isBLEDataFound = false;
    boolean isNWCLastSentLogFound = false;
    boolean isNWCStoreLogFound = false;

    /**
     * Leaves every list null and every flag false until the feed methods run.
     */
    public ANTAsyncDebugInfoModelList() {
    }

    /**
     * The hex string layout is: characters 0-4 hold the events recorded, 4-6 the total packets,
     * 6-8 the current packet, 8-10 the record count, and 16-character records follow. For example,
     * "0005020102" plus two records gives the header "Total Async Event Recorded : 5, Total Packet
     * : 2, Current Packet : 1, Total Async Events ID in Packet : 2".
     */
    public void ANTAsyncDebugBLEData(String antAsyncDebugBLE) {
        if (!isBLEDataFound) {
            isBLEDataFound = true;
            // Four hex digits are at most 65535, so the int cast keeps the value unchanged, and
            // each later part is appended only when the string reaches its end index.
            TotalAsyncEventBLE = "Total Async Event Recorded : " + String.valueOf((int) Long.parseLong(antAsyncDebugBLE.substring(0, 4), 16));
            if (antAsyncDebugBLE.length() >= 6)
                TotalAsyncEventBLE = TotalAsyncEventBLE + ", Total Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugBLE.substring(4, 6), 16));

            if (antAsyncDebugBLE.length() >= 8)
                TotalAsyncEventBLE = TotalAsyncEventBLE + ", Current Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugBLE.substring(6, 8), 16));

            if (antAsyncDebugBLE.length() >= 10)
                TotalAsyncEventBLE = TotalAsyncEventBLE + ", Total Async Events ID in Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugBLE.substring(8, 10), 16));
        }

        // Records are parsed only when data follows the 10-character prefix. The count is re-read
        // from characters 8-10 on every call, even when the header is skipped.
        if (antAsyncDebugBLE.length() > 10) {
            int count = Integer.parseInt(antAsyncDebugBLE.substring(8, 10), 16);

            String s = antAsyncDebugBLE.substring(10, (antAsyncDebugBLE.length()));
            for (int i = 0; i < count; i++) {
                // Each record is 8 bytes, or 16 hex characters, so record 2 starts at index 32.
                // Records whose start lies past the data are skipped, so a count larger than the
                // data adds fewer entries.
                int index = (i * 8) * 2;
                if (index < s.length()) {
                    ANTAsyncDebugInfoModel m = new ANTAsyncDebugInfoModel(s.substring(index, index + 16));
                    // The list is created lazily so that it stays null when no record was parsed.
                    if (AntAsyncDebugBLEDataModelList == null)
                        AntAsyncDebugBLEDataModelList = new ArrayList<>();
                    AntAsyncDebugBLEDataModelList.add(m);
                }
            }
        }
    }

    /**
     * Uses the same layout and steps as ANTAsyncDebugBLEData, filling the NWC last-sent header and
     * list.
     */
    public void ANTAsyncDebugInfoDataNWCLastSentLog(String antAsyncDebugSentLog) {
        if (!isNWCLastSentLogFound) {
            isNWCLastSentLogFound = true;
            TotalAsyncEventNWCLastSentLog = "Total Async Event Recorded : " + String.valueOf((int) Long.parseLong(antAsyncDebugSentLog.substring(0, 4), 16));
            if (antAsyncDebugSentLog.length() >= 6)
                TotalAsyncEventNWCLastSentLog = TotalAsyncEventNWCLastSentLog + ", Total Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugSentLog.substring(4, 6), 16));

            if (antAsyncDebugSentLog.length() >= 8)
                TotalAsyncEventNWCLastSentLog = TotalAsyncEventNWCLastSentLog + ", Current Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugSentLog.substring(6, 8), 16));

            if (antAsyncDebugSentLog.length() >= 10)
                TotalAsyncEventNWCLastSentLog = TotalAsyncEventNWCLastSentLog + ", Total Async Events ID in Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugSentLog.substring(8, 10), 16));
        }

        if (antAsyncDebugSentLog.length() > 10) {
            int count = Integer.parseInt(antAsyncDebugSentLog.substring(8, 10), 16);

            String s = antAsyncDebugSentLog.substring(10, (antAsyncDebugSentLog.length()));
            for (int i = 0; i < count; i++) {
                int index = (i * 8) * 2;
                if (index < s.length()) {
                    ANTAsyncDebugInfoModel m = new ANTAsyncDebugInfoModel(s.substring(index, index + 16));
                    if (AntAsyncNWCLastSentLogModelList == null)
                        AntAsyncNWCLastSentLogModelList = new ArrayList<>();
                    AntAsyncNWCLastSentLogModelList.add(m);
                }
            }
        }
    }

    /**
     * Uses the same layout and steps as ANTAsyncDebugBLEData, filling the NWC store header and
     * list.
     */
    public void ANTAsyncDebugInfoDataNWCStoreLog(String antAsyncDebugStoreLog) {

        if (!isNWCStoreLogFound) {
            isNWCStoreLogFound = true;
            TotalAsyncEventNWCStoreEvent = "Total Async Event Recorded : " + String.valueOf((int) Long.parseLong(antAsyncDebugStoreLog.substring(0, 4), 16));
            if (antAsyncDebugStoreLog.length() >= 6)
                TotalAsyncEventNWCStoreEvent = TotalAsyncEventNWCStoreEvent + ", Total Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugStoreLog.substring(4, 6), 16));

            if (antAsyncDebugStoreLog.length() >= 8)
                TotalAsyncEventNWCStoreEvent = TotalAsyncEventNWCStoreEvent + ", Current Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugStoreLog.substring(6, 8), 16));

            if (antAsyncDebugStoreLog.length() >= 10)
                TotalAsyncEventNWCStoreEvent = TotalAsyncEventNWCStoreEvent + ", Total Async Events ID in Packet : " + String.valueOf((int) Long.parseLong(antAsyncDebugStoreLog.substring(8, 10), 16));
        }

        // This test also admits a string of exactly 10 characters. In that case s is empty, the
        // index check 0 < 0 fails for every i, and nothing is added.
        if (antAsyncDebugStoreLog.length() >= 10) {
            int count = Integer.parseInt(antAsyncDebugStoreLog.substring(8, 10), 16);

            String s = antAsyncDebugStoreLog.substring(10, (antAsyncDebugStoreLog.length()));
            for (int i = 0; i < count; i++) {
                int index = (i * 8) * 2;
                if (index < s.length()) {
                    ANTAsyncDebugInfoModel m = new ANTAsyncDebugInfoModel(s.substring(index, index + 16));
                    if (AntAsyncNWCStoreLogModelList == null)
                        AntAsyncNWCStoreLogModelList = new ArrayList<>();
                    AntAsyncNWCStoreLogModelList.add(m);
                }
            }
        }

    }
}
