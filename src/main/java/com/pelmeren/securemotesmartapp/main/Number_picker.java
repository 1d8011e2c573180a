/*
 * Lets the user pick either a motion timer as hours, minutes and seconds or a low/high temperature
 * threshold, and returns the picked values to the calling activity. onCreate reads the "type"
 * extra and its companion extras to set one of two mode flags, then intComponent wires the views
 * and calls convertSecondToTime to set the picker ranges and starting values, so the flags must be
 * set before the views are initialised. The Done button stays disabled until a picker moves. On
 * tap it validates the input and returns RESULT_OK with "type" plus either "timer" or "low" and
 * "high"; any other exit leaves RESULT_CANCELED.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.numberpicker.NumberPicker;

public class Number_picker extends BaseActivity {

	private NumberPicker numberPick1, numberPick2, numberPick3;
	private TextView txtHelp, txtTile1, txtTile2, txtTile3, txtTile4, txtTile5;
	private SecuRemoteSmartApp appStorage;
	/**
	 * Inclusive bounds shared by both temperature pickers in threshold mode.
	 */
	final int minValue = -58;
	final int maxValue = 121;

	private boolean isMotionTimer = false;
	private boolean isThesholdData = false;
	private MessagesModel messagesModel;

	private String whichType = "";
	String disableTimer = "";

	private String low = null,high = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Number_picker.this));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.number_picker);

		// Set first so that leaving by back, or never passing validation, reports cancellation to
		// the caller.
		setResult(Activity.RESULT_CANCELED);
		messagesModel = SecuRemoteSmartApp.get(Number_picker.this)
				.getScreenMessages("commonMessages");
		appStorage = (SecuRemoteSmartApp) getApplicationContext();

		if (getIntent().getExtras() != null) {
			whichType = getIntent().getStringExtra("type");

			// Timer mode needs a "timer" extra as well; with the type alone both flags stay false,
			// so intComponent sets no titles or ranges and Done returns only "type".
			if (whichType != null && whichType.equalsIgnoreCase("motiontimer")) {

				if (getIntent().getStringExtra("timer") != null) {
					isMotionTimer = true;
					disableTimer = getIntent().getStringExtra("timer");
				}
			}

			// Either bound alone is enough to enter threshold mode; convertSecondToTime seeds the
			// missing one as 0.
			if (whichType != null && whichType.equalsIgnoreCase("temprature")) {

				if (getIntent().getStringExtra("low") != null) {
					isThesholdData = true;
					low = getIntent().getStringExtra("low");
				}

				if (getIntent().getStringExtra("high") != null) {
					isThesholdData = true;
					high = getIntent().getStringExtra("high");
				}
			}
		}
		// Must follow the flag setup above, because it picks the layout and the picker ranges from
		// those flags.
		intComponent();
	}



	private void intComponent() {

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		txtHelp = (TextView) findViewById(R.id.title_bar_help);
		txtHelp.setText(getString(R.string.smart_done));
		txtHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", whichType);
				if (isMotionTimer) {

					// For example, 0 h, 0 min and 4 s gives 4, which shows the alert and keeps the
					// screen open without setting a result.
					int time = convertSecon();
					if (time < 5) {
						DisplayALert(getString(R.string.smart_alert),
								getString(R.string.smart_settgins_motion_less_5_seconds_meg),
								true);
						return;
					}
					disableTimer = String.valueOf(time);

					intent.putExtra("timer", disableTimer);
				} else if (isThesholdData) {

					// Equal bounds are rejected too: low 20 and high 20 fails, while low 19 and
					// high 20 passes.
					if (numberPick1.getValue() >= numberPick3.getValue()) {
						DisplayALert(getString(R.string.smart_alert),
								getString(R.string.smart_settgins_motion_less_high_tem_from_low_tem),
								true);
						return;
					}
					intent.putExtra("low", String.valueOf(numberPick1.getValue()));
					intent.putExtra("high", String.valueOf(numberPick3.getValue()));
				}
				setResult(Activity.RESULT_OK, intent);
				// onBackPressed here ends in finish, so the RESULT_OK set just above reaches the
				// caller.
				onBackPressed();
			}
		});

		txtBack.setText(getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		numberPick1 = (NumberPicker) findViewById(R.id.numberPicker1);
		numberPick2 = (NumberPicker) findViewById(R.id.numberPicker2);
		numberPick3 = (NumberPicker) findViewById(R.id.numberPicker3);
		txtTile1 = (TextView) findViewById(R.id.txtTitle1);
		txtTile2 = (TextView) findViewById(R.id.txtTitle2);
		txtTile3 = (TextView) findViewById(R.id.txtTitle3);
		txtTile4 = (TextView) findViewById(R.id.txtTitle4);
		txtTile5 = (TextView) findViewById(R.id.txtTitle5);
		LinearLayout layouttitleFirst = (LinearLayout) findViewById(R.id.layouttitle1);
		LinearLayout layouttitleSecond = (LinearLayout) findViewById(R.id.layouttitle2);

		if (isMotionTimer) {
			layouttitleSecond.setVisibility(View.GONE);
			txtTitle.setText(getString( R.string.motiontimer));
			txtTile1.setText(getString( R.string.hour));
			txtTile2.setText(getString( R.string.minute));
			txtTile3.setText(getString( R.string.second));
			convertSecondToTime();
		} else if (isThesholdData) {
			layouttitleFirst.setVisibility(View.GONE);
			txtTitle.setText(getString( R.string.tempraturethreshold));
			numberPick2.setVisibility(View.GONE);
			txtTile4.setText(getString( R.string.lowtem));
			txtTile5.setText(getString( R.string.hightem));
			// The same method also seeds the temperature pickers, taking its threshold branch.
			convertSecondToTime();
		}

		// Done is disabled until any picker fires a value change, so tapping it on an untouched
		// screen does nothing and only back can leave, with RESULT_CANCELED.
		toggleSave(false);
		numberPick1.setWrapSelectorWheel(false);
		numberPick1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				toggleSave(true);
			}
		});

		numberPick2.setWrapSelectorWheel(false);
		numberPick2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				toggleSave(true);
			}
		});

		numberPick3.setWrapSelectorWheel(false);
		numberPick3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

				toggleSave(true);
			}
		});
	}

	/**
	 * In timer mode it splits the stored seconds into the three pickers. For example, 3725 gives 1
	 * h, leaves 125, then 2 min, leaving 5 s. A non-numeric timer string makes Integer.parseInt
	 * throw. In threshold mode it sets the -58..121 range and the starting values on pickers 1 and
	 * 3.
	 */
	public void convertSecondToTime() {

		if (isMotionTimer) {

			int hours;
			int minutes;
			int seconds;

			int secs = 0;

			if (disableTimer != null)
				secs = Integer.parseInt(disableTimer);

			hours = secs / 3600;
			secs = secs - (hours * 3600);
			minutes = secs / 60;
			secs = secs - (minutes * 60);
			seconds = secs;

			numberPick1.setMaxValue(17);
			numberPick1.setMinValue(0);
			numberPick1.setFocusable(true);
			numberPick1.setFocusableInTouchMode(true);
			numberPick1.setValue(hours);

			numberPick2.setMaxValue(59);
			numberPick2.setMinValue(0);
			numberPick2.setFocusable(true);
			numberPick2.setFocusableInTouchMode(true);
			numberPick2.setValue(minutes);

			numberPick3.setMaxValue(59);
			numberPick3.setMinValue(0);
			numberPick3.setFocusable(true);
			numberPick3.setFocusableInTouchMode(true);
			numberPick3.setValue(seconds);
		} else if (isThesholdData) {

			numberPick1.setMaxValue(maxValue);
			numberPick1.setMinValue(minValue);
			numberPick1.setFocusable(true);
			numberPick1.setFocusableInTouchMode(true);
			if(low != null) {
				// A value containing a minus sign has every "-" stripped, is parsed, then negated,
				// so "-10" becomes -10; the low field keeps the unsigned text afterwards.
				if(low.trim().contains("-")){
					low = low.replace("-","");
					int l = Integer.parseInt(low);
					numberPick1.setValue(-l);
					ApacheUtils.printDebugLog(Log.DEBUG,"low  -----------"+numberPick1.getValue());
				}
				else{
					numberPick1.setValue(Integer.parseInt(low));
				}

			}else
				numberPick1.setValue(0);

			numberPick3.setMaxValue(maxValue);
			numberPick3.setMinValue(minValue);
			numberPick3.setFocusable(true);
			numberPick3.setFocusableInTouchMode(true);
			if(high != null) {
				if(high.trim().contains("-")){
					// Same handling as for low: the high field is overwritten with the unsigned
					// text and the picker gets the negated number.
					high = high.replace("-","");
					int h = Integer.parseInt(high);
					numberPick3.setValue(-h);
					ApacheUtils.printDebugLog(Log.DEBUG,"high  -----------"+numberPick3.getValue());
				}
				else{
					numberPick3.setValue(Integer.parseInt(high));
				}

			}else
				numberPick3.setValue(0);
		}
	}
	/**
	 * Total seconds as hours*3600 + minutes*60 + seconds, e.g. 1, 2, 5 gives 3725. Because the
	 * pickers start at 0, the > 0 checks only skip adding zeros.
	 */
	private int convertSecon(){

		int hour = numberPick1.getValue() * 3600;
		int minuts = numberPick2.getValue() * 60;
		int second = numberPick3.getValue();

		if (hour > 0) {
			second = second + hour;
		}
		if (minuts > 0) {
			second = second + minuts;
		}
		return second;
	}
	/**
	 * Shows the message in a separate DialogActivity, passing the title, the text and the
	 * single-button flag as extras.
	 */
	private void DisplayALert(String title, String msg, boolean isalert) {
		Intent notificationActivityIntent = new Intent(Number_picker.this,
				DialogActivity.class);
		notificationActivityIntent.putExtra("Title", title);
		notificationActivityIntent.putExtra("Content", msg);
		notificationActivityIntent.putExtra("isSingleButton", isalert);
		startActivity(notificationActivityIntent);
	}

	/**
	 * Enables Done in blue, or disables it and greys it with the dark colour.
	 */
	public void toggleSave(boolean isEnabled){
		if (isEnabled) {
			txtHelp.setEnabled(true);
			txtHelp.setTextColor(getResources().getColor(R.color.blue));
		} else {
			txtHelp.setEnabled(false);
			txtHelp.setTextColor(getResources().getColor(
					R.color.colorNewDark));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the alert activity.
		appStorage.SRAppActive();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
