/*
 * Checks MjpegInputStream against a local camera: frames are read one after another, and a camera
 * that no longer listens gives null instead of a stream. It runs on a plain Application, so the
 * app's own application class is not started.
 */
package com.pelmeren.securemotesmartapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import hosts.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frames of an IP camera's MJPEG stream, read one by one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MjpegInputStreamTest {

	@Test
	public void readsTheFramesOfTheCamerasStreamInTurn() throws Exception {
		CameraStandIn camera = CameraStandIn.start();
		try (MjpegInputStream in = MjpegInputStream.read("http://" + camera.address() + ":" + camera.port()
				+ "/videostream.cgi", "admin", "secret")) {
			// The stand-in's frames are blue, green and red, over and over.
			int[] colours = {0x1565C0, 0x2E7D32, 0xC62828, 0x1565C0};
			// Four reads, so the fourth shows that the cycle starts over with blue.
			for (int colour : colours) {
				Bitmap frame = in.readMjpegFrame();
				assertEquals(320, frame.getWidth());
				assertEquals(240, frame.getHeight());
				int pixel = frame.getPixel(5, 5);
				// Each channel may differ by up to 8, because JPEG shifts colours slightly. For
				// blue, 0x1565C0 >> 16 is 0x15, and the pixel's red byte must be within 8 of it.
				assertEquals(colour >> 16, (pixel >> 16) & 0xFF, 8);
				assertEquals((colour >> 8) & 0xFF, (pixel >> 8) & 0xFF, 8);
				assertEquals(colour & 0xFF, pixel & 0xFF, 8);
			}
		} finally {
			camera.stop();
		}
	}

	@Test
	public void aCameraThatDoesNotAnswerGivesNoStream() throws Exception {
		CameraStandIn camera = CameraStandIn.start();
		int port = camera.port();
		// The port is taken and the camera then stopped, so nothing listens there and read returns
		// null.
		camera.stop();
		assertNull(MjpegInputStream.read("http://127.0.0.1:" + port + "/videostream.cgi", "admin", "secret"));
	}
}
