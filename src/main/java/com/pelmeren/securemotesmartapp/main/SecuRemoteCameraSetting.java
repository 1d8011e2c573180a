/*
 * Shows one device's live MJPEG camera feed, with buttons that send pan commands, zoom the view,
 * save a snapshot to shared storage and open a sub-settings screen. Camera fields come from the
 * app database through getCameraParameter, which each stream start and pan command calls first.
 * Stream starts go through cameraRunnable on cameraHandler; the isVideorunn flag keeps it from
 * starting another VideoStreamStarterAsyncTask until onStop, a failed open, lost connectivity or a
 * restart broadcast clears it. onResume registers mGattUpdateReceiver and schedules a start once
 * per cameraON cycle, while onStop resets those flags and stops playback unless back or the
 * settings button turned that off. Zoom buttons and pinch gestures share zoomCount and step the
 * view size by 20 units, up to five steps.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.data.MjpegForceFetcher;
import com.pelmeren.securemotesmartapp.data.MjpegInputStream;
import com.pelmeren.securemotesmartapp.data.MjpegView;
import com.pelmeren.securemotesmartapp.model.CamInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class SecuRemoteCameraSetting extends Activity implements
		OnTouchListener
{

	TextView txtTitle,txtDate;
	MjpegView mv = null;
	GestureDetector gdt;
	CamInfo camInfo;
	/**
	 * True when the next onResume with a network may schedule a start and register
	 * mGattUpdateReceiver; onResume clears it and onStop sets it again, so the receiver is
	 * registered at most once per visible period.
	 */
	private boolean cameraON = true;
	/**
	 * Only the first resume opens the stream directly on a new thread; every later start goes
	 * through cameraRunnable.
	 */
	private boolean isFirstTime = true;
	/**
	 * These values hold until getCameraParameter finds a CamInfo row, which then overwrites all of
	 * them plus forceFetch.
	 */
	String cameraAddress = "0.0.0.0";
	String cameraPort = "1000";
	String cameraUserName = "admin";
	String cameraPassword = null;
	String cameraPath = "videostream.cgi";
	// Foscam Rotates
	String rotateFoscam = "decoder_control.cgi";
	/**
	 * May be replaced first by the "camType" intent extra and then by the stored row; it is also
	 * part of the database lookup key and is passed on to the sub-settings screen.
	 */
	String cameraType = "0";
	/**
	 * Only the value "on", in any case, lets cameraRunnable start a stream.
	 */
	String camerastatus = "off";
	String cameraMName = "FI9999";
	/**
	 * Decides which save button is shown and whether getRotateCamera builds a command URL.
	 */
	String cameraTName = "Foscam";

	LinearLayout ll_forscamsave;

	LinearLayout ll_dlinksave;

	VideoStreamStarterAsyncTask videotask = null;
	/**
	 * Set by cameraRunnable before its status and network checks, so a skipped start still blocks
	 * later runs until something sets it false again.
	 */
	boolean isVideorunn = false;
	SecuRemoteSmartApp appStorage;
	ConnectivityChangeReceiver mConnectivityChangeReceiver;
	/**
	 * When false, onStop leaves the stream and task running; the settings button and onBackPressed
	 * set it false and result 2222 sets it true again.
	 */
	private boolean isAllowCameraStop = true;
	/**
	 * Picks between the frame-fetcher path and the input-stream path in pullVideo.
	 */
	boolean forceFetch = false;
	SharedPreferences mySharedPrefs = null;
	SharedPreferences.Editor mEditor = null;
	ImageView imgSave;
	ImageView imgSetting;

	ImageView imgTop;

	ImageView imgBottom;

	ImageView imgLeft;

	ImageView imgRight;

	ImageView imgPlus;

	ImageView imgMinus;

	ImageView imgSaveDlink;

	LinearLayout ll_camera;

	/**
	 * Read once from preferences and used as the device key for every camera lookup.
	 */
	String home_screen_device_name = "";

	ScaleGestureDetector mScaleDetector;
	/**
	 * Running product of every pinch scale factor; each onScale stores it under "scale" for the
	 * next comparison.
	 */
	float mScaleFactor = 1.f;
	/**
	 * Width and height are kept in the unit fed to Utils.convertDpToPixel, and are converted on
	 * each layout change.
	 */
	int mMjpegWidth = 300;
	int mMjpegHeight = 200;
	/**
	 * Stays within 0 to 5; zoomIn, zoomOut and ScaleListener all check these bounds before
	 * stepping.
	 */
	public int zoomCount = 0;

	HorizontalScrollView scroll_horizontal;

	ScrollView scroll_vertical;

	TextView txtBack;

	String device_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.camera_setting_screen);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		SecuRemoteSmart.currentActivityContext = this;
		Memory_Allocation();
		Bundle mBundle = getIntent().getExtras();

		// Scheduled before the extras are read; the runnable runs later on the main thread, after
		// onCreate has set cameraType from the extra.
		handlerCamera(3000);

		if (mBundle != null)
		{
			device_name = mBundle.getString("device_name");
			if (getIntent().hasExtra("camType"))
			{
				cameraType = getIntent().getStringExtra("camType");
			}
			txtTitle.setText(device_name);

		}
		MjpegView.isAllowFetchingCamera = true;

		// Getting current date and day
		String cdate = getCurrentDate();
		txtDate.setText("" + cdate);

		// getting camera parameter
		getCameraParameter();

		// Show the save button matching the camera type
		if (cameraTName.equalsIgnoreCase("Foscam"))
		{
			ll_forscamsave.setVisibility(View.VISIBLE);
			ll_dlinksave.setVisibility(View.GONE);
		}
		else
		{
			ll_forscamsave.setVisibility(View.GONE);
			ll_dlinksave.setVisibility(View.VISIBLE);
		}
		txtBack.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		imgSetting.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Keeps the stream alive while the sub-settings screen covers this one;
				// onActivityResult for 2222 turns stopping back on.
				isAllowCameraStop = false;
				Intent mIntent = new Intent(SecuRemoteCameraSetting.this,
						SecuRemoteCameraSubSetting.class);
				mIntent.putExtra("device_name", device_name);
				mIntent.putExtra("camType", cameraType);
				startActivityForResult(mIntent, 2222);

			}
		});

		imgPlus.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				zoomIn();
			}
		});

		imgMinus.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				zoomOut();
			}
		});

		imgSave.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Both save buttons share the same permission check and save path.
				validateMarshmallowPermission();
			}
		});

		imgSaveDlink.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				validateMarshmallowPermission();
			}
		});

		// Each arrow sends one command on press and the same release command, "1", when the finger
		// lifts.
		imgTop.setOnTouchListener(imgTopTouch);
		imgBottom.setOnTouchListener(imgBottomTouch);
		imgLeft.setOnTouchListener(imgLeftTouch);
		imgRight.setOnTouchListener(imgRightTouch);

		super.onCreate(savedInstanceState);
	}

	// check Marshmallow Run Timepermission
	private boolean isPermiCheck = false;

	/**
	 * After a save has once gone through gotoSaveImage, isPermiCheck is true and later saves skip
	 * the permission screen. Above LOLLIPOP_MR1 the CheckPermission screen runs for request 1111
	 * and the save happens only on RESULT_OK; older releases save at once.
	 */
	private void validateMarshmallowPermission()
	{
		if (!isPermiCheck)
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				Intent permissionIntent = new Intent(
						SecuRemoteCameraSetting.this, CheckPermission.class);
				permissionIntent.putExtra("permissiontype", "storage");
				permissionIntent.putExtra("type", "askpermission");
				startActivityForResult(permissionIntent, 1111);
			}
			else
			{
				gotoSaveImage();
			}
		}
		else
		{
			gotoSaveImage();
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1111 records the storage grant both in a static flag and in stored preferences,
		// then saves. Request 2222 is the return from sub-settings and only restores
		// isAllowCameraStop.
		switch (requestCode) {
        case 1111:
            if (resultCode == Activity.RESULT_OK)
            {
            	SecuRemoteSmartApp.isMarshmallowStoragePermissionAllow = true;
            	SharedPreferences.Editor editor =  appStorage.getPreferences().edit();
				editor.putString("marshmallowstoragepermissionmeg", "0");
				editor.apply();
            	gotoSaveImage();
            }
            break;
            case 2222:
            	 isAllowCameraStop = true;
        }
	}
	

	// go to Save Image
	private void gotoSaveImage()
	{
		// When getBitMap returns null nothing is saved and no message is shown.
		isPermiCheck = true;
		Bitmap bm = mv.getBitMap();
		if (bm != null)
		{
			SaveImage(bm);
		}
	}

	// Getting current day and date
	private String getCurrentDate()
	{

		// Builds the full weekday name, a comma, then short month, two-digit day and four-digit
		// year, all in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		Date d = new Date();
		String dayOfTheWeek = sdf.format(d);

		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd yyyy");

		return dayOfTheWeek + ", " + sdf1.format(new Date());
	}

	// save image
	private void SaveImage(Bitmap finalBitmap)
	{
		boolean success = false;
		String root = "";
		// From KITKAT on, images go under the public DCIM folder, and before that under the
		// storage root, each time in a "SR_Smart_Images" subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			root = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).toString();
		}
		else
		{
			root = Environment.getExternalStorageDirectory().toString();
		}
		File myDir = new File(root + "/SR_Smart_Images");

		myDir.mkdirs();
		Random generator = new Random();
		// File names start at a random number from Image-0.jpg to Image-9999.jpg and move up past
		// any name already in use, so no earlier file is replaced.
		int n = 10000;
		n = generator.nextInt(n);
		String fname = "Image-" + n + ".jpg";
		File file = new File(myDir, fname);
		// For example a random start of 41 with Image-41.jpg and Image-42.jpg present ends at
		// Image-43.jpg; names can pass 9999 once the probe moves beyond the range.
		while (file.exists())
		{
			n++;
			fname = "Image-" + n + ".jpg";
			file = new File(myDir, fname);
		}
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			// Written as JPEG at quality 100; finalBitmap is recycled afterwards, so it cannot be
			// drawn again.
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			finalBitmap.recycle();
			success = true;

		}
		catch (Exception e)
		{
			SecuRemoteSmartApp.writeToFile(SecuRemoteSmartApp.getLogFilePath(),
					"SecuRemoteCameraSetting", "@savingImage: Exception = "
							+ e.getMessage());
		}

		// Success plays the shutter sound; any exception in writing leads to the error toast
		// instead.
		if (success)
		{
			playMediaPlayer();
		}
		else
		{
			ApacheUtils.showToast(SecuRemoteCameraSetting.this,
					"Error during image saving", Toast.LENGTH_SHORT);
		}
		// The scan request is sent after both outcomes, so a written file becomes visible to media
		// apps.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.fromFile(file)));
	}

	// Play Mediaplayer after Image save successfully
	private void playMediaPlayer()
	{
		// Plays R.raw.camera_image_save with the current music stream volume passed to setVolume.
		MediaPlayer mediaPlayer = MediaPlayer.create(SecuRemoteCameraSetting.this,
				R.raw.camera_image_save);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(actualVolume, actualVolume);
		mediaPlayer.start();
	}

	/**
	 * Binds the views, loads preferences, registers the connectivity receiver and builds the
	 * MjpegView with its gesture detectors; onCreate calls it right after setContentView.
	 */
	private void Memory_Allocation()
	{

		zoomCount = 0;
		ll_forscamsave = (LinearLayout) findViewById(R.id.ll_forscamsave);
		ll_dlinksave = (LinearLayout) findViewById(R.id.ll_dlinksave);
		txtBack = (TextView) findViewById(R.id.txtBack);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDate = (TextView) findViewById(R.id.txtDate);
		ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
		imgSave = (ImageView) findViewById(R.id.imgSave);
		imgTop = (ImageView) findViewById(R.id.imgTop);
		imgBottom = (ImageView) findViewById(R.id.imgBottom);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		imgPlus = (ImageView) findViewById(R.id.imgPlus);
		imgMinus = (ImageView) findViewById(R.id.imgMinus);
		imgSaveDlink = (ImageView) findViewById(R.id.imgSaveDlink);
		imgSetting = (ImageView) findViewById(R.id.imgSetting);
		mConnectivityChangeReceiver = new ConnectivityChangeReceiver();
		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		mySharedPrefs = getSharedPreferences("ISSKEY-prefs", Context.MODE_PRIVATE);
		mEditor = mySharedPrefs.edit();
		// Resets the stored scale to 1 so the first pinch compares against the starting factor.
		mEditor.putFloat("scale", mScaleFactor);
		mEditor.commit();
		scroll_vertical = (ScrollView) findViewById(R.id.scroll_vertical);
		scroll_horizontal = (HorizontalScrollView) findViewById(R.id.scroll_horizontal);
		home_screen_device_name = mySharedPrefs.getString(
				"home_screen_device_name", "");

		try
		{
			// Registered for the whole activity life; only onDestroy unregisters it.
			registerReceiver(mConnectivityChangeReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		mv = new MjpegView(this);
		// The view starts at the screen's full width and mMjpegHeight in height, converted to
		// pixels for the layout params.
		int width = this.getResources().getDisplayMetrics().widthPixels;
		mMjpegWidth = (int) Utils.convertPixelsToDp(width, this);

		LayoutParams rlp = new LayoutParams(
				(int) Utils.convertDpToPixel(mMjpegWidth, this),
				(int) Utils.convertDpToPixel(mMjpegHeight, this));

		mv.setLayoutParams(rlp);
		// Touches on the video go to onTouch, which feeds both the scale and the gesture detector.
		mv.setOnTouchListener(this);

		ll_camera.addView(mv);

		// Initialize the GestureDetector
		gdt = new GestureDetector(new GestureListener());

		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleListener());

	}

	private View.OnTouchListener imgTopTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only press and release send commands; other actions such as moves send nothing, and
			// returning false leaves the event to the view's own handling.
			int action = event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					getRotateCamera("0");
					break;

				case MotionEvent.ACTION_UP:
					getRotateCamera("1");
					break;
			}
			return false;
		}
	};

	private View.OnTouchListener imgBottomTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					// Same press and release pattern as imgTopTouch, with press command "2".
					getRotateCamera("2");
					break;

				case MotionEvent.ACTION_UP:
					getRotateCamera("1");
					break;
			}
			return false;
		}
	};

	private View.OnTouchListener imgLeftTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					// Same pattern, with press command "6".
					getRotateCamera("6");
					break;

				case MotionEvent.ACTION_UP:
					getRotateCamera("1");
					break;
			}
			return false;
		}
	};

	private View.OnTouchListener imgRightTouch = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					// Same pattern, with press command "4".
					getRotateCamera("4");
					break;

				case MotionEvent.ACTION_UP:
					getRotateCamera("1");
					break;
			}
			return false;
		}
	};

	// Send a pan/tilt command to a Foscam camera
	private void getRotateCamera(String command)
	{
		getCameraParameter();
		String url = "";
		if (cameraTName.equalsIgnoreCase("Foscam"))
		{
			url = "http://" + cameraAddress + ":" + cameraPort + "/"
					+ rotateFoscam + "?command=" + command;
		}
		// Without a network the command is dropped with no message.
		if (ApacheUtils.isNetworkAvailable(SecuRemoteCameraSetting.this))
		{
			CallCameraSettingWS task = new CallCameraSettingWS(
					SecuRemoteCameraSetting.this, url);
			task.execute();
		}
	}

	// Getting camera parameter
	public void getCameraParameter()
	{
		// Looks up the row by home screen device name and cameraType; when none is found all
		// fields keep their earlier values. cameraType is replaced from the row, so later lookups
		// use the stored type. pullVideo also calls this from a background thread, writing the
		// same fields.
		if (home_screen_device_name != null)
		{
			camInfo = appStorage.getDbhelper().getcamParam(
					home_screen_device_name, cameraType, true);
			if (camInfo != null)
			{
				cameraAddress = camInfo.getCameraAddress();
				cameraPort = camInfo.getCameraPort();
				cameraUserName = camInfo.getCameraUserName();
				camerastatus = camInfo.getCamstatus();
				cameraPassword = camInfo.getCameraPassword();
				cameraPath = camInfo.getCameraPath();
				forceFetch = camInfo.isForceFetch();
				cameraType = camInfo.getCamType();
				cameraMName = camInfo.getCamModelName();
				cameraTName = camInfo.getCamTypeName();

			}
		}
	}

	private Handler cameraHandler = new Handler();
	private Runnable cameraRunnable = new Runnable()
	{
		public void run()
		{
			// Runs on the main thread, and only while the app-wide checkSRAppState flag is true.
			if (home_screen_device_name != null
					&& appStorage.checkSRAppState == true)
			{
				getCameraParameter();
				ApacheUtils
						.printDebugLog(Log.WARN,
								"SecuRemoteCameraSetting: goto camera loading.... from async task........"
										+ isVideorunn);
				if (!isVideorunn)
				{
					isVideorunn = true;
					// Starts the background task only for status "on" with a network; otherwise
					// nothing starts and isVideorunn stays true.
					if (camerastatus != null
							&& camerastatus.equalsIgnoreCase("on"))
					{
						if (ApacheUtils
								.isNetworkAvailable(SecuRemoteCameraSetting.this))
						{
							videotask = new VideoStreamStarterAsyncTask(
									SecuRemoteCameraSetting.this);
							videotask.execute();
						}
					}
				}
			}
		}
	};

	private void handlerCamera(int m)
	{
		/**
		 * This code is used to call camera
		 */
		if (cameraRunnable != null)
		{
			// Removing first leaves at most one pending run, and the latest delay wins: onCreate's
			// 3000 ms followed by a connectivity call of 2000 ms runs 2 s after that later call.
			cameraHandler.removeCallbacks(cameraRunnable);
			cameraHandler.postDelayed(cameraRunnable, m);
		}

	}

	@Override
	protected void onResume()
	{
		appStorage.SRAppActive();
		SecuRemoteSmart.currentActivityContext = SecuRemoteCameraSetting.this;
		ApacheUtils.printDebugLog(Log.WARN, "SecuRemoteCameraSetting: onResume Called");
		if (ApacheUtils.isNetworkAvailable(SecuRemoteCameraSetting.this))
		{
			// cameraON stops repeated resumes from registering mGattUpdateReceiver twice; it is
			// set again only in onStop.
			if (cameraON)
			{
				cameraON = false;
				handlerCamera(3000);
				// Only the first resume opens the stream directly, on its own thread. Later
				// resumes and all retries go through cameraRunnable and the background task.
				if (isFirstTime)
				{
					isFirstTime = false;
					new Thread(new Runnable()
					{
						public void run()
						{
							pullVideo(false);
						}
					}).start();
				}
				// Registered only when a network was present at resume; clearBrodcaster swallows
				// the error if it was never registered.
				registerReceiver(mGattUpdateReceiver,
						Utils.makeFragmentIntentFilter());
			}
		}
		super.onResume();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		// Set before the later onStop so the finishing screen skips stopping the stream there.
		isAllowCameraStop = false;
		clearBrodcaster();
	}

	private void clearBrodcaster()
	{
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// which happens after back then onStop, or in onDestroy; both catches swallow it.
		try
		{
			if (cameraRunnable != null)
			{
				cameraHandler.removeCallbacks(cameraRunnable);
			}
			if (mGattUpdateReceiver != null)
			{
				unregisterReceiver(mGattUpdateReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	protected void onStop()
	{
		super.onStop();
		// Resetting these lets the next onResume schedule a fresh start.
		isVideorunn = false;
		cameraON = true;
		clearBrodcaster();
		if (isAllowCameraStop)
		{
			calledStopCamera();
		}

	}

	/**
	 * Stops playback and interrupts a running start task; a task already finished or not yet
	 * started is left alone.
	 */
	private void calledStopCamera()
	{
		try
		{
			if (mv != null)
			{
				mv.stopPlayback();
			}
			if (videotask != null)
			{
				if (videotask.getStatus() == AsyncTask.Status.RUNNING)
				{
					videotask.cancel(true);
				}
			}
		}
		catch (NullPointerException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// mGattUpdateReceiver is usually already removed by onStop, so its unregister here
			// falls into the swallowed exception.
			if (mConnectivityChangeReceiver != null)
			{
				unregisterReceiver(mConnectivityChangeReceiver);
			}

			if (mGattUpdateReceiver != null)
			{
				unregisterReceiver(mGattUpdateReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (Exception e)
		{
		}

		super.onDestroy();
	}

	/**
	 * Runs pullVideo(true) off the main thread; cameraRunnable creates a new one for each start
	 * and keeps it in videotask for calledStopCamera.
	 */
	private class VideoStreamStarterAsyncTask extends
			AsyncTask<String, Void, String>
	{
		private Context mContext;
		boolean isvideotaskrunning = true;

		public VideoStreamStarterAsyncTask(Context c)
		{
			mContext = c;
		}

		private void pullVideoStream()
		{
			pullVideo(true);
		}

		@Override
		protected void onCancelled()
		{
			// Also cancels whatever videotask holds, which is this task when it is the latest one
			// started.
			isvideotaskrunning = false;
			if (videotask != null)
			{
				videotask.cancel(true);
			}

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The flag is checked once, before the stream opens; a cancel after that does not stop
			// pullVideo.
			if (isvideotaskrunning)
			{
				pullVideoStream();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (isCancelled())
			{
			}

		}
	}

	// This broadcast is received when the camera crashes or restarts

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		// Only "restartcamera" acts: it stops playback, clears isVideorunn and retries after 5 s.
		// "stopcamera", any other value and a missing extra, read as "", do nothing.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.pelmeren.hickorysmart.ACTION_DEVICE_CHANGED".equals(action))
			{
				String whichType = "";
				if (intent.getStringExtra("whichtype") != null)
				{
					whichType = intent.getStringExtra("whichtype");
				}
				ApacheUtils.printDebugLog(Log.INFO,
						"SecuRemoteCameraSetting: camera operation type "
								+ whichType);
				if (whichType.equalsIgnoreCase("restartcamera"))
				{
					calledStopCamera();
					isVideorunn = false;
					handlerCamera(5000);
				}
				else if (whichType.equalsIgnoreCase("stopcamera"))
				{
				}

			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every event reaches both detectors; returning true keeps the later events of each
		// gesture coming to this listener.
		mScaleDetector.onTouchEvent(event);
		gdt.onTouchEvent(event);

		return true;
	}

	private class GestureListener extends SimpleOnGestureListener
	{
		/**
		 * Flings are ignored; this listener adds no other behaviour.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{

			return false;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Because each call stores mScaleFactor, mScale equals the previous product, so the
			// branch follows whether this step's factor grew or shrank. Example: stored 1.0,
			// factor 1.05 gives 1.05, zoomCount 0 to 1 and height 200 to 220, then 1.05 is stored.
			mScaleFactor *= detector.getScaleFactor();

			// Compare against the last stored scale to step the zoom in or out
			float mScale = mySharedPrefs.getFloat("scale", 1.f);
			if (mScaleFactor > mScale && zoomCount < 5)
			{
				zoomCount++;
				mMjpegWidth = mMjpegWidth + 20;
				mMjpegHeight = mMjpegHeight + 20;

			}
			else if (mScaleFactor < mScale && zoomCount > 0)
			{
				zoomCount--;
				mMjpegWidth = mMjpegWidth - 20;
				mMjpegHeight = mMjpegHeight - 20;
			}
			// Layout params are rebuilt on every callback, even when the bounds blocked the step.
			LayoutParams rlp = new LayoutParams(
					(int) Utils.convertDpToPixel(mMjpegWidth,
							SecuRemoteCameraSetting.this),
					(int) Utils.convertDpToPixel(mMjpegHeight,
							SecuRemoteCameraSetting.this));

			mv.setLayoutParams(rlp);

			mEditor.putFloat("scale", mScaleFactor);
			mEditor.commit();

			return true;
		}
	}

	/**
	 * Each step removes 20 from both sizes; at zoomCount 0 it does nothing, so sizes never fall
	 * below their starting values.
	 */
	private void zoomOut()
	{
		if (zoomCount > 0)
		{
			zoomCount--;
			mMjpegWidth = mMjpegWidth - 20;
			mMjpegHeight = mMjpegHeight - 20;

			LayoutParams rlp = new LayoutParams(
					(int) Utils.convertDpToPixel(mMjpegWidth, this),
					(int) Utils.convertDpToPixel(mMjpegHeight, this));

			mv.setLayoutParams(rlp);

		}
	}

	/**
	 * Five steps at most, so height tops out at 200 + 5 × 20 = 300 from its start; the button does
	 * not change mScaleFactor.
	 */
	private void zoomIn()
	{
		if (zoomCount < 5)
		{
			zoomCount++;
			mMjpegWidth = mMjpegWidth + 20;
			mMjpegHeight = mMjpegHeight + 20;

			LayoutParams rlp = new LayoutParams(
					(int) Utils.convertDpToPixel(mMjpegWidth, this),
					(int) Utils.convertDpToPixel(mMjpegHeight, this));

			mv.setLayoutParams(rlp);

		}
	}

	// Start the camera video stream
	private void pullVideo(boolean isPullViewStream)
	{
		getCameraParameter();
		String completeURL = "http://" + cameraAddress + ":" + cameraPort + "/"
				+ cameraPath;
		boolean isForcePullAllowed = forceFetch;

		// Lifting the thread policy lets the network read below run on whichever thread calls
		// this.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try
		{
			mv.init(SecuRemoteCameraSetting.this, true);
			// Force fetch hands mv a fetcher built from the URL and credentials; no connection is
			// checked here.
			if (isForcePullAllowed)
			{
				mv.forceFramePull = true;
				MjpegForceFetcher mjpegForceFetcher;
				mjpegForceFetcher = new MjpegForceFetcher(completeURL,
						cameraUserName, cameraPassword);
				mv.setForceFetcher(mjpegForceFetcher);
			}
			else
			{
				mv.forceFramePull = false;
				MjpegInputStream inputStream;
				inputStream = MjpegInputStream.read(completeURL, cameraUserName,
						cameraPassword);

				// On success the view's background drawable is cleared on the UI thread before the
				// source is set.
				if (inputStream != null)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{

							mv.setBackgroundResource(0);
						}
					});

				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// A failed open clears isVideorunn on the UI thread and retries in 10
							// s; the return skips setting the source and display mode.
							isVideorunn = false;
							ApacheUtils
									.printDebugLog(Log.WARN,
											"SecuRemoteCameraSetting: camera failed handler called...............");
							handlerCamera(10000);
						}
					});
					return;
				}

				mv.setSource(inputStream);
			}
			// Applied to both branches once the source or fetcher is set.
			mv.setDisplayMode(4);
			mv.showFps(false);
		}
		catch (Exception e)
		{
			// An exception is only printed; isVideorunn stays as it was, so another start then
			// waits for onStop, a connectivity change or a restart broadcast.
			e.printStackTrace();
		}
	}

	/**
	 * Sends one pan command by opening its URL with the stored credentials and reading the reply
	 * into a string, which is discarded.
	 */
	private class CallCameraSettingWS extends AsyncTask<String, Void, String>
	{
		private Context mContext;
		private String completeURL;

		public CallCameraSettingWS(Context c, String url)
		{
			mContext = c;
			completeURL = url;
		}

		// Send the camera control request
		private void pullCameraSetting()
		{
			String completeURL = this.completeURL;
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			// isCancelled is checked once, before the request starts.
			if (!isCancelled())
			{
				try
				{
					// mv.init runs with this task's context before every command request.
					mv.init(mContext, true);
					MjpegInputStream inputStream;
					inputStream = MjpegInputStream.read(completeURL,
							cameraUserName, cameraPassword);

					if (inputStream != null)
					{
						Utils.convertStreamToString(inputStream);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{

			pullCameraSetting();

			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (isCancelled())
			{
			}

		}
	}

	 /**
	  * Created and registered in Memory_Allocation and unregistered in onDestroy.
	  */
	 public class ConnectivityChangeReceiver extends BroadcastReceiver
	    {
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	            // Online schedules a start 2 s later, replacing any pending one; offline clears
	            // isVideorunn so the next online run may start the stream again.
	            if (ApacheUtils.isNetworkAvailable(SecuRemoteCameraSetting.this))
	            {
	            	handlerCamera(2000);
	            }
	            else
	            {
	                isVideorunn = false;
	            }
	        }
	   }

}
