/*
 * Drives MainDisplayActivity against DeviceStandIn devices on loopback addresses, each test
 * starting from the base class's fresh state. Actions are clicks, popup picks and dialog buttons.
 * Results are awaited with waitFor, which pumps the main looper until the screen shows them, and
 * are then checked against the device's fields. Tests also write those fields to change what the
 * next poll reports.
 */
package com.minelix.dac200t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import devicestub.DeviceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTestBase {

	@Test
	public void openingSearchesStoresConnectsAndDrawsTheDeviceStatus() throws Exception {
		// The arguments are address, model and serial; until a name is stored, the room button
		// shows the serial.
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		assertEquals("DAC200ts", text(main, R.id.modeltxt));
		assertEquals("3331544300000001", text(main, R.id.roombtn));
		assertEquals("COAXIAL 1", text(main, R.id.sourcetxt));
		assertEquals("S:96kHz", text(main, R.id.sclock));
		assertEquals("O:96kHz", text(main, R.id.oclock));
		assertEquals("VOL -30.0", text(main, R.id.vol));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tube).getVisibility());
		assertEquals(R.drawable.brightness3, shadowOf(main.findViewById(R.id.displayimg).getBackground()).getCreatedFromResId());
		// Connecting records the serial as the current device and stores a row keyed by serial
		// with the address it answered from.
		assertEquals("3331544300000001", AppConfig.getAppConfig(app).getConnectSN());
		Cursor stored = DeviceDataManager.getDDM(app).query(null, "serial_num=?", new String[] {"3331544300000001"});
		assertTrue(stored.moveToFirst());
		assertEquals("127.0.0.1", stored.getString(stored.getColumnIndex("lan_ip")));

		// the poll picks up what changes on the device: on Bluetooth the BT state replaces the clocks
		dac.source = 5;
		// Nothing is clicked, so only a later poll can bring the new source to the screen.
		waitFor(() -> text(main, R.id.bttxt).equals("BT PAIRING"));
		assertEquals(View.GONE, main.findViewById(R.id.clocklayout).getVisibility());
	}

	@Test
	public void noDeviceAsksToSearchAgainAndYesSearches() throws Exception {
		// No device is started yet, so the search gets no answer and the room button stays empty.
		MainDisplayActivity main = Robolectric.buildActivity(MainDisplayActivity.class).setup().get();
		waitFor(() -> "No device answered. Search again?".equals(dialogMessage()));
		assertEquals("", text(main, R.id.roombtn));
		// Started only now, the device is found by the new search that Yes begins.
		device("127.0.0.1", "TL300d", "3331544300000002");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> text(main, R.id.roombtn).equals("3331544300000002"));
	}

	@Test
	public void withoutWifiTheNetworkErrorShows() throws Exception {
		StartApp.connectWifi(app, false);
		Robolectric.buildActivity(MainDisplayActivity.class).setup();
		// Wi-Fi was marked down before setup, and the error already shows when setup returns, so
		// no wait is needed.
		assertEquals("Wi-Fi is not connected. Please check the network.", dialogMessage());
	}

	@Test
	public void powerTurnsTheDeviceOffAndOn() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		// Each press toggles power: 0 on the device with POWER OFF shown, then 1 with the source
		// back.
		click(main, R.id.powerbtn);
		waitFor(() -> text(main, R.id.sourcetxt).equals("POWER OFF"));
		assertEquals(0, dac.power);
		// while off, the controls say so instead of sending
		click(main, R.id.btn_2);
		assertEquals("Your  is off. Turn it on first.", dialogMessage());
		click(main, R.id.powerbtn);
		waitFor(() -> text(main, R.id.sourcetxt).equals("COAXIAL 1"));
		assertEquals(1, dac.power);
	}

	@Test
	public void clockInputOnModelOneAndCinemaBypassOnModelThreeAfterItsWarning() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		click(main, R.id.btn_1);
		waitFor(() -> text(main, R.id.clockin).equals("NO CLOCK"));
		assertEquals(1, dac.clock);
		stand.close();

		DeviceStandIn.Device si = device("127.0.0.2", "SI300.2d", "3331544300000003");
		si.source = 9;
		AppConfig.getAppConfig(app).setValue("BROADCAST_IP", "127.0.0.2");
		MainDisplayActivity amp = openMain();
		assertEquals("LINE 3", text(amp, R.id.sourcetxt));
		click(amp, R.id.btn_1);
		assertEquals("Cinema bypass passes the input at full volume. Continue?", dialogMessage());
		// Nothing is sent until Yes; only then does cinema become 1.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> text(amp, R.id.bttxt).equals("CINEMA BYPASS ON"));
		assertEquals(1, si.cinema);
	}

	@Test
	public void brightnessCyclesAndTubeToggles() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		int[] expected = {3, 0, 1, 2};
		for (int brightness : expected) {
			click(main, R.id.btn_2);
			// Waiting for btn_2 to be enabled as well as for the value keeps each press from being
			// made before the previous one has finished.
			waitFor(() -> main.findViewById(R.id.btn_2).isEnabled() && dac.brightness == brightness);
		}
		// The device value wraps from 3 to 0, and after four presses the image is again
		// brightness3, as on opening.
		assertEquals(R.drawable.brightness3, shadowOf(main.findViewById(R.id.displayimg).getBackground()).getCreatedFromResId());
		click(main, R.id.btn_3);
		waitFor(() -> main.findViewById(R.id.tube).getVisibility() == View.INVISIBLE);
		assertEquals(0, dac.tube);
	}

	@Test
	public void volumeBarUpDownMuteAndSlider() throws Exception {
		DeviceStandIn.Device dac = device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		View bar = main.findViewById(R.id.volumebar);
		assertEquals(View.GONE, bar.getVisibility());
		click(main, R.id.volbtn);
		assertEquals(View.VISIBLE, bar.getVisibility());
		click(main, R.id.volumeupbtn);
		// Each step moves the volume by 0.5: -30.0 up to -29.5, then down again.
		waitFor(() -> text(main, R.id.vol).equals("VOL -29.5"));
		click(main, R.id.volumedownbtn);
		waitFor(() -> text(main, R.id.vol).equals("VOL -30.0") && main.findViewById(R.id.volumedownbtn).isEnabled());
		main.findViewById(R.id.volumedownbtn).performLongClick();
		waitFor(() -> text(main, R.id.vol).equals("MUTE"));
		assertEquals(1, dac.mute);

		SeekBar slider = main.findViewById(R.id.seekbar_volume);
		slider.setProgress(200);
		// setProgress does not call onStopTrackingTouch, so the test calls it as a lifted finger
		// would; progress 200 is expected to arrive as 1.5.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		waitFor(() -> dac.vol == 1.5f && text(main, R.id.vol).equals("VOL 1.5"));
		click(main, R.id.volbtn);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void inputPopupSendsTheRowsSourceAndTheLastRowIsCinema() throws Exception {
		DeviceStandIn.Device tl = device("127.0.0.1", "TL300d", "3331544300000002");
		MainDisplayActivity main = openMain();
		click(main, R.id.btn_4);
		ListView inputs = popupList();
		assertEquals(10, inputs.getAdapter().getCount());
		// Row indexes are not source numbers: row 2 sends source 3, and the last row, 9, sends
		// source 0 shown as CINEMA.
		pick(inputs, 2);
		waitFor(() -> text(main, R.id.sourcetxt).equals("OPTICAL"));
		assertEquals(3, tl.source);
		click(main, R.id.btn_4);
		pick(popupList(), 9);
		waitFor(() -> text(main, R.id.sourcetxt).equals("CINEMA"));
		assertEquals(0, tl.source);
	}

	@Test
	public void sampleRatePopupListsRatesFromTheSampleClockUpAndSendsTheSrcId() throws Exception {
		DeviceStandIn.Device tl = device("127.0.0.1", "TL300d", "3331544300000002");
		MainDisplayActivity main = openMain();
		click(main, R.id.btn_3);
		ListView rates = popupList();
		String[] expected = {"DSD256", "DSD128", "DSD64", "768 kHz", "384 kHz", "192 kHz", "96 kHz"};
		assertEquals(expected.length, rates.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], rates.getAdapter().getItem(i));
		}
		pick(rates, 5);
		waitFor(() -> text(main, R.id.oclock).equals("O:192kHz"));
		// Row 5, 192 kHz, is expected on the device as src "6", and row 4, 384 kHz, as "8".
		assertEquals("6", tl.src);
		click(main, R.id.btn_3);
		pick(popupList(), 4);
		waitFor(() -> text(main, R.id.oclock).equals("O:384kHz"));
		assertEquals("8", tl.src);
	}

	@Test
	public void roomPopupListsOnlineDevicesAndPickingOneMakesItCurrent() throws Exception {
		device("127.0.0.1", "DAC200ts", "3331544300000001", "127.0.0.2", "TL300d", "3331544300000002");
		MainDisplayActivity main = openMain();
		waitFor(() -> DeviceDataManager.getDDM(app).getDBSize() == 2);
		String first = text(main, R.id.roombtn);
		click(main, R.id.roombtn);
		ListView rooms = popupList();
		assertEquals(2, rooms.getAdapter().getCount());
		// Which device connects first is not fixed, so the other one is picked; the index takes
		// row 0 as the serial ending 01 and row 1 as the other.
		int other = first.equals("3331544300000001") ? 1 : 0;
		assertTrue(rooms.getAdapter().getItem(0).toString().matches("(DAC200ts|TL300d) - 33315443000000\\d\\d"));
		pick(rooms, other);
		String picked = rooms.getAdapter().getItem(other).toString();
		// Rows read model - serial, so the picked row must start with the shown model and end with
		// the shown room text.
		waitFor(() -> picked.endsWith(text(main, R.id.roombtn)) && picked.startsWith(text(main, R.id.modeltxt)));
		assertFalse(first.equals(text(main, R.id.roombtn)));
		assertEquals(text(main, R.id.roombtn), AppConfig.getAppConfig(app).getConnectSN());
	}
}
