/*
 * Checks two ways into the portal page DeviceHistoryActivity: the access-control row in app
 * settings, and the audit-trail button on the home bar. Both pass through the administrator login
 * in DeviceHome.loginAfter. The first test drives the WebView's client by hand, reporting page
 * loads itself. This lets it check the login script the client evaluates and the back handling
 * that walks through the portal's history before leaving.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.activity.DeviceHistoryActivity;

import hosts.AndroidHost;

import org.junit.Test;

/** The web portal's pages, opened in the app for the administrator who logged in. */
public class PortalLinksTest extends JobTest {

	@Override
	public void uninstall() {
		DeviceHome.uninstall(server);
	}

	@Test
	public void accessControlOpensThePortalAndLogsIn() throws Exception {
		Activity home = DeviceHome.home(server, "RAS-100001");
		NavigationView drawer = home.findViewById(R.id.nav_view);
		drawer.getMenu().performIdentifierAction(R.id.nav_app_settings, 0);
		Activity settings = AndroidHost.follow(home);
		assertEquals(SRSmartAppSettingsActivity.class, settings.getClass());

		Activity page = DeviceHome.loginAfter(settings, R.id.ll_access_control);
		assertEquals(DeviceHistoryActivity.class, page.getClass());
		WebView web = page.findViewById(R.id.webview);
		assertEquals("https://portal.vendor.example?redirectAfterLogin=AccessControl", shadowOf(web).getLastLoadedUrl());

		// The portal shows its login page: the app fills in the remembered administrator.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/Authenticate?redirectAfterLogin=AccessControl");
		String login = shadowOf(web).getLastEvaluatedJavascript();
		// The script must fill in the remembered administrator's stored email and password.
		assertTrue(login.contains("val('owner@example.test')"));
		assertTrue(login.contains("val('Secret123')"));

		// Three pages, then back to the first: the next back leaves the portal.
		shadowOf(web).setCanGoBack(true);
		for (String url : new String[] {"https://portal.example/#/Users", "https://portal.example/#/Events", "https://portal.example/#/Groups"}) {
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
		}
		// Back from the third page: canGoBack is true, so the page calls goBack instead of
		// finishing, and the test then reports the previous page as loaded, as a real WebView
		// would.
		page.onBackPressed();
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/#/Events");
		page.onBackPressed();
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://portal.example/#/Users");
		page.onBackPressed();
		// There are two goBack calls, one from the third page and one from the second; the third
		// press, on the first page, finishes the activity even though canGoBack is still true.
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertTrue(page.isFinishing());
	}

	@Test
	public void auditTrailButtonOpensThePortalsEvents() throws Exception {
		Activity home = DeviceHome.home(server, "RAS-100001");
		Activity page = DeviceHome.loginAfter(home, R.id.home_bottom_row_audit_trail);

		assertEquals(DeviceHistoryActivity.class, page.getClass());
		// On this path the loaded address goes straight to the portal's authenticate page with
		// Events as the redirect, unlike the access-control path above.
		assertEquals("https://portal.smartlock.example/Authenticate?redirectAfterLogin=Events",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
