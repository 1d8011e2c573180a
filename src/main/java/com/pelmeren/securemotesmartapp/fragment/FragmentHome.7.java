package com.pelmeren.securemotesmartapp.fragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.Messages;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.devkit.AccelerometerScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.BatteryScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.HumiditySensorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.LightScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotionScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.MotorScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.ProximityScreenAcitivty;
import com.pelmeren.securemotesmartapp.devkit.RelayScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.SolenoidScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.StatusScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.TemperatureScreenActivity;
import com.pelmeren.securemotesmartapp.devkit.WaterSensorScreenActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.OperationQueueModel;
import java.util.ArrayList;

public class FragmentHome extends Fragment implements View.OnClickListener, NestInterface,
        ValidateLogin.OnvalidateSuccessListener, HomeDoorDevKitAdapter.itemClickListener, ScanRegisterDevicesInBackground.ScanCompletedListener {
    public static int dimmerChangeIntensity = 0;
    public boolean isvideotaskrunning = false;
    public MjpegView mv = null;
    public DownloadImageFromInternet nestCameraAsyncTask;


    public static boolean isEOFoccured = true;
    private Context fragmentContext;
    private GridView devKitGrid;

    private LinearLayout homeSmartPlugWidgets;
    private TextView txtTempraturedata;

    //power plug
    private RelativeLayout homePlugTemprature, home_plug_plus_temprature_energy;
    private ImageView imgmotion;

    private Typeface myTypeface;
    private VideoStreamStarterAsyncTask videotask = null;

    private SecuRemoteSmartApp appStorage;

    private String serialNumber = "";
    // Local Dialog
    private InputMethodManager inputMethodManager;
    private Dialog userPinDialog;
    private EditText edtAskPin;
    private boolean isVideorunn = false;
    private Handler progressBarHandler;
    private Runnable progressbarRunnable;

    private MessagesModel messagesModelProgress;

    public BitmapDrawable writeOnDrawable(int drawableId, String text) {
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.seek_text_size));
        Canvas canvas = new Canvas(bm);
        int txtwidth = (int) (bm.getHeight() / 5.5);
        if (text != null && text.length() > 0)
            canvas.drawText(text, getResources().getDimension(R.dimen.seek_text_left), txtwidth, paint);
        return new BitmapDrawable(bm);
    }

    /*
     * This method performs all operations - Lock / Unlock / Status / Dimmer one.
     */
    private void performCommand(String operationname) {
        boolean isUserPinEnabled;
        if (appStorage.isRemoteOperationInProgress) {
            ApacheUtils.showToast(
                    fragmentContext,
                    Utils.getMessagesByKey(messagesModelProgress.getMessages(),
                            "smart_app_running_operation_any").getValue(),
                    Toast.LENGTH_SHORT);
        } else {
            if (!operationname.equalsIgnoreCase("Status")) {
                int isUserPinChecked = appStorage.getDbhelper()
                        .getIntFieldConnectedDevice("UserPinEnable", SecuRemoteSmart.home_screen_device_name);
                if (isUserPinChecked == 1)
                    isUserPinEnabled = true;
                else
                    isUserPinEnabled = false;

                if (isUserPinEnabled)
                    askUserPIN(operationname);
                else
                    operateDevice(operationname);
            } else {
                if ((SecuRemoteSmart.home_screen_device_name.startsWith("DEVKIT")
                        || SecuRemoteSmart.home_screen_device_name.startsWith("PDQ-00")
                        || SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01"))
                        && SecuRemoteSmart.BDA.isConnected()) {

                    String msg;
                    if (SecuRemoteSmart.BDA.getLogicalName() != null
                            && SecuRemoteSmart.BDA.getLogicalName().length() > 0) {
                        msg = Messages
                                .getAlisWithMessage(
                                        false,
                                        SecuRemoteSmart.BDA.getLogicalName(),
                                        Utils.getMessagesByKey(
                                                messagesModelProgress
                                                        .getMessages(),
                                                "smart_Toast_already_connected")
                                                .getValueDevice());
                    } else {
                        msg = Utils.getMessagesByKey(messagesModelProgress
                                        .getMessages(),
                                "smart_Toast_already_connected")
                                .getValueDevice();
                    }
                    ApacheUtils.showToast(fragmentContext, msg,
                            Toast.LENGTH_SHORT);
                } else {
                    operateDevice(operationname);
                }
            }
        }
    }

    /*
     * Ask user pin to lock/unlock
     */
    private void askUserPIN(final String operationname) {
        userPinDialog = new Dialog(fragmentContext,
                android.R.style.Theme_Light_NoTitleBar);
        userPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userPinDialog.setContentView(R.layout.activity_ask_pin);

        TextView txtAskBack = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_back);
        TextView txtAskHeader = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_title);
        TextView txtAskPin = (TextView) userPinDialog
                .findViewById(R.id.txt_ask_pin);
        edtAskPin = (EditText) userPinDialog.findViewById(R.id.edt_ask_pin);

        txtAskBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPinDialog.cancel();
				if(SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
						|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")){
					setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);// now set intensity
				}
            }
        });
        txtAskHeader.setText("User PIN");
        txtAskPin
                .setText("Enter User PIN. \n\nDefault User PIN: 1234. Change the default to your own secure PIN.");
        edtAskPin.setHint("User PIN");

        final SharedPreferences sharedPreferences = appStorage
                .getPreferences();
        final String userPin = sharedPreferences.getString("user_passwd", "1234");
        final int adminPinLength = sharedPreferences.getInt("UserPinLength", 4);
        edtAskPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String adminPins = edtAskPin.getText().toString().trim();
                int length = adminPins.length();
                if (length == adminPinLength) {
                    if (userPin.trim().equals(adminPins)) {
                        userPinDialog.cancel();
                        operateDevice(operationname);
                    } else {
                        showKeyboardDialog(FragmentHome.this.getString(R.string.smart_alert), "Invalid User PIN", "userPin");
                    }

                }

            }
        });
        userPinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    userPinDialog.dismiss();
					if(SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
							|| SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")){
						setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);// now set intensity
					}
                    return true;
                }
                return false;
            }
        });

        userPinDialog.show();
    }

    // Alert dialog; for a wrong user PIN it clears the PIN field and shows the keyboard again
    private void showKeyboardDialog(final String header, String errorMessage,
                                    final String type) {
        final Dialog dialog = new Dialog(fragmentContext, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout llHide = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        llHide.setVisibility(View.GONE);

        txtTitle.setText(header);
        txtMessage.setText(errorMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (type != null && type.equalsIgnoreCase("userPin")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edtAskPin.setText("");
                            edtAskPin.requestFocus();
                            if (inputMethodManager != null)
                                inputMethodManager.showSoftInput(edtAskPin,
                                        InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            }
        });
        dialog.show();
    }

    private void operateDevice(String operationname) {
        boolean isWifiSegmentEnable = appStorage.getDbhelper().isWifiSegment(
                SecuRemoteSmart.home_screen_device_name);
        OperationQueueModel operationQueueModel = new OperationQueueModel();
        if (!SecuRemoteSmart.home_screen_device_name.startsWith("SRB-44")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRG-01")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01")
                && !SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
            if (SecuRemoteSmart.home_screen_device_name.startsWith("PAD")
                    && !SecuRemoteSmart.BDA.isConnected()
                    && SecuRemoteSmart.BDA.isAutoUnlockEnable())
                operationname = "Unlock";

            operationQueueModel.setOperationName(operationname);
            if ((!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))||(SecuRemoteSmart.BDA.isConnected() && SecuRemoteSmart.BDA.isMacConnectionAllow))
                SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);

            if (isWifiSegmentEnable) {
                SecuRemoteSmart.BDA.askRemoteOperation("allowsegment",
                        operationname, false);
            } else {
                if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
                    SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
                            operationname, null);
                }
            }
        } else if (SecuRemoteSmart.home_screen_device_name
				.startsWith("SRS-01")
				|| SecuRemoteSmart.home_screen_device_name
				.startsWith("SRL-01")) {
            byte[] command;
            if (operationname.equalsIgnoreCase("Unlock")) {
                command = new byte[1];
                command[0] = (byte) dimmerChangeIntensity;
				operationQueueModel.setOperationName("SetDimmerIntensity");
                operationQueueModel.setData(command);
				if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
					SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
				//
				if (isWifiSegmentEnable) {
					SecuRemoteSmart.BDA.askRemoteOperation("allowsegment", operationname,
							false);
				}else{
					if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunication("SetDimmerIntensity",
								command);
					}
				}
            } else if (operationname
                    .equalsIgnoreCase("Status")) {
				operationQueueModel.setOperationName("GetDimmerIntensity");
                if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
                    SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
				//
				if (isWifiSegmentEnable) {
					SecuRemoteSmart.BDA.askRemoteOperation("allowsegment", operationname,
							false);
				}else {
					if (!SecuRemoteSmart.BDA.isLocalOpeRunning()) {
						SecuRemoteSmart.BDA.deviceIsReadyForCommunication("GetDimmerIntensity",
								null);
					}
				}
            }
        }else {
			operationQueueModel.setOperationName(operationname);
			if (!isWifiSegmentEnable && (!SecuRemoteSmart.BDA.isLocalOpeRunning() || SecuRemoteSmart.BDA.isConectionDone))
				SecuRemoteSmart.BDA.operationQueue.add(operationQueueModel);
			//
			if(isWifiSegmentEnable){
				SecuRemoteSmart.BDA.askRemoteOperation("allowsegment",
						operationname, false);
			}else{
				if ((!SecuRemoteSmart.BDA.isConnected() && (!SecuRemoteSmart.BDA
						.isLocalOpeRunning())) || SecuRemoteSmart.BDA.isConectionDone) {
					SecuRemoteSmart.BDA.deviceIsReadyForCommunication(
							operationname, null);
				}
			}
		}
    }


    // Fills the dev kit grid
    private void bindDevKitList() {
        HomeDoorDevKitAdapter devkitadapter = new HomeDoorDevKitAdapter(getActivity(), this);
        ArrayList<DevKitModel> devKitModelArray = generateDevKitGrid();
        if (devKitModelArray != null && devKitModelArray.size() > 0) {
            devkitadapter.setArrayList(devKitModelArray);
            devKitGrid.setAdapter(devkitadapter);
            devkitadapter.notifyDataSetChanged();
            devKitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
    }

    @Override
    public void onItemClick(DevKitModel dModel) {
        proceedDevkitModel(dModel);
    }

    private void proceedDevkitModel(DevKitModel dmodel) {
        Intent intent = null;
        if (dmodel.getName().equals(getString(R.string.relay))) {
            intent = new Intent(this.fragmentContext, RelayScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.solenoid))) {
            intent = new Intent(this.fragmentContext,
                    SolenoidScreenActivity.class);
        } else if (dmodel.getName().equals(getString(R.string.motor))) {
            intent = new Intent(this.fragmentContext, MotorScreenActivity.class);
        } else if (dmodel.getName().equals(getString(R.string.status))) {
            intent = new Intent(this.fragmentContext, StatusScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.tempsensor))) {
            intent = new Intent(this.fragmentContext, TemperatureScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.lightcontrol))) {
            intent = new Intent(this.fragmentContext, LightScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.accelerometer))) {
            intent = new Intent(this.fragmentContext, AccelerometerScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.proximity))) {
            intent = new Intent(this.fragmentContext,
                    ProximityScreenAcitivty.class);
        } else if (dmodel.getName().equals(
                getString(R.string.motion))) {
            intent = new Intent(this.fragmentContext, MotionScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.watersensor))) {
            intent = new Intent(this.fragmentContext, WaterSensorScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.battery))) {
            intent = new Intent(this.fragmentContext, BatteryScreenActivity.class);
        } else if (dmodel.getName().equals(
                getString(R.string.humidity))) {
            boolean isHumiditySensorOn = appStorage
                    .getPreferences().getBoolean(
                            "isHumiditySensorOn", false);
            if (isHumiditySensorOn)
                intent = new Intent(this.fragmentContext, HumiditySensorScreenActivity.class);
            else
                return;
        }
        startActivity(intent);
    }

	private void reConnectCamera() {
		if (serialNumber
				.equalsIgnoreCase(SecuRemoteSmart.home_screen_device_name)) {
			handlerProgressBar(32000);
		}

		if (appStorage.checkSRAppState) {
			// Stop camera
			long time = 0;
			if (isEOFoccured && isVideorunn) {
				time = 700;
				stopCamera(serialNumber, false);
			}

			// Start camera
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					callCameraFromHandler();
				}
			}, time);
		}
	}

	public void stopCamera(String serialNumber, boolean isRestartCam) {
		isVideorunn = false;
		isvideotaskrunning = false;
		isEOFoccured = true;
		if (SecuRemoteSmart.home_screen_device_name != null
				&& serialNumber != null
				&& SecuRemoteSmart.home_screen_device_name
				.equalsIgnoreCase(serialNumber)) {
			if (SecuRemoteSmart.camerastatus != null) {

				if (appStorage.getDbhelper().getNestCameraStatus(serialNumber)
						&& appStorage.isNestLogin()) {
					finalStopCamera(true, isRestartCam);
				} else if (SecuRemoteSmart.camerastatus
						.equalsIgnoreCase("on")) {
					finalStopCamera(false, isRestartCam);

				}
			}
		}
	}

    private void handlerProgressBar(int milSec) {
        if (progressbarRunnable != null) {
            progressBarHandler.removeCallbacks(progressbarRunnable);
            progressBarHandler.postDelayed(progressbarRunnable, milSec);
        }
    }

    private void finalStopCamera(boolean isNest, boolean isRestartCam) {
        try {
            if (isNest) {
                if (nestCameraAsyncTask != null && nestCameraAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    nestCameraAsyncTask.cancel(true);
                }

            } else {
                if (mv != null) {
                    mv.stopPlayback();
                }
                MjpegView.isAllowFetchingCamera = true;
                if (videotask != null && videotask.getStatus() == AsyncTask.Status.RUNNING) {
                    videotask.cancel(true);
                }

            }
            setCameraLogoImg(isRestartCam);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Temperature sensor
    private void displayTemprature(String deviceSrNo) {
        int iTempratureValue = appStorage.getDbhelper().getIntFieldConnectedDevice("Temprature", deviceSrNo);
        String sTempratureValue = String.valueOf(iTempratureValue);
        txtTempraturedata.setTypeface(myTypeface);
        sTempratureValue += "\u00B0<sup><font><small>F</small></font></sup>";
        txtTempraturedata.setText(Html.fromHtml(sTempratureValue));
        txtTempraturedata.setVisibility(View.VISIBLE);

    }

    private void detectedMotionTemprature(boolean isMotion, boolean istemp) {
        int isTempratureSensorEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsTempratureSensorEnable", SecuRemoteSmart.home_screen_device_name);
        int isMotionEnable = appStorage.getDbhelper().getIntFieldConnectedDevice("IsMotionEnable", SecuRemoteSmart.home_screen_device_name);
        if (isTempratureSensorEnable == 1 || isMotionEnable == 1) {
            homeSmartPlugWidgets.setVisibility(View.VISIBLE);
            segmentPlugPluseUIUpdate(true, SecuRemoteSmart.home_screen_device_name);

            // handle Motion Sensor Operation
            if (isMotionEnable == 1) {
                imgmotion.setVisibility(View.VISIBLE);
                if (isMotion) {
                    try {
                        animatePP();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                imgmotion.setVisibility(View.INVISIBLE);
            }

            // handle Temperature Sensor Operation
            if (isTempratureSensorEnable == 1) {
                homePlugTemprature.setVisibility(View.VISIBLE);
                home_plug_plus_temprature_energy.setVisibility(View.VISIBLE);
                displayTemprature(SecuRemoteSmart.home_screen_device_name);
            } else {
                homePlugTemprature.setVisibility(View.INVISIBLE);
                home_plug_plus_temprature_energy.setVisibility(View.GONE);
            }
        } else {
            homeSmartPlugWidgets.setVisibility(View.GONE);
            segmentPlugPluseUIUpdate(false, SecuRemoteSmart.home_screen_device_name);
        }
    }

}
