/*
 * Follows the stored-devices screen opened from the main screen's settings. Its rows read model -
 * name, blue for a device that answered the last search and black for one that did not. A left
 * swipe opens a row's Rename and Delete, and Add searches again, updating both this list and the
 * main screen.
 */
package com.minelix.dac200t.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.minelix.dac200t.AppTestBase;
import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DevicesTest extends AppTestBase {

	private static TextView row(ListView list, int position) {
		// A fresh row is built each call, so it shows the adapter's current data rather than a
		// stale child.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.name);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void listsRenamesSearchesAndDeletesStoredDevices() throws Exception {
		device("127.0.0.1", "DAC200ts", "3331544300000001");
		MainDisplayActivity main = openMain();
		click(main, R.id.settingbtn);
		SettingActivity settings = next(main, SettingActivity.class);
		pick((ListView) settings.findViewById(R.id.list), 0);
		DevicesActivity devices = next(settings, DevicesActivity.class);
		SwipeListView list = devices.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("DAC200ts - 3331544300000001", row(list, 0).getText().toString());
		assertEquals(app.getResources().getColor(R.color.blue), row(list, 0).getCurrentTextColor());

		// swiped left, the row slides aside to half the screen and shows Rename and Delete
		int width = list.getWidth();
		// Touches sit mid-height on the first row and move from near the right edge to near the
		// left in two steps.
		float y = list.getChildAt(0).getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, width - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, width / 2f, y);
		touch(list, MotionEvent.ACTION_MOVE, 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		View front = list.getChildAt(0).findViewById(R.id.front);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, DevicesActivity.deviceWidth);
		// The front ends shifted left by the list width less half of deviceWidth; with a 480 px
		// list on a 480 px screen that is -240.
		assertEquals(-(width - DevicesActivity.deviceWidth / 2), front.getTranslationX(), 0.5f);
		list.getChildAt(0).findViewById(R.id.renamebtn).performClick();
		// Rename first slides the row closed; the dialog it then opens has the name field as its
		// view.
		assertEquals(0f, front.getTranslationX(), 0f);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Den");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("DAC200ts - Den", row(list, 0).getText().toString());

		// Add searches again: a second device is listed and the main screen takes the new name
		stand.close();
		device("127.0.0.1", "DAC200ts", "3331544300000001", "127.0.0.2", "TL300d", "3331544300000002");
		click(devices, R.id.addbtn);
		// The stored name survives the search and reaches the main screen's room button.
		waitFor(() -> list.getAdapter().getCount() == 2 && text(main, R.id.roombtn).equals("Den"));
		assertEquals("TL300d - 3331544300000002", row(list, 1).getText().toString());

		// a device that no longer answers is listed offline, in black, and can be deleted
		stand.close();
		device("127.0.0.1", "DAC200ts", "3331544300000001");
		click(devices, R.id.addbtn);
		int black = app.getResources().getColor(R.color.black);
		waitFor(() -> row(list, 1).getCurrentTextColor() == black);
		assertEquals(app.getResources().getColor(R.color.blue), row(list, 0).getCurrentTextColor());
		// The Delete button is taken from the row rebuilt over the list's second child, the view
		// on screen, and then confirmed.
		list.getAdapter().getView(1, list.getChildAt(1), list).findViewById(R.id.deletebtn).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("DAC200ts - Den", row(list, 0).getText().toString());
	}
}
