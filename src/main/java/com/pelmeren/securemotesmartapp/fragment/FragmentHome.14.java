package com.pelmeren.securemotesmartapp.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.adapter.HomeDoorDevKitAdapter;
import com.pelmeren.securemotesmartapp.common.ClickSpan;
import com.pelmeren.securemotesmartapp.common.NestInterface;
import com.pelmeren.securemotesmartapp.common.ScanRegisterDevicesInBackground;
import com.pelmeren.securemotesmartapp.common.ValidateLogin;
import com.pelmeren.securemotesmartapp.main.DialogActivity;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmart;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.DevKitModel;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen fragment. It shows the dimmer, smart plug and dev kit widgets for the device in
 * SecuRemoteSmart.home_screen_device_name, and it receives clicks, login validation, Nest and
 * background scan callbacks.
 */
public class FragmentHome extends Fragment implements
		View.OnClickListener,HomeDoorDevKitAdapter.itemClickListener, ValidateLogin.OnvalidateSuccessListener,
		NestInterface, ScanRegisterDevicesInBackground.ScanCompletedListener  {

	private View pagerView;
	private SeekBar dimmerSeekBar;
	/**
	 * This is static, so every instance shares the last intensity read from storage.
	 * setCurrentIntensity writes it before moving the seek bar.
	 */
	public static int dimmerChangeIntensity = 0;
	
	private ImageView btnlock,btnunlock;
	
	//Devkit controls Declaration
	private ImageView ivLight,ivMotion,ivMotor,ivWater,ivRelay,ivStatus,ivProxi;
	private ImageView ivSolenoid;
	private LinearLayout ll_acce,lltemprature,llbattery,llhumidity,ll_home_widgetpp;
	private LinearLayout home_plug_plus_energy;
	private RelativeLayout home_plug_plus_temprature_energy;
	private TextView tvXValue,tvYValue,tvZValue,tvTemp,tvBattery, tvhumidity,tvhumiditytext;
	/**
	 * Static so that the static updateStatus can set it without a fragment instance.
	 */
	private static boolean isPressed = false;

  //Door Device Control Declaration
  private LinearLayout homeSmartPlugWidgets;
  private LinearLayout homeDoorWidgets;
  private RelativeLayout homePlugTemprature;
  private ImageView imgmotion;

	/**
	 * Watts computed as voltage * current * power factor, separate from dataWatt, which is read
	 * straight from the packet.
	 */
	private float aFloatWatt = 0.0f;
  private float dataVoltage = 0.0f;
  private float dataCurrent = 0.0f;
  private float dataWatt = 0.0f;
	private float dataPowerFact = 0.0f;

  private SecuRemoteSmartApp appStorage;

  /**
   * Refreshes the dimmer intensity of the home screen device when its connection state changes
   */

	public void stopSpin(String deviceConnectionState) {
		// Only the SRS-01 and SRL-01 prefixes have a dimmer. Both the device name and
		// deviceConnectionState must be non-null, or this throws.
		if (SecuRemoteSmart.home_screen_device_name.startsWith("SRS-01") ||
				SecuRemoteSmart.home_screen_device_name.startsWith("SRL-01")) {
			if (deviceConnectionState.equalsIgnoreCase("connected")) {
				setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
			} else if (SecuRemoteSmart.BDA != null && !SecuRemoteSmart.BDA.isConnected()) {
				if (deviceConnectionState.equalsIgnoreCase("normal")) {
					deviceConnectionState = "disconnected";
				}
			}
			if (deviceConnectionState.equalsIgnoreCase("disconnected")) {
				// After a disconnect, the intensity is reloaded from storage only while the
				// refresh flag is off.
				if (!(SecuRemoteSmart.isAllowRefereshIntensity)) {
					setCurrentIntensity(SecuRemoteSmart.home_screen_device_name);
				}
			}
		}
	}

  /**
   * This method is used to update UI
   */
	public void updateUiNew(String deviceserialno) {

			if (deviceserialno != null) {
				// Serials with these prefixes always hide the smart plug widgets.
				if (!(deviceserialno.startsWith("RAS") || deviceserialno.startsWith("PDQ-00")
						|| deviceserialno.startsWith("SRD-11") || deviceserialno.startsWith("SRD-22")
            || deviceserialno.startsWith("DOOR-33") || deviceserialno.startsWith("PAD") ||
                    deviceserialno.startsWith("SRD-33") || deviceserialno.startsWith("SAF-11") ||
                    deviceserialno.startsWith("SAF-22"))){
					int isPaired = appStorage.getDbhelper().getIntFieldConnectedDevice(
							"IsPaired", deviceserialno);
					// Serials that match neither prefix list leave the widget visibility as it is.
					if (deviceserialno.startsWith("SRL-01") || deviceserialno.startsWith("SRB-44")
							|| deviceserialno.startsWith("SRG-01")
                            || deviceserialno.startsWith("SRP-01")
                            || deviceserialno.startsWith("SRS-00")
							|| deviceserialno.startsWith("SRP-00")) {

						if (deviceserialno.startsWith("SRL-01")) {
							setCurrentIntensity(deviceserialno);
						} else if ((isPaired == 1) && deviceserialno.startsWith("SRP-01")) {
                                int isTemp = appStorage.getDbhelper()
                                        .getIntFieldConnectedDevice("IsTempratureSensorEnable", deviceserialno);
                                int isMotion = appStorage.getDbhelper()
                                        .getIntFieldConnectedDevice("IsMotionEnable", deviceserialno);
								boolean isenableSettgins = false;

								if (isTemp == 1
										|| isMotion == 1) {
									homeSmartPlugWidgets.setVisibility(View.VISIBLE);
									if (isMotion == 1
											&& isTemp == 1) {
										homePlugTemprature
												.setVisibility(View.VISIBLE);
										imgmotion.setVisibility(View.VISIBLE);
										home_plug_plus_temprature_energy
												.setVisibility(View.VISIBLE);
										displayTemprature(deviceserialno);
										isenableSettgins = true;
									} else if (isMotion == 1) {
										// With motion only, the temperature block stays INVISIBLE
										// so it keeps its layout space. The combined temperature
										// and energy block is GONE.
										homePlugTemprature
												.setVisibility(View.INVISIBLE);
										home_plug_plus_temprature_energy.setVisibility(View.GONE);
										imgmotion.setVisibility(View.VISIBLE);
										isenableSettgins = true;
									} else if (isTemp == 1) {
										imgmotion.setVisibility(View.INVISIBLE);
										homePlugTemprature
												.setVisibility(View.VISIBLE);
										home_plug_plus_temprature_energy
												.setVisibility(View.VISIBLE);
										displayTemprature(deviceserialno);
										isenableSettgins = true;

									}
								} else {
									homeSmartPlugWidgets.setVisibility(View.GONE);
								}

								// The first argument is true when at least one of the two sensors
								// is enabled.
								segmentPlugPluseUIUpdate(isenableSettgins,deviceserialno);
								segmentUILoad(appStorage.getDbhelper().isWifiSegment(deviceserialno));
						} else {
							homeSmartPlugWidgets.setVisibility(View.GONE);
						}
					}
			} else {
				homeSmartPlugWidgets.setVisibility(View.GONE);
			}

			} else {
				homeSmartPlugWidgets.setVisibility(View.GONE);
			}
	}

	/**
	 * Reads voltage, current, power factor and watt values from the energy packet
	 * (little-endian floats at offsets 1, 5, 25 and 33) and shows them.
	 *
	 * @param energyData raw energy packet received from the plug
	 */

	private void displayEnergyData(byte[] energyData) {
		if (home_plug_plus_energy != null)
			home_plug_plus_energy.setVisibility(View.VISIBLE);
		if (ll_home_widgetpp != null) {
			ll_home_widgetpp.setVisibility(View.VISIBLE);
		}

		homeDoorWidgets.setVisibility(View.GONE);

		// The packet must be at least 9 bytes long, or copyOfRange throws outside the try below. A
		// packet shorter than 37 bytes gets zero padding for the later fields, which then read as
		// 0.0.
		dataVoltage = convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 1, 5));

        dataCurrent = convertFromByteArrayToInt(Arrays.copyOfRange(
                energyData, 5, 9));

		dataPowerFact =	convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 25, 29));

		dataWatt = convertFromByteArrayToInt(Arrays.copyOfRange(
				energyData, 33, 37));



		// Example: 230.0 V * 0.5 A * 0.9 gives 103.5 W. A negative current or power factor gives a
		// negative product, which the next steps make positive.
		aFloatWatt = (dataVoltage * dataCurrent * dataPowerFact);

		if (aFloatWatt < 0)
			aFloatWatt = aFloatWatt * -1;

        aFloatWatt = Math.abs(aFloatWatt);

        // Voltage and current are rounded to 2 places, watts to 3, before they are shown.
        dataVoltage = round(dataVoltage, 2);
        dataCurrent = round(dataCurrent,2);
        dataWatt = round(dataWatt, 3);
        aFloatWatt = round(aFloatWatt, 3);


		// Any exception from storage lookups or views is only printed. Values already set by
		// setEnergyValues stay on screen.
		try {
			setEnergyValues();
			int isTemp = appStorage.getDbhelper().getIntFieldConnectedDevice(
					"IsTempratureSensorEnable",
                    SecuRemoteSmart.home_screen_device_name);
			if (isTemp == 1) {
				// isShown is also false when an ancestor is hidden, so visibility may be set again
				// even if the view is already VISIBLE.
				if (!homePlugTemprature.isShown())
					homePlugTemprature.setVisibility(View.VISIBLE);
				if (!home_plug_plus_temprature_energy.isShown())
					home_plug_plus_temprature_energy.setVisibility(View.VISIBLE);

				displayTemprature(SecuRemoteSmart.home_screen_device_name);

			} else {
				if (homePlugTemprature.isShown())
					homePlugTemprature.setVisibility(View.INVISIBLE);
				if (home_plug_plus_temprature_energy.isShown())
					home_plug_plus_temprature_energy.setVisibility(View.GONE);

			}
			int isPaired = appStorage.getDbhelper().getIntFieldConnectedDevice(
					"IsPaired", SecuRemoteSmart.home_screen_device_name);
            if ((isPaired == 1)&& (SecuRemoteSmart.home_screen_device_name.startsWith("SRP-01"))) {

				// The switch views are looked up on each packet. If the layout lacks them, the
				// switch setup is skipped.
				btnunlock = (ImageView) pagerView.findViewById(R.id.unlockDoorpp);
				btnlock = (ImageView) pagerView.findViewById(R.id.lockDoorpp);

				if(btnunlock != null && btnlock != null) {
					btnlock.setImageResource(R.drawable.home_switch_off);
					btnunlock.setImageResource(R.drawable.home_switch_on);

					btnlock.setOnClickListener(this);
					btnunlock.setOnClickListener(this);
				}
			}
			} catch(Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Rounds half up on the decimal text of the float, not on its binary value. Example: 1.005f is
	 * stored as 1.00499999523..., but its text "1.005" rounds at 2 places to 1.01 rather than
	 * 1.00.
	 */
	public float round(float d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

    /**
     * This method is used to read a little-endian float from the given byte array
     */
    float convertFromByteArrayToInt(byte[] bytes) {
        // Despite the method name, this reads an IEEE 754 float from the first 4 bytes. Example:
        // bytes 00 00 80 3F give 1.0f. Fewer than 4 bytes throws BufferUnderflowException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getFloat();
    }

    /**
     * This method is used to set the dimmer seek bar to the device's stored intensity
     * @param deviceSerailNo serial number of the device
     */

    private void setCurrentIntensity(String deviceSerailNo) {
        // The stored Intensity must be decimal integer text, or parseInt throws
        // NumberFormatException.
        dimmerChangeIntensity = Integer
                .parseInt(appStorage.getDbhelper()
                        .getFieldConnectedDevice(
                                "Intensity",
                                deviceSerailNo));
        dimmerSeekBar
                .setProgress(dimmerChangeIntensity);

    }

    /**
     * This method is used to populate dev kit grids with images and names.
     * The humidity entry is visible only when the humidity sensor preference is on.
     */
    private ArrayList<DevKitModel> generateDevKitGrid() {
        // List order sets each entry's position in the grid.
        ArrayList<DevKitModel> devModelList = new ArrayList<DevKitModel>();

        DevKitModel model5 = new DevKitModel();
        model5.setName(getString(R.string.relay));
        model5.setImageResource(R.drawable.relay);
        model5.setVisible(true);
        devModelList.add(model5);

        DevKitModel model6 = new DevKitModel();
        model6.setName(getString(R.string.solenoid));
        model6.setImageResource(R.drawable.solenoid);
        model6.setVisible(true);
        devModelList.add(model6);

        DevKitModel model8 = new DevKitModel();
        model8.setName(getString(R.string.motor));
        model8.setImageResource(R.drawable.motor1);
        model8.setVisible(true);
        devModelList.add(model8);

        DevKitModel model7 = new DevKitModel();
        model7.setName(getString(R.string.status));
        model7.setImageResource(R.drawable.statusicon);
        model7.setVisible(true);
        devModelList.add(model7);

        DevKitModel model2 = new DevKitModel();
        model2.setName(getString(R.string.tempsensor));
        model2.setImageResource(R.drawable.sensors);
        model2.setVisible(true);
        devModelList.add(model2);

        DevKitModel model = new DevKitModel();
        model.setName(getString(R.string.lightcontrol));
        model.setImageResource(R.drawable.led);
        model.setVisible(true);
        devModelList.add(model);

		DevKitModel model3 = new DevKitModel();
		model3.setName(getString(R.string.accelerometer));
		model3.setImageResource(R.drawable.accelerometer);
		model3.setVisible(true);
		devModelList.add(model3);

		DevKitModel model10 = new DevKitModel();
		model10.setName(getString(R.string.proximity));
		model10.setImageResource(R.drawable.proximity2);
		model10.setVisible(true);
		devModelList.add(model10);

        DevKitModel model4 = new DevKitModel();
        model4.setName(getString(R.string.motion));
        model4.setImageResource(R.drawable.motion);
        model4.setVisible(true);
        devModelList.add(model4);

        DevKitModel model1 = new DevKitModel();
        model1.setName(getString(R.string.watersensor));
        model1.setImageResource(R.drawable.watersensor1);
        model1.setVisible(true);
        devModelList.add(model1);

        DevKitModel model9 = new DevKitModel();
        model9.setName(getString(R.string.battery));
        model9.setImageResource(R.drawable.battery_300);
        model9.setVisible(true);
        devModelList.add(model9);

        DevKitModel model11 = new DevKitModel();
        model11.setName(getString(R.string.humidity));
        model11.setImageResource(R.drawable.humidity);
        // Humidity is hidden unless the preference is set. A missing preference counts as off.
        model11.setVisible(appStorage.getPreferences().getBoolean("isHumiditySensorOn", false));
        devModelList.add(model11);

        return devModelList;
    }



    /**
     * This method is used to find images of widgets sensors in dev kit control
     * @param pagerView view holding the dev kit widgets
     */

	private void findImageViews(View pagerView) {

		// Every view looked up here must exist in pagerView, or the listener calls below throw
		// NullPointerException.
		ivLight = (ImageView) pagerView.findViewById(R.id.ivlightControl);
		ivMotion = (ImageView) pagerView.findViewById(R.id.ivmotion);
		ivMotor = (ImageView) pagerView.findViewById(R.id.ivMotor);
		ivWater = (ImageView) pagerView.findViewById(R.id.ivwater);
		ivRelay = (ImageView) pagerView.findViewById(R.id.ivrelay);
		ivStatus = (ImageView) pagerView.findViewById(R.id.ivstatus);
		ivProxi = (ImageView) pagerView.findViewById(R.id.ivproxi);
		ivSolenoid = (ImageView) pagerView.findViewById(R.id.ivSolenoid);
		tvXValue = (TextView) pagerView.findViewById(R.id.tvxvalue);
		tvYValue = (TextView) pagerView.findViewById(R.id.tvyvalue);
		tvZValue = (TextView) pagerView.findViewById(R.id.tvzvalue);
		tvTemp = (TextView) pagerView.findViewById(R.id.tvtemp);
		tvBattery = (TextView) pagerView.findViewById(R.id.tvBattery);
		tvhumidity = (TextView) pagerView.findViewById(R.id.tvhumidity);
		tvhumiditytext = (TextView) pagerView.findViewById(R.id.tvhumiditytext);
		ll_acce = (LinearLayout) pagerView.findViewById(R.id.ll_acce);
		lltemprature = (LinearLayout) pagerView.findViewById(R.id.lltemp);
		llbattery = (LinearLayout) pagerView.findViewById(R.id.llbattery);
		llhumidity = (LinearLayout) pagerView.findViewById(R.id.llhumidity);
		ll_acce.setOnClickListener(this);
		ivLight.setOnClickListener(this);
		ivMotion.setOnClickListener(this);
		ivMotor.setOnClickListener(this);
		ivWater.setOnClickListener(this);
		llbattery.setOnClickListener(this);
		lltemprature.setOnClickListener(this);
		ivRelay.setOnClickListener(this);
		ivStatus.setOnClickListener(this);
		ivProxi.setOnClickListener(this);
		ivSolenoid.setOnClickListener(this);
		llhumidity.setOnClickListener(this);

        boolean isHumidity = appStorage.getPreferences().getBoolean(
                "isHumiditySensorOn", false);
        if(!isHumidity){
            llhumidity.setVisibility(View.GONE);
            tvhumiditytext.setVisibility(View.GONE);
        }
        else{
            llhumidity.setVisibility(View.VISIBLE);
            tvhumiditytext.setVisibility(View.VISIBLE);
        }

        boolean isMotion = appStorage.getPreferences().getBoolean(
                "isMotionSensorOn", false);
        if(!isMotion){
            ivMotion.setImageResource(R.drawable.nomotion);
        }else{
            ivMotion.setImageResource(R.drawable.motion);
        }

		boolean isConnected = false;
		boolean isNewDevkit = false;
		// Only a DEVKIT serial can be a new dev kit. When no connection object exists, or the
		// serial is not a DEVKIT one, both flags stay false and the old dev kit look is used.
		if(SecuRemoteSmart.BDA != null && SecuRemoteSmart.BDA.getDeviceSerialNumber().startsWith("DEVKIT")) {
			// A live connection reports the kit type itself. Otherwise the stored isNewDevkit
			// column is used, where only 1 means new.
			isConnected = SecuRemoteSmart.BDA.isConnected();
			if (isConnected) {
				isNewDevkit = SecuRemoteSmart.BDA.isNewDevkit();
			} else {
				int table_device_isNewdevkit = appStorage
						.getDbhelper().getIntFieldConnectedDevice(
								"isNewDevkit",
								SecuRemoteSmart.BDA
										.getDeviceSerialNumber());

				if (table_device_isNewdevkit == 1) {
					isNewDevkit = true;
				}
			}
		}
		manageConnectionState(isConnected,isNewDevkit);

	}

	/**
	 * There are three looks: a new kit connected, a new kit disconnected, or an old kit. Only a
	 * connected new kit shows the sensor value texts. tvTemp's visibility is not changed in that
	 * branch.
	 */
	private void manageConnectionState(boolean isConnected, boolean isNewDevkit) {
		if (isNewDevkit) {

			if (isConnected) {
				ivRelay.setImageResource(R.drawable.relay);
				ivSolenoid.setImageResource(R.drawable.solenoid);
				ivMotor.setImageResource(R.drawable.motor1);
				ivLight.setImageResource(R.drawable.led);
				llbattery.setBackgroundResource(R.drawable.battery_300);
				ll_acce.setBackgroundResource(R.drawable.accelerometer);
				ivProxi.setImageResource(R.drawable.proximity);
				llhumidity.setBackgroundResource(R.drawable.humidity);
				lltemprature.setBackgroundResource(R.drawable.sensors);
				ivWater.setImageResource(R.drawable.watersensor);
				ivStatus.setImageResource(R.drawable.statusicon);
				tvXValue.setVisibility(View.VISIBLE);
				tvYValue.setVisibility(View.VISIBLE);
				tvZValue.setVisibility(View.VISIBLE);
				tvBattery.setVisibility(View.VISIBLE);
				tvhumidity.setVisibility(View.VISIBLE);

				boolean isMotion = appStorage.getPreferences().getBoolean(
						"isMotionSensorOn", false);
				if(!isMotion){
					ivMotion.setImageResource(R.drawable.nomotion);
				}else{
					// This motion image follows the preference. The old kit branch always sets the
					// plain motion image and overrides the one chosen in findImageViews.
					ivMotion.setImageResource(R.drawable.motion);
				}
			} else {

				ivRelay.setImageResource(R.drawable.relay_disconnected);
				ivSolenoid.setImageResource(R.drawable.solenoid_disconnect);
				ivMotor.setImageResource(R.drawable.motor1_disconnected);
				ivLight.setImageResource(R.drawable.led_disconnected);
				llbattery.setBackgroundResource(R.drawable.devkit_battery_disconnect);
				ll_acce.setBackgroundResource(R.drawable.accelerometer_disconnected);
				ivMotion.setImageResource(R.drawable.motion_disconnect);
				ivProxi.setImageResource(R.drawable.proximity_disconnected);
				llhumidity.setBackgroundResource(R.drawable.humidity_disconnected);
				lltemprature.setBackgroundResource(R.drawable.sensors_disconnect);
				ivWater.setImageResource(R.drawable.water_sensor_disconnect);
				ivStatus.setImageResource(R.drawable.status_disconnect);
				tvTemp.setVisibility(View.GONE);
				tvXValue.setVisibility(View.GONE);
				tvYValue.setVisibility(View.GONE);
				tvZValue.setVisibility(View.GONE);
				tvBattery.setVisibility(View.GONE);
				tvhumidity.setVisibility(View.GONE);
			}
		} else {
			ivRelay.setImageResource(R.drawable.relay);
			ivSolenoid.setImageResource(R.drawable.solenoid);
			ivMotor.setImageResource(R.drawable.motor1);
			ivLight.setImageResource(R.drawable.led);
			llbattery.setBackgroundResource(R.drawable.devkit_battery_olddevkit);
			ll_acce.setBackgroundResource(R.drawable.accelerometer_olddevkit);
			ivMotion.setImageResource(R.drawable.motion);
			ivProxi.setImageResource(R.drawable.proximity);
			llhumidity.setBackgroundResource(R.drawable.humidity_olddevkit);
			lltemprature.setBackgroundResource(R.drawable.sensors_olddevkit);
			ivWater.setImageResource(R.drawable.watersensor);
			ivStatus.setImageResource(R.drawable.statusicon);
			tvTemp.setVisibility(View.GONE);
			tvXValue.setVisibility(View.GONE);
			tvYValue.setVisibility(View.GONE);
			tvZValue.setVisibility(View.GONE);
			tvBattery.setVisibility(View.GONE);
			tvhumidity.setVisibility(View.GONE);
		}
	}
	/**
	 * Only the static pressed flag changes here; no view is touched. Byte 1 equal to zero means
	 * released, and any other value means pressed. A message shorter than 2 bytes throws, the
	 * exception is printed, and the flag is left as it was.
	 */
	public static void updateStatus(boolean isStatusOn, byte[] accessmessage) {
		if (accessmessage != null) {
			try {
				String Status = String.format("%02X", accessmessage[1]);

				if (Status.equalsIgnoreCase("00") || Status.equalsIgnoreCase("0"))
					isPressed = false;
				else
					isPressed = true;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	public void updateStatusNonStatic(boolean stat) {

		try {
			if (stat) {
				ivStatus.setImageResource(R.drawable.status_pressed);
			} else {
				ivStatus.setImageResource(R.drawable.statusicon);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

		private void DisplayALert(String title,String message,boolean isSingleButton){
			// No dialog is started while the app is not running.
			if (appStorage.isAppRunning()) {
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			      // Starting an activity outside an activity task requires the new task flag.
			      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The extras carry the dialog title, the body text and the single button mode.
				intent.putExtra("Title", title);
				intent.putExtra("Content", message);
				intent.putExtra("isSingleButton", isSingleButton);
				startActivity(intent);
			}
		}

        /**
         * Attaches a ClickSpan to the first occurrence of clickableText only. If the text is not
         * found, the view is left unchanged.
         */
        public static void clickify(TextView view, final String clickableText,
                                    final ClickSpan.OnClickListener listener) {
                CharSequence text = view.getText();
                String string = text.toString();
                ClickSpan span = new ClickSpan(listener);

                int start = string.indexOf(clickableText);
                int end = start + clickableText.length();
                if (start == -1)
                        return;

                // Text that is already Spannable gets the span in place. Other text is wrapped in
                // a SpannableString and set back on the view.
                if (text instanceof Spannable) {
                        ((Spannable) text).setSpan(span, start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                        SpannableString s = SpannableString.valueOf(text);
                        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(s);
                }

                MovementMethod m = view.getMovementMethod();
                // Installs the link movement method unless one is already set, so that taps on the
                // text reach its spans.
                if ((m == null) || !(m instanceof LinkMovementMethod)) {
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                }
        }



}
