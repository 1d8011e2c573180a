/*
 * Shows one help page in a WebView, chosen from intent extras in a fixed order. The order is an
 * explicit URL, an error-code anchor in the help asset, the safety page, general help, release
 * notes, and finally a settings anchor. loadData picks the base URL and the anchored URL, and
 * showContent loads them on the UI thread. For some device-name prefixes, showContent first tries
 * text-substituted HTML from getPlainString. Its WebViewClient reloads the anchored URL once after
 * the base page finishes. It hands tel: links to the dialer and shows a loading dialog for http
 * links, dismissing it 5 seconds after the page finishes. isAllowBack, set per page, decides
 * whether onBackPressed steps back in web history or closes the screen.
 */
package com.pelmeren.securemotesmartapp.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.customs.ProgressColors;
import com.pelmeren.securemotesmartapp.model.MessagesModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HelpTopicActivity extends BaseActivity {

	private WebView webView;
	private String errorCode = "";
	private String howTo = "";
	private String settingCode = "";
	private boolean isReleaseNote, isSettingsInfo,isSecuSafety;
	private SecuRemoteSmartApp appStorage;
	private boolean isAllowBack = false;
	private MessagesModel messagesModelProgress;
	private ProgressColors progressColors;

	/**
	 * A non-null navigateTo wins over every other mode, both for the title in onCreate and for the
	 * page in loadData.
	 */
	String navigateTo = null, navigateToUrl = null, navigateTitle = null;

	/**
	 * Clears the reference so the next http link can show a new dialog.
	 */
	private void dismissProgress() {
		if (progressColors != null && progressColors.isShowing()) {
			progressColors.dismiss();
			progressColors = null;
		}
	}

	/**
	 * Static, so its value is shared by every instance. onPageFinished uses it to load an anchored
	 * URL exactly once.
	 */
	public static boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_help_html);

		appStorage = (SecuRemoteSmartApp) getApplicationContext();
		TextView txtBack = (TextView) findViewById(R.id.title_bar_back);
		TextView txtTitle = (TextView) findViewById(R.id.title_bar_header);
		TextView txtHelp = (TextView) findViewById(R.id.title_bar_help);
		webView = (WebView) findViewById(R.id.webs);
		messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages(
				"ProgressAndToast");
		if (getIntent().getExtras() != null) {
			navigateTo = getIntent().getStringExtra("NavigateTo");
			navigateTitle = getIntent().getStringExtra("Title");
			navigateToUrl = getIntent().getStringExtra("Url");

			howTo = getIntent().getStringExtra("Type");

			errorCode = getIntent().getStringExtra("errorCode");
			isReleaseNote = getIntent().getBooleanExtra("isReleaseNote", false);
			isSettingsInfo = getIntent()
					.getBooleanExtra("isSettingsInfo", false);
			isSecuSafety = getIntent().getBooleanExtra("isSecuSafety", false);
			settingCode = getIntent().getStringExtra("settingCode");
			// Strips the "Error Code " prefix, for example "Error Code 12" becomes "12". loadData
			// then builds the anchor "#ErrCode12".
			if (errorCode != null && errorCode.trim().length() > 0
					&& errorCode.contains("Error Code")) {
				errorCode = errorCode.replace("Error Code ", "");
			}
		}
		txtBack.setText(getString(R.string.smart_back));
		if (navigateTo != null) {
			txtTitle.setText(navigateTitle == null ? "" : navigateTitle);
		} else if (howTo != null && howTo.trim().length() > 0) {
			txtTitle.setText(getString(R.string.smart_help_how_to_connect));
		} else if (isSecuSafety && !isSettingsInfo) {
			txtTitle.setText(getString(R.string.smart_help_title_secu_safety));
			txtTitle.setTextSize(17);
		} else if (!isReleaseNote && !isSettingsInfo) {
			txtTitle.setText(getString(R.string.smart_help));
		} else if (isReleaseNote && !isSettingsInfo) {
			txtTitle.setText(getString(R.string.help_release_note));
		} else {
			txtTitle.setText(getString(R.string.smart_help_title));
		}
		txtHelp.setVisibility(View.INVISIBLE);
		txtBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		loadData();
	}

	private void loadData() {
		String actualUrl = "", newActualUrl = "";
		// If navigateTo is set but "Url" is missing, nothing is loaded and the WebView stays
		// empty.
		if (navigateTo != null) {
			if (navigateToUrl != null) {
				actualUrl = navigateToUrl;
				newActualUrl = navigateToUrl;
				showContent(actualUrl, newActualUrl, true);
			}
		} else if (errorCode != null && errorCode.trim().length() > 0) {
			ApacheUtils.printDebugLog(Log.WARN, "errorCode=" + errorCode);
			// actualUrl is the page itself and newActualUrl adds the anchor. The two are equal
			// when there is no anchor.
			actualUrl = "file:///android_asset/help_hickory.html";
			newActualUrl = "file:///android_asset/help_hickory.html#ErrCode"
					+ errorCode;
			showContent(actualUrl, newActualUrl, true);
		} else if (isSecuSafety && !isSettingsInfo) {
			actualUrl = "file:///android_asset/security_safety.html";
			newActualUrl = "file:///android_asset/security_safety.html";
			showContent(actualUrl, newActualUrl, false);
		} else if (!isReleaseNote && !isSettingsInfo) {
			actualUrl = "file:///android_asset/help_hickory.html";
			newActualUrl = "file:///android_asset/help_hickory.html";
			showContent(actualUrl, newActualUrl, true);
		} else if (isReleaseNote && !isSettingsInfo) {
			actualUrl = "file:///android_asset/releasenote_hickory.html";
			newActualUrl = "file:///android_asset/releasenote_hickory.html";
			showContent(actualUrl, newActualUrl, false);
		} else {
			// Reached whenever isSettingsInfo is true and no earlier case matched, for example
			// settingCode "532" gives "#SRSettings532".
			actualUrl = "file:///android_asset/settings.html";
			newActualUrl = "file:///android_asset/settings.html#SRSettings"
					+ settingCode;
			showContent(actualUrl, newActualUrl, false);
		}
	}

	private void showContent(final String actualUrl, final String newActualUrl,
			final boolean isZoomVisible) {
		// onCreate already runs on the UI thread, so this runs at once, before onCreate returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isZoomVisible) {
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setDisplayZoomControls(false);
				}
				webView.getSettings().setJavaScriptEnabled(true);
				if (navigateTo != null) {
					webView.loadUrl(actualUrl);
				} else if (SecuRemoteSmart.home_screen_device_name != null
						&& (SecuRemoteSmart.home_screen_device_name
								.startsWith("SRD-33")
								|| SecuRemoteSmart.home_screen_device_name
										.startsWith("SAF-11") || SecuRemoteSmart.home_screen_device_name
								.startsWith("SAF-22"))) {
					// For these device-name prefixes the anchored URL is first offered to
					// getPlainString. A null result means no substitution applies, and the plain
					// asset is loaded instead.
					ApacheUtils.printDebugLog(Log.WARN, "Actual URL "
							+ newActualUrl);
					String plainData = getPlainString(newActualUrl);
					if (plainData != null) {
						// The anchored URL is the base URL, so the substituted page resolves
						// against the asset location. actualUrl is passed as the history URL.
						webView.loadDataWithBaseURL(newActualUrl, plainData,
								"text/html", "utf-8", actualUrl);
					} else {
						webView.loadUrl(actualUrl);
					}
				} else {
					webView.loadUrl(actualUrl);
				}
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						ApacheUtils.printDebugLog(Log.WARN,
								"called onPageFinished");
						if (url != null) {
							// The dialog shown in shouldOverrideUrlLoading for an http link is
							// dismissed 5 seconds after that page finishes.
							if (url.startsWith("http")) {
								if (progressColors != null
										&& progressColors.isShowing()) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											dismissProgress();
										}
									}, 5000);
								}
							}
							// The first finish of the base page triggers a load of the anchored
							// URL with flag set true. When that load finishes, flag is true and is
							// reset to false, so the anchor is loaded only once. For example,
							// settings.html finishes, then #SRSettings532 loads, finishes and
							// resets flag.
							if (url.equalsIgnoreCase(actualUrl)
									|| url.equalsIgnoreCase(newActualUrl)) {
								if (newActualUrl.contains("#") && !flag) {
									webView.loadUrl(newActualUrl);
									flag = true;
								} else {
									flag = false;
								}
							}
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						ApacheUtils.printDebugLog(Log.WARN,
								"called onPageStarted");
						// tel: URLs leave isAllowBack unchanged because the dialer handles them.
						// An http page enables in-WebView back navigation, and any other page,
						// such as an asset file, disables it.
						if (url != null && !url.startsWith("tel:")) {
							if (url.startsWith("http")) {
								isAllowBack = true;
							} else {
								isAllowBack = false;
							}
						}
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						boolean status = false;
						ApacheUtils.printDebugLog(Log.WARN,
								"called shouldOverrideUrlLoading " + url);
						if (url != null) {
							// Returning true for tel: keeps the WebView from loading the link.
							// http links return false, so the WebView loads them itself while the
							// loading dialog shows, unless one is already showing.
							if (url.startsWith("tel:")) {
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri.parse(url));
								startActivity(intent);
								status = true;
							} else if (url.startsWith("http")) {
								if (progressColors == null
										|| !progressColors.isShowing()) {
									progressColors = ProgressColors.show(
											HelpTopicActivity.this, Utils
													.getMessagesByKey(
															messagesModelProgress
																	.getMessages(),
															"smart_progrss_loading_faq")
													.getValue(), false, false);
								}
							}
						}
						return status;
					}
				});
			}
		});
	}

	/**
	 * This method will return the modified data of 'settings.html' file.
	 * 
	 * @param newActualUrl
	 *            Original URL with anchor.
	 * @return Modified HTML plain text.
	 */
	private String getPlainString(String newActualUrl) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		String plainString = null;
		try {
			if (newActualUrl != null) {
				if (newActualUrl.contains("settings.html")) {
					// Only these settings anchors get substituted text; every other URL returns
					// null and the caller loads the asset unchanged.
					if (newActualUrl.contains("SRSettings5291")
							|| newActualUrl.contains("SRSettings532")
							|| newActualUrl.contains("SRSettings533")
							|| newActualUrl.contains("SRSettings534")
							|| newActualUrl.contains("SRSettings536")
							|| newActualUrl.contains("SRSettings537")) {
						is = getAssets().open("settings.html");
						// Copies the whole asset into bos in 16 KB chunks until read returns -1.
						byte[] data = new byte[16384];
						int nRead;
						while ((nRead = is.read(data, 0, data.length)) != -1) {
							bos.write(data, 0, nRead);
						}
						byte[] buffer = bos.toByteArray();
						// Decodes with the platform default charset.
						plainString = new String(buffer);
						// Every occurrence of the phrase is replaced with a word chosen by the
						// device-name prefix; other prefixes keep the text as read.
						if (SecuRemoteSmart.home_screen_device_name
								.startsWith("SRD-33")) {
							plainString = plainString.replace(
									"Electronic Keypad", "FirstWatch");
						} else if (SecuRemoteSmart.home_screen_device_name
								.startsWith("SAF-11")
								|| SecuRemoteSmart.home_screen_device_name
										.startsWith("SAF-22")) {
							plainString = plainString.replace(
									"Electronic Keypad", "Safe");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any read failure yields null, which makes showContent fall back to loadUrl. Both
			// streams are still closed in finally.
			plainString = null;
		} finally {
			ApacheUtils.closeStream(bos);
			ApacheUtils.closeStream(is);
		}
		return plainString;
	}

	@Override
	protected void onResume() {
		super.onResume();
		appStorage.SRAppActive();
	}

	@Override
	public void onBackPressed() {
		try {
			dismissProgress();
			// While isAllowBack is set and history exists, goes back one step, then checks again
			// and steps back once more if still possible.
			if (isAllowBack && webView != null && webView.canGoBack()) {
				webView.goBack();
				if (isAllowBack && webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			} else {
				// Otherwise clears the WebView cache, including disk files, before closing the
				// screen.
				if (webView != null) {
					webView.clearCache(true);
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		errorCode = null;
		settingCode = null;
		super.onDestroy();
	}
}
