package com.pelmeren.securemotesmartapp.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;
import com.pelmeren.securemotesmartapp.main.CheckPermission;
import com.pelmeren.securemotesmartapp.main.OperationSROValidation;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.AuditModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives one device's Bluetooth session: scanning or a direct connection, validation, command
 * dispatch and audit logging.
 */
@SuppressLint("NewApi")
public class PelmerenDeviceActor implements ScanInterface, Runnable
{   
    public BluetoothDevice mDevice;
    public BluetoothAdapter mBluetoothAdapter;   
    public Context mContext;
    public String currentStatus = null;
    private ScanDevices scanKitkat;    
    private ScanDevicesLollipop scanlollipop;
    private boolean isConnected = false;
    public boolean isConectionDone = false;    
    private boolean isautoConnect = false;
    private boolean isProximityEnable = false;
    public boolean isWriteRange = false;
    public boolean isAntNWID = false;
    public SecuRemoteSmartApp appStorage;
    private boolean isAuditTrailReadingDone = true;
 
    public ArrayList<String> sameNWIDSRDeviceList;
    public String commandname;
    public byte[] configData;
    public byte[] childDeviceData;
    public String OperationType;
    private boolean isRetryCommand = false;
    public boolean isNewKeelerBDA = false;
    public boolean isConnectionClosePerform = false;

    private boolean isRssiInRange = false;
    
    public int retryCount = 0;
    public int retryAllowedCount = 3;
    public int audittrailccount = 0;
    public int totalaudit = 0;
    public int dataLength = 0;
    private boolean isPaired;
    public ArrayList<BDACommand> bdaCommandQueue;
    public String antNWID = "";
    public boolean isProxyAlreadyAsso = true ;
    public boolean isViaProxy = false;
    public List<OperationQueueModel> operationQueue = new ArrayList<OperationQueueModel>();    
    /**
     * Holds successful audit records made while audit trail reading is pending.
     */
    private ArrayList<AuditModel> auditTrailModelList = new ArrayList<AuditModel>();
    public boolean islocalindirect = false;
    public boolean isMacConnectionAllow = false;
    public boolean isConnectUsingSRO = false;
    public boolean isConnectUsingSROForDeviceDiagnostic = false;

    /**
     * Add audit entry in audit table
     *
     * @param commandName
     *            - information about command string
     */
    private void AddAuditLog(String commandName , String value, String type)
    {
        AuditModel auditTrailModel = new AuditModel();
        
        // Via a proxy the record belongs to Utils.CURRENT_SERIAL_NUMBER rather than this actor's
        // device.
        if(isViaProxy)
        {
            auditTrailModel.setSerailNumber(Utils.CURRENT_SERIAL_NUMBER);
        }else{
            auditTrailModel.setSerailNumber(getDeviceSerialNumber());
        }
        
        auditTrailModel.setCommandName(commandName);
        auditTrailModel.setType(type);
        auditTrailModel.setValue(value);
        auditTrailModel.setUserUUID(Utils.getUdid());
        
        // "0" and "00" both mean success. Any other value is parsed as an integer to look up the
        // operation message and is stored as the error code.
        if (auditTrailModel.getValue().equalsIgnoreCase("0") || auditTrailModel.getValue().equalsIgnoreCase("00"))
        {
            auditTrailModel.setStatus("Success");
            auditTrailModel.setError("0");
            
        }
        else if (auditTrailModel.getValue() != null)
        {
            if (auditTrailModel.getSerailNumber().startsWith("SRB-44"))
            {
                auditTrailModel.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(auditTrailModel.getValue()), true, auditTrailModel.getSerailNumber(), mContext));
                
            }else{
                auditTrailModel.setOpeerrormsg(Messages.getRemoteOperationMessages(Integer.parseInt(auditTrailModel.getValue()), false, auditTrailModel.getSerailNumber(), mContext));
            }
           
            auditTrailModel.setStatus("Error Code " + auditTrailModel.getValue());
            auditTrailModel.setError(auditTrailModel.getValue());
           
        }
        
        auditTrailModel.setTime(getTimeOpe());      
       
        auditTrailModel.setActualGlobalEpoch(getRealEpochTimeForWeb());
     
        
        if (auditTrailModel.getSerailNumber().startsWith("DEVKIT") && auditTrailModel.getCommandName().equalsIgnoreCase("DevkitOperation")) {
            if (auditTrailModel.getType() != null) {
                auditTrailModel.setCommandAlis(Utils.getAuditLogmegDevkit(Integer.parseInt(auditTrailModel.getType())));
            }
        }
        else if(auditTrailModel.getSerailNumber().startsWith("SRS-00") || auditTrailModel.getSerailNumber().startsWith("SRP-00") || auditTrailModel.getSerailNumber().startsWith("SRP-01")){
            if(auditTrailModel.getType().equalsIgnoreCase("2")){
                auditTrailModel.setType("10");
                
            }
            else if(auditTrailModel.getType().equalsIgnoreCase("1")){
                auditTrailModel.setType("11");
            }
        }
        else if (auditTrailModel.getSerailNumber().startsWith("PAD") && auditTrailModel.getCommandName().equalsIgnoreCase("Unlock")) {
            auditTrailModel.setType("1");
        }
       
        // A remote operation is logged under the user-facing operation: Status is stored as type
        // 99 with the alias "Status", while Lock and Unlock replace the command name itself.
        if (auditTrailModel.getCommandName().equalsIgnoreCase("remoteoperation") && OperationType != null
                && (OperationType.equalsIgnoreCase("Lock") || OperationType.equalsIgnoreCase("Unlock") || OperationType.equalsIgnoreCase("Status"))) {
            if (OperationType.equalsIgnoreCase("Status")) {
                auditTrailModel.setType("99");
                auditTrailModel.setCommandAlis(OperationType);
            }
            else{
                commandName = OperationType;
                auditTrailModel.setCommandName(OperationType);
            }
            if (!auditTrailModel.getValue().equalsIgnoreCase("0") && !auditTrailModel.getValue().equalsIgnoreCase("00")) {
                auditTrailModel.setOpeerrormsg("  Local Indirect Mode - " + auditTrailModel.getOpeerrormsg());
            }
          
        }
        
        if(auditTrailModel.getCommandName().equalsIgnoreCase("Pairing") || auditTrailModel.getCommandName().equalsIgnoreCase("ChangeSecurityLevelInDevice")
                || auditTrailModel.getCommandName().equalsIgnoreCase("WriteConfiguration") || auditTrailModel.getCommandName().equalsIgnoreCase("Lock")
                || auditTrailModel.getCommandName().equalsIgnoreCase("Unlock") || auditTrailModel.getCommandName().equalsIgnoreCase("Close")
                || auditTrailModel.getCommandName().equalsIgnoreCase("Open") || auditTrailModel.getCommandName().equalsIgnoreCase("WriteConfigureBridge")){
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()));
        }
        else if(auditTrailModel.getCommandName().equalsIgnoreCase("SetDimmerIntensity")){
            // configData must hold at least one byte, and its first byte is appended to the alias.
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()) + "  :  " + configData[0]);
        }
        else if(auditTrailModel.getCommandName().equalsIgnoreCase("AuthorizeConnection"))
        {
            auditTrailModel.setCommandAlis(Utils.getAuditLogmeg(auditTrailModel.getCommandName(),auditTrailModel.getSerailNumber()));
        }
    
        auditTrailModel.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(auditTrailModel.getSerailNumber()));

        // If the UUID lookup finds no name, the name linked to the serial number is used.
        String username = appStorage.getDbhelper().isUserNameUsinguuid(auditTrailModel.getUserUUID(), auditTrailModel.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(auditTrailModel.getSerailNumber());
        } 
        auditTrailModel.setUserName(username);
       
        
        if(Utils.isCheckSyncAuditTrail(commandName)){
            auditTrailModel.setCommandName(type);
            auditTrailModel.setIsSync(0);
        }
        else{
            auditTrailModel.setIsSync(1);
        }
        
        
        // Records are written at once only when no audit trail is pending (audittrailccount == 0)
        // or the value is an error. Successful records made while a read is pending are kept in
        // auditTrailModelList instead of the table.
        if (audittrailccount == 0 || (!auditTrailModel.getValue().equalsIgnoreCase("0") && !auditTrailModel.getValue().equalsIgnoreCase("00"))) {
            appStorage.getDbhelper().insertauditrecord(auditTrailModel);
            broadcastUpdate("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL", "updateAudit");
            
            // Marks the audit upload service as needing to run after a record is inserted.
            SharedPreferences.Editor edit = appStorage.getPreferences().edit();
            edit.putString("UploadAuditTrailService_Running", "1");
            edit.apply();
            
        }else{
            auditTrailModelList.add(auditTrailModel);
        }        
        
    }
    
    /**
     * Proxy association records are always logged as successes with an empty type, and they are
     * written immediately rather than buffered.
     */
    private void AddAuditLogProxyAsso(String serialNumber, String staus){
        
        AuditModel auditTrailModel = new AuditModel();
        auditTrailModel.setSerailNumber(serialNumber);
        auditTrailModel.setType("");
        auditTrailModel.setCommandName(staus);
        
        auditTrailModel.setUserUUID(Utils.getUdid());
        
        auditTrailModel.setStatus("Success");
        auditTrailModel.setError("0");
        
        
        auditTrailModel.setTime(getTimeOpe());      
       
        auditTrailModel.setActualGlobalEpoch(getRealEpochTimeForWeb());
        
        auditTrailModel.setCommandAlis(staus);
    
        auditTrailModel.setAccountID(appStorage.getDbhelper().getAccountIDFromSerialNumber(auditTrailModel.getSerailNumber()));

        String username = appStorage.getDbhelper().isUserNameUsinguuid(auditTrailModel.getUserUUID(), auditTrailModel.getAccountID());
        if (username == null || username.length() == 0) {
            username = appStorage.getDbhelper().getUserNameFromSrNo(auditTrailModel.getSerailNumber());
        } 
        auditTrailModel.setUserName(username);
       
        
        if(Utils.isCheckSyncAuditTrail("")){
            auditTrailModel.setCommandName("");
            auditTrailModel.setIsSync(0);
        }
        else{
            auditTrailModel.setIsSync(1);
        }
       appStorage.getDbhelper().insertauditrecord(auditTrailModel);
        
    }
    
    /**
     * The stored global epoch (seconds) plus the whole seconds elapsed since the stored UTC millis
     * reading. For example, epoch 1000 with 5500 ms elapsed gives 1005, because the remainder is
     * truncated.
     */
    private long getRealEpochTimeForWeb() {

        long realEpochTime = 0l;
        long diffMillis = System.currentTimeMillis() - appStorage.getGlobalCurrentUtcTime();
        realEpochTime = appStorage.getGlobalEpochTime() + (diffMillis / 1000);
        return realEpochTime;
    }
    
    public boolean getEpochYear(int optEpochTime){
        
        if(optEpochTime > 0){
            try {
                // Multiplying by 1000L makes the product a long; int seconds times 1000 would
                // overflow for any current epoch.
                Date dt = new Date(optEpochTime * 1000L );

                SimpleDateFormat simpDate = new SimpleDateFormat("yyyy");
                String currentYear = simpDate.format(dt.getTime());
                // True only for years after 2015. Zero, negative or unparsable times return false.
                if(Integer.valueOf(currentYear) > 2015){
                    return true;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    private void playSound(int keeper_siren)
    {
    }
    
    private String getTimeOpe()
    {
        long curTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        SimpleDateFormat mFormat;
        boolean is24h = android.text.format.DateFormat.is24HourFormat(mContext);
        if (is24h)
        {
            // The 24-hour pattern is fixed to US day and month names, while the 12-hour pattern
            // uses the default locale.
            mFormat = new SimpleDateFormat("EEE MMM dd yyyy, HH:mm", Locale.US);
            
        }
        else
        {
            mFormat = new SimpleDateFormat("EEE MMM dd yyyy, hh:mm a");
        }   
        return mFormat.format(calendar.getTime());
      
        
    }
    
    /**
     * Ceiling division by 5, e.g. 12 gives 3, 10 gives 2 and 0 gives 0.
     */
    public int gettotalPacket(int userlist)
    {
        int total;
        total = userlist / 5;
        if (total * 5 != userlist)
        {
            total++;
        }
        return total;
    }
    
    
    
    private void checkAndReadAuditTrail()
    {
    	checkLockStatus(currentStatus);
    	boolean isCheckQueue = true;
        // isAuditTrailReadingDone acts as a one-shot guard: only the first call starts reading.
        // Later calls, while it is false, only broadcast the operation queue update.
        if (isAuditTrailReadingDone)
        {
        	isCheckQueue = false;
            isAuditTrailReadingDone = false;
            // Each ReadAuditTrail reads at most 7 records, so 20 pending gives a batch of 7 and 3
            // pending gives 3. With none pending, the flow goes straight to the auto-connect
            // handling.
            if(audittrailccount > 0)
            {
                // audit trail is read at most 7 records at a time
                if(audittrailccount > 7)
                {
                    totalaudit = 7;
                }
                else
                {
                    totalaudit = audittrailccount;
                }
                dataLength = 0 ;
                checkAndPerformCommand("ReadAuditTrail");
                
            }else{
                manageAutoConnectCommand(); 
            }           
        }
        
        if(isCheckQueue){
        	broadcastUpdate("com.pelmeren.hickorysmart.ACTION_OPERATION_QUEUE");
        }
    }

    private void manageAutoConnectCommand()
    {
        // With proximity enabled, only an RSSI read is requested here, and WriteRange is not sent
        // from this path. Without proximity, the range is treated as in range and WriteRange runs
        // directly.
        if(isautoConnect)
        {
            isWriteRange = true;
            if(isProximityEnable())
            {
                getmBluetoothGatt().readRemoteRssi();
                
            }
            else
            {
                isRssiInRange = true;
                checkAndPerformCommand("WriteRange");
            }
            
        }else{
            performNonLockUnlockCommand();
        }
    }
    
    
    public boolean checksoftwareVer() {
        boolean isvalidate = false;
        isNewKeelerBDA = false;

        if (getDeviceSerialNumber().startsWith("DOOR-33") || getDeviceSerialNumber().startsWith("RAS")
                || getDeviceSerialNumber().startsWith("DEVKIT") 
                || getDeviceSerialNumber().startsWith("SRD-01") 
                || getDeviceSerialNumber().startsWith("PAD") 
                || getDeviceSerialNumber().startsWith("SRG-01")) {
            int v = Utils
                    .checksoftwareVerForAnySRDevice(appStorage.getDbhelper().getDeviceSoftwareProperties(getDeviceSerialNumber(), "softwareRevision"));
            // Only DOOR-33, RAS and DEVKIT at or above their thresholds set isNewKeelerBDA. PAD
            // only passes validation. Serial prefixes not listed here always return false.
            if (getDeviceSerialNumber().startsWith("DOOR-33"))
            {
                if (v >= 30000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            } 
            else if (getDeviceSerialNumber().startsWith("RAS")) {
                if (v >= 60000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            }
            else if (getDeviceSerialNumber().startsWith("DEVKIT")) {
                if (v >= 50000) {
                    isvalidate = true;
                    isNewKeelerBDA = true;
                }
            }else if (getDeviceSerialNumber().startsWith("SRD-01")) {
                // For SRD-01 and SRG-01, every revision except exactly 4161 passes. SRD-01 also
                // sets isConnectionClosePerform to match.
                if (v == 4161)
                {
                    isvalidate = false;
                    isConnectionClosePerform= false;
                }
                else
                {
                    isvalidate = true;
                    isConnectionClosePerform= true;
                }
            }else if (getDeviceSerialNumber().startsWith("PAD")) {
               
                if (v >= 8256)
                {
                    isvalidate = true;
                    
                }
            }else if (getDeviceSerialNumber().startsWith("SRG-01")) {
                if (v == 4161)
                {
                    isvalidate = false;
                   
                }
                else
                {
                    isvalidate = true;
                   
                }
            }
        }
        return isvalidate;

    }
    
    public void checkANTNWID(boolean isAll)
    {
        isAntNWID = false;
        antNWID = "";
        antNWID = appStorage.getDbhelper().getANTNWID(getDeviceSerialNumber());
        // An empty value or "0000" means the device has no ANT network ID, and isAntNWID stays
        // false.
        if (antNWID != null && antNWID.length() > 0 && !antNWID.equalsIgnoreCase("0000")) {
            if(isAll){
            isLocalRemoteOpeAllow();
            if (islocalindirect) {
                sameNWIDSRDeviceList = appStorage.getDbhelper().getSameANTDeviceList(antNWID, true, false);
                if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 0) {
                    ArrayList<String> sameNWIDSRDeviceListFilter = new ArrayList<>();
                    // Only bridges and SRB-33 or SRB-44 devices whose checkOnlyValidation result
                    // is 2 or 3 remain as candidates for local indirect operation.
                    for (String serail : sameNWIDSRDeviceList) {
                        if (appStorage.getDbhelper().isBridge(serail) || serail.startsWith("SRB-33") || serail.startsWith("SRB-44")) {
                            int type = checkOnlyValidation(serail, false);                          
                            if(type == 2 || type == 3){
                                sameNWIDSRDeviceListFilter.add(serail);
                            }
                        }
                    }
                    sameNWIDSRDeviceList = sameNWIDSRDeviceListFilter;                  
                }
                // Local indirect mode stays on only if this device is in the list with at least
                // one other peer. This device is then removed, so the list holds only the other
                // peers.
                if (sameNWIDSRDeviceList != null && sameNWIDSRDeviceList.size() > 1 && sameNWIDSRDeviceList.contains(getDeviceSerialNumber())) {
                    
                    sameNWIDSRDeviceList.remove(getDeviceSerialNumber());                 
                }
                else{
                    islocalindirect = false;
                }
            }
            }
            // The stored ID keeps everything after its first two characters, lowercased and
            // trimmed.
            antNWID = antNWID.substring(2, antNWID.length());
            antNWID = antNWID.toLowerCase().trim();
            isAntNWID = true;
        }
    }
    
    private void isLocalRemoteOpeAllow()
    {
        // This can only set islocalindirect to true, so callers must reset it first, as
        // scanStartStop does before checkANTNWID. Operations other than Lock, Unlock, Status and
        // the dimmer commands clear SecuRemoteSmart.opeType.
        if (OperationType != null && OperationType.length() > 0) {
            if (OperationType.equalsIgnoreCase("Lock") || OperationType.equalsIgnoreCase("Unlock") || OperationType.equalsIgnoreCase("Status")) {
                if (!getDeviceSerialNumber().startsWith("DEVKIT") 
                 && !getDeviceSerialNumber().startsWith("PAD") 
                 && !getDeviceSerialNumber().startsWith("SRB-44") 
                 && !getDeviceSerialNumber().startsWith("SRB-33") 
                 && !getDeviceSerialNumber().startsWith("SRS-01") 
                 && !getDeviceSerialNumber().startsWith("SRL-01") 
                 && !getDeviceSerialNumber().startsWith("SRG-01") 
                 && !getDeviceSerialNumber().startsWith("SRE-01") 
                 && !getDeviceSerialNumber().startsWith("SRE-02")) {
                    islocalindirect = true;
                }
            } else if (!OperationType.equalsIgnoreCase("SetDimmerIntensity") && !OperationType.equalsIgnoreCase("GetDimmerIntensity")) {
                SecuRemoteSmart.opeType = "";
            }
        }
    }
    
    
 
    
    public void scanStartStop(boolean isStartScan,boolean isConnectDirectAllow)
    {
        retryCount = 0;
        // Each scan start or stop resets the retry count and connection flags, so the new attempt
        // does not inherit the previous one's state.
        isConnectionClosePerform = false;
        isConectionDone = false;
        SecuRemoteSmartApp.isAlreadyConnected = isConnected();        
        SecuRemoteSmartApp.isCancelledPressed = false;
        if (isStartScan)
        {
            // A running background padlock scan is stopped and flagged before this device's scan
            // begins.
            if(appStorage.backgroundScanSRDeviceList != null &&  appStorage.backgroundScanSRDeviceList.size() > 0)
            {
                if(appStorage.padlockScan != null){
                    appStorage.padlockScan.scanLEDevicesStop();
                }
                appStorage.setPadLockGeneralScanning(true);
            }
            
            islocalindirect = false;
            if (!appStorage.isStatusAll() && appStorage.getDbhelper().isBridge(getDeviceSerialNumber())) {
                checkANTNWID(true);
            } 

                // From API 23 on, scanning is not started here. CheckPermission is launched to
                // confirm location access and carries isConnectDirectAllow forward. Older versions
                // scan directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    appStorage.isMarshmallowLocationPermissionAllow = false;
                    appStorage.isLocationServiceEnable = false;
                    
                    Intent intent = new Intent(mContext, CheckPermission.class);
                    intent.putExtra("permissiontype", "location"); 
                    intent.putExtra("marshmallowlocationcheck", "marshmallowlocationcheck"); 
                    intent.putExtra("marshmallowlocationcheck_bda", true);
                    intent.putExtra("isConnectDirectAllow", isConnectDirectAllow); 
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }else{
                    initScanning(isConnectDirectAllow);  
                }    
            
            		

        }
        else
        {
            // Stopping discards every pending queued operation.
            if(operationQueue != null){
                operationQueue.clear();

            }
           

            // Uses the same test as goForScanning, so the scanner that was started is the one that
            // gets stopped.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && isPaired && !islocalindirect)
            {
                if (scanlollipop != null)
                   scanlollipop.stopScan();
               
            }
            else
            {
                if (scanKitkat != null)
                    scanKitkat.stopScan();
            }

            if(getProxyBDA() != null){
                getProxyBDA().scanDeviceObject(false,false);
            }

        }
    }
    
    public void initScanning(final boolean isConnectDirectAllow)
    {
        isMacConnectionAllow = versionValidation(getDeviceSerialNumber(), "directConnectAllow");
        
        setDeviceMacAddress(appStorage.getDbhelper().getMacFromSerailNumber(getDeviceSerialNumber()));
        
        ApacheUtils.printDebugLog(5, "isMacConnectionAllow ? " + isMacConnectionAllow + " isConnectDirectAllow " + isConnectDirectAllow + " getDeviceSerialNumber() " + getDeviceSerialNumber());
        SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", getDeviceSerialNumber() + ": MAC Address = " + getDeviceMacAddress() + ", Is MAC connection allowed? = " + isMacConnectionAllow + ", Is connect_direct Allowed? = " + isConnectDirectAllow);
        
        // A direct MAC connection needs all of the following: a proxy route, a stored MAC, no
        // direct-connect request from the caller, and a firmware version that allows it. Otherwise
        // the device is found by scanning.
        if(isViaProxy && getDeviceMacAddress() != null && getDeviceMacAddress().length() > 0 && !isConnectDirectAllow && isMacConnectionAllow)          
        {
            String macAddress = getDeviceMacAddress();
            mDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
            if (mDevice != null)
            {             
                // The direct MAC path allows one more retry than the default of 3.
                retryAllowedCount = 4 ;
                broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE", getDeviceSerialNumber());
                ApacheUtils.printDebugLog(5, "initScanning:  go for connect directly");  
               
                appStorage.setFactoryResetValidated(false);
                ArrayList<byte[]> listKey = appStorage.getDbhelper().getcryptokey(getDeviceSerialNumber());
                // The three crypto keys are loaded before the connection thread starts, in the
                // order key1, key2, key3.
                if(listKey != null && listKey.size() > 0){
                setKey1(listKey.get(0));
                setKey2(listKey.get(1));
                setKey3(listKey.get(2));
                }
                startThread();
            }else{  
                goForScanning(false);   
            }
        }else {  
            goForScanning(false);
        }
        
    }

    public void goForScanning(boolean localINdirect)
    {
        
        // The Lollipop scanner is used only on API above KitKat, for a paired device, when neither
        // the field nor the parameter requests local indirect mode. Existing scanner instances are
        // reinitialised rather than recreated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && isPaired && !islocalindirect && !localINdirect)
        {
        	if (scanlollipop == null)
            {
                scanlollipop = new ScanDevicesLollipop(getDeviceSerialNumber(), mContext, this, appStorage);
            }else{
                scanlollipop.intVariable(mContext, this,getDeviceSerialNumber());
            }    	}
        else
        {
            if (scanKitkat == null)
            {
                scanKitkat = new ScanDevices(getDeviceSerialNumber(), mContext, this, appStorage, localINdirect,false);
            }else{
                scanKitkat.intVariable(mContext, this,getDeviceSerialNumber(),localINdirect,false);
            }    		
        }
    }
    
    public void deviceIsReadyForCommunication( String commandname , byte[] configData ) {
    	
        // SRB-33 devices ignore new commands while a retry is in progress or commands are queued.
        // Every other series always proceeds.
        if( (!isRetryCommand && (bdaCommandQueue == null || bdaCommandQueue.size() == 0)) || !getDeviceSerialNumber().startsWith("SRB-33") )         
        {     
            SecuRemoteSmartApp.isAlreadyConnected = isConnected();
            SecuRemoteSmartApp.isCancelledPressed = false;
            // Commands are dropped while either scanner is still scanning.
            if( ( scanKitkat == null  || !scanKitkat.isScanning ) && ( scanlollipop == null  || !scanlollipop.isScanning ) )	
            {            	
                isConnectUsingSROForDeviceDiagnostic = false;
                this.appStorage.setScanAllow(false);
                this.commandname = commandname ;
                this.OperationType = commandname;
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "BDA", "Performing Local Operation = " + commandname);
                this.configData = configData ;
                // ChildDeviceList data is also kept in childDeviceData.
                if (this.commandname != null && this.commandname.equalsIgnoreCase("ChildDeviceList")) {
                this.childDeviceData = this.configData;
                }
                // In status-all mode the command runs without SRO validation. Otherwise the
                // command and data are saved in appStorage and the validation screen is launched,
                // whose result returns through validationDevice.
                if(appStorage.isStatusAll()){					
                    if(this.commandname != null && this.commandname.length() > 0){
                        checkAndPerformCommand(this.commandname);
                    }					
                }else{  
                    appStorage.setCurrCommand(commandname);
                    appStorage.setCurrData(configData);
                    validation(commandname, configData);                    
                }
            }            
        }	    	
    
    }
    
    public void validation(String operationName , byte[] configData) 
    {
        Intent intent = new Intent(mContext, OperationSROValidation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serialnumber",getDeviceSerialNumber());
        intent.putExtra("alis",getLogicalName());
        intent.putExtra("operationname",operationName);
        intent.putExtra("operationdata",configData);
        mContext.startActivity(intent);
    }
    
    @Override
    public void validationDevice(boolean isValidation) {
        ApacheUtils.printDebugLog(5, "get validation response BDA: " + isValidation + " isProxyAsso " + isProxyAlreadyAsso);
       
        // The validation outcome decides whether the connection uses SRO, and it is recorded
        // before the proxy connection check.
        isConnectUsingSRO = isValidation;
        checkProxyConnection(true);
    }

    
}
