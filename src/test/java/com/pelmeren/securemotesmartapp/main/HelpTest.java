/*
 * Tests the help screens reached from the home screen's help centre and from the admin login.
 * helpCentre opens the centre and checks its class, and page reads a screen's title plus the
 * address its WebView last loaded, taken from the Robolectric shadow. The first test pairs each
 * guide link with the page it must load and checks the bundled help asset. The second checks the
 * dial and mail intents of the support rows, then the issue report: the chooser intent, its log
 * attachment and the log file's content.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/** The help centre's guides and bundled help, the support contacts and a reported issue. */
public class HelpTest extends JobTest {

	private static Activity helpCentre(Activity home) {
		home.findViewById(R.id.home_bottom_row_help_center).performClick();
		// The idle lets the click's start be recorded before startNext picks it up.
		AndroidHost.idle(500);
		Activity help = AndroidHost.startNext();
		assertEquals(HelpActivity.class, help.getClass());
		return help;
	}

	/** The page that a help screen shows: its title and the address its WebView loaded. */
	private static String page(Activity screen) {
		// The idle lets the WebView's load be recorded before the shadow is read.
		AndroidHost.idle(100);
		return ((TextView) screen.findViewById(R.id.title_bar_header)).getText() + " "
				+ shadowOf((WebView) screen.findViewById(R.id.webs)).getLastLoadedUrl();
	}

	@Test
	public void theHelpCentreOpensTheGuidesAndTheBundledHelp() throws Exception {
		Activity home = DeviceHome.join("RAS-100001");
		Activity help = helpCentre(home);
		// links and pages are paired by index, so both arrays must keep the same order and length.
		int[] links = {R.id.help_, R.id.faq_, R.id.help_release_note, R.id.tv_secu_safety};
		String[] pages = {"User Guide https://support.example/hc/en-us/sections/115000623832",
				"FAQ https://support.example/hc/en-us/sections/115002310948-Smartphone-Application",
				"Release Notes http://integration.example/appstaging/Release%20Notes/ReleaseNote_Android.html",
				"Security and Safety Precautions https://support.example/hc/en-us/articles/115001689351-Security-and-Safety-Precautions"};
		for (int i = 0; i < links.length; i++) {
			help.findViewById(links[i]).performClick();
			Activity guide = AndroidHost.startNext();
			assertEquals(HelpFAQActivity.class, guide.getClass());
			assertEquals(pages[i], page(guide));
		}

		// The admin login's Help opens the help page bundled with the app.
		home.findViewById(R.id.home_bottom_row_settings).performClick();
		Activity login = AndroidHost.follow(home);
		assertEquals(ValidateAdminDetails.class, login.getClass());
		login.findViewById(R.id.title_bar_help).performClick();
		Activity topic = AndroidHost.startNext();
		assertEquals(HelpTopicActivity.class, topic.getClass());
		// page is called twice and each call idles; the substring from "file:" drops the title and
		// the space before the address.
		assertEquals("file:///android_asset/help_hickory.html", page(topic).substring(page(topic).indexOf("file:")));
		try (InputStream asset = topic.getAssets().open("help_hickory.html")) {
			// With the \A delimiter, the Scanner returns the whole asset as one token.
			assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		}
	}

	@Test
	public void supportCanBeCalledMailedAndSentTheLogs() throws Exception {
		Activity help = helpCentre(DeviceHome.join("RAS-100001"));
		// This row is driven by a raw touch, a down then an up at the same point ten milliseconds
		// apart.
		help.findViewById(R.id.help_support).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		help.findViewById(R.id.help_support).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		Activity support = AndroidHost.startNext();
		assertEquals(HelpSupportActivity.class, support.getClass());
		ListView rows = support.findViewById(R.id.lv_support);
		// The first row dials the support number; the second, below, opens a mail to support with
		// a blind copy.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent call = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+1-000-000-0000", call.getDataString());
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent mail = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		assertArrayEquals(new String[] {"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));

		// Report Issue, with Bluetooth off: no device session first, the storage permission, then the report.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		help.findViewById(R.id.help_submit_issue).performClick();
		AndroidHost.follow(help);
		Activity report = AndroidHost.startNext();
		assertEquals(SubmitIssueActivity.class, report.getClass());
		((EditText) report.findViewById(R.id.edt_issue)).setText("The door does not lock");
		// The queue of result-starts is emptied, so the chooser taken below is the one the send
		// button opens.
		while (shadowOf(report).getNextStartedActivityForResult() != null) {
			// the screens opened so far
		}
		report.findViewById(R.id.title_bar_help).performClick();
		assertTrue(AndroidHost.waitFor(() -> shadowOf(report).peekNextStartedActivityForResult() != null, 20000));
		ShadowActivity.IntentForResult chooser = shadowOf(report).getNextStartedActivityForResult();
		// The request code is pinned, since the screen sends the chooser under that code.
		assertEquals(7777, chooser.requestCode);
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertArrayEquals(new String[] {"support@vendor.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The door does not lock"));
		ArrayList<Uri> logs = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The log goes out as a file-provider URI; its path maps to the external-storage file read
		// below.
		assertEquals("com.pelmeren.hickorysmart.myfileprovider", logs.get(0).getAuthority());
		assertEquals("/external_files/EmailSrSmart/SRDeviceLogFinal.txt", logs.get(0).getPath());
		try (Scanner log = new Scanner(new File(Environment.getExternalStorageDirectory(), "EmailSrSmart/SRDeviceLogFinal.txt"), "UTF-8")) {
			String text = log.useDelimiter("\\A").next();
			assertTrue(text.contains("SR App onCreate."));
			assertTrue(text.contains("SR Smart Device Details Start"));
			assertTrue(text.contains("RAS-100001"));
		}
	}
}
