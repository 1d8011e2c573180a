/*
 * Parses one 16-character hex record into XML attributes. The first 8 characters are kept as text,
 * followed by a one-byte EventID, a two-byte CounterID and a one-byte ConnectionState, each stored
 * as decimal text. For example, "0A1B2C3D05001F02" gives "0A1B2C3D", "5", "31" and "2".
 */
package com.pelmeren.securemotesmartapp.model;

import org.simpleframework.xml.Attribute;

public class ANTAsyncDebugInfoModel {

    @Attribute(required = false, name = "Device SR #", empty = "")
    String DeviceSerailNumber;

    @Attribute(required = false, name = "EventID", empty = "")
    String EventID;

    @Attribute(required = false, name = "CounterID", empty = "")
    String CounterID;

    @Attribute(required = false, name = "ConnectionState", empty = "")
    String ConnectionState;


    public ANTAsyncDebugInfoModel(String ANTAsyncDebugInfo) {
        DeviceSerailNumber = ANTAsyncDebugInfo.substring(0, 8);
        EventID = String.valueOf(Integer.parseInt(ANTAsyncDebugInfo.substring(8, 10), 16));
        CounterID = String.valueOf(Integer.parseInt(ANTAsyncDebugInfo.substring(10, 14), 16));
        ConnectionState = String.valueOf(Integer.parseInt(ANTAsyncDebugInfo.substring(14, 16), 16));
    }

}
