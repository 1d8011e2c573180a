/*
 * Checks the dev kit screens by setting how the kit answers DevkitOperation. Each test joins its
 * own dev kit serial and registers an answer for command 15. It opens a tile from the home grid
 * and pumps the kit until the screen opens. Then it reads what the screen shows and the bytes that
 * the app sent, at offset CONFIG.
 */
package com.pelmeren.securemotesmartapp.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.main.DeviceHome;

import hosts.BleAnswers;
import hosts.BleDeviceStandIn;

import org.junit.Test;

/** The dev kit's tiles on the home page open its sensor and actuator screens, which talk DevkitOperation. */
public class DevKitTest extends JobTest {

	/**
	 * The command number under which the answers and the recorded frames are kept.
	 */
	private static final int DEVKIT_OPERATION = 15;
	/** Where the operation's bytes stand in the frame's header: after serial, token, phone id and time. */
	private static final int CONFIG = 16 + 10 + 16 + 4;

	@Test
	public void temperatureTileReadsTheSensor() throws Exception {
		String serial = "DEVKIT-000000001";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn kit = DeviceHome.device(server, serial, "00:11:22:33:44:77");
		// For the answer bytes 1, 0x09, 0xC4, the screen must show "25.0".
		BleAnswers answers = new BleAnswers(kit).answer(DEVKIT_OPERATION, frame -> new byte[] {1, 0x09, (byte) 0xC4});
		tile(home, "Temperature Sensor").performClick();
		TemperatureScreenActivity screen = DeviceHome.pump(kit, TemperatureScreenActivity.class, 5000);
		assertNotNull(screen);
		assertTrue(DeviceHome.run(kit, () -> "25.0".equals(text(screen, R.id.btntempvalue)), 30000));
		assertEquals("Connected", text(screen, R.id.txtseraching));
		// The first request carries 01 63 at bytes 46 and 47, CONFIG being 16 + 10 + 16 + 4.
		byte[] payload = answers.frames(DEVKIT_OPERATION).get(0);
		assertEquals("01 63", String.format("%02X %02X", payload[CONFIG], payload[CONFIG + 1]));
	}

	@Test
	public void relayIsPushedOnAndReportsItsState() throws Exception {
		String serial = "DEVKIT-000000002";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn kit = DeviceHome.device(server, serial, "00:11:22:33:44:78");
		int[] relay = {0};
		// The answer sees each frame with two more leading bytes than answers.frames records, so 2
		// + CONFIG here and CONFIG below point at the same 05 09 pair.
		BleAnswers answers = new BleAnswers(kit).answer(DEVKIT_OPERATION, frame -> {
			if (frame[2 + CONFIG] == 5 && frame[3 + CONFIG] == 9) {
				// Only a 05 09 frame flips the relay, and every answer reports 5 with the current
				// state.
				relay[0] ^= 1;
			}
			return new byte[] {5, (byte) relay[0]};
		});
		tile(home, "Relay").performClick();
		RelayScreenActivity screen = DeviceHome.pump(kit, RelayScreenActivity.class, 5000);
		assertTrue(DeviceHome.run(kit, () -> "Connected".equals(text(screen, R.id.txtseraching)), 30000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relPush).getVisibility());

		screen.findViewById(R.id.imgPushButton).performClick();
		assertTrue(DeviceHome.run(kit, () -> screen.findViewById(R.id.relRelease).getVisibility() == View.VISIBLE, 30000));
		// One push flips the relay once, from 0 to 1.
		assertEquals(1, relay[0]);
		// The last frame sent is the push.
		byte[] payload = answers.frames(DEVKIT_OPERATION).get(answers.frames(DEVKIT_OPERATION).size() - 1);
		assertEquals("05 09", String.format("%02X %02X", payload[CONFIG], payload[CONFIG + 1]));
	}

	@Test
	public void motionReadingWithHexLetterShowsMotion() throws Exception {
		String serial = "DEVKIT-000000003";
		Activity home = DeviceHome.join(serial);
		BleDeviceStandIn kit = DeviceHome.device(server, serial, "00:11:22:33:44:79");
		// The reading 0x0A, whose hex digit is the letter A, must still show motion.
		new BleAnswers(kit).answer(DEVKIT_OPERATION, frame -> new byte[] {10, 0x0A});
		tile(home, "Motion").performClick();
		MotionScreenActivity screen = DeviceHome.pump(kit, MotionScreenActivity.class, 5000);
		assertTrue(DeviceHome.run(kit, () -> screen.findViewById(R.id.txtOffmotion).getVisibility() == View.VISIBLE, 30000));
	}

	/** The tile of the dev kit grid on the home page that shows the name. */
	static View tile(Activity home, String name) {
		// Looks only through the grid's children as they are now, and throws AssertionError when
		// no tile has that name.
		GridView grid = home.findViewById(R.id.grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.txtDevKitName)).getText().toString())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no tile " + name);
	}

	static String text(Activity screen, int id) {
		// Text of a TextView on the screen.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
