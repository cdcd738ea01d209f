/*
 * Opens the settings menu from a connected main screen and follows its rows into their screens,
 * checking what each shows and what it sends to the DeviceStandIn device. Choices made in
 * sub-screens return to the menu as activity results, which the test delivers by hand. The reset
 * screens finish themselves and the menu, after which the main screen's room button empties and
 * then fills again as it searches.
 */
package com.minelix.dac200t.settings;

import static com.minelix.dac200t.StartApp.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minelix.dac200t.AppConfig;
import com.minelix.dac200t.AppTestBase;
import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;

import devicestub.DeviceStandIn;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

	private SettingActivity openSettings(MainDisplayActivity main) {
		click(main, R.id.settingbtn);
		return next(main, SettingActivity.class);
	}

	private static boolean checked(ListView list, int row) {
		// A row counts as checked when its btn image is VISIBLE; building a fresh row reads the
		// current check value.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.btn).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuRowsOpenTheirScreensWithADeviceAndAskForOneWithout() throws Exception {
		device("127.0.0.1", "TL300d", "3331544300000002");
		SettingActivity settings = openSettings(openMain());
		ListView list = settings.findViewById(R.id.list);
		Class<?>[] screens = {DevicesActivity.class, VolumeSetupActivity.class, IRControlsActivity.class,
				NetworkActivity.class, ResetActivity.class, SkinActivity.class, AboutActivity.class, FirmwareActivity.class};
		assertEquals(screens.length, list.getAdapter().getCount());
		// Row i must open screens[i]; this model lists all eight.
		for (int i = 0; i < screens.length; i++) {
			pick(list, i);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		// Built without extras, the menu has no connected device, so rows 1 to 4 show the dialog
		// and start nothing.
		SettingActivity unconnected = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int i = 1; i <= 4; i++) {
			pick((ListView) unconnected.findViewById(R.id.list), i);
			assertEquals("No device is connected.", dialogMessage());
			assertNull(shadowOf(unconnected).getNextStartedActivity());
		}
		// model 1 has no firmware row
		Intent dac = new Intent(app, SettingActivity.class).putExtra("model", 1).putExtra("IP", "127.0.0.1");
		SettingActivity dacSettings = Robolectric.buildActivity(SettingActivity.class, dac).setup().get();
		// With the model and IP extras set and model 1, seven rows are listed.
		assertEquals(7, ((ListView) dacSettings.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void skinBlackIsStoredAndTheMainScreenRedrawsBlack() throws Exception {
		device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		SettingActivity settings = openSettings(main);
		pick((ListView) settings.findViewById(R.id.list), 5);
		SkinActivity skin = next(settings, SkinActivity.class);
		ListView skins = skin.findViewById(R.id.list);
		assertTrue(checked(skins, 0));
		// Row 1 is the black skin; picking it stores 1 and moves the check at once.
		pick(skins, 1);
		assertEquals(1, AppConfig.getAppConfig(app).getSkin());
		assertTrue(checked(skins, 1));
		assertFalse(checked(skins, 0));

		// Pausing and resuming makes the main screen redraw with the stored skin.
		mainController.pause().resume();
		assertEquals(R.drawable.bg_contour_black, shadowOf(main.findViewById(R.id.mainlayout).getBackground()).getCreatedFromResId());
		assertEquals(app.getResources().getColor(R.color.white), ((TextView) main.findViewById(R.id.txt_1)).getCurrentTextColor());
	}

	@Test
	public void aboutShowsModelSerialAppVersionAndFirmwareVersion() throws Exception {
		device("127.0.0.1", "TL300d", "3331544300000002");
		SettingActivity settings = openSettings(openMain());
		pick((ListView) settings.findViewById(R.id.list), 6);
		AboutActivity about = next(settings, AboutActivity.class);
		assertEquals("TL300d", text(about, R.id.model));
		assertEquals("This app controls your Amplifier over the network.", text(about, R.id.text_info));
		assertEquals("3331544300000002", text(about, R.id.sn));
		assertEquals("Software Version 1.0", text(about, R.id.softwareversion));
		assertEquals("Version 1.0 2026-01-01", text(about, R.id.firmwareversion));
	}

	@Test
	public void volumeSetupAndIrControlsSendTheRowAndReturnTheAnswer() throws Exception {
		DeviceStandIn.Device tl = device("127.0.0.1", "TL300d", "3331544300000002");
		SettingActivity settings = openSettings(openMain());
		pick((ListView) settings.findViewById(R.id.list), 1);
		// Peeked, not consumed, so next can still start the screen and the result can be delivered
		// for this request later.
		Intent request = shadowOf(settings).peekNextStartedActivity();
		VolumeSetupActivity volume = next(settings, VolumeSetupActivity.class);
		ListView volumes = volume.findViewById(R.id.list);
		assertTrue(checked(volumes, 0));
		pick(volumes, 2);
		// The list is disabled while the choice is sent and enabled again once the device holds
		// the new value.
		assertFalse(volumes.isEnabled());
		waitFor(volumes::isEnabled);
		assertEquals(2, tl.volset);
		assertTrue(checked(volumes, 2));
		assertFalse(checked(volumes, 0));
		assertEquals(1, shadowOf(volume).getResultCode());
		// Result code 1 with the chosen value, delivered to the menu, makes it pass volumesetup 2
		// when it opens the screen again.
		shadowOf(settings).receiveResult(request, 1, shadowOf(volume).getResultIntent());
		pick((ListView) settings.findViewById(R.id.list), 1);
		assertEquals(2, shadowOf(settings).getNextStartedActivity().getIntExtra("volumesetup", -1));

		pick((ListView) settings.findViewById(R.id.list), 2);
		IRControlsActivity ir = next(settings, IRControlsActivity.class);
		ListView codes = ir.findViewById(R.id.list);
		pick(codes, 1);
		// As with volume, the list stays disabled until the device answers.
		assertFalse(codes.isEnabled());
		waitFor(codes::isEnabled);
		assertEquals(1, tl.ircont);
		assertTrue(checked(codes, 1));
		assertEquals(2, shadowOf(ir).getResultCode());
		assertEquals(1, shadowOf(ir).getResultIntent().getIntExtra("ircontrol", -1));
	}

	@Test
	public void networkSettingsSaveWifiAndResetNetworkMakesTheMainScreenSearchAgain() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		ScanResult ap = new ScanResult();
		ap.SSID = "Home Net";
		// The scanned AP is set before the main screen opens; it becomes spinner position 1,
		// selected below.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(ap));
		MainDisplayActivity main = openMain();
		SettingActivity settings = openSettings(main);
		pick((ListView) settings.findViewById(R.id.list), 3);
		NetworkActivity network = next(settings, NetworkActivity.class);
		assertEquals("127.0.0.1", text(network, R.id.ipaddress_value));
		View wifi = network.findViewById(R.id.wifisetting);
		assertEquals(View.GONE, wifi.getVisibility());
		// The Wi-Fi fields appear only with connection row 1, and saving before an AP is chosen
		// stops at a dialog.
		pick((ListView) network.findViewById(R.id.list_connection), 1);
		assertEquals(View.VISIBLE, wifi.getVisibility());
		click(network, R.id.savebtn);
		assertEquals("Please Select a Wi-Fi AP.", dialogMessage());

		((Spinner) network.findViewById(R.id.wifilist)).setSelection(1);
		// The pump lets the spinner's selection reach its listener before the other fields are
		// set.
		pumpUntil(() -> false, 100);
		((EditText) network.findViewById(R.id.wifipassword)).setText("my secret");
		// Address row 1 fills ipedit with the device's current address.
		pick((ListView) network.findViewById(R.id.list_ipaddress), 1);
		assertEquals("127.0.0.1", text(network, R.id.ipedit));
		click(network, R.id.savebtn);
		waitFor(() -> "Save success".equals(dialogMessage()));
		assertEquals("Home Net", dac.ssid);
		assertEquals(1, dac.conn);
		// Saving sends the SSID and sets the device's conn and nettype to 1.
		assertEquals(1, dac.nettype);

		click(network, R.id.resetnetwork);
		// Reset network sets nettype back to 0 and finishes this screen and the menu.
		waitFor(network::isFinishing);
		assertTrue(settings.isFinishing());
		assertEquals(0, dac.nettype);
		// Both waits are needed: the empty room text shows the device was dropped before the
		// search finds it again.
		waitFor(() -> text(main, R.id.roombtn).isEmpty());
		waitFor(() -> text(main, R.id.roombtn).equals("3331544300000001"));
	}

	@Test
	public void resetDeviceConfirmedClosesSettingsAndTheMainScreenSearchesAgain() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		// Changing the source first gives the reset something to undo; afterwards the device's
		// source is 1 again.
		dac.source = 3;
		waitFor(() -> text(main, R.id.sourcetxt).equals("OPTICAL"));
		SettingActivity settings = openSettings(main);
		pick((ListView) settings.findViewById(R.id.list), 4);
		ResetActivity reset = next(settings, ResetActivity.class);
		click(reset, R.id.resetbtn);
		assertEquals("Reset your DAC to its factory settings?", dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(reset::isFinishing);
		assertTrue(settings.isFinishing());
		assertEquals(1, dac.source);
		// As after a network reset, the main screen drops the device, searches again and shows the
		// factory source.
		waitFor(() -> text(main, R.id.roombtn).isEmpty());
		waitFor(() -> text(main, R.id.sourcetxt).equals("COAXIAL 1"));
	}
}
