/*
 * Lets the user type an issue or feedback text and hands it to an email app through a chooser. In
 * feedback mode the Done button builds a plain mail at once. Otherwise the generateFile task shows
 * a progress dialog, sendLogFile builds a combined log file on external storage on a background
 * thread, and onPostExecute attaches that file through a FileProvider URI. The fields issueDesc,
 * writeFilePath and isEmailClicked carry state between these steps. Either way, the chooser result
 * with request code 7777 clears isEmailClicked and closes the screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.dbhelper.BleDbHelper;
import com.pelmeren.securemotesmartapp.model.LogDeviceInformation;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SubmitIssueActivity extends BaseActivity {

	private EditText edtIssue;
	private SecuRemoteSmartApp appStorage;

	/**
	 * Trimmed text from the issue box, set by isValid; both mail builders put it at the top of the
	 * body, so isValid has to run before either of them.
	 */
	private String issueDesc = "";
	private ProgressColors progressColors;
	private MessagesModel messagesModel;
	/**
	 * Set to true when sendLogFile starts and reset in onActivityResult; while it is true, Done
	 * taps do nothing, so a second log task cannot start while one is running or the chooser is
	 * open.
	 */
	private boolean isEmailClicked = false;

	/**
	 * Full path of the combined log file, set by sendLogFile; if it is still empty when the task
	 * finishes, onPostExecute opens no chooser.
	 */
	private String writeFilePath = "";
	/**
	 * Used for strings, dialogs and starting the chooser; onCreate sets it to this activity, and
	 * startLogGathering can replace it, in which case it must still be an Activity because the
	 * chooser is started through a cast.
	 */
	private Context context = null;
	private boolean isForFeedback = false;
	private String feedbackEmailID = null;
	TextView txtDone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.submit_issue);
        SecuRemoteSmart.currentActivityContext = SubmitIssueActivity.this;
        context = this;

        appStorage = (SecuRemoteSmartApp) getApplication();
        messagesModel = SecuRemoteSmartApp.get(SubmitIssueActivity.this).getScreenMessages("commonMessages");

        // Both extras are optional; without them the screen works in issue mode and
        // feedbackEmailID stays null.
        if (getIntent() != null) {
            isForFeedback = getIntent().getBooleanExtra("IsForFeedback", false);
            feedbackEmailID = getIntent().getStringExtra("EmailID");
        }
        settingComponents();
        // Issue mode empties the EmailSrSmart folder and recreates the log folder before any new
        // combined log is written.
        if (!isForFeedback) {
            deleteEmailFolderIfExist();
        }
    }

    /**
     * Runs the same gather-and-mail task, but against a context supplied by the caller, so the
     * progress dialog and the chooser use that context.
     */
    public void startLogGathering(Context appContext) {
        context = appContext;
        new generateFile().execute();
    }

	private void settingComponents() {

		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		txtDone = (TextView) findViewById(R.id.title_bar_help);

		txtBack.setText(context.getString(R.string.smart_back));
		txtBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtTitle.setText(context.getString(R.string.smart_issue_title));

		txtDone.setText(context.getString(R.string.smart_done));
		txtDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // isValid must come first, because it copies the typed text into issueDesc; an
                // empty text shows an alert and stops here.
                if (isValid()) {
                    ApacheUtils.printDebugLog(Log.VERBOSE, "isEmailClicked " + isEmailClicked);
                    if (!isEmailClicked) {
                        if (isForFeedback) {
                            sendFeedback();
                        } else {
                            new generateFile().execute();
                        }
                    }
                }
			}
		});

		edtIssue = (EditText) findViewById(R.id.edt_issue);

		// The feedback title and hint overwrite the defaults set above, so these lines have to
		// stay after them.
		if (isForFeedback) {
			txtTitle.setText(context.getString(R.string.smart_feedback));
			edtIssue.setHint("We are listening you...");
		}
	}

	/**
	 * Builds a mail with no attachment: the issue text followed by the app and build versions. In
	 * release builds the recipient is feedbackEmailID, and a fixed support address is added as
	 * blind copy unless the recipient already equals it, ignoring case and surrounding spaces.
	 */
	private void sendFeedback() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(ApacheUtils.DEBUG){
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback.tester@dev.example" });
        }
        else{
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { feedbackEmailID });
            if(!feedbackEmailID.trim().equalsIgnoreCase("support@vendor.example")){
                sendIntent.putExtra(Intent.EXTRA_BCC, new String[] { "support@vendor.example" });
            }
        }
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, issueDesc + "\n\nApp Version : " + context.getString(R.string.smart_app_version) + "\nBuild Version : " + context.getString(R.string.smart_build_version));

		sendIntent.setType("plain/text");
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        CharSequence cs="Email using...";
		((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, cs), 7777);
	}

	@Override
	protected void onResume() {
		super.onResume();

		appStorage.SRAppActive();
		SecuRemoteSmart.currentActivityContext = SubmitIssueActivity.this;
	}

	/**
	 * Whitespace-only text counts as empty; for example "   " trims to length 0 and triggers the
	 * alert.
	 */
	protected boolean isValid() {

		boolean isValid = true;
		issueDesc = edtIssue.getText().toString().trim();

		if (issueDesc.length() == 0) {
			isValid = false;
			DisplayALert("Alert", context.getString(R.string.smart_brief_detail_of_issue), true);
		}

		return isValid;
	}

	/**
	 * Shows the alert as a separate DialogActivity in a new task; nothing is shown when appStorage
	 * reports that the app is not running.
	 */
	private void DisplayALert(String alertTitle, String alertMessage, boolean okButton) {
		if (appStorage.isAppRunning()) {
			Intent notificationActivityIntent = new Intent(context, DialogActivity.class);
			notificationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationActivityIntent.putExtra("Title", alertTitle);
			notificationActivityIntent.putExtra("Content", alertMessage);
			notificationActivityIntent.putExtra("isSingleButton", okButton);
			startActivity(notificationActivityIntent);
		}
	}

	/****************************************
	 * Method - Dismisses the progress dialog if it is showing.
	 ***************************/
    private void dismissProgress() {
	    if (progressColors != null && progressColors.isShowing()) {
		    progressColors.cancel();
	    }
    }

	/*************************************
	 * Method - Get Uri list for file sharing
	 *****************************/
	private ArrayList<Uri> getUriListForAttachments(String path) {
		// Returns a one-element list holding a content URI for the file, or null when FileProvider
		// throws, for example when the path is outside the provider's configured roots; callers
		// treat null as a failed attachment.
		ArrayList<Uri> uriArrayList = null;
		try {
			File backupFile = new File(path);
			uriArrayList = new ArrayList<Uri>();
			Uri uri = FileProvider.getUriForFile(this, "com.pelmeren.hickorysmart.myfileprovider", backupFile);
			uriArrayList.add(uri);

		}
		catch (Exception io) {
			ApacheUtils.printDebugLog(Log.WARN, ("srsmart " + io.getMessage()));
			uriArrayList = null;
		}
		return uriArrayList;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for every request code, so Done works again whichever request the result belongs
        // to.
        isEmailClicked = false;
        switch (requestCode) {
            // 7777 is the chooser request used by both mail paths; the screen closes whether the
            // user sent the mail or cancelled.
            case 7777:
                ApacheUtils.printDebugLog(Log.DEBUG, "isEmailClicked " + isEmailClicked);
                isEmailClicked = false;
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity if it is destroyed
        // while the task is still running.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Runs on the task's background thread. It writes EmailSrSmart/SRDeviceLogFinal.txt in three
     * parts: the BackUpHickory backup when it is non-empty, then the current app log, then a block
     * of device details written as XML. Each part catches its own errors, so a failed copy still
     * lets the device details be appended, and every error only logs a warning.
     */
    protected void sendLogFile() {
        try {
            isEmailClicked = true;
                /*DEVICE LOG START*/
            BleDbHelper bleDbHelper = SecuRemoteSmartApp.get(context).getDbhelper();

            // The backup folder is created if it is missing; if it still does not exist, the app's
            // log-folder helper is called, and the backup then counts as size 0 below.
            String backupFilePath = Environment.getExternalStorageDirectory() + File.separator + "BackUpHickory";
            File backupFile = new File(backupFilePath);
            if (!backupFile.exists()) {
                backupFile.mkdirs();
            }
            ApacheUtils.printDebugLog(Log.VERBOSE, "CheckBackUp " + backupFile.exists());
            if (!backupFile.exists()) {
                SecuRemoteSmartApp.get(context).checkAndCreateLogFileFolder();
            }

            backupFilePath = backupFilePath + File.separator + "SRDeviceLogBackup.txt";
            backupFile = new File(backupFilePath);
            // Size 0 also means there is no backup: a missing or empty backup file skips the first
            // copy loop.
            long backupFileSize = 0;
            if (backupFile.exists()) {
                backupFileSize = backupFile.length();
            }
            ApacheUtils.printDebugLog(Log.WARN, "BackupFile size " + backupFileSize);
            String logFilePath = SecuRemoteSmartApp.getLogFilePath();
            File logFile = new File(logFilePath);

            String writeFilePath = Environment.getExternalStorageDirectory() + File.separator + "EmailSrSmart";
            File writeFile = new File(writeFilePath);
            if (!writeFile.exists()) {
                writeFile.mkdirs();
            }
            writeFilePath = writeFilePath + File.separator + "SRDeviceLogFinal.txt";
            // The local variable hides the field, so its value is copied here; onPostExecute reads
            // the field to build the attachment.
            this.writeFilePath = writeFilePath;
            writeFile = new File(writeFilePath);
            // createNewFile leaves an existing file alone, but the FileOutputStream below opens it
            // without append, so each run replaces the earlier content.
            writeFile.createNewFile();

            InputStream logInputStream;
            OutputStream logOutputStream;
            // Both copy loops read up to 1 MiB per pass and stop when read returns -1; for
            // example, a 2.5 MiB log is copied in passes of 1, 1 and 0.5 MiB.
            int MAX_SIZE = 1024 * 1024;
            byte[] logBuffer;
            try {
                logOutputStream = new FileOutputStream(writeFile);
                logBuffer = new byte[MAX_SIZE];
                byte[] logBuffer2 = new byte[MAX_SIZE];

                int bytesRead;

                if (backupFileSize > 0) {
                    logInputStream = new FileInputStream(backupFile);
                    while ((bytesRead = logInputStream.read(logBuffer)) >= 0) {
                        logOutputStream.write(logBuffer, 0, bytesRead);
                        logOutputStream.flush();
                    }
                }

                // The current log is always copied after the backup, so the older entries come
                // first in the mail file.
                logInputStream = new FileInputStream(logFile);
                while ((bytesRead = logInputStream.read(logBuffer2)) >= 0) {
                    logOutputStream.write(logBuffer2, 0, bytesRead);
                    logOutputStream.flush();
                }
                logOutputStream.close();
            } catch (Exception e) {
                ApacheUtils.printDebugLog(Log.WARN, "submitIssue Exception in file copy " + e.getMessage());
            }

            // A null list skips the whole device block; an empty list still writes the start and
            // end markers with nothing between them.
            List<LogDeviceInformation> deviceLogInformationList = bleDbHelper.getDeviceLogInformationList(this);
            FileWriter fileWriter = null;
            Serializer serializer;

            if (deviceLogInformationList != null) {
                try {
                    serializer = new Persister();
                    // Opened in append mode so the copied logs stay in the file. Header lines go
                    // through SecuRemoteSmartApp helpers on the same path, while each record is
                    // written by the Simple XML Persister through this writer, which the finally
                    // block closes.
                    fileWriter = new FileWriter(this.writeFilePath, true);
                    SecuRemoteSmartApp.writeToFile(this.writeFilePath, "", "==================================== SR Smart Device Details Start ====================================");
                    if (appStorage != null) {
                        SecuRemoteSmartApp.writeToFile(this.writeFilePath, "", "is Nest Login? " + appStorage.isNestLogin());
                    }
                    SecuRemoteSmartApp.writeNewLineToFile(this.writeFilePath);
                    // Each device record gets a date line, its XML form and two blank lines.
                    for (LogDeviceInformation logDeviceInfo : deviceLogInformationList) {
                        SecuRemoteSmartApp.writeDateToFile(this.writeFilePath);
                        serializer.write(logDeviceInfo, fileWriter);
                        SecuRemoteSmartApp.writeNewLineToFile(this.writeFilePath);
                        SecuRemoteSmartApp.writeNewLineToFile(this.writeFilePath);
                    }
                    SecuRemoteSmartApp.writeToFile(this.writeFilePath, "", "==================================== SR Smart Device Details End ====================================");
                } catch (Exception e) {
                    ApacheUtils.printDebugLog(Log.WARN, "submitIssue Exception in final file write " + e.getMessage());
                } finally {
                    ApacheUtils.closeStream(fileWriter);
                }
            }
            /*DEVICE LOG END*/
        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.WARN, "submitIssue Exception " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the application-level isClickSubmitIssueClick flag each time the user leaves by
        // back.
        appStorage.isClickSubmitIssueClick = false;
    }

	private void deleteEmailFolderIfExist() {
		// Errors are only printed, so a failed cleanup never stops the screen from opening.
		try {
			String backupFilePath = Environment.getExternalStorageDirectory() + File.separator + "EmailSrSmart";
			SecuRemoteSmartApp.get(this).deleteAllFromFolder(backupFilePath);
            SecuRemoteSmartApp.get(this).checkAndCreateLogFileFolder();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /* Send device log */
    public class generateFile extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the main thread before the background work, so the non-cancelable progress
         * dialog is up while sendLogFile builds the file.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressColors = ProgressColors.show(context, context.getString(R.string.smart_gather_device_log), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // sendLogFile catches its own exceptions, so the task always goes on to onPostExecute.
            sendLogFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Back on the main thread, the dialog is closed before the log mail is built.
            dismissProgress();

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if(ApacheUtils.DEBUG){
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "log.tester@dev.example" });
            }
            else{
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@vendor.example" });
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.log_email_subject));

            // The Play Store flag is checked first, then lab, then live; if none is set, the label
            // stays "Test Env."
            String appType = "Test Env.";
            if(ApacheUtils.isPlayStoreRelease){
                appType = "Play Store";
            }
            else if(ApacheUtils.IS_LAB){
                appType = "Lab Env.";
            }
            else if(ApacheUtils.IS_LIVE){
                appType = "Production";
            }
            // The Mobile Info line holds the manufacturer with its first letter capitalised, the
            // API level and the model with its spaces removed; for example, a model "AB 12"
            // appears as AB12.
            sendIntent.putExtra(Intent.EXTRA_TEXT, issueDesc + "\n\nApp Version : " + context.getString(R.string.smart_app_version) + "\nBuild Version : "
                    + context.getString(R.string.smart_build_version) + "\nMobile Info : " + ApacheUtils.capFirstCharOfWord(Build.MANUFACTURER, null)
                    + "  OS " + Build.VERSION.SDK_INT  + " " +  Build.MODEL.replaceAll(" ", "") + "\nApp Type : " + appType);
            sendIntent.setType("plain/text");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // If sendLogFile failed before setting the path, no mail is offered and only the
            // dialog closes; with a path but no URI, a toast reports the attachment error instead
            // of opening the chooser.
            if (writeFilePath != null && writeFilePath.length() > 0) {
                ArrayList<Uri> uriArrayList = getUriListForAttachments(writeFilePath);
                if (uriArrayList != null) {
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    CharSequence cs="Email using...";
                    ((Activity) context).startActivityForResult(Intent.createChooser(sendIntent, cs), 7777);
                }
                else {
                    ApacheUtils.showToast(context, context.getString(R.string.ErrorAttachingFile), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
