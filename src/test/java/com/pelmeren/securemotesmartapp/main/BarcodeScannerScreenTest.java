/*
 * Opens the QR scanner from the splash screen's scan button and feeds it decoded text directly
 * through onQRCodeRead. A code built by DeviceHome.qrCode must open the device screen with the
 * serial and token filled in. Text without those fields finishes the scanner with a toast.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.widget.EditText;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The QR code on the device fills in its serial number and security token. */
public class BarcodeScannerScreenTest extends JobTest {

	@Test
	public void scannedCodeOpensTheDeviceScreenFilledIn() throws Exception {
		BarcodeScannerScreen scanner = openScanner();
		// No corner points are passed; only the decoded text is used here.
		scanner.onQRCodeRead(DeviceHome.qrCode("RAS-000000100001", "TOKEN12345"), new PointF[0]);

		Activity device = AndroidHost.follow(scanner);
		assertEquals(SRDeviceScreen.class, device.getClass());
		assertEquals("RAS-000000100001", ((EditText) device.findViewById(R.id.srdevicescreen_edtserialno)).getText().toString());
		assertEquals("TOKEN12345", ((EditText) device.findViewById(R.id.srdevicescreen_edtsecuritytoken)).getText().toString());
	}

	@Test
	public void codeWithoutTheFieldsIsRefused() throws Exception {
		BarcodeScannerScreen scanner = openScanner();
		scanner.onQRCodeRead("https://example.test/", new PointF[0]);

		// The scanner finishes at once instead of waiting for another scan.
		assertTrue(scanner.isFinishing());
		assertEquals("Invalid QR code.", ShadowToast.getTextOfLatestToast());
	}

	private static BarcodeScannerScreen openScanner() {
		AndroidHost.withBluetoothLe();
		Activity screen = AndroidHost.launch(SplashScreen.class);
		screen.findViewById(R.id.scan_qr).performClick();
		return (BarcodeScannerScreen) AndroidHost.follow(screen);
	}
}
