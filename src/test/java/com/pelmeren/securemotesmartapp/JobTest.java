/*
 * Base for the Robolectric job tests: AndroidHost prepares one server before any test of a class
 * runs, and the app's data is cleared after every test.
 */
package com.pelmeren.securemotesmartapp;

import hosts.AndroidHost;
import hosts.WebServiceStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the job tests share: the stand-ins start before the app does, and after each test the app's data is gone, as
 * on a new install (a test class that also needs the server to forget overrides uninstall).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/**
	 * Static, so the server and what it holds last across all tests of a class; only the app side
	 * is reset per test.
	 */
	protected static WebServiceStandIn server;

	@BeforeClass
	public static void beforeTheAppStarts() throws Exception {
		server = AndroidHost.prepare(null);
	}

	@After
	public void uninstall() {
		AndroidHost.clearData();
	}
}
