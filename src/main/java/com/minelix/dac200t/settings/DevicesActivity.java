/*
 * Lists stored devices in a swipe list and lets the user rescan the network. onCreate picks the
 * model title, binds a SwipeAdapter over the DeviceDataManager and creates a UdpSend that reports
 * back through mHandler. handleMsgCallback merges each found device into the manager. When the
 * search finishes, it refreshes the list and posts an update to MainDisplayActivity's static
 * handler, and the same update is posted again when the activity is destroyed.
 */
package com.minelix.dac200t.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.minelix.dac200t.DeviceDataManager;
import com.minelix.dac200t.DeviceInfo;
import com.minelix.dac200t.MainDisplayActivity;
import com.minelix.dac200t.R;
import com.minelix.dac200t.Tool;
import com.minelix.dac200t.UdpSend;

public class DevicesActivity extends Activity
{
	private static final String LOG_TAG = "DevicesActivity";
	private Button btn_back;
	private Button btn_add;
	private SwipeListView list_devices;
	private SwipeAdapter listadpter;
	public static int deviceWidth;
	private TextView txt_model;
	private DeviceDataManager ddm;
	private int model;

	private Handler mHandler;
	private UdpSend udpSend;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		
		model = getIntent().getIntExtra("model", 0);
		txt_model = (TextView)findViewById(R.id.model);
		if (model == 1)
		{
			txt_model.setText(R.string.dac200ts);
		}else if(model == 2)
		{
			txt_model.setText(R.string.tl300d);
		}else if(model == 3)
		{
			txt_model.setText(R.string.si300d);
		}
		list_devices = (SwipeListView) findViewById(R.id.list);
		
		ddm = DeviceDataManager.getDDM(this);
		// With no manager, onCreate returns before the adapter, buttons, handler and UdpSend are
		// set up. The list then stays empty and the buttons have no listeners.
		if (ddm == null) {
			Log.d(LOG_TAG, "ddm is null");
			return;
		}

		listadpter = new SwipeAdapter(this, R.layout.package_row, ddm,
				list_devices);

		list_devices.setAdapter(listadpter);
		list_devices
				.setSwipeListViewListener(new DevicesSwipeListViewListener());
		list_devices.setSwipeMode(3);
		list_devices.setSwipeActionLeft(0);
		deviceWidth = getDeviceWidth();
		// Opening a row leaves an offset of half the screen width, for example 540 px on a 1080 px
		// wide display.
		list_devices.setOffsetLeft(deviceWidth * 1 / 2);
		list_devices.setAnimationTime(0);
		list_devices.setSwipeOpenOnLongPress(false);
		
		
		btn_back=(Button)findViewById(R.id.backbtn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevicesActivity.this.finish();
			}
		});

		btn_add=(Button)findViewById(R.id.addbtn);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ddm!=null)
				{
					ddm.CleanDeviceListNetworkStatus();
				}
				// The null check matters because this listener exists before UdpSend is created at
				// the end of onCreate.
				if(udpSend!=null)
				{
					udpSend.SearchNetworkDevices();
				}
				
				// The wait window stays up until the handler gets STATUS_searchfinish or
				// STATUS_networkErr, and both of those hide it.
				Tool.showWaitWindow(DevicesActivity.this); 
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleMsgCallback(msg);
			}
		};

		udpSend = new UdpSend(mHandler,DevicesActivity.this);
	}

	
	private int getDeviceWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * A CMD_searchdevice message carries a DeviceInfo. Entries with an empty serial number are
	 * dropped and return false, and the rest are merged into ddm without redrawing. The list is
	 * redrawn only when the search finishes, and the caller ignores the return value.
	 */
	private boolean handleMsgCallback(Message msg) {
		Log.i(LOG_TAG, "get msg " + msg.what + " " + msg.obj);
		switch (msg.what) {
		case UdpSend.CMD_searchdevice:
			DeviceInfo devinfo = (DeviceInfo) msg.obj;
			if (TextUtils.isEmpty(devinfo.serial_num)) {
				Log.d(LOG_TAG, "device serial number is null");
				return false;
			}

			ddm.update(devinfo);
			break;
		case UdpSend.STATUS_searchfinish:
			Tool.hideWaitWindow();
			listadpter.notifyDataSetChanged();

			updateCurrentDeviceInfo();
			break;
		case UdpSend.STATUS_networkErr:
			Tool.hideWaitWindow();
			Tool.showNetworkErr(DevicesActivity.this);
			break;
		default:
			break;
		}
		return true;
	}

	class DevicesSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Redraws after a swipe dismissal so the rows match the manager's current data.
			listadpter.notifyDataSetChanged();

		}

	}

	/**
	 * Posts STATUS_updatedeviceInfo to MainDisplayActivity's static handler. It is called after
	 * each finished search and again from onDestroy.
	 */
	private void updateCurrentDeviceInfo() {
		Message msg = new Message();
        msg.what = UdpSend.STATUS_updatedeviceInfo;
        MainDisplayActivity.mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		updateCurrentDeviceInfo();
		super.onDestroy();
	}
}
