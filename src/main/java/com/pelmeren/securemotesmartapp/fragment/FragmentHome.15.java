package com.pelmeren.securemotesmartapp.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.bgservice.RemoteOperationService;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.NestAPIUpdate;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.main.NetworkConfiguration;
import com.pelmeren.securemotesmartapp.main.SecuRemoteCameraSetting;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.NestUpdateRecordModel;

public class FragmentHome extends Fragment implements View.OnClickListener, HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener, NestInterface,ScanRegisterDevicesInBackground.ScanCompletedListener {

	private ValidateLogin validateLogin = null;
	public boolean isRequiredSetupPreocess;
	public boolean isGotSRPFailed;
	private boolean isReAuthorized;
	public boolean isDelayRunnnig;

	private LinearLayout ll_bridge_setup;
	private Context fragmentContext;
	RelativeLayout nestLayout;
	RelativeLayout SRNetworkLayout;
	TextView txtNestTem;
	ImageView imgSRNetworkStatus;
	private View pagerView;
	private LinearLayout layout_camera_progress;
	private SecuRemoteSmartApp appStorage;
	private MessagesModel messagesModelProgress;
	private boolean isVideorunn = false;
	private String camType;
	ImageView nestLedColor;
	private AnimationDrawable animation;
	public boolean isFailerMsgDisplay;
	private LinearLayout ll_re_setup;
	private TextView tv_re_msgs;
	private LinearLayout ll_repeater_child_devices;
	private TextView tv_msgs;
	boolean isSetupRunning = false;
	private String serialNumber = "";
	Handler handlerSetupTimeOut;
	private Runnable setupTimeOutRunnable;
	/**
	 * Static, so shared by all instances; starts true, which blocks opening camera details until
	 * the stream clears it.
	 */
	public static boolean isEOFoccured = true;

	private void performBridgeConficCommand() {
		// Opens network configuration only on a fully established bridge connection; otherwise
		// nothing happens.
		if (SecuRemoteSmart.BDA != null
				&& SecuRemoteSmart.BDA.isConnected()
				&& SecuRemoteSmart.BDA.isConectionDone) {
			Intent networkIntent = new Intent(fragmentContext,
					NetworkConfiguration.class);
			startActivity(networkIntent);
		}
	}

	protected void validateLoginOnline(String serialNumber) {
		// An exception is only logged to the file, so no completion callback follows.
		try {
			validateLogin = new ValidateLogin(fragmentContext, serialNumber, this);
			validateLogin.validateLoginOnline();
		} catch (Exception e) {
			e.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),"FragmentHome", "Validate Login Online: Exception = " + e.getMessage());
		}
	}

	private void showNavigateDialog(String title,String message,final String typenavi) {
		// Not cancelable, so only the two buttons can dismiss the dialog.
		final Dialog dialog = new Dialog(fragmentContext, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);

		TextView txtTitle = dialog.findViewById(R.id.dialog_title);
		TextView txtMessage = dialog.findViewById(R.id.dialog_content);
		Button btnOk = dialog.findViewById(R.id.dialog_btn_ok);
		Button btnDetail = dialog.findViewById(R.id.dialog_btn_cancel);



		txtTitle.setText(title);
		txtMessage.setText(message);
		btnDetail.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_navigate));

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// The remote operation flag is cleared and its service stopped before navigating
				// away. The stored service intent is nulled and a status broadcast is sent only
				// after navigation starts.
				appStorage.isRemoteOperationInProgress = false;
				boolean isBleScanService = appStorage
						.isServiceRunning(RemoteOperationService.class);
				if (isBleScanService) {
					try {
						if (SecuRemoteSmart.BDA != null
								&& SecuRemoteSmart.BDA.remoteOpeServiceIntent != null) {
							fragmentContext
									.stopService(SecuRemoteSmart.BDA.remoteOpeServiceIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dialog.cancel();


				gotoNavigate(typenavi);

				if (SecuRemoteSmart.BDA != null) {
					SecuRemoteSmart.BDA.remoteOpeServiceIntent = null;
					SecuRemoteSmart.BDA
							.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
				}



			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();


	}

	private void gotoNavigate(String typenavi) {
		// Only "openCamera" (any case) does anything; other values are ignored.
		if (typenavi.equalsIgnoreCase("openCamera")) {
			MjpegView.isAllowFetchingCamera = false;
			// A Nest camera with an active Nest login opens the external Nest app instead of the
			// built-in stream. If that app is missing, a toast is shown.
			if (appStorage.getDbhelper().getNestCameraStatus(serialNumber) && appStorage.isNestLogin()) {

				Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.nest.android");
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launchIntent);
				}else
				{
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "FragmentHome", "Is Nest Camera app installed? = false");
					ApacheUtils.showToast(fragmentContext, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_nest_app_not_found").getValue(), Toast.LENGTH_SHORT);
				}

			}else
			if (ApacheUtils.isNetworkAvailable(fragmentContext)) {
				// Camera details open only while a stream is running and no EOF has been seen.
				// Otherwise the progress view comes back and cameraFailedMeg is reset.
				if (isVideorunn && !isEOFoccured) {
					SecuRemoteSmartApp.writeToFile(
							SecuRemoteSmartApp.getLogFilePath(),
							"FragmentHome",
							"Navigate to Camera details.");
					MjpegView.isAllowFetchingCamera = false;
					clearBrodcasterMeg();
					Intent mIntent = new Intent(fragmentContext,
							SecuRemoteCameraSetting.class);
					mIntent.putExtra("device_name",
							SecuRemoteSmart.BDA.getLogicalName());
					mIntent.putExtra("camType", camType);
					startActivityForResult(mIntent, 1111);
				} else {
					if (layout_camera_progress != null) {
						if (!layout_camera_progress.isShown())
							layout_camera_progress.setVisibility(View.VISIBLE);
					}
					appStorage.cameraFailedMeg = false;
					ApacheUtils
							.showToast(
									fragmentContext,
									Utils.getMessagesByKey(
													messagesModelProgress
															.getMessages(),
													"cant_contact_server")
											.getValue(), Toast.LENGTH_SHORT);
				}

			} else {
				if (layout_camera_progress != null) {
					if (!layout_camera_progress.isShown())
						layout_camera_progress.setVisibility(View.VISIBLE);
				}
				appStorage.cameraFailedMeg = false;
				ApacheUtils
						.showToast(
								fragmentContext,
								Utils.getMessagesByKey(messagesModelProgress
												.getMessages(),
										"cant_contact_server").getValue(),
								Toast.LENGTH_SHORT);
			}
		}
	}
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = fragmentContext.getPackageManager();
		boolean app_installed = false;
		try
		{
			// NameNotFoundException is the only signal of a missing package; any other outcome
			// counts as installed.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed ;
	}
	@Override
	public void onValidateCompleted(boolean isValidated, String errorMsg) {
		if (isValidated) {
			performBridgeConficCommand();
		} else {
			// A failed validation with a null or empty message shows nothing.
			if (errorMsg != null && errorMsg.length() > 0) {
				DisplayALert(getString(R.string.smart_alert), errorMsg, true);
			}
		}
	}
	public void NestHomeSccrenLayoutSettgins(boolean isNestFound, String serailNumber)
	{
		if (nestLayout == null) {
			nestLayout = pagerView.findViewById(
					R.id.ll_home_nest);
		}
		if (txtNestTem == null) {
			txtNestTem = pagerView.findViewById(
					R.id.txtnesttem);
		}

		if(nestLedColor == null)
			nestLedColor = pagerView.findViewById(
					R.id.nestled);

		// A found Nest always shows the layout and never reads the serial, which is why
		// nestUpdateInfo can pass null. The other branches read the serial, so it must be non-null
		// there.
		if(isNestFound) {
			nestLayout.setVisibility(View.VISIBLE);
		}
		else
		if((appStorage.isNestLogin() && !serailNumber.startsWith("SRB-33") && !serailNumber.startsWith("SRE-01") && !serailNumber.startsWith("SRE-02"))) {
			// One NestAPIUpdate is kept in appStorage and reused by later calls.
			if (appStorage.getNestUpdate() == null) {
				appStorage.setNestUpdate(new NestAPIUpdate(fragmentContext, this));
			}
			if (SecuRemoteSmart.home_screen_device_name.equalsIgnoreCase(serailNumber)) {
				appStorage.getNestUpdate().initializeNestVariable(serailNumber);
				updateNestUI(appStorage.getNestUpdate().isThermostateEnable, appStorage.getNestUpdate().isProtectEnable);
				// Authentication is started again only when the previous attempt did not succeed.
				if (!appStorage.getNestUpdate().isAuthSuccess) {
					appStorage.getNestUpdate().initializeNest();
				}
			}
		}else
		{
			nestLayout.setVisibility(View.GONE);
		}

    }
	private void displayNestLed(String led)
	{
		// Any other color name leaves the previous image in place.
		if (led.equalsIgnoreCase("green"))
			nestLedColor.setImageResource(R.drawable.rounded_green);
		else if (led.equalsIgnoreCase("yellow"))
			nestLedColor.setImageResource(R.drawable.rounded_yellow);
		else if (led.equalsIgnoreCase("red"))
			nestLedColor.setImageResource(R.drawable.rounded_red);
		else if (led.equalsIgnoreCase("lightGray"))
			nestLedColor.setImageResource(R.drawable.rounded_lightgray);
		else if (led.equalsIgnoreCase("blue"))
			nestLedColor.setImageResource(R.drawable.rounded_blue);
	}
	private void displayNestTem(float Tem)
	{
		String finalText="";
		// Exactly 0 means no reading: blank padding keeps the text's width instead of showing "0".
		if(Tem==0) {
			finalText = "        ";
		}else {
			// The cast truncates toward zero, so 71.9 is shown as 71.
			int temInt = (int) Tem;
			finalText = temInt + "" + Html.fromHtml("<sup>\u2109</sup>");
		}
		txtNestTem.setText(finalText);
	}

	@Override
	public void nestUpdateInfo(NestUpdateRecordModel record) {
		if(record!=null) {
			if(record.isCameraDeviceRemoved()) {

			}
			NestHomeSccrenLayoutSettgins(true,null);
			if (appStorage.getNestUpdate() != null) {
				updateNestUI(record.isThermostateFound(), record.isProtectFound());
			}
		}else
		{
			// A null record hides the Nest layout only if it was already looked up.
			if(nestLayout!=null) {
				nestLayout.setVisibility(View.GONE);
			}
		}
	}

	public void updateNestUI(boolean isThermostatFound, boolean isProtectFound) {
		if (appStorage.getNestUpdate() != null) {
			// The layout is hidden unless a feature is both enabled and found. An enabled
			// thermostat that is not found leaves the temperature text unchanged.
			if (appStorage.getNestUpdate().isThermostateEnable || appStorage.getNestUpdate().isProtectEnable) {
				if (isThermostatFound || isProtectFound) {
					if (nestLayout != null)
						nestLayout.setVisibility(View.VISIBLE);

					if (txtNestTem != null) {
						if (appStorage.getNestUpdate().isThermostateEnable) {
							if (isThermostatFound) {
								txtNestTem.setVisibility(View.VISIBLE);
								displayNestTem(appStorage.getNestUpdate().mNestObjAmbientTemperatureF);
							}
						} else {
							displayNestTem(0);
							txtNestTem.setVisibility(View.INVISIBLE);
						}

					}
					if (nestLedColor != null) {
						if (appStorage.getNestUpdate().isProtectEnable && appStorage.getNestUpdate().mNestObjUIColorState != null && appStorage.getNestUpdate().mNestObjUIColorState.length() > 0) {
							if (isProtectFound) {
								// Stays -1 when no Protect device ID is known. Only 0 or 1 from
								// the database overrides the reported color; any other value, -1
								// included, falls through to mNestObjUIColorState.
								int currentSmokeCOAlarms = -1;
								if (appStorage.getNestUpdate().ProtectDeviceID != null && appStorage.getNestUpdate().ProtectDeviceID.length() > 0) {
									currentSmokeCOAlarms = appStorage.getDbhelper().isNestDeviceOnline(appStorage.getNestUpdate().ProtectDeviceID);
								}
								nestLedColor.setVisibility(View.VISIBLE);
								if(currentSmokeCOAlarms==0)
								{
									displayNestLed("lightGray");
								}
								else
								if(currentSmokeCOAlarms==1)
								{
									displayNestLed("blue");
								}
								else
									displayNestLed(appStorage.getNestUpdate().mNestObjUIColorState);

							}
						} else {
							nestLedColor.setVisibility(View.GONE);
						}
					}


				} else {

					if (nestLayout != null)
						nestLayout.setVisibility(View.GONE);
				}

			} else {

				if (nestLayout != null)
					nestLayout.setVisibility(View.GONE);

			}
		}
	}
	private void showSRNetworkAndSRDeviceStatus(final String serialNo,final boolean isCheckChildDevice)
	{
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
				&& getActivity()!=null) {
			// Runs on the UI thread, and only while SecuRemoteSmart is the current activity and
			// the fragment is attached.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// For SRB-33, child data is cleared when the bridge is disconnected and no
					// setup is required.
					if (isCheckChildDevice
							&& serialNo.startsWith("SRB-33")
							&& SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA
							.isConnected() && !isRequiredSetupPreocess) {
						updateChildDataBridge(null);
					}
					boolean isShowStatus = false;
					if(serialNo.startsWith("SRB-33"))
					{
						 isShowStatus = true;
					}
					else
					if(serialNo.startsWith("SRB-44")) { // shown only from hardware version 10109 on
						if (Utils.getDeviceHardwareVersion(serialNo, appStorage) >= 10109) {
							isShowStatus = true;
						}
					}else {
						// Serials other than SRB-33 and SRB-44 show the status only when the
						// database marks them as a bridge.
						if (appStorage.getDbhelper().isBridge(serialNo)) {
							isShowStatus = true;
						}
					}
					if (SRNetworkLayout != null) {
						if (isShowStatus) {
							SRNetworkLayout.setVisibility(View.VISIBLE);
							showLinkStatus(true, serialNo);
						} else {
							SRNetworkLayout.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	private boolean showLinkStatus(boolean isUpdateLinkStatus,String serialNo)
	{
		boolean isLinkStatusUp = false;
		try {
			String SRNetworkStatus = appStorage.getDbhelper().getFieldConnectedDevice("SRNetworkStatus", serialNo);
			if (isUpdateLinkStatus) {
				if (SRNetworkStatus != null && SRNetworkStatus.length() > 0 && SRNetworkStatus.toLowerCase().equalsIgnoreCase("true")) {
					// The stored strength is a negative dBm text with the minus sign stripped, so
					// "-75" becomes 75 and picks ic_signal_7. Above 80 the link is reported down
					// even though SRNetworkStatus is "true". A value that doesn't parse throws
					// before isLinkStatusUp is set, so the method returns false.
					int signalInt = Integer.parseInt(appStorage.getDbhelper().getFieldConnectedDevice("SignalStrength", serialNo).replace("-",""));
					isLinkStatusUp = true;
					if (signalInt > 80) {// < -80
						isLinkStatusUp = false;
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_8);
					} else if (signalInt > 70) { // check from -80 to -70
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_7);
					} else if (signalInt > 60) { // check from -70 to -60
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_6);
					} else if (signalInt > 50) { // check from -60 to -50
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_5);
					} else { // > -50 Excellent
						imgSRNetworkStatus.setImageResource(R.drawable.ic_signal_3);
					}
				} else {
					imgSRNetworkStatus.setImageResource(R.drawable.link_status_down);
				}
			} else {
				if (SRNetworkStatus != null && SRNetworkStatus.length() > 0 && SRNetworkStatus.toLowerCase().equalsIgnoreCase("true")) {
					isLinkStatusUp = true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    	return isLinkStatusUp;
	}
	private void blinkLinkStatus()
	{
		if(imgSRNetworkStatus!=null) {

			// 500 ms per pass with 5 reversing repeats gives 6 passes (3 s). The even pass count
			// ends the icon at full opacity.
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500); //You can manage the blinking time with this parameter
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(5);
			anim.setRepeatMode(Animation.REVERSE);
			imgSRNetworkStatus.startAnimation(anim);
		}
	}

	private void setUpProcessClear() {
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart) {
			// Passing false only cancels a pending setup timeout; the delay value is not used.
			startTimerForNetworkSetUp(false,120000);
			if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")||SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))
			{
				isFailerMsgDisplay = false;
				isDelayRunnnig = false;
				removeDelayCallbacks();
				checkSetupProcessRequirement();
				if(appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.isConnected() ))
				{
					LinearLayout ll_repeater_status = (LinearLayout) pagerView.findViewById(
							R.id.lay_repeater_status);
					ll_repeater_status.setVisibility(View.GONE);
					LinearLayout ll_repeater_diagnostic = (LinearLayout) pagerView.findViewById(
							R.id.lay_repeater_diagnostic);
					ll_repeater_diagnostic.setVisibility(View.VISIBLE);
				}

				tv_re_msgs.setText( getString(R.string.smart_setup_re_searching));
				ll_re_setup.setVisibility(View.GONE);
				ll_repeater_child_devices.setVisibility(View.VISIBLE);

			}
			else if(SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33"))
			{
				isFailerMsgDisplay = false;
				isDelayRunnnig = false;
				checkSetupProcessRequirement();
				tv_msgs.setTag(0);
				tv_msgs.setText(getString(R.string.smart_setup_connect_ethernet_msg));
				showChildDeviceView(false);
				showSRNetworkAndSRDeviceStatus(serialNumber,true);
			}
		}
	}
	private void startTimerForNetworkSetUp(boolean isStartAllow,int delayTime)
	{
		// Removing first keeps at most one timeout pending. The call does nothing when either the
		// handler or the runnable is null.
		if(handlerSetupTimeOut!=null && setupTimeOutRunnable!=null)
		{
			handlerSetupTimeOut.removeCallbacks(setupTimeOutRunnable);
			if(isStartAllow)
			{
				handlerSetupTimeOut.postDelayed(setupTimeOutRunnable,delayTime);
			}

		}
	}

	private void showChildDeviceView(boolean forceShow)
	{
		// Forcing hides the status text and setup panel unconditionally. Otherwise the setup panel
		// is hidden only when the device is paired or connected and no setup is running.
		if(forceShow)
		{
			TextView txt_device_status_new = (TextView) pagerView.findViewById(
					R.id.txt_device_status_new);
			txt_device_status_new.setVisibility(View.GONE);
			ll_bridge_setup.setVisibility(View.GONE);
			showAndCheckListViewVisibility(true);
		}else
		{
			if((appStorage.getDbhelper().isPaired(SecuRemoteSmart.home_screen_device_name) ||(SecuRemoteSmart.BDA!=null && SecuRemoteSmart.BDA.isConnected())) && !isSetupRunning)
			{
				ll_bridge_setup.setVisibility(View.GONE);
			}
			showAndCheckListViewVisibility(true);
		}
	}


	@Override
	public void onScanCompleted(final String message) {
		if (SecuRemoteSmart.currentActivityContext != null
				&& SecuRemoteSmart.currentActivityContext instanceof SecuRemoteSmart
				&& getActivity()!=null) {
			// Scan callbacks may arrive off the UI thread, so the view work is posted. It is
			// skipped when the fragment is detached or another activity is in front.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(SecuRemoteSmart.home_screen_device_name.startsWith("SRE-01")||SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02"))
					{

						// For repeaters the same rule applies: non-null opens the child devices
						// and marks re-authorization, null clears setup.
						if(message!=null)
						{
							isReAuthorized = true;
							appStorage.isAllowToShowChildDevice = true;
							goToChildDevices();
							if((isSetupRunning|| isFailerMsgDisplay))
							{
								if(ll_re_setup.getVisibility()==View.VISIBLE) {
									setCallingChildDeviceHandler(true);
								}
							}

						}else
						{
							goToClearSetup();
						}

					}
					else
					if(SecuRemoteSmart.home_screen_device_name!=null && SecuRemoteSmart.home_screen_device_name.startsWith("SRB-33"))
					{
						// Acts only while the bridge is connected and tv_msgs still shows one of
						// the searching texts. A scan result that arrives after the screen has
						// moved on is ignored.
						if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected() && ((tv_msgs.getText().toString().contains( SecuRemoteSmart.currentActivityContext
								.getString(R.string.smart_setup_searching_device)))||(tv_msgs
								.getText()
								.toString()
								.contains(
										SecuRemoteSmart.currentActivityContext
												.getString(R.string.smart_setup_cellular_searching_device))))
								){
							isGotSRPFailed = false;
							// A null message means the scan found nothing, which ends setup as
							// timed out. Any other message opens the child device list.
							if(message==null)
							{
								timeOutSetupProcess(true);
								checkSetupProcessRequirement();
							}else
							{
								checkSetupProcessRequirement();
								appStorage.isAllowToShowChildDevice = true;
								goToChildDevices();
							}
						}
					}
				}
			});
		}
	}
}
