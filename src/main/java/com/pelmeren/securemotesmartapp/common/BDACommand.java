/*
 * Builds the ordered list of BLE operations for a named command by loading the command's sequence
 * for a device id from the database helper, then adjusting it for two commands. For
 * ReadDeviceStaticProperties it drops any characteristic whose value is already stored for the
 * serial number and device id. softwareRevision is always kept, and batteryLevel is always kept
 * for serials with certain prefixes. For USBKey it rewrites the second operation's characteristic
 * UUID and name when the shared device's software version is above 20101. Callers read the result
 * from operationSequenceList after construction.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;

import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.OperationModel;

import java.util.ArrayList;

/**
 * Builds the operation sequence for a command and
 * skips static characteristics that are already stored.
 */
public class BDACommand {
    public String commandName;
    public OperationModel currentModel;
    /**
     * Holds the final sequence only once the constructor has finished, because the
     * ReadDeviceStaticProperties branch replaces it with a new filtered list.
     */
    public ArrayList<OperationModel> operationSequenceList;
    private BleDbHelper dbhelper;
    private SecuRemoteSmartApp appStorage;

    /**
     * Leaves every field null, including operationSequenceList.
     */
    public BDACommand(){

    }
    public BDACommand(Context mContext,String command,int deviceId,String serialnumber) {
        commandName=command;
        appStorage = (SecuRemoteSmartApp) mContext.getApplicationContext();
        dbhelper = appStorage.getDbhelper ();
        if(operationSequenceList!=null && operationSequenceList.size()>0){
            operationSequenceList.clear();
        }
        operationSequenceList=new ArrayList<OperationModel>();
        // Replaces the empty list created just above, so the database result is the starting
        // sequence.
        operationSequenceList=dbhelper.performOperation(command,deviceId);
        if(command.equalsIgnoreCase("ReadDeviceStaticProperties")){
            ArrayList<OperationModel> readSRDeviceStaticPropertyList = new ArrayList<OperationModel>();
            // Operations are appended in loop order, so the filtered list keeps the original order
            // minus the skipped entries.
            for(int i=0;i<operationSequenceList.size();i++){
                OperationModel opModel = operationSequenceList.get(i);
                if(!opModel.getCharName().equalsIgnoreCase("softwareRevision")) {
                    if (opModel.getCharName().equalsIgnoreCase("batteryLevel")) {
                        // For serials starting with any of these prefixes, batteryLevel is queued
                        // whatever is stored. For other serials it is queued only when no stored
                        // value exists. Example: a serial starting with SRD-22 keeps batteryLevel,
                        // while a serial starting with ABC whose batteryLevel is stored drops it.
                        if (serialnumber.startsWith("RAS") || serialnumber.startsWith("PDQ-00") || serialnumber.startsWith("SRD-11") || serialnumber.startsWith("SRD-22") || serialnumber.startsWith("SRD-33") || serialnumber.startsWith("DOOR-33") || serialnumber.startsWith("PAD") || serialnumber.startsWith("SAF-11") || serialnumber.startsWith("SAF-22")) {
                            readSRDeviceStaticPropertyList.add(opModel);
                        } else {
                            boolean isExist = dbhelper.isDevicePropertiesExist(opModel.getCharName(), serialnumber, deviceId);
                            if (!isExist) {
                                readSRDeviceStaticPropertyList.add(opModel);
                            }
                        }
                    }else{
                        // Other characteristics follow the stored-value rule, looked up by
                        // characteristic name, serial number and device id.
                        boolean isExist=dbhelper.isDevicePropertiesExist(opModel.getCharName(), serialnumber, deviceId);
                        if(!isExist){
                            readSRDeviceStaticPropertyList.add(opModel);
                        }
                    }
                } else {
                    // the software revision is always read again
                    readSRDeviceStaticPropertyList.add(opModel);
                }
            }

            if(operationSequenceList.size()>0){
                operationSequenceList.clear();
            }
            operationSequenceList=readSRDeviceStaticPropertyList;
        }else if(command.equalsIgnoreCase("USBKey")){
            // With a null BDA, or a version of 20101 or lower, the USBKey sequence stays as
            // loaded.
            if(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.softwareVer > 20101){
                // Needs at least two operations in the loaded sequence; index 1 is the one
                // rewritten.
                operationSequenceList.get(1).setCharUUID("60312c07-45a2-4d08-9863-70c41a134cf5");
                operationSequenceList.get(1).setCharName("Read Long Write Data");
            }
        }
    }
}
