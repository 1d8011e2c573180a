/*
 * Shows one device's details, chosen by serial number: version fields decoded from stored device
 * properties, the security token, frequency, proxy association and a factory reset. It also runs a
 * firmware-upgrade flow and can save a geofence at the phone's location. Device work goes through
 * the shared SecuRemoteSmart.BDA actor: named operations are queued on it, and its broadcasts
 * reach mGattUpdateReceiver, which picks the next step. A firmware upgrade runs as a chain: admin
 * validation, then a connection, then VersionCheckService. Bus events then report the version
 * result and the downloaded-file count. The chain ends either in a confirmation dialog that queues
 * an over-the-air command or in a BLE scan for a device in DFU mode, which opens a DFU activity.
 * Flags such as Utils.isFirmwareButtonPressed, isAllowFileDownload and isGone carry state between
 * these callbacks, so each must be set before the callback that reads it.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.PelmerenDeviceActor;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.GeoConstants;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.dfus.AzureDfuActivity;
import com.pelmeren.securemotesmartapp.dfus.DfuActivity;
import com.pelmeren.securemotesmartapp.dfus.models.CheckVersionResponse;
import com.pelmeren.securemotesmartapp.dfus.models.FileDownloadCount;
import com.pelmeren.securemotesmartapp.dfus.services.BLEScanService;
import com.pelmeren.securemotesmartapp.dfus.services.VersionCheckService;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import com.pelmeren.securemotesmartapp.model.ScreenModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.pelmeren.securemotesmartapp.wrappers.OperateSRDevice;
import com.pelmeren.securemotesmartapp.wrappers.Operation;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatus;
import com.pelmeren.securemotesmartapp.wrappers.OperationStatusResponse;
import com.pelmeren.securemotesmartapp.wrappers.Request;
import com.pelmeren.securemotesmartapp.wrappers.Requests;
import com.pelmeren.securemotesmartapp.wrappers.Result;
import com.pelmeren.securemotesmartapp.wrappers.ScanResponse;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteRequest;
import com.pelmeren.securemotesmartapp.wrappers.SecuRemoteResponse;
import com.pelmeren.securemotesmartapp.wrappers.UserDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity for the device about screen; it also receives fused location fixes and the result of
 * online login validation.
 */
public class AboutSRDevice extends BaseActivity implements
		LocationListener, OnClickListener,ValidateLogin.OnvalidateSuccessListener {

	/**
	 * Message codes for uiHandler: DFU_DIALOG_MSG asks the user about an available upgrade,
	 * DFU_EMAIL_MSG only closes the progress dialog, and DFU_AUTO_MSG disconnects and opens the
	 * DFU screen.
	 */
	private static final int DFU_DIALOG_MSG = 1000;
	private static final int DFU_EMAIL_MSG = 1100;
	private static final int DFU_AUTO_MSG = 1110;
	private SecuRemoteSmartApp appStorage;
	private Bus bus;
	/**
	 * Instruction id returned by the OperateSRDevice web call in bridgeDfu; it is passed to
	 * sendStatusRequest for polling.
	 */
	public String instructionId = "";
	/**
	 * Set when the OperateSRDevice call succeeds; sendStatusRequest compares it with endTime to
	 * stop polling after 95000 ms.
	 */
	private long startTime;
	private long endTime;
	private ScreenModel screenModel;
	private MessagesModel messagesModel,messagesModelProgress,messagesModelSRDeviceSettingScreen;
	private Dialog notDFUDialog;
	private ProgressColors progressColors;
	private TextView txtSoftDevice, txtMSPVersion, txtNordicVersion;
	private TextView txtAssocite, txtMacAddr;
	private TextView txtSoftwareRevision;
	private LinearLayout nordicLayout, softDevice, frequency_layout;
	private LinearLayout lin_layout_mac_addr,ll_proxy_info_main;
	private LinearLayout softwarelayout;
	/**
	 * Stored properties of the device, keyed by name; only the softwareRevision entry is read
	 * here. It stays null when the serial or SecuRemoteSmart.BDA is null, and displayVersionInfo
	 * then shows nothing.
	 */
	private Hashtable<String, String> list;
	/**
	 * Serial of the device shown. It starts as the home-screen device and may be replaced by the
	 * proxyserialnumber extra; most branches below choose layouts by its prefix.
	 */
	private String serailNumber;
	/**
	 * True when the serial starts with SRB-33; read together with the SRB-33 prefix checks that
	 * decide whether stored properties are loaded.
	 */
	private boolean isBridgeBle = false;
	ValidateLogin validateLogin = null;
	/**
	 * Set from the askForFirmwareUpdate extra. It makes onCreate start the upgrade at once and is
	 * passed on to the DFU screen.
	 */
	boolean askForFirmwareUpdate = false;
	private View viewSW;
	/**
	 * Version strings filled by displayVersionInfo. gotoFetchFirmwareFileAfterConnection calls
	 * that method before starting the version check, which sends these values to
	 * VersionCheckService and to the upgrade message.
	 */
	private String appVersion = "";
	private String bootVersion = "";
	private String stackVersion = "";
	private String networkVersion = "";
	private MessagesModel messagesModelScreen;
	private TextView txtmacimei;
	
	/**
	 * When true, a finished file download goes straight to scanning for a device in DFU mode
	 * instead of asking the user. It is set from the isAllowAppFileDownload argument of
	 * downloadFirmwareFromAzure and cleared on most errors.
	 */
	private boolean isAllowForceFirmwareUpgrade = false;
	Intent versionCheckServiceIntent;
	/**
	 * Set when a DFU screen is started or the DFU path begins. onResume then re-registers the
	 * receiver, onDestroy skips unregistering it, and scanResponse ignores further hits.
	 */
	private boolean isGone = false;
	/**
	 * Number of files the version check listed for upload; fileDownloadCount treats an equal count
	 * as a finished download. Example: an upload list of 2 entries makes a FileDownloadCount of 2
	 * complete the download.
	 */
	private int initListSize = 0;

	/**
	 * Lists copied from the version check. uiHandler reads uploadTypeList (App, Bootloader or LPC)
	 * and newUploadVersionList at the same index. uploadList holds file names that are resolved
	 * under the download folder.
	 */
	private ArrayList<String> uploadTypeList = new ArrayList<>(3);
	private ArrayList<String> uploadList = new ArrayList<>(3);
	private ArrayList<String> newUploadVersionList = new ArrayList<>(3);
	private TextView txt_MSP_Audio_Network_Bootloader_All;
	private TextView txtNetworkVersion;
	private LinearLayout ll_bootloader;
	private Dialog factoryRestDialog;
	private LinearLayout ll_network;
	private View view_network;
	private View view_mac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default handler for uncaught exceptions on every thread
		// from here on.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.ble_setting_about);
		// Other code reads this static to find the screen in front; scanResponse shows its
		// not-found alert only while it points to an AboutSRDevice.
		SecuRemoteSmart.currentActivityContext = this;
		appStorage = (SecuRemoteSmartApp) getApplication();
		messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
		screenModel = SecuRemoteSmartApp.get(this).getScreenHints("SRDeviceSetting");
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");
		messagesModelScreen = SecuRemoteSmartApp.get(this).getScreenMessages("AboutSRDevice");
		messagesModelSRDeviceSettingScreen = SecuRemoteSmartApp.get(this).getScreenMessages("SRSmartDeviceSettingsActivity");
		bus = appStorage.provideBus();

		// Cleared at start so a value left in the static flag does not make the receiver treat the
		// next connection as a firmware request.
		Utils.isFirmwareButtonPressed = false;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Registering on the bus delivers versionCheckResponse, fileDownloadCount and
		// scanResponse; onDestroy undoes it.
		if (null != bus) {
			bus.register(this);
		}
		serailNumber = SecuRemoteSmart.home_screen_device_name;
		Bundle extra = getIntent().getExtras();
		if (null != extra) {
			if (extra.containsKey("askForFirmwareUpdate")) {
				askForFirmwareUpdate = true;
			}
			// A proxyserialnumber extra replaces the home-screen serial, so this screen can show a
			// device other than the home device.
			if (extra.containsKey("proxyserialnumber")){
				serailNumber = extra.getString("proxyserialnumber");
			}
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice: ", "go for auto firmware upgrade "+serailNumber);
		}
		// Sets isBridgeBle before the property load below, which depends on it.
		if (serailNumber != null) {
			if (serailNumber.trim().startsWith("SRB-33")) {
				isBridgeBle = true;
			}
		}
		// Properties are loaded only when a device actor exists, because its device id is part of
		// the lookup.
		if (serailNumber != null && null != SecuRemoteSmart.BDA) {
			if (!serailNumber.startsWith("SRB-33") || isBridgeBle) {
				list = appStorage.getDbhelper().getDeviceProperties(serailNumber, SecuRemoteSmart.BDA.getDeviceId());
			}
		}
		// Views are bound here, so displayVersionInfo, displayFrequencyState and the receiver must
		// not run before this call.
		initComponent(appStorage.getDbhelper(), serailNumber);
		initGeofence();
		// Both registrations use mGattUpdateReceiver, so it hears both the GATT broadcasts and the
		// firmware-upgrade broadcasts; unregisterBrodcaster removes it.
		registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		registerReceiver(mGattUpdateReceiver, Utils.makeFirmwareUpgradeIntentFilter());
		// With the extra, the version check starts at once with auto upgrade allowed. Otherwise
		// the screen shows the stored versions and asks the device for fresh settings.
		if (askForFirmwareUpdate) {
			Utils.isFirmwareButtonPressed = true;
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "ask user to do firmware update");
			gotoFetchFirmwareFileAfterConnection(true);
		} else {
			displayVersionInfo();
			retriveLatestSetting();
		}
	}

	/**
	 * Shows a connecting progress dialog when the device actor is not connected, then refreshes
	 * the frequency row and requests proxy info; the receiver closes the progress when the device
	 * answers or fails.
	 */
	private void retriveLatestSetting() {
		if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
					"smart_progrss_connecting");
			showProgressBar((serverMessages.getValueDevice()), true);
		}
		displayFrequencyState();
		performingLatestDeviceInfo();
	}

	/**
	 * For serials that pass isProxySupport, queues a GetProxyInfo operation with auth bypass, and
	 * the answer arrives as ACTION_GET_ASSO_DEVICE. Other serials hide the proxy section.
	 */
	private void performingLatestDeviceInfo() {
		if (null != SecuRemoteSmart.BDA) {
			if (isProxySupport(serailNumber)) {
				// Marks the proxy query as requested by this screen before the operation is
				// queued.
				SecuRemoteSmart.BDA.isExplicitGetProxyCommand = true;
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("GetProxyInfo");
				model.setAuthByPass(true);
				if (SecuRemoteSmart.BDA.operationQueue != null) {
					SecuRemoteSmart.BDA.operationQueue.add(model);
				}
				// If a local operation is already running, the queued model waits behind it
				// instead of being started here; opeType is cleared only before a fresh start.
				if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					SecuRemoteSmart.opeType = "";
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication(model.getOperationName(), null);
				}
			} else {
				ll_proxy_info_main.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Decodes the softwareRevision property into version rows. The hex string is padded and read
	 * as two hex digits per ASCII character, so ASCII positions 0-8 match hex 0-16. Most prefixes
	 * hold the app version at ASCII 0-8, the bootloader at 8-16 and the stack at hex 32-36. SRB-33
	 * and SRB-44 hold app 0-8, network 8-16, bootloader 16-24 and stack at hex 48-52. Example:
	 * ASCII 01.02.0302.00.01 gives app 01.02.03 and bootloader 02.00.01.
	 */
	private void displayVersionInfo() {
		if (null != serailNumber && serailNumber.length() > 0) {
			if (SecuRemoteSmart.BDA != null && (!serailNumber.startsWith("SRB-33") || isBridgeBle)) {
				// Without stored properties there is nothing to decode, and every row keeps its
				// layout default.
				if (list == null || list.size() <= 0) {
					return;
				}
				if (serailNumber != null) {
					// For RAS and DEVKIT serials, checksoftwareVer on the device actor chooses
					// between the split version layout and a single software revision row.
					if (serailNumber.startsWith("RAS") || serailNumber.startsWith("DEVKIT")) {
						if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.checksoftwareVer()) {
							nordicLayout.setVisibility(View.GONE);
							if (null != list.get("softwareRevision")) {
								String softwareRevision = list.get("softwareRevision");
								String strAscii = Utils.hexStringToAscii(Utils.padIt(softwareRevision));
								txtSoftwareRevision.setText(strAscii);
								// The revision is cut to its first 8 characters before it is
								// stored as appVersion; the text view above keeps the full string.
								if (strAscii.length() > 7) {
									strAscii = strAscii.substring(0, 8);
								}
								appVersion = strAscii;
							}
						} else {
							nordicLayout.setVisibility(View.VISIBLE);
							if (null != list.get("softwareRevision")) {
								String softwareRevision = list.get("softwareRevision");
								String strHex = Utils.padIt(softwareRevision);
								String strAscii = Utils.hexStringToAscii(strHex);

								if (strAscii.length() > 7) {
									appVersion = strAscii.substring(0, 8);
									if (null != appVersion) {
										txtNordicVersion.setText(appVersion);
									}
									if (strAscii.length() >= 16) {
										bootVersion = strAscii.substring(8, 16);
										if (bootVersion != null) {
											txtMSPVersion.setText(bootVersion);
											txt_MSP_Audio_Network_Bootloader_All.setText("Bootloader");
										}
										// The stack version is four hex digits from hex position
										// 32, which is bytes 16 and 17; it is shown with a 0x
										// prefix.
										if (SecuRemoteSmart.BDA.checksoftwareVer() && strHex.length() >= 35) {
											softDevice.setVisibility(View.VISIBLE);
											String version = "0x" + strHex.substring(32, 36);
											stackVersion = strHex.substring(32, 36);
											ApacheUtils.printDebugLog(Log.VERBOSE, "SoftDevice " + stackVersion);
											txtSoftDevice.setText(version + "");
										}
									}
								}
							}
						}
					} else if (!(serailNumber.startsWith("SRS-00")) && !(serailNumber.startsWith("SRD-11")) &&
							!(serailNumber.startsWith("SRD-22")) &&
							!(serailNumber.startsWith("SRD-33")) &&
							!(serailNumber.startsWith("SRD-01")) &&
							!(serailNumber.startsWith("SRG-01")) &&
							!(serailNumber.startsWith("SRS-01")) &&
							!(serailNumber.startsWith("SRL-01")) &&
							!(serailNumber.startsWith("SAF-11")) &&
							!(serailNumber.startsWith("SAF-22")) &&
							!(serailNumber.startsWith("SRP-00")) &&
							!(serailNumber.startsWith("SRP-01")) &&
							!(serailNumber.startsWith("SRE-01")) &&
							!(serailNumber.startsWith("SRE-02")) &&
							!(serailNumber.startsWith("PDQ-00")) &&
							!(serailNumber.startsWith("DOOR")) &&
							!(serailNumber.startsWith("PAD"))) {
						// Among the remaining prefixes, only SRB-33 and SRB-44 get version rows;
						// any other serial here leaves the layout unchanged.
						if (serailNumber.startsWith("SRB-33") || serailNumber.startsWith("SRB-44")) {
							nordicLayout.setVisibility(View.VISIBLE);
							if (null != list.get("softwareRevision")) {
								String softwareRevision = list.get("softwareRevision");
								String strHex = Utils.padIt(softwareRevision);
								String strAscii = Utils.hexStringToAscii(strHex);

								if (strAscii.length() > 7) {
									appVersion = strAscii.substring(0, 8);
									ApacheUtils.printDebugLog(Log.VERBOSE, "Application " + appVersion);
									if (null != appVersion) {
										txtNordicVersion.setText(appVersion);
									}

									// The network row appears only with at least 16 ASCII
									// characters, and the bootloader row is hidden when fewer than
									// 24 are present.
									if (strAscii.length() >= 16) {
										ll_network.setVisibility(View.VISIBLE);
										view_network.setVisibility(View.VISIBLE);
										networkVersion = strAscii.substring(8, 16);
										ApacheUtils.printDebugLog(Log.VERBOSE, "Nework version " + networkVersion);
										if (null != networkVersion) {
											txtNetworkVersion.setText(networkVersion);
										}

										if (strAscii.length() >= 24) {
											bootVersion = strAscii.substring(16, 24);
											ApacheUtils.printDebugLog(Log.VERBOSE, "BootLoader version " + bootVersion);
											if (bootVersion != null) {
												txtMSPVersion.setText(bootVersion);
												txt_MSP_Audio_Network_Bootloader_All.setText("Bootloader");
											}
										} else {
											ll_bootloader.setVisibility(View.GONE);
										}
										// The MAC or IMEI row is taken from the same hex string;
										// see manageMacImed.
										manageMacImed(serailNumber, strAscii, strHex);
										// For these prefixes the stack version follows the three
										// 8-character version fields: 24 bytes is 48 hex digits,
										// so it sits at hex 48-52.
										if (strHex.length() >= 51) {
											softDevice.setVisibility(View.VISIBLE);
											String version = "0x" + strHex.substring(48, 52);
											stackVersion = strHex.substring(48, 52);
											ApacheUtils.printDebugLog(Log.VERBOSE, "SoftDevice " + stackVersion);
											txtSoftDevice.setText(version + "");
										} else {
											softDevice.setVisibility(View.GONE);
										}
									}
								}
							}
						}
					} else {
						// The listed prefixes (SRS-00, SRD-11 and the rest) use the app and
						// bootloader layout; the condition below decides whether the stack row is
						// shown.
						nordicLayout.setVisibility(View.VISIBLE);
						if (null != list.get("softwareRevision")) {
							String softwareRevision = list.get("softwareRevision");
							String strHex = Utils.padIt(softwareRevision);
							String strAscii = Utils.hexStringToAscii(strHex);

							if (strAscii.length() > 7) {
								appVersion = strAscii.substring(0, 8);
								ApacheUtils.printDebugLog(Log.VERBOSE, "Application " + appVersion);
								if (null != appVersion) {
									txtNordicVersion.setText(appVersion);
								}
								if (strAscii.length() >= 16) {
									bootVersion = strAscii.substring(8, 16);
									ApacheUtils.printDebugLog(Log.VERBOSE, "Bootloader " + bootVersion);
									if (bootVersion != null) {
										txtMSPVersion.setText(bootVersion);
									}
									// The && terms bind before the ||. The first branch runs when
									// the revision is shorter than 35 hex digits, or when
									// checksoftwareVer is false and the serial is none of the
									// listed prefixes; within this branch that leaves DOOR and PAD
									// serials.
									if (!SecuRemoteSmart.BDA.checksoftwareVer() && !serailNumber.startsWith("SRD-11")
											&& !serailNumber.startsWith("SRD-22") && !serailNumber.startsWith("SRD-33")
											&& !serailNumber.startsWith("SAF-11") && !serailNumber.startsWith("SAF-22")
											&& !serailNumber.startsWith("PDQ-00") && !serailNumber.startsWith("SRS-00")
											&& !serailNumber.startsWith("SRS-01") && !serailNumber.startsWith("SRL-01")
											&& !serailNumber.startsWith("SRP-00") && !serailNumber.startsWith("SRP-01")
											&& !serailNumber.startsWith("SRD-01") && !serailNumber.startsWith("SRG-01")
											&& !serailNumber.startsWith("SRE-01") && !serailNumber.startsWith("SRE-02")
											|| strHex.length() < 35) {
										if (strHex.length() >= 35) {
											stackVersion = strHex.substring(32, 36);
											ApacheUtils.printDebugLog(Log.VERBOSE, "SoftDevice " + stackVersion);
										}
									} else {
										softDevice.setVisibility(View.VISIBLE);
										txt_MSP_Audio_Network_Bootloader_All.setText("Bootloader");
										String version = "0x" + strHex.substring(32, 36);

										stackVersion = strHex.substring(32, 36);
										ApacheUtils.printDebugLog(Log.VERBOSE, "SoftDevice " + stackVersion);
										txtSoftDevice.setText(version + "");
										// SRD and SAF serials with at least 51 hex digits also
										// show a keypad version: hex 36-52 is 16 digits, decoded
										// to 8 ASCII characters.
										if ((serailNumber.startsWith("SRD-11") || serailNumber.startsWith("SRD-22") || serailNumber.startsWith("SRD-33")
												|| serailNumber.startsWith("SAF-11") || serailNumber.startsWith("SAF-22"))
												&& strHex.length() >= 51) {
											// this is for touch pad version (SRD/SAF)
											LinearLayout layout_keypad = (LinearLayout) findViewById(R.id.layout_keypad);
											layout_keypad.setVisibility(View.VISIBLE);
											View about_view_keypad = findViewById(R.id.about_view_keypad);
											about_view_keypad.setVisibility(View.VISIBLE);
											TextView txtKeypad = (TextView) findViewById(R.id.about_keypad);
											String newStr = strHex.substring(36, 52);
											newStr = Utils.hexStringToAscii(newStr);
											txtKeypad.setText(newStr);
										}
									}
								}
							}
						}
					}
				}
			} else if (serailNumber != null && serailNumber.startsWith("SRB-33")) {
				// If the outer check fails because there is no device actor or because of the
				// SRB-33 condition, an SRB-33 serial hides the software rows.
				nordicLayout.setVisibility(View.GONE);
				softwarelayout.setVisibility(View.GONE);
				viewSW.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the MAC / IMEI row from the hex data after the version fields, which needs more than
	 * 83 hex digits. SRB-44 and non-Ethernet devices decode hex 52-84 (16 bytes) as an ASCII IMEI
	 * / MEID. Ethernet-mode devices need more than 95 digits and format hex 84-96 (6 bytes) as a
	 * MAC. Any case that fills no label hides the row and its divider.
	 */
	private void manageMacImed(String srDeviceserailNumber, String strAscii, String strHex) {
		String labelImeiMeid = "";
		String strMacImei = "";
		ApacheUtils.printDebugLog(Log.WARN, "strHex lenght " + strHex.length());
		if (strHex.length() > 83) {
			lin_layout_mac_addr.setVisibility(View.VISIBLE);
			view_mac.setVisibility(View.VISIBLE);
			if (srDeviceserailNumber.startsWith("SRB-44")) {
				if (strHex.length() > 83) {
					labelImeiMeid = Utils.hexStringToAscii(strHex.substring(52, 84));
					strMacImei = "IMEI / MEID";
				}
			} else {
				// Ethernet mode is read from the database, not from the revision string.
				boolean isEthre = appStorage.getDbhelper().isBridgeEthrNetMode(srDeviceserailNumber);
				if (isEthre) {
					if (strHex.length() > 95) {
						labelImeiMeid = Utils.makeMacAddress(strHex.substring(84, 96));
						strMacImei = "MAC";
					} else {
						lin_layout_mac_addr.setVisibility(View.GONE);
						view_mac.setVisibility(View.GONE);
					}
				} else {
					if (strHex.length() > 83) {
						labelImeiMeid = Utils.hexStringToAscii(strHex.substring(52, 84));
						strMacImei = "IMEI / MEID";
					}
				}
			}
			if (null != strMacImei && strMacImei.length() > 0) {
				txtmacimei.setText(strMacImei);
				txtMacAddr.setText(labelImeiMeid);
			} else {
				lin_layout_mac_addr.setVisibility(View.GONE);
				view_mac.setVisibility(View.GONE);
			}
		} else {
			lin_layout_mac_addr.setVisibility(View.GONE);
			view_mac.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds views, wires click handlers and shows rows by serial prefix. The firmware row also
	 * calls isEnableFirmwareUpgrade, which reads list, so list must be loaded before this call.
	 */
	private void initComponent(BleDbHelper dbhelper, String srDeviceserailNumber) {
		TextView txtbtnchangepassword = (TextView) findViewById(R.id.adminpinsetting_backscreen);
		txtbtnchangepassword.setOnClickListener(this);

		TextView txthelp = (TextView) findViewById(R.id.txthelpsettings);
		txthelp.setOnClickListener(this);

		txtSoftwareRevision = (TextView) findViewById(R.id.about_software_revision);
		nordicLayout = (LinearLayout) findViewById(R.id.about_nordic);
		softwarelayout = (LinearLayout) findViewById(R.id.lin_layout_sw_revision);
		softDevice = (LinearLayout) findViewById(R.id.layout_stack);
		lin_layout_mac_addr = (LinearLayout) findViewById(R.id.lin_layout_mac_addr);
		ll_network = (LinearLayout) findViewById(R.id.ll_network);

		txtNordicVersion = (TextView) findViewById(R.id.about_nordic_version);
		txt_MSP_Audio_Network_Bootloader_All = (TextView) findViewById(R.id.about_msp_version_title_all);
		txtMSPVersion = (TextView) findViewById(R.id.about_msp_version);
		txtSoftDevice = (TextView) findViewById(R.id.about_softdevice);
		txtMacAddr = (TextView) findViewById(R.id.about_mac_addr_value);
		txtNetworkVersion = (TextView) findViewById(R.id.about_network_version);
		ll_bootloader = (LinearLayout) findViewById(R.id.ll_bootloader);
		txtmacimei = (TextView) findViewById(R.id.tvmacimei);
		viewSW = findViewById(R.id.view_line_sw);
		view_network = findViewById(R.id.view_network);
		view_mac = findViewById(R.id.view_mac_address);

		TextView txtFactoryRest = (TextView) findViewById(R.id.about_factory_reset);
		// Factory reset is offered only to PAD, SRS-00, SRS-01, SRP-00, SRP-01 and SRD-01 serials,
		// or to serials that Utils.isSupportFirstWatchChanges accepts; a null serial hides it.
		if (null != srDeviceserailNumber) {
			if ((srDeviceserailNumber.startsWith("PAD")) || (srDeviceserailNumber.startsWith("SRS-00"))
					|| (srDeviceserailNumber.startsWith("SRP-00")) || (srDeviceserailNumber.startsWith("SRS-01"))
					|| (srDeviceserailNumber.startsWith("SRP-01")) || (srDeviceserailNumber.startsWith("SRD-01"))
					|| Utils.isSupportFirstWatchChanges(srDeviceserailNumber)) {
				txtFactoryRest.setVisibility(View.VISIBLE);
			} else {
				txtFactoryRest.setVisibility(View.GONE);
			}

		} else {
			txtFactoryRest.setVisibility(View.GONE);
		}
		txtFactoryRest.setOnClickListener(this);

		LinearLayout llFirmwareUpgrade = (LinearLayout) findViewById(R.id.about_firmwareupgrade_layout);
		if (null != srDeviceserailNumber) {
			if ((srDeviceserailNumber.startsWith("RAS")) ||
					(srDeviceserailNumber.startsWith("PDQ-00")) ||
					(srDeviceserailNumber.startsWith("SRD-11")) ||
					(srDeviceserailNumber.startsWith("SRD-22")) ||
					(srDeviceserailNumber.startsWith("SRD-33")) ||
					(srDeviceserailNumber.startsWith("SAF-11")) ||
					(srDeviceserailNumber.startsWith("SAF-22")) ||
					(srDeviceserailNumber.startsWith("DOOR-33")) ||
					(srDeviceserailNumber.startsWith("SRB-44")) ||
					(srDeviceserailNumber.startsWith("PAD")) ||
					(srDeviceserailNumber.startsWith("SRB-33")) ||
					(srDeviceserailNumber.startsWith("SRS-00")) ||
					(srDeviceserailNumber.startsWith("SRP-00")) ||
					(srDeviceserailNumber.startsWith("SRS-01")) ||
					(srDeviceserailNumber.startsWith("SRL-01")) ||
					(srDeviceserailNumber.startsWith("SRP-01")) ||
					(srDeviceserailNumber.startsWith("SRD-01")) ||
					(srDeviceserailNumber.startsWith("SRG-01")) ||
					(srDeviceserailNumber.startsWith("SRE-01")) ||
					(srDeviceserailNumber.startsWith("SRE-02")) ||
					(isEnableFirmwareUpgrade())) {
				llFirmwareUpgrade.setVisibility(View.VISIBLE);
			} else {
				llFirmwareUpgrade.setVisibility(View.GONE);
			}
		} else {
			llFirmwareUpgrade.setVisibility(View.GONE);
		}
		llFirmwareUpgrade.setOnClickListener(this);

		TextView txtSerialNumber = (TextView) findViewById(R.id.about_serial);
		txtSerialNumber.setText(srDeviceserailNumber == null ? ""
				: srDeviceserailNumber);

		// A null token, or one equal to the fixed ten-digit value checked below, hides the
		// security row and its divider.
		String strTokan = dbhelper
				.getSecurityToken(srDeviceserailNumber);
		LinearLayout llTokanInfo = (LinearLayout) findViewById(R.id.ll_about_tokan);
		TextView txtSecurityInfo = (TextView) findViewById(R.id.about_tokan);
		txtSecurityInfo.setText(strTokan);

		if (null == strTokan
				|| strTokan.equalsIgnoreCase("6666666666")) {
			View view_line_tokan = findViewById(R.id.view_line_tokan);
			view_line_tokan.setVisibility(View.GONE);
			llTokanInfo.setVisibility(View.GONE);
		} else {
			llTokanInfo.setVisibility(View.VISIBLE);
		}
		frequency_layout = (LinearLayout) findViewById(R.id.frequency_layout);
		ll_proxy_info_main = (LinearLayout) findViewById(R.id.ll_proxy_info_main);
		// The proxy section starts visible; performingLatestDeviceInfo hides it for serials that
		// fail isProxySupport.
		ll_proxy_info_main.setVisibility(View.VISIBLE);
		txtAssocite = (TextView) findViewById(R.id.txt_sr_asso);
		// The association text starts as N/A and is replaced when ACTION_GET_ASSO_DEVICE reports
		// an associated serial.
		txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>N/A"));

		LinearLayout relDeviceNameSettings = (LinearLayout) findViewById(R.id.sr_device_settings);
		relDeviceNameSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AboutSRDevice.this, SRDeviceNameSettings.class);
				startActivity(intent);
			}
		});
		isEnableSetLocationAndNotification();
	}

	/**
	 * Enables the firmware row for DEVKIT serials whose major app version is at least 5. The
	 * revision is decoded as in displayVersionInfo, cut to 8 characters and split on dots.
	 * Example: 05.01.02 gives 05, which parses as 5 and passes.
	 */
	private boolean isEnableFirmwareUpgrade() {
		boolean isFeatureEnable = false;
		if (null != list && list.size() > 0 && null != list.get("softwareRevision")) {
			String firmwareVersion = list.get("softwareRevision");
			firmwareVersion = Utils.padIt(firmwareVersion);
			firmwareVersion = Utils.hexStringToAscii(firmwareVersion);
			if (firmwareVersion.length() > 7) {
				String versionBack = firmwareVersion.substring(0, 8).trim();
				String[] versionSp = versionBack.split("\\.");
				if (null != versionSp && versionSp.length > 0) {
					if (Integer.parseInt(versionSp[0]) >= 5 && serailNumber.startsWith("DEVKIT")) {
						isFeatureEnable = true;
					}
				}
			}
		}
		return isFeatureEnable;
	}

	/**
	 * Marks the app active each time the screen resumes. After a DFU screen returns (isGone), it
	 * takes back currentActivityContext and re-registers the receiver that the DFU path
	 * unregistered; only the GATT filter is added again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
		if (isGone) {
			SecuRemoteSmart.currentActivityContext = AboutSRDevice.this;
			isGone = false;
			registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
		}
	}

	/**
	 * If this screen was opened for an SRE-02 upgrade from a different home device, the device
	 * actor is switched back to the home device. Shared flags for the web service, the LPC upgrade
	 * and the firmware button are then cleared so other screens do not inherit them.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (askForFirmwareUpdate && serailNumber.startsWith("SRE-02")
			&&	!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
			makeProxyBDA(SecuRemoteSmart.home_screen_device_name);
		}
		appStorage.isWebServiceIsRunning = false;
		isAllowFileDownload = false;
		appStorage.isLPCFirmwareUpgrade = false;
		Utils.isFirmwareButtonPressed = false;
		finish();
	}

	/**
	 * Shows the frequency row only when the device actor has a non-empty current frequency; it is
	 * called again after connections so the row follows the latest value.
	 */
	private void displayFrequencyState() {
		if (null != SecuRemoteSmart.BDA
				&& null != SecuRemoteSmart.BDA.SRDeviceCurrentFrequency
				&& SecuRemoteSmart.BDA.SRDeviceCurrentFrequency.length() > 0) {
			frequency_layout.setVisibility(View.VISIBLE);
			TextView txtFrequencyStatus = (TextView) findViewById(R.id.txt_frequency_status);
			txtFrequencyStatus
					.setText(SecuRemoteSmart.BDA.SRDeviceCurrentFrequency);
		} else {
			frequency_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the help, back, firmware upgrade and factory reset rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txthelpsettings :
				isAllowFileDownload = false;
				Intent mainIntent = new Intent(this, HelpTopicActivity.class);
				startActivity(mainIntent);
				break;
			case R.id.adminpinsetting_backscreen :
				onBackPressed();
				break;
			case R.id.about_firmwareupgrade_layout:
				SecuRemoteSmart.currentActivityContext = AboutSRDevice.this;
				// An existing proxy connection is flagged off and disconnected before the upgrade
				// begins.
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isViaProxy && SecuRemoteSmart.BDA.isConnected()) {
					SecuRemoteSmart.BDA.isConnectDevicePerformed = false;
					SecuRemoteSmart.BDA.isViaProxy = false;
					SecuRemoteSmart.BDA.disconnectBle();
				}
				// From API 23 on, storage permission is requested first and performFirmwareUpgrade
				// runs from onActivityResult code 1111; older versions go straight on.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					Intent intentPermission = new Intent(AboutSRDevice.this, CheckPermission.class);
					intentPermission.putExtra("permissiontype", "storage");
					intentPermission.putExtra("type", "askpermission");
					startActivityForResult(intentPermission, 1111);
					break;
				}
				performFirmwareUpgrade();
				break;
			case R.id.about_factory_reset:
				SecuRemoteSmart.currentActivityContext = AboutSRDevice.this;
				// Clears the upgrade flags so broadcasts that arrive during the reset are not
				// handled as part of an upgrade.
				isAllowForceFirmwareUpgrade = false;
				isAllowFileDownload = false;
				Utils.isFirmwareButtonPressed = false;
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_about_factory_reset");
				String content;
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
					content = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages.getValueDevice());
				} else {
					content = serverMessages.getValueDevice();
				}
				factoryRestDialog(content);
				break;
		}
	}

	/**
	 * Empties the download folder, then requires admin validation. If the admin is already
	 * validated and isCheckValidation is set, the flow continues at once; otherwise online
	 * validation calls back through onValidateCompleted. Without validation, ValidateAdminDetails
	 * returns on code 5555.
	 */
	private void performFirmwareUpgrade() {
		// Clears files from an earlier download before the version check writes to the same
		// folder.
		appStorage.deleteAllFromFolder(appStorage.getAskedFolderPath(""));
		if (appStorage.isAdminValidated()) {
			GeoConstants.IS_EMAIL = false;
			isAllowForceFirmwareUpgrade = false;
			adminValidateFor = "FirmwareUpgrade";
			if (appStorage.isCheckValidation) {
				manageAdminValidateResponse();
			} else {
				validateLoginOnline(serailNumber);
			}
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "@performFirmwareUpgrade: Admin is validated.");
		} else {
			Intent intent = new Intent(this, ValidateAdminDetails.class);
			startActivityForResult(intent, 5555);
		}
	}

	/**
	 * Starts VersionCheckService for the device's container with the decoded versions. isBridgeLPC
	 * switches the container to Utils.lpcFirmwareVersionCheck and sets the LPC flag.
	 * isAllowAppFileDownload becomes isAllowForceFirmwareUpgrade, which later decides whether to
	 * scan for DFU or ask the user. With no network it alerts, with the service already running it
	 * only shows progress, and an empty container name shows the firmware error.
	 */
	private void downloadFirmwareFromAzure(boolean isBridgeLPC, boolean isAllowAppFileDownload) {
		dismissProgress();
		if (ApacheUtils.isNetworkAvailable(AboutSRDevice.this)) {
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
			boolean isVersionCheckServiceRun = appStorage.isServiceRunning(VersionCheckService.class);
			if (!isVersionCheckServiceRun) {
				String containerName = Utils.getDeviceContainer(serailNumber);
				appStorage.isLPCFirmwareUpgrade = isBridgeLPC;
				if (isBridgeLPC) {
					containerName = Utils.lpcFirmwareVersionCheck;
				}
				isAllowForceFirmwareUpgrade = isAllowAppFileDownload;
				ApacheUtils.printDebugLog(1, "Container " + containerName);
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "Container Name to start with = " + containerName);
				if (containerName.length() > 0) {
					ServerMessages serverMessage = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
							"smart_progrss_firmware_upgrade_progress");
					progressColors = ProgressColors.show(AboutSRDevice.this,
							serverMessage.getValue(), false, false);
					ProgressColors.removedHander(true);
					// Resets the DFU-scan flag and the expected file count; versionCheckResponse
					// sets the count again.
					isScanningForDFU = false;
					initListSize = 0;
					versionCheckServiceIntent = new Intent(AboutSRDevice.this, VersionCheckService.class);
					versionCheckServiceIntent.putExtra("CONTAINER", containerName);
					versionCheckServiceIntent.putExtra("STACK_VERSION", stackVersion);
					versionCheckServiceIntent.putExtra("BOOTLOADER_VERSION", bootVersion);
					versionCheckServiceIntent.putExtra("APP_VERSION", appVersion);
					versionCheckServiceIntent.putExtra("IS_BRIDGE_LPC", isBridgeLPC);
					versionCheckServiceIntent.putExtra("NETWORK_VERSION", networkVersion);
					versionCheckServiceIntent.putExtra("ALLOW_APP_FILE_DOWNLOAD", isAllowForceFirmwareUpgrade);
					startService(versionCheckServiceIntent);
				} else {
					dismissProgress();
					DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
					isAllowForceFirmwareUpgrade = false;
				}
			} else {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "Is version check service running? = " + isVersionCheckServiceRun);
				serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_firmware_upgrade_progress");
				progressColors = ProgressColors.show(AboutSRDevice.this, serverMessages.getValue(), false, false);
			}
		} else {
			dismissProgress();
			isAllowForceFirmwareUpgrade = false;
			ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
			DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
		}
	}

	/**
	 * Bus handler for the version check. Status 1 copies the three lists and sets initListSize to
	 * the upload-list size, or 0 when that list is null. Statuses 0, 2, 3 and 4 close progress and
	 * show the message under an error, confirmation, network or alert title. Status 3 also stops
	 * the service if it is still running; other values are ignored.
	 */
	@Subscribe
	public void versionCheckResponse(CheckVersionResponse checkVersionResponse) {
		if (null != checkVersionResponse) {
			if (checkVersionResponse.getStatus() == 1) {
				initListSize = 0;
				if (checkVersionResponse.getUploadList() != null) {
					initListSize = checkVersionResponse.getUploadList().size();
				}
				uploadTypeList.clear();
				uploadTypeList.addAll(checkVersionResponse.getUploadTypeList());
				uploadList.clear();
				if (checkVersionResponse.getUploadList() != null) {
					uploadList.addAll(checkVersionResponse.getUploadList());
				}
				newUploadVersionList.clear();
				newUploadVersionList.addAll(checkVersionResponse.getNewUploadVersionList());
			} else if (checkVersionResponse.getStatus() == 0) {
				isAllowToShowProgress = false;
				dismissProgress();
				DisplayALert(getString(R.string.smart_error),
						checkVersionResponse.getMessage(), true);
			} else if (checkVersionResponse.getStatus() == 2) {
				isAllowToShowProgress = false;
				dismissProgress();
				DisplayALert(getString(R.string.smart_confirmation_title),checkVersionResponse.getMessage(), true);
			} else if (checkVersionResponse.getStatus() == 3) {
				isAllowToShowProgress = false;
				dismissProgress();
				DisplayALert("Network Error",
						checkVersionResponse.getMessage(), true);
				boolean isVersionCheckServiceRun = appStorage.isServiceRunning(VersionCheckService.class);
				if (isVersionCheckServiceRun) {
					stopService(versionCheckServiceIntent);
				}
			}else if (checkVersionResponse.getStatus() == 4) {
				isAllowToShowProgress = false;
				dismissProgress();
				DisplayALert(getString(R.string.smart_alert),
						checkVersionResponse.getMessage(), true);
			}
		}
	}

	/**
	 * Bus handler for download progress. A count equal to initListSize means all files are
	 * present: in force mode it starts a DFU scan, otherwise it posts DFU_DIALOG_MSG to ask. A
	 * count of -1 reports a firmware error and clears force mode; other counts are ignored.
	 */
	@Subscribe
	public void fileDownloadCount(FileDownloadCount downllCount) {
		if (null != downllCount) {
			if (downllCount.getCount() == initListSize) {
				if (isAllowForceFirmwareUpgrade) {
					isScanningForDFU = true;
					// The progress dialog is changed inside runOnUiThread, so this works whichever
					// thread posted the event.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressColors != null && progressColors.isShowing()) {
								ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching_dfu");
								progressColors.setMessage(serverMessages.getValue());
							} else {
								ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_sr_searching_dfu");
								progressColors = ProgressColors.show(AboutSRDevice.this, serverMessages.getValue(), false, true);
							}
						}
					});
					scanDFUModeDevice();
				} else {
					dismissProgress();
					// Posting through uiHandler builds the dialog on the main thread, where the
					// handler was created with the activity.
					uiHandler.sendEmptyMessage(DFU_DIALOG_MSG);
				}
			} else if (downllCount.getCount() == -1) {
				dismissProgress();
				isAllowForceFirmwareUpgrade = false;
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_firmware_error");
				DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
			}
		}
	}

	/**
	 * Runs the DFU steps on the looper of the thread that created the activity.
	 */
	Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

				case DFU_DIALOG_MSG:
					dismissProgress();
					String message = "";
					// The message uses the first part found in App, Bootloader, LPC order and
					// compares the current version with the new one at the same index. An LPC-only
					// update also sets the LPC flag, which selects the LPC dialog below.
					if (uploadTypeList != null && uploadTypeList.size() > 0) {
						if (uploadTypeList.contains("App")) {
							int index = uploadTypeList.indexOf("App");
							message = Messages.getNewFirmwareUpgradeAvailableMsg(appVersion, newUploadVersionList.get(index), AboutSRDevice.this);
						} else if (uploadTypeList.contains("Bootloader")) {
							int index = uploadTypeList.indexOf("Bootloader");
							message = Messages.getNewFirmwareUpgradeAvailableMsg(bootVersion, newUploadVersionList.get(index), AboutSRDevice.this);
						} else if (uploadTypeList.contains("LPC")) {
							appStorage.isLPCFirmwareUpgrade = true;
							int index = uploadTypeList.indexOf("LPC");
							message = Messages.getNewFirmwareUpgradeAvailableMsg(networkVersion, newUploadVersionList.get(index), AboutSRDevice.this);
						}
					}

					// ApacheUtils.isFirmwareTestPurpose skips the question and sends the
					// over-the-air command. With askForFirmwareUpdate the screen was opened to
					// upgrade, so it proceeds without asking.
					if (ApacheUtils.isFirmwareTestPurpose) {
						updateFirmware();
					} else if (appStorage.isLPCFirmwareUpgrade) {
						azureDialog("askLPCFirmwareUpgradeServer",
								getString(R.string.smart_firmware_upgrade_title), message,
								false);
					} else if (askForFirmwareUpdate) {
						setAskForFirmwareUpdate();
					} else {
						azureDialog("askFirmwareUpgrade", getString(R.string.smart_firmware_upgrade_title), message, false);
					}
					break;
				case DFU_EMAIL_MSG:
					dismissProgress();
					break;
				// The device is in DFU mode: the receiver is unregistered, the actor disconnects
				// and broadcasts a status update, and after 6000 ms the DFU screen opens with the
				// serial and the three lists, returning on code 6666.
				case DFU_AUTO_MSG:
					unregisterBrodcaster();
					if (SecuRemoteSmart.BDA != null) {
						SecuRemoteSmart.BDA.performDisconnectBLE(true);
						SecuRemoteSmart.BDA.broadcastUpdate("com.pelmeren.hickorysmart.ACTION_STATUS");
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Intent intent = new Intent(AboutSRDevice.this, AzureDfuActivity.class);
							intent.putExtra("SerialNumber", serailNumber);
							intent.putStringArrayListExtra("UploadTypeList", uploadTypeList);
							intent.putStringArrayListExtra("UploadList", uploadList);
							intent.putStringArrayListExtra("NewUploadVersionList", newUploadVersionList);
							if (askForFirmwareUpdate) {
								intent.putExtra("askForFirmwareUpdate", askForFirmwareUpdate);
							}
							startActivityForResult(intent, 6666);
							// isGone keeps onDestroy from unregistering a second time and makes
							// onResume re-register when the DFU screen returns.
							isGone = true;
						}
					}, 6000L);

					break;
				default :
					break;
			}
			return false;
		}
	});

	/**
	 * Set while an upgrade waits for a connection, so the ACTION_AUDIR_TRAIL branch then fetches
	 * firmware; disconnect and not-found broadcasts clear it.
	 */
	private boolean isAllowFileDownload = false;
	/**
	 * Names the admin-protected action to continue after validation: FirmwareUpgrade, FactoryReset
	 * or SecuInfo.
	 */
	private String adminValidateFor = "";
	/**
	 * True while waiting for a device in DFU mode; scanResponse acts on a found device only while
	 * it is set.
	 */
	private boolean isScanningForDFU = false;
	/**
	 * Lets ACTION_COMMUNICATING_DEVICE show the connecting progress; it is set when this screen
	 * queues a command.
	 */
	public boolean isAllowToShowProgress = false;

	/**
	 * Drives the screen from device and app broadcasts. Many branches read
	 * Utils.isFirmwareButtonPressed to separate an upgrade in progress from ordinary refreshes,
	 * and isLocationPressed to recognise a set-location request.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			ApacheUtils.printDebugLog(Log.VERBOSE, action);
			if ("com.pelmeren.hickorysmart.ACTION_COMMUNICATING_DEVICE".equalsIgnoreCase(action)) {
				if (isAllowToShowProgress) {
					performProgressBar();
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_DFUMODE".equalsIgnoreCase(action)) {
				if (!GeoConstants.IS_EMAIL) {
					isGone = true;
					uiHandler.sendEmptyMessage(DFU_AUTO_MSG);
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_DEVICE_NOT_FOUND".equals(action)) {
				isAllowFileDownload = false;
				isGotoSetlocation = false;
				isLocationPressed = false;
				txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>N/A"));
				frequency_layout.setVisibility(View.GONE);
				if (appStorage.isLPCFirmwareUpgrade && checkVerForLPC(serailNumber, "WPCVer")) {
					appStorage.isLPCFirmwareUpgrade = false;
					dismissProgress();
				} else {
					appStorage.isLPCFirmwareUpgrade = false;
					if (!GeoConstants.IS_EMAIL) {
						if (Utils.isFirmwareButtonPressed) {
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice",
									"Device is not found while scanning. So, go for force firmware upgrade with random number - " +
											appStorage.getDfuRandom());
							downloadFirmwareFromAzure(false, true);
						} else {
							ApacheUtils.printDebugLog(Log.WARN, "call DFU scanning method now ");
							dismissProgress();
						}
					}
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_AUDIR_TRAIL".equalsIgnoreCase(action)) {
				// ACTION_AUDIR_TRAIL without a live connection only ends progress, unless a web
				// call is running.
				if (null == SecuRemoteSmart.BDA
						|| !SecuRemoteSmart.BDA.isConnected()
						|| !SecuRemoteSmart.BDA.isConectionDone) {
					isAllowToShowProgress = false;
					if (!appStorage.isWebServiceIsRunning) {
						dismissProgress();
					}
				} else {
					// With a live connection, a pending firmware request reloads properties and
					// fetches firmware. A pending set-location request fetches the location once,
					// since isGotoSetlocation blocks repeats. Otherwise the frequency row is
					// refreshed.
					if (Utils.isFirmwareButtonPressed) {
						if (isAllowFileDownload) {
							if (!serailNumber.startsWith("SRB-33") || isBridgeBle) {
								list = appStorage.getDbhelper().getDeviceProperties(serailNumber, SecuRemoteSmart.BDA.getDeviceId());
							}
							gotoFetchFirmwareFileAfterConnection(false);
						}
					} else {
						if (!isGotoSetlocation && isLocationPressed) {
							isGotoSetlocation = true;
							proceedWithLocationAfterConnection();
						} else {
							if (!appStorage.isWebServiceIsRunning) {
								dismissProgress();
							}
							displayFrequencyState();
						}
					}
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || "com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action)) {
				// Error-code and disconnect-timer broadcasts end progress. During an upgrade they
				// do so only for LPC upgrades, error codes or a pending download.
				if (Utils.isFirmwareButtonPressed) {
					if (appStorage.isLPCFirmwareUpgrade || "com.pelmeren.hickorysmart.ACTION_SR_ERROR_CODE_MEG".equals(action) || isAllowFileDownload) {
						dismissProgress();
					}
				} else {
					isAllowToShowProgress = false;
					if (!appStorage.isWebServiceIsRunning) {
						dismissProgress();
					}
				}
				// On the disconnect timer the scan stops, and a pending location request reports
				// failure once, guarded by isDialogShown. The association text resets unless
				// isDisAllowCommandClear is set; in that case the method returns before the flags
				// below are cleared.
				if ("com.pelmeren.hickorysmart.ACTION_DISCONNECTTIMER".equals(action) && null != SecuRemoteSmart.BDA) {
					SecuRemoteSmart.BDA.scanStartStop(false, false);
					if (isLocationPressed) {
						dismissProgress();
						if (!isDialogShown) {
							isDialogShown = true;
							ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelSRDeviceSettingScreen.getMessages(),
									"smart_error_unable_to_fetch_your_current_location");
							showAlert6New(serverMessages.getHeader(),
									serverMessages.getValue());
						}
					}
					if (!SecuRemoteSmart.BDA.isDisAllowCommandClear) {
						txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>N/A"));
						frequency_layout.setVisibility(View.GONE);
					} else {
						return;
					}
				} else{
					isGotoSetlocation = false;
					isLocationPressed = false;
				}
				isAllowFileDownload = false;
				appStorage.setPadLockGeneralScanning(false);
			} else if ("com.pelmeren.hickorysmart.ACTION_REMOVE_PROGRESSBAR".equals(action)) {
				dismissProgress();
			} else if ("com.pelmeren.hickorysmart.ACTION_INTERNET_CONNECTION_LOST".equalsIgnoreCase(action)) {
				// If the internet drops while the version check runs, the service is stopped and
				// the network error is shown; exceptions are only printed.
				try {
					if (progressColors != null && progressColors.isShowing()) {
						boolean isServiceRunning = appStorage.isServiceRunning(VersionCheckService.class);
						if (isServiceRunning) {
							stopService(versionCheckServiceIntent);
							dismissProgress();
							ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorInternetNotReachable");
							DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.pelmeren.hickorysmart.ACTION_GET_ASSO_DEVICE".equals(action)) {
				// errorCode is either removedAssociation or the serial of the associated device;
				// the serial is shown by its stored alias when there is one.
				String errorCode = intent.getExtras().getString("errorCode").trim();
				if (errorCode != null && errorCode.length() > 0) {
					if (errorCode.equalsIgnoreCase("removedAssociation")) {
						ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_removing_successfully");
						ApacheUtils.showToast(AboutSRDevice.this, serverMessages.getValue(), Toast.LENGTH_SHORT);
						txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>N/A"));
					} else {
						String aliasName = appStorage.getDbhelper().getAliasName(errorCode);
						if (aliasName == null || aliasName.length() == 0) {
							aliasName = errorCode;
						}
						txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>" + aliasName));
					}
				} else {
					txtAssocite.setText(Html.fromHtml(getString(R.string.sr_settings_asso_device) + "<br>N/A"));
				}
				// Progress stays open during an upgrade or location request, because those flows
				// close it themselves.
				if (!Utils.isFirmwareButtonPressed && !isLocationPressed) {
					dismissProgress();
				}
			}
		}
	};

	/**
	 * Shared by the GPS dialog and the set-location-again dialog; each new dialog replaces the
	 * reference.
	 */
	private Dialog dialog;

	/**
	 * Builds a yes/no dialog that cannot be cancelled, whose Yes action depends on type.
	 * askFirmwareUpgrade sends the over-the-air command, askLPCFirmwareUpgradeServer starts the
	 * LPC DFU, askLPCFirmwareUpgradeMail only sets the LPC flag, and askFirmwareUpgradeForce
	 * downloads files for a forced upgrade. No closes the dialog and the progress.
	 */
	private void azureDialog(final String type, String heading, String msg, boolean isSingle) {
		ApacheUtils.printDebugLog(1, "azureDialog");
		notDFUDialog = new Dialog(AboutSRDevice.this, R.style.SciterDialog);
		notDFUDialog.setContentView(R.layout.activity_dialog);
		notDFUDialog.setCancelable(false);
		TextView dialog_title = (TextView) notDFUDialog
				.findViewById(R.id.dialog_title);
		dialog_title.setText(heading);

		TextView dialog_content = (TextView) notDFUDialog
				.findViewById(R.id.dialog_content);

		Button btnOk = (Button) notDFUDialog
				.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");
		if(null != type && type.equalsIgnoreCase("askLPCFirmwareUpgradeMail")){
			btnOk.setText("Ok");
		}
		Button btnCancel = (Button) notDFUDialog.findViewById(R.id.dialog_btn_cancel);
		btnCancel.setText("No");
		// isSingle hides the layout that holds the second button.
		if (isSingle) {
			notDFUDialog.findViewById(R.id.dialog_hide_layout).setVisibility(View.GONE);
		}
		dialog_content.setText(msg);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				notDFUDialog.cancel();
				if(null!=type){
					if(type.equalsIgnoreCase("askFirmwareUpgrade")){
						setAskForFirmwareUpdate();
					} else if (type.equalsIgnoreCase("askLPCFirmwareUpgradeServer")) {
						Utils.isFirmwareButtonPressed = true;
						gotoLPCFirmwareUpgrade();
					} else if (type.equalsIgnoreCase("askLPCFirmwareUpgradeMail")) {
						isAllowToShowProgress = false;
						appStorage.isLPCFirmwareUpgrade = true;
					} else if (type.equalsIgnoreCase("askFirmwareUpgradeForce")) {
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice",
								"Device is not found while scanning. So, go for force firmware upgrade with random number - " + appStorage.getDfuRandom());
						downloadFirmwareFromAzure(false, true);
					}
				}

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notDFUDialog.cancel();
				dismissProgress();
			}
		});
		notDFUDialog.show();
	}

	/**
	 * Starts DfuActivity with the first file in uploadList from the download folder, but only when
	 * the version check listed an LPC part. The receiver is unregistered first and isGone is set,
	 * so onResume re-registers it when the DFU screen returns on code 3333.
	 */
	private void gotoLPCFirmwareUpgrade() {
		if (null != uploadTypeList && uploadTypeList.contains("LPC")) {
			File sdcard = new File(appStorage.getAskedFolderPath(""), uploadList.get(0));
			Uri uri = Uri.fromFile(sdcard);
			if (null != uri) {
				appStorage.isLPCFirmwareUpgrade = true;
				isAllowToShowProgress = false;
				unregisterBrodcaster();
				Intent dfuIntent = new Intent(AboutSRDevice.this, DfuActivity.class);
				dfuIntent.putExtra("firmwareUriPath", uri.toString());
				dfuIntent.putExtra("isLPCFirmware", true);
				dfuIntent.putStringArrayListExtra("UploadTypeList", uploadTypeList);
				dfuIntent.putStringArrayListExtra("NewUploadVersionList", newUploadVersionList);
				startActivityForResult(dfuIntent, 3333);
				isGone = true;
			}
		}
	}

	/**
	 * Confirmation dialog for factory reset; its text is rebuilt here from the screen messages and
	 * the device alias. Yes runs factoryRest, which validates the admin before queuing the reset.
	 */
	private void factoryRestDialog(String heading) {
		factoryRestDialog = new Dialog(AboutSRDevice.this, R.style.SciterDialog);
		factoryRestDialog.setContentView(R.layout.activity_dialog);
		factoryRestDialog.setCancelable(false);
		TextView dialog_title = (TextView) factoryRestDialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) factoryRestDialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) factoryRestDialog.findViewById(R.id.dialog_btn_ok);
		btnOk.setText("Yes");
		Button btnCancel = (Button) factoryRestDialog.findViewById(R.id.dialog_btn_cancel);
		btnCancel.setText("No");
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(),
				"smart_about_factory_reset");
		String content;
		if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
			content = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages.getValueDevice());
		} else {
			content = serverMessages.getValueDevice();
		}
		dialog_title.setText(serverMessages.getHeader());

		dialog_content.setText(content);

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				factoryRestDialog.cancel();
				Utils.isFirmwareButtonPressed = false;
				factoryRest();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				factoryRestDialog.cancel();
			}
		});
		factoryRestDialog.show();
	}

	/**
	 * Asks the device to enter DFU mode. An SRB-33 serial without isBridgeBle goes through the
	 * server with operation code 100; otherwise an OvertheAirUpdate operation is queued on the
	 * device actor. The ACTION_DFUMODE broadcast or the status poll then leads to the DFU screen.
	 */
	private void updateFirmware() {
		Utils.isFirmwareButtonPressed = true;
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_firmware_upgrade_progress");
		progressColors = ProgressColors.show(AboutSRDevice.this, serverMessages.getValue(), false, false);
		SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "Go for OTA - DFU command.");
		if (serailNumber != null) {
			if (serailNumber.startsWith("SRB-33") && !isBridgeBle) {
				bridgeDfu("100");
			} else if (SecuRemoteSmart.BDA != null) {
				isAllowToShowProgress = true;
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("OvertheAirUpdate");
				SecuRemoteSmart.BDA.operationQueue.add(model);
				// For an SRE-02 upgrade started from another home device, the command goes through
				// the proxy actor if it is connected. Otherwise the current actor is disconnected
				// and replaced by one for this serial, and a failed lookup closes the screen.
				if (askForFirmwareUpdate && serailNumber.startsWith("SRE-02")
						&& !SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					if (SecuRemoteSmart.BDA.getProxyBDA() != null && SecuRemoteSmart.BDA.getProxyBDA().isConnected()) {
						SecuRemoteSmart.BDA.getProxyBDA().checkAndPerformCommand("OvertheAirUpdate");
					} else {
						if (SecuRemoteSmart.BDA != null) {
							SecuRemoteSmart.BDA.disconnectBle();
						}
						ApacheUtils.printDebugLog(Log.WARN, "go for reconnect for dfu command ");
						// makeProxyBDA replaces SecuRemoteSmart.BDA, so the call after it reaches
						// the new actor.
						boolean isReconnect = makeProxyBDA(serailNumber);
						if (isReconnect) {
							SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
						} else {
							dismissProgress();
							onBackPressed();
						}
					}
				} else if (null != SecuRemoteSmart.BDA && !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication("OvertheAirUpdate", null);
				}
			}
		}
	}

	/**
	 * Loads the stored actor for a serial, reinitialises it and makes it SecuRemoteSmart.BDA.
	 * Returns false and leaves the current actor in place when the database has no entry, or no
	 * actor under that serial.
	 */
	private boolean makeProxyBDA(String serialNumber) {
		boolean isFound = true;
		Hashtable<String, PelmerenDeviceActor> list = appStorage.getDbhelper().getConnectedDeviceInfo(true, serialNumber);
		if (list != null && list.size() > 0) {
			PelmerenDeviceActor BDA = list.get(serialNumber);
			if (BDA != null) {
				BDA.initializVariable(appStorage);
				BDA.setSoundPlay(true);
				BDA.setvariable(serialNumber, BDA.getmBluetoothGatt(), BDA.isExteriorEnable(), BDA.isAutoUnlockEnable(), BDA.isPaired(), BDA.getLogicalName(), BDA.getDeviceMacAddress());
				BDA.setDeviceId(appStorage.getDbhelper().getDeviceId("RAS"));
				SecuRemoteSmart.BDA = BDA;
			} else {
				isFound = false;
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", serialNumber + " BDA is not found from records");
			}
		} else {
			isFound = false;
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", serialNumber + " is not found from database");
		}
		return isFound;
	}

	/**
	 * Same validation path as performFirmwareUpgrade, with adminValidateFor set to FactoryReset;
	 * ValidateAdminDetails returns on code 9999.
	 */
	private void factoryRest() {
		if (appStorage.isAdminValidated()) {
			adminValidateFor = "FactoryReset";
			if (appStorage.isCheckValidation) {
				manageAdminValidateResponse();
			} else {
				validateLoginOnline(serailNumber);
			}
		} else {
			Intent intent = new Intent(this, ValidateAdminDetails.class);
			startActivityForResult(intent, 9999);
		}
	}

	/**
	 * Asks the server to run operation opercode on this serial through OperateSRDevice, sending
	 * the protocol, the phone id without dashes, the platform and the app version. A missing
	 * parameter closes progress with no call. On success the instruction id is polled with
	 * sendStatusRequest; an error or failure shows an alert.
	 */
	private void bridgeDfu(String opercode) {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid()
				.replaceAll("-", ""));
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);
		Request request = new Request();
		request.setId(ApacheUtils.getRequestId());
		request.setType("OperateSRDevice");
		OperateSRDevice operateSRDevice = new OperateSRDevice();
		operateSRDevice.setSerialNumber(serailNumber);
		operateSRDevice.setOperationType(opercode);
		request.setOperateSRDevice(operateSRDevice);
		Requests requests = new Requests();
		requests.setRequest(request);
		secuRemoteRequest.setRequests(requests);

		// checkParam checks each value, and any failure stops before the network call.
		if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
				!ApacheUtils.checkParam("ApacheUtils Request id", ApacheUtils.getRequestId(), this) ||
				!ApacheUtils.checkParam("operation Code", opercode, this) ||
				!ApacheUtils.checkParam("serailNumber", serailNumber, this)) {
			dismissProgress();
		} else {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "WS [OperateSRDevice] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			// Copied to a final local so the anonymous callback can use it.
			final String operationCode = opercode;
			appStorage.provideRequestApi().operateSRDevice(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (null != secuRemoteResponse) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response secuResponse = secuRemoteResponse.getResponses().getResponse();
						if (null != secuResponse) {
							Result result = secuResponse.getResult();
							// The server reports success as the string True; any other value shows
							// its error message.
							if (result.getSuccess().equals("True")) {
								Operation operation = secuRemoteResponse.getResponses().getResponse().getOperation();
								if (null != operation) {
									instructionId = operation.getInstructionId();
									startTime = System.currentTimeMillis();
									sendStatusRequest(operationCode, instructionId);
								}
							} else {
								dismissProgress();
								DisplayALert("Server Alert", result.getErrorMessage(), true);
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					String meg = "SRO Connection Failure";
					if (null != error) {
						meg = error.getMessage();
					}
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "WS [OperateSRDevice] : Failure response = " + meg);
					dismissProgress();
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
				}
			});
		}
	}

	/**
	 * Polls OperationStatus for an instruction until the status leaves 0 or 95000 ms have passed
	 * since startTime. Statuses 99, 95 and 3 show remote alerts. Any other final status sets the
	 * DFU random value to 100 and scans for a device in DFU mode.
	 */
	private void sendStatusRequest(final String operCode, final String instruID) {
		SecuRemoteRequest secuRemoteRequest = new SecuRemoteRequest();
		secuRemoteRequest.setProtocolVer(getString(R.string.smart_protocol));
		UserDevice userDevice = new UserDevice();
		userDevice.setId(Utils.getUdid());
		userDevice.setAppPlatform(getString(R.string.smart_device));
		userDevice.setAppVersion(getString(R.string.smart_app_version));
		secuRemoteRequest.setUserDevice(userDevice);

		Request requestInner = new Request();
		requestInner.setId(ApacheUtils.getRequestId());
		requestInner.setType("OperationStatus");
		OperationStatus operationStatus = new OperationStatus();
		operationStatus.setInstructionId(instruID);
		requestInner.setOperationStatus(operationStatus);
		Requests requestsInner = new Requests();
		requestsInner.setRequest(requestInner);
		secuRemoteRequest.setRequests(requestsInner);
		if (!ApacheUtils.checkParam("AppStorage Device ID", Utils.getUdid(), this) ||
				!ApacheUtils.checkParam("ApacheUtils Request id", ApacheUtils.getRequestId(), this) ||
				!ApacheUtils.checkParam("instruction Code", instruID, this)) {
			dismissProgress();
		} else {
			if (ApacheUtils.isAllowSingleLineLogForWebAPI) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "WS [OperationStatus] : Called.");
			} else {
				ApacheUtils.webRequestLogPrint(secuRemoteRequest);
			}
			appStorage.provideRequestApi().operationStatus(secuRemoteRequest, new Callback<SecuRemoteResponse>() {
				@Override
				public void success(SecuRemoteResponse secuRemoteResponse, Response response) {
					if (null != secuRemoteResponse) {
						ApacheUtils.webResponseLogPrint(secuRemoteResponse);
						com.pelmeren.securemotesmartapp.wrappers.Response secuResponseInner = secuRemoteResponse.getResponses().getResponse();
						if (null != secuResponseInner) {
							Result resultInner = secuResponseInner.getResult();
							if (resultInner.getSuccess().equals("True")) {
								OperationStatusResponse operationStatusResponse = secuResponseInner.getOperationStatusResponse();
								if (null != operationStatusResponse) {
									String statusCode = operationStatusResponse.getStatus().trim();
									operationStatusResponse.getError().trim();
									// Status 0 means not finished, so the request is sent again at
									// once. Example: a reply 20 s after startTime repeats the
									// poll, while a reply at 96 s becomes 95 and is handled as the
									// app timer expiring.
									if (statusCode.equalsIgnoreCase("0")) {
										endTime = System.currentTimeMillis();
										if ((endTime - startTime) < 95000L) {
											sendStatusRequest(operCode, instruID);
											return;
										} else {
											statusCode = "95";
										}
									}
									if (statusCode.equalsIgnoreCase("99")) {
										ApacheUtils.printDebugLog(Log.DEBUG, "remote ope 99");
										ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegServerTimerExpired");
										DisplayALertRemote(serverMessages.getHeader(), serverMessages.getValue(), false, statusCode);
										dismissProgress();
									} else if (statusCode.equalsIgnoreCase("95")) {
										ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegAppTimerExpired");
										DisplayALertRemote(serverMessages.getHeader(), serverMessages.getValue(), false, statusCode);
										dismissProgress();
									} else if (statusCode.equalsIgnoreCase("3")) {
										ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegServerBusy");
										DisplayALertRemote(serverMessages.getHeader(), serverMessages.getValue(), false, statusCode);
										dismissProgress();
									} else {
										// operation done: look for the device in DFU mode
										appStorage.setDfuRandom(100);
										// isScanningForDFU lets scanResponse open the DFU screen
										// once the device is found.
										isScanningForDFU = true;
										scanDFUModeDevice();
									}
								}
							} else {
								DisplayALertRemote("Server Alert", resultInner.getErrorMessage(), true, "");
								dismissProgress();
							}
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					String meg = "SRO Connection Failure";
					if (null != error) {
						meg = error.getMessage();
					}
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "WS [OperationStatus] : Failure response = " + meg);
					dismissProgress();
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
					DisplayALert(serverMessages.getHeader(), serverMessages.getValue(), true);
				}
			});
		}
	}

	/**
	 * Re-creates the location client when it is not connected, then continues the flow that asked
	 * for the result. The codes are 27 fingerprint login, 1111 storage permission, 5555 admin
	 * validation for upgrade, 6666 return from the DFU screen, 9999 admin validation for reset,
	 * 2222 choice of upgrade source and 5151 location permission.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
									Intent returnIntent) {
		super.onActivityResult(requestCode, responseCode, returnIntent);
		if (!isGoogleServiceConnected) {
			initGeofence();
		}
		switch (requestCode) {
			// Fingerprint results go to the ValidateLogin created by validateLoginOnline.
			case 27 :
				if (validateLogin != null && validateLogin.validateFingerPrint != null) {
					validateLogin.validateFingerPrint.activityResult(requestCode, responseCode, returnIntent);
				}
				break;
			case 1111:
				if (responseCode == Activity.RESULT_OK) {
					performFirmwareUpgrade();
				}
				break;
			case 5555:
				if (responseCode == Activity.RESULT_OK) {
					calledDownloadFirmwareService();
				}
				break;
			// After the DFU screen, the home device's actor is restored for a proxied SRE-02
			// upgrade. Calibration is offered once when it was requested and is allowed for the
			// serial, and then the screen closes.
			case 6666:
				if (askForFirmwareUpdate && serailNumber.startsWith("SRE-02")
						&&	!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
					makeProxyBDA(SecuRemoteSmart.home_screen_device_name);
				}
				ApacheUtils.printDebugLog(Log.WARN, " is ask for calibration " +appStorage.isCalibrationAfterAutoFirmwareUpgrade);
				if (appStorage.isCalibrationAfterAutoFirmwareUpgrade) {
					if (SecuRemoteSmart.BDA != null) {
						appStorage.isCalibrationAfterAutoFirmwareUpgrade = false;
						if (Messages.isAllowCalibration(serailNumber)) {
							SecuRemoteSmart.BDA.showMeg("69", "Calibration");
						}
					}
				}
				askForFirmwareUpdate = false;
				onBackPressed();
				break;
			// The response code is not checked; the reset continues only when isAdminValidated now
			// returns true.
			case 9999:
				if (appStorage.isAdminValidated()) {
					adminValidateFor = "FactoryReset";
					manageAdminValidateResponse();
				}
				break;
			// Server downloads the LPC files, Mail asks for a hex file sent by mail, and BLE
			// downloads the normal files.
			case 2222:
				if (responseCode == Activity.RESULT_OK
						&& (returnIntent != null)) {
					String whichType = returnIntent
							.getStringExtra("firmwareupgradetype");
					ApacheUtils.printDebugLog(Log.WARN, "select firmware type " + whichType);
					if (null != whichType) {
						if (whichType.equalsIgnoreCase("Server")) {
							appStorage.isLPCFirmwareUpgrade = true;
							downloadFirmwareFromAzure(true, false);
						} else if (whichType.equalsIgnoreCase("Mail")) {
							ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelScreen.getMessages(), "smart_firmware_upgrade_title_select_hex_from_mail");
							azureDialog("askLPCFirmwareUpgradeMail",
									serverMessages.getHeader(),
									serverMessages.getValue(), true);
						} else if (whichType.equalsIgnoreCase("BLE")) {
							appStorage.isLPCFirmwareUpgrade = false;
							downloadFirmwareFromAzure(false, false);
						}
					}
				}
				break;
			case 5151:
				if (responseCode == Activity.RESULT_OK) {
					settingLocation();
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Continues the action stored in adminValidateFor after the admin is validated. FactoryReset
	 * queues the operation and starts it unless another local operation is running.
	 */
	protected void manageAdminValidateResponse() {
		if (adminValidateFor.equalsIgnoreCase("SecuInfo")) {
			Intent securiIntent = new Intent(this, SecurityInfoActivity.class);
			startActivity(securiIntent);
		} else if (adminValidateFor.equalsIgnoreCase("FirmwareUpgrade")) {
			calledDownloadFirmwareService();
		} else if (adminValidateFor.equalsIgnoreCase("FactoryReset")) {
			isAllowToShowProgress = true;
			if (null != SecuRemoteSmart.BDA) {
				OperationQueueModel model = new OperationQueueModel();
				model.setOperationName("FactoryReset");
				SecuRemoteSmart.BDA.operationQueue.add(model);
				if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
							"FactoryReset", null);
				}
			}
		}
	}

	/**
	 * When GeoConstants.IS_EMAIL is set, the DFU command is sent at once. Otherwise a firmware
	 * request is marked and firmware is fetched now if the device is connected. A disconnected,
	 * idle device gets a scan, and ACTION_AUDIR_TRAIL fetches later. If the device is busy,
	 * progress is shown while it waits.
	 */
	private void calledDownloadFirmwareService() {
		if (GeoConstants.IS_EMAIL) {
			updateFirmware();
		} else {
			Utils.isFirmwareButtonPressed = true;
			// For a proxied SRE-02 upgrade, firmware is fetched when the proxy is connected;
			// otherwise the DFU command is sent directly.
			if (askForFirmwareUpdate && serailNumber.startsWith("SRE-02")
					&&	!SecuRemoteSmart.home_screen_device_name.startsWith("SRE-02")) {
				if (SecuRemoteSmart.BDA.getProxyBDA() !=null && SecuRemoteSmart.BDA.getProxyBDA().isConnected()) {
					gotoFetchFirmwareFileAfterConnection(false);
				} else {
					setAskForFirmwareUpdate();
				}
			} else {
				// Resets the DFU random value to Utils.DFU_FIX_RANDOM before a normal upgrade.
				appStorage.setDfuRandom(Utils.DFU_FIX_RANDOM);
				if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()
						&& SecuRemoteSmart.BDA.isConectionDone) {
					gotoFetchFirmwareFileAfterConnection(false);
				} else if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()
						&& !SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					isAllowToShowProgress = true;
					isAllowFileDownload = true;
					appStorage.setScanAllow(false);
					SecuRemoteSmart.BDA.scanDeviceObject(true, false);
				} else {
					isAllowFileDownload = true;
					performProgressBar();
				}
			}
		}
	}

	/**
	 * Decodes the versions from list again, then starts the version check. SRB-33 serials that
	 * pass checkVerForLPC get a choice of source on code 2222, unless allowAutoUpgrade is set,
	 * which goes straight to the normal download.
	 */
	private void gotoFetchFirmwareFileAfterConnection(boolean allowAutoUpgrade) {
		isAllowFileDownload = false;
		displayVersionInfo();
		appStorage.isLPCFirmwareUpgrade = false;
		boolean isLpc = checkVerForLPC(serailNumber, "WPCVer");
		if (isLpc) {
			if (allowAutoUpgrade) {
				appStorage.isLPCFirmwareUpgrade = false;
				downloadFirmwareFromAzure(false, false);
			} else {
				dismissProgress();
				askFirmwareUpgrade();
			}
		} else {
			downloadFirmwareFromAzure(false, false);
		}
	}

	/**
	 * True only for WPCVer on SRB-33 serials whose network version is at least 30103 and app
	 * version at least 20106 once dots are removed. Example: network 03.01.03 becomes 030103,
	 * which is 30103, and app 02.01.06 becomes 020106, which is 20106, so both pass.
	 */
	public boolean checkVerForLPC(String serial, String type) {
		if (null != type && null != serial &&
				type.equalsIgnoreCase("WPCVer")) {
			if (serial.startsWith("SRB-33")) {
				if (null != networkVersion && networkVersion.length() > 0) {
					String back = networkVersion.replace(".", "").trim();
					if (Integer.parseInt(back) >= 30103) {
						if (null != appVersion && appVersion.length() > 0) {
							back = appVersion.replace(".", "").trim();
							if (Integer.parseInt(back) >= 20106) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Opens the source-choice dialog only while the app is running; its answer arrives on code
	 * 2222.
	 */
	private void askFirmwareUpgrade() {
		if (appStorage.isAppRunning()) {
			Intent mainIntent = new Intent(AboutSRDevice.this,
					DialogActivityForFirmwareUpgrade.class);
			mainIntent.putExtra("whichtype", 1);
			mainIntent.putExtra("title", getString(R.string.smart_firmware_upgrade_option));
			startActivityForResult(mainIntent, 2222);
		}
	}

	/**
	 * Requires Bluetooth. When it is off, the system enable request is shown with code 2001 and
	 * nothing else happens here; when it is on, the DFU command is sent.
	 */
	private void setAskForFirmwareUpdate() {
		appStorage.isLPCFirmwareUpgrade = false;
		if (!appStorage.getBluetoothAdapter().isEnabled()) {
			Intent BTon = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(BTon, 2001);
		} else {
			updateFirmware();
		}
	}

	/**
	 * Starts BLEScanService in DFU mode unless it is already running; results come back as
	 * ScanResponse on the bus.
	 */
	private void scanDFUModeDevice() {
		Boolean isBLEScan = appStorage.isServiceRunning(BLEScanService.class);
		if (!isBLEScan) {
			final String currentDeviceVal = serailNumber;
			Intent serviceIntent = new Intent(AboutSRDevice.this, BLEScanService.class);
			// The scan gets an empty serial; the DFU service UUID, random value and random-check
			// flag come from this device's settings.
			serviceIntent.putExtra("SerialNumber", "");
			serviceIntent.putExtra("isDFU", true);
			serviceIntent.putExtra("PassedScanServiceUUID", Utils.getDFUScanUuidStr(currentDeviceVal, appStorage));
			serviceIntent.putExtra("RandomNumber", appStorage.getDfuRandom());
			serviceIntent.putExtra("isRandomCheck", Utils.isRandomCheck(currentDeviceVal, appStorage));
			startService(serviceIntent);
		}
	}

	/**
	 * Status 1 with isScanningForDFU set and isGone clear stores the found device and opens the
	 * DFU screen once. Status 0 shows device not found and clears the upgrade state, but only
	 * while this screen is current.
	 */
	@Subscribe
	public void scanResponse(ScanResponse scanResponse) {
		if (null != scanResponse) {
			if (scanResponse.getStatus() == 1) {
				if (!GeoConstants.IS_EMAIL) {
					if (!isGone && isScanningForDFU) {
						appStorage.setBridgeDFUDevice(scanResponse.getBluetoothDevice());
						isGone = true;
						uiHandler.sendEmptyMessage(DFU_AUTO_MSG);
					}
				}
			} else if (scanResponse.getStatus() == 0) {
				if (SecuRemoteSmart.currentActivityContext != null
						&& SecuRemoteSmart.currentActivityContext instanceof AboutSRDevice) {
					isScanningForDFU = false;
					isAllowForceFirmwareUpgrade = false;
					ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(),
							"smart_alert_device_not_found");
					String content;
					if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null
							&& SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
						content = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages.getValueDevice());
					} else {
						content = serverMessages.getValueDevice();
					}
					DisplayALert(serverMessages.getHeader(), content, true);
					Utils.isFirmwareButtonPressed = false;
					dismissProgress();
					SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "AboutSRDevice", "Device is not found while scanning for DFU devices only @About Screen.");
				}
			}
		}
	}

	/**
	 * Clears the general padlock scanning flag, unregisters the receiver unless the DFU path
	 * already did, leaves the bus and closes any open dialogs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appStorage.setPadLockGeneralScanning(false);
		if (!isGone) {
			unregisterBrodcaster();
		}
		if (null != bus) {
			bus.unregister(this);
		}
		if (notDFUDialog != null && notDFUDialog.isShowing()){
			notDFUDialog.cancel();
		}
		if (factoryRestDialog != null && factoryRestDialog.isShowing()) {
			factoryRestDialog.cancel();
		}
	}

	/**
	 * Unregisters the receiver and disconnects the location client, stopping updates first when it
	 * is connected. Exceptions are swallowed, including the IllegalArgumentException thrown for a
	 * receiver that is not registered.
	 */
	private void unregisterBrodcaster() {
		try {
			if (mGattUpdateReceiver != null) {
				unregisterReceiver(mGattUpdateReceiver);
			}
			if (mGoogleApiClient != null) {
				if (isServiceConnected() && isGoogleServiceConnected) {
					LocationServices.FusedLocationApi.removeLocationUpdates(
							mGoogleApiClient, this);
				}
				mGoogleApiClient.disconnect();
				isGoogleServiceConnected = false;
			}
		} catch (IllegalArgumentException e) {
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows a message through DialogActivity in a new task, but only while the app is running;
	 * otherwise the message is dropped.
	 */
	private void DisplayALert(String heading, String messages, boolean isSinlge) {
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", heading);
			notificationActivityIntent.putExtra("Content", messages);
			notificationActivityIntent.putExtra("isSingleButton", isSinlge);
			startActivity(notificationActivityIntent);
		}
	}

	/**
	 * Works like DisplayALert and adds ErrorCodeRemote: status 99 gives 262, 95 gives 261 and 3
	 * gives 263. Any other status, including a non-numeric one, gives 0.
	 */
	private void DisplayALertRemote(String heading, String messages,
									boolean isSinlge, String stauts) {
		int errorCode = 0;
		int status = 0;
		try {
			status = Integer.parseInt(stauts);
		} catch (NumberFormatException e) {
			// no status code (e.g. server error): no remote error code
		}
		if (status == 99) {
			errorCode = 262;
		} else if (status == 95) {
			errorCode = 261;
		} else if (status == 3) {
			errorCode = 263;
		}
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(this, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", heading);
			notificationActivityIntent.putExtra("Content", messages);
			notificationActivityIntent.putExtra("isSingleButton", isSinlge);
			notificationActivityIntent.putExtra("ErrorCodeRemote","" + errorCode);
			startActivity(notificationActivityIntent);
		}
	}

	/**
	 * ValidateLogin reports through onValidateCompleted; an exception is logged and the flow stops
	 * there.
	 */
	protected void validateLoginOnline(String serailNumberOfSR) {
		try {
			validateLogin = new ValidateLogin(this, serailNumberOfSR,null);
			validateLogin.validateLoginOnline();
		} catch (Exception ex) {
			ex.printStackTrace();
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
					"AboutSRDevice", "Validate Login online Exception = "+ex.getMessage());
		}
	}

	/**
	 * Closes the progress dialog if it is showing and does nothing otherwise, so every path can
	 * call it.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.cancel();
		}
	}

	/**
	 * Shows a connecting message only when no progress dialog is showing, so it does not overwrite
	 * upgrade or location text.
	 */
	private void performProgressBar() {
		if (progressColors == null || !progressColors.isShowing()) {
			if (serailNumber.startsWith("SRB-33")) {
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting_bridge");
				showProgressBar(serverMessages.getValueBridge(), true);
			} else {
				ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_connecting");
				showProgressBar(serverMessages.getValueDevice(), true);
			}
		}
	}

	/**
	 * Adds the alias to the message, in the bridge position for SRB-33 serials and the device
	 * position otherwise. It then updates the open progress dialog or shows a new one.
	 */
	private void showProgressBar(String msg, boolean isCancel) {
		String aliseName = appStorage.getDbhelper().getAliasName(
				serailNumber);
		if (serailNumber.startsWith("SRB-33")) {
			if (aliseName != null
					&& aliseName.length() > 0) {
				msg = Messages.getAlisWithSRMessage(true, "", aliseName,
						msg);
			}
		} else {
			if (aliseName != null
					&& aliseName.length() > 0) {
				msg = Messages.getAlisWithSRMessage(true, aliseName, "",
						msg);
			}
		}
		if (progressColors == null || !progressColors.isShowing()) {
			progressColors = ProgressColors.show(AboutSRDevice.this, msg,
					false, isCancel);
		} else {
			progressColors.setMessage(msg);
		}
	}

	/**
	 * Callback from ValidateLogin: success continues adminValidateFor, and failure shows the
	 * message if there is one.
	 */
	@Override
	public void onValidateCompleted(boolean isSuccess, String message) {
		ApacheUtils.printDebugLog(Log.WARN, "onValidateCompleted about screen isValdated " + isSuccess);
		if (isSuccess) {
			manageAdminValidateResponse();
		} else if (message != null && message.length() > 0) {
			DisplayALert(getString(R.string.smart_alert), message, true);
		}
	}

	/**
	 * Keeps the location failure alert from showing twice; it is cleared when the alert's OK is
	 * pressed or a new location request starts.
	 */
	private boolean isDialogShown = false;

	/**
	 * Shows the set-location row for serials that Messages.isAllowToSetLocation accepts and that
	 * the database marks as a bridge. From API 23 on, location permission is asked first and
	 * returns on 5151.
	 */
	private void isEnableSetLocationAndNotification() {
		if (Messages.isAllowToSetLocation(serailNumber)) {
			LinearLayout relDeviceLocation = (LinearLayout) findViewById(R.id.sr_device_location);
			if (appStorage.getDbhelper().isBridge(serailNumber)) {
				relDeviceLocation.setVisibility(View.VISIBLE);
				relDeviceLocation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
							Intent intentPermission = new Intent(AboutSRDevice.this, CheckPermission.class);
							intentPermission.putExtra("permissiontype","location");
							intentPermission.putExtra("srappsettingcheckpermission", "SRSmartAppSettingsActivity");
							startActivityForResult(intentPermission,5151);
						} else {
							settingLocation();
						}
					}
				});
			} else {
				relDeviceLocation.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set by the first location fix so that later fixes are ignored.
	 */
	private boolean isLocationFetched = false;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private List<Geofence> mGeofenceList;
	/**
	 * Set when the user asks to set the location; the receiver uses it to fetch the location after
	 * connecting and to report failure on the disconnect timer.
	 */
	private boolean isLocationPressed;
	/**
	 * Makes proceedWithLocationAfterConnection run once per request.
	 */
	private boolean isGotoSetlocation = false;
	/**
	 * Stops a second geofence from being added for one request.
	 */
	private boolean isLocationSaved = false;
	private LocationManager locationManager;
	/**
	 * Set in onConnected when Play services report success; location updates are requested only
	 * while it is true.
	 */
	private boolean isGoogleServiceConnected = false;

	/**
	 * Resets every location flag, then asks to turn on GPS if the GPS provider is off, or goes on
	 * to the set-location question.
	 */
	private void settingLocation() {
		isLocationPressed = false;
		isDialogShown = false;
		isGotoSetlocation = false;
		isLocationSaved = false;
		isLocationFetched = false;
		boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps_enabled) {
			askGPSTurnOnInPhone();
		} else {
			askSetLocation();
		}
	}

	/**
	 * Shows fetching progress and requests fused location updates when the client is connected;
	 * onLocationChanged receives the fix.
	 */
	private void proceedWithLocationAfterConnection() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(),
				"smart_progrss_fetching_current_location");
		showProgressBar(serverMessages.getValue(), true);
		if (isGoogleServiceConnected) {
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
			} catch (Exception ex) {
				SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity",
						"@performSetLocation: Exception = " + ex.getMessage());
			}
		}
	}

	/**
	 * The initial trigger EXIT fires at once if the phone is already outside the region.
	 */
	private GeofencingRequest getGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
		builder.addGeofences(mGeofenceList);
		return builder.build();
	}

	/**
	 * Geofence events go to a broadcast with the RECEIVE_GEOFENCE action; FLAG_UPDATE_CURRENT
	 * reuses one PendingIntent for request code 0.
	 */
	private PendingIntent getGeofencePendingIntent() {
		Intent intent = new Intent("com.pelmeren.hickorysmart.ACTION_RECEIVE_GEOFENCE");
		return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Adds a 600 m circular geofence around the fix, with the serial as its id, for enter and exit
	 * and with no expiry. A coordinate of exactly 0.0, or a request already saved, does nothing.
	 * An existing geofence for the serial is removed and the new one added; the database row is
	 * written only when the add succeeds, and a result dialog follows.
	 */
	private void SaveLocation(final double latitude, final double longitude) {
		if (latitude != 0.0 && longitude != 0.0 && !isLocationSaved) {
			isLocationPressed = false;
			mGeofenceList.add(new Geofence.Builder().setRequestId(serailNumber)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_ENTER)
					.setCircularRegion(latitude, longitude, 600.0F).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
			if (appStorage.getDbhelper().isDeviceExistsForGeofence(serailNumber)) {
				final List<String> GEO_FENCE_ID_LIST = new ArrayList<>();
				GEO_FENCE_ID_LIST.add(serailNumber);
				LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, GEO_FENCE_ID_LIST).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						boolean isRemoveSuccess = false;
						if (status.isSuccess()) {
							isRemoveSuccess = true;
						}
						ApacheUtils.printDebugLog(Log.WARN, "Manual setLocation: is Geofence removed ? " + isRemoveSuccess);
						SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity",
								"Manual setLocation: is Geofence removed? = " + isRemoveSuccess);
					}
				});
			}
			isLocationSaved = true;
			LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent())
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							if (status.isSuccess()) {
								appStorage.getDbhelper().insertLocation(String.valueOf(latitude),
										String.valueOf(longitude), serailNumber, 0);
							}
							ApacheUtils.printDebugLog(Log.DEBUG, "Manual setLocation: is Geofence created ? " + status.isSuccess());
							SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(), "SRSmartDeviceSettingsActivity",
									"SetLocation: is Geofence created? = " + status.isSuccess() + ", Lat/Long = " + latitude + ", " + longitude +"]");
							displaySuccessFailure(status.isSuccess());
						}
					});
			// Progress closes here, before the add result arrives.
			dismissProgress();
		}
	}

	/**
	 * A stored location leads first to a dialog about setting it again; otherwise the set-location
	 * dialog opens directly. The alias comes from the database or from the device actor's logical
	 * name.
	 */
	private void askSetLocation() {
		boolean isContain = appStorage.getDbhelper().checkIsDeviceFoundInLocation(serailNumber);
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelSRDeviceSettingScreen.getMessages(), "set_location_msg");
		if (isContain) {
			String aliseName = appStorage.getDbhelper().getAliasName(serailNumber);
			String msgValue;
			if (null != aliseName && aliseName.length() > 0) {
				msgValue = Messages.getAlisWithMessage(false, aliseName, serverMessages.getValueDevice());
			} else {
				msgValue = serverMessages.getValueDevice();
			}
			showLocationDialogFirst(serverMessages.getHeader(), msgValue);
		} else {
			String msgValue;
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
				msgValue = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages.getValueDevice());
			} else {
				msgValue = serverMessages.getValueDevice();
			}
			showLocationDialog(serverMessages.getHeader(), msgValue);
		}
	}

	/**
	 * Single-button dialog whose OK starts performSetLocation.
	 */
	private void showLocationDialog(String heading, String msg) {
		Dialog dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		dialog.findViewById(R.id.dialog_hide_layout).setVisibility(View.GONE);
		dialog_title.setText(heading);
		dialog_content.setText(msg);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				performSetLocation();
			}
		});
		dialog.show();
	}

	/**
	 * Single-button notice whose OK leads to the second question in againAsknewSetLocation.
	 */
	private void showLocationDialogFirst(String heading, String msg) {
		Dialog dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		dialog.findViewById(R.id.dialog_hide_layout).setVisibility(View.GONE);
		dialog_title.setText(heading);
		dialog_content.setText(msg);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				againAsknewSetLocation();
			}
		});
		dialog.show();
	}

	private void askGPSTurnOnInPhone() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModel.getMessages(), "smart_current_location_ask");
		askGPSTurnOnInPhoneNew(serverMessages.getHeader(), serverMessages.getValue());
	}

	/**
	 * Enable opens the system location settings on code 5, which onActivityResult only uses to
	 * re-create the location client when needed; Cancel clears the request flags.
	 */
	private void askGPSTurnOnInPhoneNew(String heading, String msg) {
		dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);

		dialog_title.setText(heading);
		dialog_content.setText(msg);
		btnCancel.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_enable_gps));
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 5);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				isGotoSetlocation = false;
				isLocationPressed = false;
			}
		});
		dialog.show();
	}

	/**
	 * Success uses smart_location_set_success, with the alias when one exists, and failure uses
	 * the unable-to-fetch message. The header comes from the failure entry in both cases.
	 */
	private void displaySuccessFailure(boolean isCreated) {
		ServerMessages serverMessages = Utils.getMessagesByKey(
				messagesModelSRDeviceSettingScreen.getMessages(),
				"smart_error_unable_to_fetch_your_current_location");
		String content;
		if (isCreated) {
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getLogicalName() != null
					&& SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
				ServerMessages serverMessages1 = Utils.getMessagesByKey(
						messagesModelSRDeviceSettingScreen.getMessages(),
						"smart_location_set_success");
				content = Messages.getAlisWithMessage(false, SecuRemoteSmart.BDA.getLogicalName(), serverMessages1.getValueDevice());
			} else {
				ServerMessages serverMessages1 = Utils.getMessagesByKey(
						messagesModelSRDeviceSettingScreen.getMessages(),
						"smart_location_set_success");
				content = serverMessages1.getValueDevice();
			}
		} else {
			content = serverMessages.getValue();
		}
		displaySuccessFailureDialog(serverMessages.getHeader(), content);
	}

	private void displaySuccessFailureDialog(String heading, String msg) {
		Dialog dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		dialog.findViewById(R.id.dialog_hide_layout).setVisibility(View.GONE);
		dialog_title.setText(heading);
		dialog_content.setText(msg);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void againAsknewSetLocation() {
		ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelSRDeviceSettingScreen.getMessages(),
				"smart_current_location_set_again");
		againAsknewSetLocationNew(serverMessages.getHeader(), serverMessages.getValue());
	}

	private void againAsknewSetLocationNew(String head, String Msg) {
		dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
		dialog_title.setText(head);
		dialog_content.setText(Msg);
		btnCancel.setText(getString(R.string.smart_cancel));
		btnOk.setText(getString(R.string.smart_set_location));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				performSetLocation();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				isGotoSetlocation = false;
				isLocationPressed = false;
			}
		});
		dialog.show();
	}

	/**
	 * Location failure alert; OK clears isDialogShown so a later failure can show it again.
	 */
	private void showAlert6New(String heading, String msg) {
		Dialog dialog = new Dialog(AboutSRDevice.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.activity_dialog);
		dialog.setCancelable(false);
		TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		dialog.findViewById(R.id.dialog_hide_layout).setVisibility(View.GONE);
		dialog_title.setText(heading);
		dialog_content.setText(msg);

		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				isDialogShown = false;
			}
		});
		dialog.show();
	}

	/**
	 * Marks a location request. A disconnected, idle device reconnects through
	 * retriveLatestSetting, and the receiver continues after the connection; a connected device
	 * fetches the location now. A disconnected but busy device starts nothing yet.
	 */
	private void performSetLocation() {
		if (SecuRemoteSmart.BDA != null) {
			isLocationPressed = true;
			if (!SecuRemoteSmart.BDA.isConnected()) {
				if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
					retriveLatestSetting();
				}
			} else {
				proceedWithLocationAfterConnection();
			}
		}
	}

	/**
	 * Builds the location request (3000 ms interval, 1000 ms fastest, high accuracy) and connects
	 * a GoogleApiClient with the location API; isGoogleServiceConnected becomes true only in
	 * onConnected.
	 */
	private void initGeofence() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		isLocationFetched = false;
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setInterval(3000L);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest
				.setFastestInterval(1000L);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnectionSuspended(int arg0) {
							}

							@Override
							public void onConnected(Bundle arg0) {
								if (isServiceConnected()) {
									isGoogleServiceConnected = true;
								}
							}
						})
				.addOnConnectionFailedListener(
						new GoogleApiClient.OnConnectionFailedListener() {

							@Override
							public void onConnectionFailed(
									ConnectionResult arg0) {
							}
						}).build();
		mGoogleApiClient.connect();
	}

	private boolean isServiceConnected() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Only the first fix of a request is used; settingLocation clears isLocationFetched.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null && !isLocationFetched) {
			setLocations(location);
		}
	}

	/**
	 * Stops updates, then saves a geofence only if the device actor is still connected, using a
	 * fresh one-element list.
	 */
	private void setLocations(Location location) {
		if (location != null) {
			isLocationFetched = true;
			if (isServiceConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
			}
			if (SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.isConnected()) {
				mGeofenceList = new ArrayList<>(1);
				mGeofenceList.clear();
				SaveLocation(location.getLatitude(), location.getLongitude());
			}
		}
	}

	/**
	 * True for SRD-11 and SRE-02 at any version, and for the other listed prefixes at or above
	 * their threshold from checkFirmwareVersion; for example SRD-22 needs 20103 and DOOR-33 needs
	 * 50101.
	 */
	public boolean isProxySupport(String sr) {
		int version = checkFirmwareVersion();
		boolean isSr = false;
		if (null != sr) {
			boolean is = (sr.startsWith("SRD-11")
					|| (sr.startsWith("SRD-22") && version >= 20103)
					|| (sr.startsWith("SRD-33") && version >= 10106)
					|| (sr.startsWith("PDQ-00") && version >= 20103)
					|| (sr.startsWith("DOOR-33") && version >= 50101)
					|| (sr.startsWith("SRE-02"))
					|| ((sr.startsWith("SAF-11") || sr.startsWith("SAF-22")) && version >= 10108));
			if (is) {
				isSr = true;
			}
		}
		return isSr;
	}

	/**
	 * Reads the stored revision for this serial and converts it with
	 * Utils.checksoftwareVerForAnySRDevice into the number that isProxySupport compares.
	 */
	public int checkFirmwareVersion() {
		String firmwareVersion = appStorage.getDbhelper().getDeviceSoftwareProperties(serailNumber, "softwareRevision");
		return Utils.checksoftwareVerForAnySRDevice(firmwareVersion);
	}

	/**
	 * Info icons show a hint from the SRDeviceSetting screen. The association hint depends on
	 * whether the serial is SRE-02 and whether the text still shows N/A; any other id shows the
	 * aboutSRDevice hint.
	 */
	public void onInfoClick(View v) {
		String msg = "";
		switch (v.getId()) {
			case R.id.iv_firmwareupdate:
				msg = Utils.getHintsByKey(screenModel.getHints(), "firmwareUpdate").getValue();
				break;
			case R.id._location_info:
				msg = Utils.getHintsByKey(screenModel.getHints(), "setLocation").getValue();
				break;
			case R.id._device_name_info:
				msg = Utils.getHintsByKey(screenModel.getHints(), "SRDeviceName").getValue();
				break;
			case R.id.iv_asso_info:
				if (!serailNumber.startsWith("SRE-02") && txtAssocite.getText().toString().contains("N/A")) {
					msg = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated2").getValue();
				} else if (serailNumber.startsWith("SRE-02") && txtAssocite.getText().toString().contains("N/A")) {
					msg = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated3").getValue();
				} else if (!serailNumber.startsWith("SRE-02")) {
					msg = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated").getValue();
				} else {
					msg = Utils.getHintsByKey(screenModel.getHints(), "ProxyAssociated1").getValue();
				}
				break;
			default:
				msg = Utils.getHintsByKey(screenModel.getHints(), "aboutSRDevice").getValue();
				break;
		}
		DisplayALert("Info", msg, true);
	}

}
