package com.minelix.dac200t;

import static com.minelix.dac200t.StartApp.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import devicestub.DeviceStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts each test as the app starts on a fresh install: settings and the device list empty, the
 * host's Wi-Fi connected and the search address pointed at the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context app;
	protected DeviceStandIn stand;
	protected ActivityController<MainDisplayActivity> mainController;

	@Before
	public void startFresh() throws Exception {
		setStatic(DeviceDataManager.class, "devicedm", null);
		setStatic(AppConfig.class, "appConfig", null);
		setStatic(Tool.class, "WaitDialog", null);
		setStatic(Tool.class, "Errordialog", null);
		app = RuntimeEnvironment.getApplication();
		StartApp.connectWifi(app, true);
		AppConfig.getAppConfig(app).setValue("BROADCAST_IP", "127.0.0.1");
	}

	@After
	public void stopStandIn() {
		if (stand != null) {
			stand.close();
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Starts the device stand-in with the given address, model, serial triples. */
	protected DeviceStandIn.Device device(String... triples) throws Exception {
		stand = new DeviceStandIn(triples);
		return stand.devices.get(0);
	}

	/** Opens the main screen and waits until it shows a polled device. */
	protected MainDisplayActivity openMain() throws Exception {
		mainController = Robolectric.buildActivity(MainDisplayActivity.class).setup();
		MainDisplayActivity main = mainController.get();
		// a status reply comes as one message a token; OCLK is among the last
		waitFor(() -> main.devicestatus.oclock != null);
		pumpUntil(() -> false, 100);
		return main;
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue("timed out", pumpUntil(condition, 10000));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static void clickDialog(int which) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		pumpUntil(() -> false, 50);
	}

	/** The list of the popup most recently shown (rooms, inputs or sample rates). */
	protected static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.lvGroup);
	}

	protected static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Starts the activity that activity asked for, as the system would. */
	protected static <T extends Activity> T next(Activity activity, Class<T> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
