/*
 * Decides how a device operation requested through the intent extras is carried out, and starts
 * it. It can run locally over Bluetooth through the shared scan interface, run after an online
 * authorization, or run as a remote request handled by RemoteOperationService. onCreate reads the
 * extras and then retries a remote request, asks the user about a remote operation, or runs
 * operationValidation. operationValidation maps the operation name to a type code and branches on
 * database flags for the serial number, on the Bluetooth state and on serial prefixes. The chosen
 * type is stored in the static SecuRemoteSmart.opeType, except for segment operations.
 * Authorization results come back on the Otto bus in remoteOpeResponse, and most paths end by
 * finishing the activity, showing an alert or handing off to the service.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.ScanInterface;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.RemoteOpeResponse;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class OperationSROValidation extends Activity{
	
	/**
	 * The empty-string defaults matter because initOperation only overwrites a field when its
	 * extra is present, so the startsWith and equalsIgnoreCase calls work before clearData sets
	 * these fields to null in onDestroy.
	 */
	private String deviceSerialNumber="",deviceAlis="", whichOperation="",operationName="";
    private SecuRemoteSmartApp appStorage;
	/**
	 * Set by performSROAuth just before the service starts; remoteOpeResponse acts on a non-remote
	 * response only while this is true and then resets it, so a later response with no pending
	 * authorization is ignored.
	 */
	private boolean isAuthOpe=false;
	/**
	 * Registered only on the authorization path in performRemoteAndAutOpe, and unregistered when
	 * the first non-remote response arrives.
	 */
	private Bus secuBus;
	private ProgressColors progressColors;
	/**
	 * commonMessages supplies alert texts and ProgressAndToast supplies toast and progress texts;
	 * lookups assume the requested keys exist in these sets.
	 */
	private MessagesModel messagesModel,messagesModelProgress;
	/**
	 * Taken from SecuRemoteSmart.BDA; calling validationDevice on it hands the operation over to
	 * the local path once validation has passed.
	 */
	public ScanInterface scaninterface;
	private Context mContext;
	/**
	 * Raw bytes from the operationdata extra; only the first byte is read, as an intensity, in
	 * checkOpeTypeForSprintDevice.
	 */
	private byte[] commandData;
	private Dialog warningDialog;
	/**
	 * True when whichoperation is allowsegment; the computed type then stays local and the shared
	 * opeType is not overwritten, and intensity comes from SecuRemoteSmart.dimmerChangeIntensity.
	 */
	private boolean isSegmentOperationWhenBLEisRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Installed before any other work so that a crash during validation reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_transparent);
        this.appStorage = SecuRemoteSmartApp.get(this);
		
		this.messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		this.messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		
		// Must run before the branching below, because every branch reads the serial number, the
		// alias or the operation name filled in here.
		initOperation();
		
		// A retry reuses the type already held in SecuRemoteSmart.opeType and skips validation
		// entirely.
		boolean isRetryRemote = getIntent().getBooleanExtra("retryremoteoperation", false);
		if(isRetryRemote)
			sendRemoteRequest(SecuRemoteSmart.opeType);
		else if(whichOperation != null && whichOperation.equalsIgnoreCase("remoteoperation")){
			// For serials that Messages excludes from remote Status, the activity just closes
			// without any operation or prompt.
			if(operationName != null && operationName.equalsIgnoreCase("Status") && Messages.isNotAllowStatusRemoteOperation(deviceSerialNumber))
			    onBackPressed();
			else
				warningForRemoteOperation(SecuRemoteSmart.opeType,operationName);
		}else if(whichOperation != null && whichOperation.equalsIgnoreCase("allowsegment")){
			// Must be set before operationValidation, which reads it both to choose the type and
			// to pick the intensity source.
			isSegmentOperationWhenBLEisRunning = true;
			operationValidation();
		}else
			operationValidation();
	
	}
	
	
	private void initOperation(){
		this.mContext=this;
		this.scaninterface = SecuRemoteSmart.BDA;

	    // Each extra is copied only when it is present, so an absent extra leaves the empty-string
	    // default or a null commandData.
	    if(getIntent().getExtras() != null)
	    {
	    	if(getIntent().getStringExtra("serialnumber") != null)
	    		this.deviceSerialNumber = getIntent().getStringExtra("serialnumber");
	    	if(getIntent().getStringExtra("alis") != null)
	    		this.deviceAlis = getIntent().getStringExtra("alis");
	    	if(getIntent().getStringExtra("whichoperation") != null)
	    		this.whichOperation = getIntent().getStringExtra("whichoperation");
	    	if(getIntent().getStringExtra("operationname") != null)
	    		this.operationName = getIntent().getStringExtra("operationname");
	    	if(getIntent().getExtras().getByteArray("operationdata") != null)
	    		this.commandData = getIntent().getExtras().getByteArray("operationdata");
	    }
	            
	}
	
	/**
	 * Decision tree: a disabled device shows a toast and closes. If direct use is allowed and
	 * Bluetooth is off, the user is asked to enable it or the operation goes remote. If Bluetooth
	 * is on, a local-auth device runs over BLE unless a remote path applies, and otherwise online
	 * authorization runs first. If direct use is not allowed, the result is a device-not-found
	 * alert or a remote request.
	 */
	private void operationValidation()
	{
		/*
		 * If device is disable then show toast message.
		 * */
			
		if(appStorage.getDbhelper().isDisableSRDevice(deviceSerialNumber))
		{
			String message = ""; 
			// With a non-empty alias, the toast text carries the alias; otherwise the plain device
			// text is used.
			if(deviceAlis != null && deviceAlis.length() > 0)
				message = Messages.getAlisWithMessage(false,deviceAlis,Utils.getMessagesByKey(this.messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice());
			else
				message = Utils.getMessagesByKey(this.messagesModelProgress.getMessages(), "smart_toast_disabled_srdevice").getValueDevice();
			 
			ApacheUtils.showToast(this.mContext,message,Toast.LENGTH_SHORT);

			//write log
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Performing Local Operation = "+this.operationName + ", isDisable = True.");

			// Notifies the disconnect-timer receiver, with an empty errorCode, before the activity
			// closes.
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", "");
			
			onBackPressed();
		}else
		{		
			String type;
			// Both branches compute the same type; only the non-segment branch publishes it to the
			// shared static.
			if(this.isSegmentOperationWhenBLEisRunning){
				type = setOpeType(operationName);
			}
			else{
				type = setOpeType(operationName);
				SecuRemoteSmart.opeType = type;
			}
			
			if(appStorage.getDbhelper().isAllowDirect(deviceSerialNumber))
			{
				// A null adapter does not count as disabled, so without an adapter the flow falls
				// through to the local branch.
				if(appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled())
				{
					// The request stays local when the serial starts with PAD or DEVKIT, when the
					// name is not remote-capable, or when isAskForRemote refuses. The user is then
					// asked to enable Bluetooth with request code 2001, and the activity finishes
					// at once.
					if(deviceSerialNumber.startsWith("PAD") || deviceSerialNumber.startsWith("DEVKIT")  || !isAllowRemoteFromOpeType(this.operationName,type) || !isAskForRemote(true,type)){
						//Send broadcast to disconnect timer.
						Intent disconnectTimer = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
						sendBroadcast(disconnectTimer);

						//Ask user to enable bluetooth.
						Intent BTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(BTIntent, 2001);
						onBackPressed();
					}else {
						//write log
			            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Ask for Remote Operation when Bluetooth is OFF.");
                        // If device is wifi segment then send remote request directly.
                        if(appStorage.getDbhelper().isWifiSegment(deviceSerialNumber)){
                            // Type 99 is sent unchanged; other types are converted for certain
                            // prefixes, e.g. type "1" on an SRP-00 serial becomes "11".
                            if(!type.equalsIgnoreCase("99"))
                                type =  checkOpeTypeForSprintDevice(type);
                            if(!this.isSegmentOperationWhenBLEisRunning)
                                SecuRemoteSmart.opeType = type;
                            sendRemoteRequest(type);
                        }else
						    warningForRemoteOperation(SecuRemoteSmart.opeType,operationName);
					}			
				}else {

					// For local-auth devices the BLE path is the default; it is dropped only when
					// a remote request is sent or a remote prompt is shown.
					if(appStorage.getDbhelper().isLocalAuthEnabled(deviceSerialNumber))
					{
                        boolean isAllowBLEOperation = true;
                        // PAD, DEVKIT and non-remote operation names always keep the BLE path.
                        if(deviceSerialNumber.startsWith("PAD") || deviceSerialNumber.startsWith("DEVKIT") || !isAllowRemoteFromOpeType(this.operationName,type))
                            isAllowBLEOperation = true;
                        else{
                            // A Wi-Fi segment device that qualifies for remote skips the prompt
                            // and sends the request directly.
                            if(appStorage.getDbhelper().isWifiSegment(deviceSerialNumber) && isAskForRemote(true,type)){
                                if(!type.equalsIgnoreCase("99"))
                                    type = checkOpeTypeForSprintDevice(type);
                                if(!this.isSegmentOperationWhenBLEisRunning)
                                    SecuRemoteSmart.opeType = type;
                                sendRemoteRequest(type);
                                isAllowBLEOperation = false;
                            }
                            else if (isAskForRemote(false, type)){
                                //write log
                                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Ask for Remote Operation.");
                                warningForRemoteOperation(type,operationName);
                                isAllowBLEOperation = false;
                            }

                        }

                        // validationDevice(false) starts the local operation, and the activity
                        // closes straight away.
                        if(isAllowBLEOperation){
                            scaninterface.validationDevice(false);
                            onBackPressed();
                        }

					}else {
                         // Without local auth, a remote request is sent only when all five
                         // conditions hold; any other case goes through online authorization
                         // first.
                         if(!deviceSerialNumber.startsWith("PAD") && !deviceSerialNumber.startsWith("DEVKIT") && appStorage.getDbhelper().isWifiSegment(deviceSerialNumber)  && isAllowRemoteFromOpeType(this.operationName,type)  && isAskForRemote(true,type)){
                             if(!type.equalsIgnoreCase("99"))
                                 type = checkOpeTypeForSprintDevice(type);
                             if(!this.isSegmentOperationWhenBLEisRunning)
                                 SecuRemoteSmart.opeType = type;
                             sendRemoteRequest(type);
                        }else{
                             //write log
                             SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Performing Local Operation = "+this.operationName + ", isLocalAuthEnabled = False.");
                             performSROAuth(type);
                        }
					}
	
				}
			}else  {
				//write log
	            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Performing Local Operation = "+this.operationName + ", isAllowDirect = False.");
				// Without direct use, the same three exclusions as above give the device-not-found
				// alert instead of a Bluetooth prompt.
				if(deviceSerialNumber.startsWith("PAD") || deviceSerialNumber.startsWith("DEVKIT") || !isAllowRemoteFromOpeType(this.operationName,type) || !isAskForRemote(true, type))
						deviceNotFoundMessage();
				else{

                    // Wi-Fi segment devices go straight to the remote request; others get the
                    // confirmation dialog.
                    if(appStorage.getDbhelper().isWifiSegment(deviceSerialNumber)) {
                        if(!type.equalsIgnoreCase("99"))
                             type = checkOpeTypeForSprintDevice(type);
                        if(!this.isSegmentOperationWhenBLEisRunning)
                             SecuRemoteSmart.opeType = type;
                        sendRemoteRequest(type);
                    }
                    else
					   warningForRemoteOperation(type,operationName);

                }
			}
		}
		
	}
	
	/**
	 * Maps an operation name, case-insensitively, to a type code: Unlock and SetDimmerIntensity
	 * give "3" when the home screen name starts with SRB-44 or SRG-01, else "1". Lock gives "4" or
	 * "2" on the same test, and Status and GetDimmerIntensity give "99". Any other name gives "".
	 * For example, Lock with a home screen name starting SRG-01 returns "4". The prefix is read
	 * from the home screen name, not from the serial number.
	 */
	private String setOpeType(String command)
	{
		String type = "";
		
		if(command.equalsIgnoreCase("Unlock") || command.equalsIgnoreCase("SetDimmerIntensity"))
		{
			if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-44")	|| SecuRemoteSmart.home_screen_device_name.startsWith("SRG-01"))
				type = "3";
			else
				type = "1";
		}else if(command.equalsIgnoreCase("Lock")){
			if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-44") || SecuRemoteSmart.home_screen_device_name.startsWith("SRG-01"))
				type = "4";
			else
				type = "2";
		}else if(command.equalsIgnoreCase("Status") || command.equalsIgnoreCase("GetDimmerIntensity")){
			type = "99";
		}
		//write log
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "CommandName = "+command + ", Operation Type = "+type);
		
		return type;
	}
	
	/**
	 * Returns true only when isRemote is true, the serial is a bridge in the database or starts
	 * with SRB-44, and the type is 1, 2, 3, 4 or 99. PDQ-00, SAF-11 and SAF-22 serials with type
	 * 99 give false, as does a null serial, and any call with isRemote false returns false.
	 */
	private boolean isAskForRemote(boolean isRemote,String type)
	{
		boolean isRemoteOpe = false;
		if (deviceSerialNumber != null){
            if ((deviceSerialNumber.startsWith("PDQ-00") || deviceSerialNumber.startsWith("SAF-11") || deviceSerialNumber.startsWith("SAF-22")) && (type!= null && type.equalsIgnoreCase("99")))
                isRemoteOpe = false;
            else{
                if(isRemote && (appStorage.getDbhelper().isBridge(deviceSerialNumber) || deviceSerialNumber.startsWith("SRB-44")) && (type != null && ( type.equalsIgnoreCase("1") || type.equalsIgnoreCase("2") || type.equalsIgnoreCase("3") || type.equalsIgnoreCase("4") || type.equalsIgnoreCase("99")))){
                    isRemoteOpe = true;
                }
            }
        }

		return isRemoteOpe;
	}
	
	/**
	 * Online authorization needs a network; isAuthOpe is set before the service starts so that the
	 * bus response is recognised. Without a network, an alert is shown and the activity closes.
	 */
	private void performSROAuth(String operationType)
	{
		if(ApacheUtils.isNetworkAvailable(this))
		{
			//write log
            SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Perform SRO authorization for - "+operationType);
            this.isAuthOpe=true;
			performRemoteAndAutOpe(operationType, false);
		}
		else{
			ServerMessages  serverMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable_OnlineAuthorize");
			DisplayALert(serverMessages.getHeader(),serverMessages.getValue(),true,true);
		}
		
	}
	
	private void warningForRemoteOperation(final String operationType,final String operationName)
	{
		// Utils.isRemoteOpeAsk is a static guard that allows one prompt at a time; while it is set
		// this call returns without any action. Yes, No, onDestroy and the SRP-01 shortcut clear
		// it again.
		if(!Utils.isRemoteOpeAsk)
		{
			Utils.isRemoteOpeAsk=true;
            // An SRP-01 serial with type 61 sends the stored opeType straight away, without a
            // prompt.
            if(deviceSerialNumber.startsWith("SRP-01") && operationType.equalsIgnoreCase("61")){
                sendRemoteRequest(SecuRemoteSmart.opeType);
                Utils.isRemoteOpeAsk=false;
            }
            else {
                //write log
                SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Ask for Remote Operation when bridge.");

                this.warningDialog = new Dialog(this, R.style.DialogActivity);
                warningDialog.setContentView(R.layout.activity_dialog);
                warningDialog.setCancelable(false);

                String message = "";
                ServerMessages openMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "smart_alert_remotemode_newgdo_open");
                ServerMessages closeMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "smart_alert_remotemode_newgdo_close");

                // For SRG-01 with type 3 or 4, the open or close template has its placeholders
                // filled with generic names first, and getBridgeAlis then swaps in the real
                // aliases.
                if (deviceSerialNumber.startsWith("SRG-01") && (operationType.equalsIgnoreCase("3") || operationType.equalsIgnoreCase("4"))) {
                    if (operationType.equalsIgnoreCase("3"))
                        message = openMessages.getValue().replace("$SRDevice$", "SR Device").replace("$SRBridge$", "SR Bridge");
                    else if (operationType.equalsIgnoreCase("4"))
                        message = closeMessages.getValue().replace("$SRDevice$", "SR Device").replace("$SRBridge$", "SR Bridge");

                    message = getBridgeAlis(message);
                } else {
                    // The device type from the database is parsed as an int, so a non-numeric
                    // value throws NumberFormatException here.
                    message = Messages.getRemoteOpeMegUsingDeviceType(operationName, Integer.parseInt(appStorage.getDbhelper().getDeviceType(deviceSerialNumber)), deviceAlis, this);
                }

                TextView txtTitle = (TextView) warningDialog.findViewById(R.id.dialog_title);
                TextView txtMessage = (TextView) warningDialog.findViewById(R.id.dialog_content);
                txtTitle.setText(getString(R.string.smart_alert_remotemode_title));
                txtMessage.setText(message);

                Button btnYes = (Button) warningDialog.findViewById(R.id.dialog_btn_ok);
                btnYes.setText("Yes");
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes clears the guard and converts the type, except 99, before storing it
                        // as the shared opeType and sending the remote request.
                        warningDialog.cancel();
                        Utils.isRemoteOpeAsk = false;
                        if (!operationType.equalsIgnoreCase("99"))
                            SecuRemoteSmart.opeType = checkOpeTypeForSprintDevice(operationType);
                        else
                            SecuRemoteSmart.opeType = operationType;

                        sendRemoteRequest(SecuRemoteSmart.opeType);
                    }
                });

                Button btnNo = (Button) warningDialog.findViewById(R.id.dialog_btn_cancel);
                btnNo.setText("No");
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No resets the shared state (disconnect-timer broadcast, in-progress flag
                        // cleared, stored type emptied) and then closes the activity.
                        warningDialog.cancel();
                        Utils.isRemoteOpeAsk = false;
                        //Send broadcast to disconnect timer.
                        Intent disconnectTimer = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
                        sendBroadcast(disconnectTimer);
                        appStorage.isRemoteOperationInProgress = false;
                        SecuRemoteSmart.opeType = "";
                        onBackPressed();
                    }
                });
                warningDialog.show();
            }
		}
	}

    /**
     * For SRS-00, SRP-00 and SRP-01 serials, 1 and 3 become "11" and 2 and 4 become "10", and
     * other types pass through. For SRS-01 and SRL-01, any type is replaced by an intensity plus
     * 101. Other prefixes return the type unchanged.
     */
    private String checkOpeTypeForSprintDevice(String operationType){
        if(deviceSerialNumber.startsWith("SRS-00") || deviceSerialNumber.startsWith("SRP-00") || deviceSerialNumber.startsWith("SRP-01") ){
           if(operationType.equalsIgnoreCase("1") || operationType.equalsIgnoreCase("3"))
               operationType = "11";
           else if(operationType.equalsIgnoreCase("2") || operationType.equalsIgnoreCase("4"))
               operationType = "10";
        }else if(deviceSerialNumber.startsWith("SRS-01") || deviceSerialNumber.startsWith("SRL-01")){
             int intensity = 0;
             // Intensity source order: the segment flag forces dimmerChangeIntensity, then
             // commandData[0], then BDA.configData[0], with dimmerChangeIntensity as the fallback.
             // Example: commandData[0] = 40 gives "141"; bytes are signed, so a stored -56 gives
             // "45".
             if(isSegmentOperationWhenBLEisRunning)
                 intensity = (SecuRemoteSmart.dimmerChangeIntensity + 101);
             else if(commandData != null && commandData.length > 0)
                  intensity = (commandData[0] + 101);
             else if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.configData != null && SecuRemoteSmart.BDA.configData.length > 0)
                 intensity = (SecuRemoteSmart.BDA.configData[0] + 101);
             else
                 intensity = (SecuRemoteSmart.dimmerChangeIntensity + 101);

             operationType = String.valueOf(intensity);
        }
        return operationType;
    }
	
	/**
	 * PDQ-00, SAF-11 and SAF-22 serials with a Status name return false. SRL-01 allows only the
	 * Set/GetDimmerIntensity names, and refuses GetDimmerIntensity while the shared opeType is
	 * "99"; operationValidation stores 99 for it before this call outside segment mode. Other
	 * serials accept names starting with Unlock, Lock, Status or either dimmer name. The matching
	 * is case-sensitive, unlike setOpeType.
	 */
	private boolean isAllowRemoteFromOpeType(String operationName, String OpeType)
	{
		boolean allowed=false;
		if ((deviceSerialNumber != null && (deviceSerialNumber.startsWith("PDQ-00") ||  deviceSerialNumber.startsWith("SAF-11") || deviceSerialNumber.startsWith("SAF-22") ) && operationName.startsWith("Status")));
		else if(operationName != null){
            if(deviceSerialNumber != null && deviceSerialNumber.startsWith("SRL-01")){
                if((SecuRemoteSmart.opeType == null  || !SecuRemoteSmart.opeType.equalsIgnoreCase("99") || !operationName.startsWith("GetDimmerIntensity")) && (operationName.startsWith("SetDimmerIntensity") || operationName.startsWith("GetDimmerIntensity")) )
                    allowed=true;
            }else if (operationName.startsWith("Unlock") || operationName.startsWith("Lock") || operationName.startsWith("Status") || operationName.startsWith("SetDimmerIntensity") || operationName.startsWith("GetDimmerIntensity"))
                allowed = true;
        }
		
		return allowed;
	}
	
	private void sendRemoteRequest(String operationCode)
	{
		if(ApacheUtils.isNetworkAvailable(this))
		{
			String SRNetworkStatus = appStorage.getDbhelper().getFieldConnectedDevice("SRNetworkStatus", deviceSerialNumber);
			// A stored SRNetworkStatus of false means the device is reported offline, so an alert
			// replaces the request.
			if (SRNetworkStatus != null  && SRNetworkStatus.length() > 0 && SRNetworkStatus.toLowerCase().equalsIgnoreCase("false"))
			{
				DisplayALert(getString(R.string.smart_alert),Messages.getSRDeviceNotConnectedMeg(deviceAlis, deviceSerialNumber, this),true,true);
			}
			else{
				// The in-progress flag is set before the service starts; the No button and the
				// offline branch below clear it.
				appStorage.isRemoteOperationInProgress=true;
                ApacheUtils.showToast(this, Utils.getMessagesByKey(this.messagesModelProgress.getMessages(), "remote_operation_warning").getValue(), Toast.LENGTH_SHORT);
				performRemoteAndAutOpe(operationCode, true);
			}
		}else{
			 //Send broadcast to disconnect timer.
			if(SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected() && !SecuRemoteSmart.BDA.isLocalOpeRunning())
			{
				SecuRemoteSmart.opeType="";
				appStorage.isRemoteOperationInProgress=false;
				Intent disconnectTimer = new Intent("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER");
				sendBroadcast(disconnectTimer);
			}
			
			ServerMessages  serverMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			DisplayALert(serverMessages.getHeader(),serverMessages.getValue(),true,true);
		}
	}
	
	
	/**
	 * The remote path broadcasts startsping, starts the service and closes. The authorization path
	 * registers on the bus, shows progress and stays open until remoteOpeResponse arrives.
	 */
	private void performRemoteAndAutOpe(String operationType,boolean isRemoteOpe)
	{		
		if(isRemoteOpe)
			broadcastUpdate("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE","startsping");
		else{
			this.secuBus = appStorage.provideBus();
			if (this.secuBus != null)
				this.secuBus.register(this);

			this.progressColors = ProgressColors.show(this, Utils.getMessagesByKey(this.messagesModelProgress.getMessages(), "smart_progrss_auth").getValue(),
					false, false);
		}
		//write log
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Performing Remote Operation: isRemoteOpe = "+isRemoteOpe);
		//start service.
		Intent RemoteOpeIntent = null;

		boolean isRemoteOpeService= appStorage.isServiceRunning(RemoteOperationService.class);

		// The service is started only if it is not already running; otherwise this operation type
		// is not passed to it and RemoteOpeIntent stays null.
		if(!isRemoteOpeService)
		{
			//write log
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "OperationSROValidation", "Performing Remote Operation: Serial Number = "+deviceSerialNumber + ", Operation Type = "+operationType);
			RemoteOpeIntent = new Intent(this,RemoteOperationService.class);
	        RemoteOpeIntent.putExtra("remoteopedevicename", this.deviceSerialNumber);
	        RemoteOpeIntent.putExtra("operationtype", operationType);
	        RemoteOpeIntent.putExtra("isremoteope", isRemoteOpe);
	        startService(RemoteOpeIntent);
		}

		if(isRemoteOpe)
		{
			// The intent is kept on BDA only when a service was actually started here.
			if(SecuRemoteSmart.BDA != null && RemoteOpeIntent != null)
				SecuRemoteSmart.BDA.remoteOpeServiceIntent = RemoteOpeIntent;

			onBackPressed();
		}
	}
	
	/**
	 * Handles authorization results: remote responses only dismiss the progress. A successful
	 * result maps the returned type back to a command name and then chooses a Bluetooth prompt, a
	 * remote prompt or local validationDevice(true). A failure clears the BDA queue and the stored
	 * type and then shows the error.
	 */
	@Subscribe
    public void remoteOpeResponse(RemoteOpeResponse remoteOpeResponse) {
		
		ApacheUtils.printDebugLog(Log.VERBOSE,""+"securemote isremote ope "+ remoteOpeResponse.isIsremoteope());
		ApacheUtils.printDebugLog(Log.DEBUG,""+"remote ope: ope type "+SecuRemoteSmart.opeType);
		
		//Dismiss Gif image
		dismissProgress();
		
		if(!remoteOpeResponse.isIsremoteope())
		{
			// Any exception from unregistering is ignored so that the response is still handled.
			try{
				if (this.secuBus != null)
					this.secuBus.unregister(this);
			}catch(Exception ex){}
			
			if(this.isAuthOpe)
			{
				this.isAuthOpe=false;
				if(remoteOpeResponse.isResponse())
				{
					String command="";
					if(remoteOpeResponse.getOpeType() != null && remoteOpeResponse.getOpeType().length() > 0)
					{
						// Mapping: 1 and 3 give Unlock, 2 and 4 give Lock, and 99 gives Status.
						// Any other type gives Unlock for SRS-01, and for SRL-01 only in the range
						// 100 to 201, else Status. Example: SRL-01 with "151" gives Unlock and
						// "202" gives Status.
						if(remoteOpeResponse.getOpeType().equalsIgnoreCase("1") || remoteOpeResponse.getOpeType().equalsIgnoreCase("3"))
							command="Unlock";
						else if(remoteOpeResponse.getOpeType().equalsIgnoreCase("2")	|| remoteOpeResponse.getOpeType().equalsIgnoreCase("4"))
							command = "Lock";
						else if(remoteOpeResponse.getOpeType().equalsIgnoreCase("99"))
							command = "Status";
						else if(deviceSerialNumber.startsWith("SRS-01") || (deviceSerialNumber.startsWith("SRL-01") && Integer.parseInt(remoteOpeResponse.getOpeType()) >= 100 && Integer.parseInt(remoteOpeResponse.getOpeType()) < 202))
							command = "Unlock";
						else
							command="Status";
					}else{
						command="Status";
					}
					String type;
                    if(this.isSegmentOperationWhenBLEisRunning)
                        type = setOpeType(command);
					else{
                        type = setOpeType(command);
                        SecuRemoteSmart.opeType= type;
					}
					if(appStorage.getBluetoothAdapter() != null && !appStorage.getBluetoothAdapter().isEnabled())
					{
						 // Unlike operationValidation, only the PAD prefix is excluded here before
						 // asking to enable Bluetooth.
						 if(deviceSerialNumber.startsWith("PAD") || !isAskForRemote(true, type))
						 {
							//Ask user to enable bluetooth.
							Intent BTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(BTIntent, 2001);
							onBackPressed();
						 }else
							 warningForRemoteOperation(SecuRemoteSmart.opeType,command);
					}else{
						if(isAskForRemote(false, type))
							warningForRemoteOperation(SecuRemoteSmart.opeType,command);
						else{
							this.scaninterface.validationDevice(true);
							onBackPressed();
						}
					}					
				}else{
                    if(SecuRemoteSmart.BDA.operationQueue != null)
                        SecuRemoteSmart.BDA.operationQueue.clear();
                    SecuRemoteSmart.opeType="";
                    DisplayALert(remoteOpeResponse.getErrorTitle(), remoteOpeResponse.getErrorMeg(), true, true);
				}			
			}
		}
	}
	
	/**
	 * Replaces the SR Device text with the device alias, then the SR Bridge text with the bridge
	 * aliases joined from the list's toString. Example: [Garage, Barn] becomes "Garage, Barn". An
	 * empty list yields "", so no bridge substitution happens.
	 */
	private String getBridgeAlis(String message)
	{
		if(this.deviceAlis != null && this.deviceAlis.length() > 0)
			message = Messages.getCustomMessages("SR Device", this.deviceAlis, message);
		
		List<String> serialList = new ArrayList<>();
		serialList.add(deviceSerialNumber);
		
		List<String> bridgeList = appStorage.getDbhelper().getBridgeAlisName(serialList);
		String aliasBridgeName = bridgeList.toString().replace("[", "").replace("]", "");
		
		if(aliasBridgeName != null && aliasBridgeName.length() > 0)
			message = Messages.getCustomMessages("SR Bridge", aliasBridgeName, message);
		
		return message;
	}	
	
    /**
     * Resets the stored type and the disconnect timer before the alert, so nothing of the failed
     * attempt stays queued in opeType.
     */
    private void deviceNotFoundMessage()
    {
    	//Send broadcast to disconnect timer.
    	broadcastUpdate("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER", "");
    	SecuRemoteSmart.opeType="";
    	
    	ServerMessages serverMessages = Utils.getMessagesByKey(this.messagesModel.getMessages(), "smart_alert_device_not_found");
		
		String message = "";
		if(this.deviceAlis != null && this.deviceAlis.length() > 0)
			message = Messages.getAlisWithMessage(false,this.deviceAlis,serverMessages.getValueDevice());
		else
			message = serverMessages.getValueDevice();
		
		DisplayALert(serverMessages.getHeader(), message, true,true);
    }	
	
	/*
     * Display alert for SmartApp
     * */
    private void DisplayALert(String title,String msg,boolean isalert,boolean isOnBack)
    {
    	// The alert activity is started only while the app runs, in a new task since it starts
    	// from this short-lived activity. Each call here passes true for isOnBack, so the activity
    	// always closes afterwards.
    	if(appStorage.isAppRunning()){
    		Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
    		notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationActivityIntent.putExtra("Title", title);
            notificationActivityIntent.putExtra("Content",msg);
            notificationActivityIntent.putExtra("isSingleButton",isalert);
            startActivity(notificationActivityIntent);
    	}
    	
    	if(isOnBack)
    		onBackPressed();
    }	
	
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dismissing a visible prompt also resets the static guard; otherwise later activities
        // could never show the remote dialog.
        if (this.warningDialog != null && this.warningDialog.isShowing()) {
            this.warningDialog.dismiss();
            Utils.isRemoteOpeAsk = false;
        }

        // After this, the string fields are null, so any method here that used them later would
        // throw on startsWith.
        clearData();
    }	

    @Override
	public void onBackPressed() 
    {
		// Other methods use this as their exit path; it also calls finish explicitly after the
		// default handling.
		super.onBackPressed();
		finish();
	}
    
    private void clearData()
    {
    	this.deviceSerialNumber =null; 
    	this.deviceAlis=null; 
    	this.whichOperation=null;
    	this.operationName=null;
    	this.commandData = null;
    }	
    
    private void dismissProgress()
    {
    	// The progress only exists on the authorization path, hence the null check.
    	if (this.progressColors != null && this.progressColors.isShowing())
			this.progressColors.cancel();
    }	
    
	/**
	 * Sends through mContext, which initOperation sets, so this must not be called before
	 * initOperation; errorCode travels as an extra.
	 */
	private void broadcastUpdate(final String action, String errorCode)
	{
		final Intent intent = new Intent(action);
		intent.putExtra("errorCode", errorCode);
		
		mContext.sendBroadcast(intent);
	}	

}
