/*
 * Tests that Nest devices chosen in the settings appear on the home screen. The NestAPI singleton
 * gets an update parsed from JSON with one thermostat and one smoke alarm. The test then signs in
 * with a typed token, which is saved in the app's preferences, switches both device kinds on and
 * picks each device. After backing out to home, it checks the temperature text and the colour of
 * the alarm light.
 */
package com.pelmeren.securemotesmartapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nestlabs.sdk.GlobalUpdate;
import com.nestlabs.sdk.NestAPI;
import com.pelmeren.securemotesmartapp.JobTest;
import com.pelmeren.securemotesmartapp.R;

import hosts.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Signing in to Nest and choosing a thermostat and a Protect shows them on the home screen. */
public class NestCameraSettingsTest extends JobTest {

	@Test
	public void theChosenThermostatAndProtectShowOnTheHomeScreen() throws Exception {
		Activity home = DeviceHome.join("RAS-100001");
		// What the Nest service reports for the user's home.
		NestAPI.getInstance().update(new ObjectMapper().readValue("{\"thermostats\":[{\"device_id\":\"t1\","
				+ "\"name\":\"Hallway\",\"name_long\":\"Hallway Thermostat\",\"is_online\":true,\"ambient_temperature_f\":71.5}],"
				+ "\"smoke_co_alarms\":[{\"device_id\":\"p1\",\"name\":\"Kitchen\",\"name_long\":\"Kitchen Protect\","
				+ "\"is_online\":true,\"ui_color_state\":\"green\"}]}", GlobalUpdate.class));

		NavigationView drawer = home.findViewById(R.id.nav_view);
		((SecuRemoteSmart) home).onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_third_party_product));
		AndroidHost.idle(1000);
		ShadowActivity.IntentForResult products = shadowOf(home).getNextStartedActivityForResult();
		Activity options = Robolectric.buildActivity(DeveloperOptionsActivity.class, products.intent).setup().get();
		// App-level starts are drained, so startNext below picks up the Nest screen opened by the
		// click.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the start opened is done with
		}
		options.findViewById(R.id.help_nest_camera_settings).performClick();
		Activity nest = AndroidHost.startNext();
		assertEquals(NestCameraSettings.class, nest.getClass());
		((EditText) nest.findViewById(R.id.edt_nest_token)).setText("c.nest-token");
		nest.findViewById(R.id.txt_nest_sign_in).performClick();
		AndroidHost.idle(1000);
		// Signing in saves the typed token under the "token" key.
		assertEquals("c.nest-token", SecuRemoteSmartApp.get(home).getPreferences().getString("token", null));

		// Rows: Thermostat header, its device, Protect header, its device. Switch both kinds on, pick each device.
		ListView list = nest.findViewById(R.id.lv_nest_devices);
		// Four rows: the thermostat header, its device, the alarm header and its device.
		assertEquals(4, list.getAdapter().getCount());
		// The kind switches sit on the header rows, 0 and 2; the device rows, 1 and 3, are picked
		// next.
		list.getChildAt(0).findViewById(R.id.nest_camera_setting).performClick();
		list.getChildAt(2).findViewById(R.id.nest_camera_setting).performClick();
		AndroidHost.idle(500);
		assertEquals("Hallway Thermostat", ((TextView) list.getChildAt(1).findViewById(R.id.txtchildname)).getText().toString());
		list.getChildAt(1).findViewById(R.id.layoutchild).performClick();
		list.getChildAt(3).findViewById(R.id.layoutchild).performClick();
		AndroidHost.idle(500);
		nest.findViewById(R.id.title_bar_back).performClick();
		options.findViewById(R.id.title_bar_back).performClick();
		shadowOf(home).receiveResult(products.intent, Activity.RESULT_CANCELED, null);
		// The long idle gives home time to read the chosen devices after the result arrives.
		AndroidHost.idle(3000);

		// An ambient 71.5 is shown as 71 with the degree-Fahrenheit sign, so the fraction is
		// dropped.
		assertEquals("71\u2109", ((TextView) home.findViewById(R.id.txtnesttem)).getText().toString());
		View led = home.findViewById(R.id.nestled);
		assertTrue(led.isShown());
		// The green ui_color_state is shown as the green rounded drawable.
		assertEquals(R.drawable.rounded_green, shadowOf(((ImageView) led).getDrawable()).getCreatedFromResId());
	}
}
