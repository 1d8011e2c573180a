/*
 * Shows a device's web portal page in a WebView and steers it with injected JavaScript. onCreate
 * reads the serial number, title and start URL from the intent, loads remembered credentials and
 * builds a login script. The WebViewClient runs that script on the portal's authenticate page,
 * clicks the device's link on the second device-list load, and opens the panel matching the title
 * on the detail page. Non-login scripts wait three seconds in the handler. The urls set records
 * finished pages as a back stack for onBackPressed, and a two-minute timer or a load error raises
 * a dialog that closes the screen.
 */
package com.pelmeren.securemotesmartapp.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.BuildConfig;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.main.SecuRemoteSmartApp;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;

import java.util.LinkedHashSet;

public class DeviceHistoryActivity extends AppCompatActivity {
    private static final String TAG = DeviceHistoryActivity.class.getSimpleName();
    private static final String DEVICE_SERIAL = "deviceserialnumber";
    private static final String INTENT_TITLE = "Title";
    protected SecuRemoteSmartApp secuRemoteSmartApp;
    protected WebView webView;
    protected String serialNo;
    protected String username;
    protected String password;
    protected String title;
    protected String webUrls;
    protected TextView txtTitle;
    protected TextView txtBack;
    /**
     * Finished page URLs in first-seen order. A URL loaded again keeps its original position, and
     * the set serves as the back stack read by getLastUrl and getCurrentUrl.
     */
    protected LinkedHashSet<String> urls;
    /**
     * Stays empty unless onCreate found both a remembered username and password, in which case it
     * holds the portal login script.
     */
    protected String javascriptCMD = "";
    protected ProgressColors progressColors;
    /**
     * Runs timeoutRunnable. It is armed in onPageStarted, cancelled on the authenticate page and
     * cleared in onDestroy.
     */
    private Handler handlerTimeOut;
    private MessagesModel messagesModel;
    private MessagesModel messagesModelProgress;
    /**
     * Set while the error dialog is shown so repeated load errors don't open a second dialog; only
     * the dialog's OK button clears it.
     */
    private boolean isDialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for every thread in the process, not just for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_device_history);
        // The application object must be a SecuRemoteSmartApp, or this cast throws
        // ClassCastException.
        secuRemoteSmartApp = (SecuRemoteSmartApp) getApplicationContext();
        urls = new LinkedHashSet<>();
        messagesModel = SecuRemoteSmartApp.get(this).getScreenMessages("commonMessages");
        messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

        // Without extras, serialNo, title and webUrls all stay null.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {

            {
                serialNo = extra.getString(DEVICE_SERIAL);
                ApacheUtils.printDebugLog(1, "searialNO" + serialNo);
                title = extra.getString(INTENT_TITLE);
                webUrls = extra.getString("Url");
                ApacheUtils.printDebugLog(1, "deviceSerialNo=" + serialNo);
                ApacheUtils.printDebugLog(1, "title=" + title);
                ApacheUtils.printDebugLog(1, "webUrls=" + webUrls);
            }

        }
        handlerTimeOut = new Handler();

        txtTitle = (TextView) findViewById(R.id.title_bar_header);
        txtTitle.setText(title);
        txtBack = (TextView) findViewById(R.id.title_bar_back);
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Credentials are loaded only when the device maps to a non-blank account ID and that
        // account's remember status is exactly 1. Otherwise username and password stay null.
        String deviceaccountIDString = this.secuRemoteSmartApp.getDbhelper().getFieldWebDevice("AccountID", serialNo);

        if (deviceaccountIDString != null && deviceaccountIDString.trim().length() > 0) {
            /*
            * check rememmberme is enabled or not
            * */
            int isremember_status = this.secuRemoteSmartApp.getDbhelper().getRememberStatus(deviceaccountIDString);
            if (isremember_status == 1) {
                password = Utils.decodeBase64pass(this.secuRemoteSmartApp.getDbhelper().getFieldWebDeviceFromAccountID("Password", deviceaccountIDString));
                username = this.secuRemoteSmartApp.getDbhelper().getFieldWebDeviceFromAccountID("EmailAddress", deviceaccountIDString);

            }
        }
        /*
        * create java script cmd to log into the web portal
        * */

        if (username != null && password != null)
            javascriptCMD = "javascript:angular.element(document.getElementById(\'signIn-email\')).val(\'" + escapeJs(username) + "\').trigger('input').trigger('change');\n" +
                    "angular.element(document.getElementById(\'signIn-password\')).val(\'" + escapeJs(password) + "\').trigger('input').trigger('change');\n" +
                    "angular.element(document.getElementsByClassName(\'button button-orange whiteHover authenticateBtnLogin\')[0]).trigger('click');";
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on for the scripts from addJavascript to run in the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(webUrls);
        setWevViewClient();
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks aren't
        // doubled again; for example, O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // true when the url belongs to the configured web portal
    private static boolean isPortalUrl(String url) {
        // Only scheme and host are compared, case-insensitively, so port and path don't matter. A
        // URL whose scheme or host differs or is absent gives false.
        Uri uri = Uri.parse(url);
        Uri portal = Uri.parse(BuildConfig.LINKPORTAL);
        return portal.getScheme() != null && portal.getScheme().equalsIgnoreCase(uri.getScheme())
                && portal.getHost() != null && portal.getHost().equalsIgnoreCase(uri.getHost());
    }

    protected void setWevViewClient() {
        webView.setWebViewClient(webViewClient);

    }

    int pageCount = 0;

    WebViewClient webViewClient = new WebViewClient() {
        // From API 23 this overload also reports errors for sub-resources of the page. Its super
        // call may forward main-frame errors to the deprecated overload below, and isDialogOpen
        // then stops a second dialog.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            ApacheUtils.printDebugLog(Log.DEBUG, "onReceivedError=" + error.getErrorCode() + " " + error.getDescription());
            if (!isDialogOpen) {
                ServerMessages msg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                displayAlert(msg.getHeader(), msg.getValue(), true);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ApacheUtils.printDebugLog(Log.DEBUG, "onReceivedError=" + errorCode + " " + description);
            if (!isDialogOpen) {
                ServerMessages msg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
                displayAlert(msg.getHeader(), msg.getValue(), true);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // Every navigation is loaded in this same WebView. Returning true tells WebView the
            // load was already handled here.
            webView.loadUrl(urlNewString);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            ApacheUtils.printDebugLog(Log.INFO, "page loaded with urls=" + url);
            if (!urls.contains(url)) {
                ApacheUtils.printDebugLog(Log.INFO, "added url=" + url);
                urls.add(url);
            }


            String cmd = "";
            if (url.equalsIgnoreCase("https://portal.example/#/Devices")) {
                pageCount++;
            }
            // Reaching the authenticate page ends the login wait. The two-minute timer is
            // cancelled and the progress dialog closed, and then the login script runs at once,
            // but only when the page is on the configured portal's scheme and host.
            if (url.contains("/Authenticate")) {
                ApacheUtils.printDebugLog(Log.DEBUG, "remove timer");
                if (timeoutRunnable != null)
                    handlerTimeOut.removeCallbacks(timeoutRunnable);
                dismissProgress();
                if (isPortalUrl(url)) {
                    ApacheUtils.printDebugLog(Log.INFO, "javasciprt added into html");
                    addJavascript(javascriptCMD);
                }
            } else if (url.equalsIgnoreCase("https://portal.example/#/Devices/Details/" + serialNo)) {
                if (title.equalsIgnoreCase("Push Notification")) {
                    cmd = "javascript:\n" +
                            "document.getElementsByClassName('headingDeviceDetails addPointer lastPanel')[0].scrollIntoView();angular.element(document.getElementsByClassName('headingDeviceDetails addPointer lastPanel')[0]).trigger('click');";
                    ApacheUtils.printDebugLog(Log.INFO, "push notification");
                    sendMessage(cmd);
                } else if (title.equalsIgnoreCase("Access Control")) {
                    cmd = "javascript:\n" +
                            "document.getElementsByClassName('headingDeviceDetails addPointer')[0].scrollIntoView();";

                    ApacheUtils.printDebugLog(Log.INFO, "Access Control");
                    sendMessage(cmd);
                }
            } else if (url.equalsIgnoreCase("https://portal.example/#/Devices") && pageCount == 2) {
                pageCount = 0;
                cmd = "javascript:" +
                        "angular.element(document.querySelectorAll(\"a[href='#/Devices/Details/" + serialNo + "'\")[0]).trigger('click');";
                ApacheUtils.printDebugLog(Log.INFO, " device list screen");
                sendMessage(cmd);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ApacheUtils.printDebugLog(Log.WARN, "onPageStarted=" + url);
            // A URL containing ?redirectAfterLogin= starts the login wait. The isFinishing check
            // keeps a progress dialog from being shown over a closing screen.
            if (url.contains("?redirectAfterLogin=") && !isFinishing()) {
                ApacheUtils.printDebugLog(Log.DEBUG, "onPageStarted set timer");
                // Any earlier timer is removed first so only one timeout is pending. The new one
                // fires after 120000 ms (two minutes) unless an authenticate page finishes first.
                if (timeoutRunnable != null)
                    handlerTimeOut.removeCallbacks(timeoutRunnable);
                handlerTimeOut.postDelayed(timeoutRunnable, 120000);
                dismissProgress();
                progressColors = ProgressColors.show(DeviceHistoryActivity.this, Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_progrss_loading_faq").getValue(), false, false);
            }
        }
    };
    /**
     * Runs the delayed scripts queued by sendMessage on the main thread. The script is read from
     * the "message" key, which must match the key sendMessage stores.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "we got message here");
            String cmd = msg.getData().getString("message");
            Log.d(TAG, "cmd final=" + cmd);
            addJavascript(cmd);
        }
    };

    protected void addJavascript(String cmd) {
        // the login script holds the user's credentials, so it is not logged
        ApacheUtils.printDebugLog(Log.INFO, "cmd= " + (javascriptCMD.length() > 0 && javascriptCMD.equals(cmd) ? "<login script>" : cmd));
        // evaluateJavascript exists from KitKat and hands the script's result to the callback,
        // which only logs it. Older platforms run the javascript: URL through loadUrl instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(cmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    ApacheUtils.printDebugLog(Log.INFO, "error s=" + s);
                }
            });
        } else {
            webView.loadUrl(cmd);
        }
    }

    /**
     * Each call queues a separate message, so several scripts can be pending at once; onDestroy
     * drops any that haven't run yet.
     */
    private void sendMessage(String cmd) {
        Message msgObj = new Message();
        Bundle b = new Bundle();
        b.putString("message", cmd);
        msgObj.setData(b);
        handler.sendMessageDelayed(msgObj, 3000);
    }

    protected void dismissProgress() {
        // progressColors is null until onPageStarted first shows a dialog, so before then this
        // does nothing.
        if (progressColors != null && progressColors.isShowing())
            progressColors.cancel();
    }

    @Override
    public void onBackPressed() {
        dismissProgress();
        try {
            if (webView != null) {
                String url = getLastUrl();
                ApacheUtils.printDebugLog(Log.INFO, "lastUrl=" + url);
                // The screen closes when the previous page is an authenticate page or there is no
                // previous page. getLastUrl gives an empty result when fewer than two URLs are
                // recorded, as on the first page loaded.
                if (url.contains("Authenticate/ChooseAccount?powerLogin=false") || url.contains("/Authenticate") || url.trim().isEmpty()) {
                    finishScreen();
                } else {
                    // This page goes back two steps. Its entry is dropped first, and the current
                    // page's entry is removed below.
                    if (url.equalsIgnoreCase("https://portal.example/#AccessControl")) {
                        /*
                        * remove duplicated back button issue
                        * */
                        urls.remove(url);
                        url = getLastUrl();
                        ApacheUtils.printDebugLog(Log.INFO, "forcefully remove url");
                        webView.goBack();
                    }
                    webView.goBack();
                }
                // The page being left is dropped from urls so the next press sees the new previous
                // page. This line also runs after finishScreen.
                urls.remove(getCurrentUrl());
            }

        } catch (Exception e) {
            ApacheUtils.printDebugLog(Log.INFO, "Exception =" + e.getMessage());
            finishScreen();
        }
    }

    /**
     * Returns the second-to-last recorded URL, the page before the current one, by counting during
     * iteration. With urls [A, B, C], n is 3 and the match comes at i == 2, giving B. With zero or
     * one entry no index matches and the result stays empty.
     */
    private String getLastUrl() {
        int i = 0;
        int n = urls.size();
        String url = "";
        for (String obj : urls) {
            ApacheUtils.printDebugLog(Log.INFO, "urls=" + obj);
            if (++i == n - 1) {
                url = obj;
            }
        }
        return url;
    }

    // returns the last url in insertion order, or "" when none is stored
    private String getCurrentUrl() {
        String url = "";
        for (String obj : urls) {
            url = obj;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        // Pending timeouts and delayed scripts are removed so they can't touch the WebView or show
        // a dialog after the activity is gone.
        handlerTimeOut.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        dismissProgress();
        super.onDestroy();
    }

    private void finishScreen() {
        // Nothing happens when webView is null. Otherwise the WebView cache, disk files included,
        // is cleared before finishing.
        if (webView != null) {
            webView.clearCache(true);
            finish();
        }
    }

    /**
     * Fires when no authenticate page finishes within two minutes of the login redirect starting.
     * It shows the portal-access error dialog, whose OK button closes the screen.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ApacheUtils.printDebugLog(Log.INFO, "timeout message");
            dismissProgress();
            ServerMessages msg = Utils.getMessagesByKey(messagesModel.getMessages(), "kMsgMegNetworkErrorNoWebPortalAccess");
            displayAlert(msg.getHeader(), msg.getValue(), true);
        }
    };

    /**
     * The dialog can't be cancelled, so OK is the only way out, and OK closes the whole screen.
     * Content is rendered as HTML and left unset when null or empty. When isokay is true,
     * hideLayout is hidden.
     */
    private void displayAlert(String title, String content, boolean isokay) {
        dismissProgress();
        isDialogOpen = true;
        final Dialog dialog = new Dialog(DeviceHistoryActivity.this, R.style.DialogActivity);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);

        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textViewTitle.setText(title);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_content);
        textViewMessage.setMovementMethod(new ScrollingMovementMethod());
        if (content != null && content.length() > 0) {
            textViewMessage.setText(Html.fromHtml(content));
        }
        Button btnOK = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        LinearLayout hideLayout = (LinearLayout) dialog.findViewById(R.id.dialog_hide_layout);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDialogOpen = false;
                dialog.dismiss();
                finishScreen();
            }
        });
        if (isokay)
            hideLayout.setVisibility(View.GONE);
        dialog.show();
    }
}
