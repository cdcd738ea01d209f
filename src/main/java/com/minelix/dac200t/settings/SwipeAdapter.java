/*
 * Lists the stored devices in a swipe list and lets each row be renamed or deleted. getCount asks
 * DeviceDataManager for its size, and getView re-queries the device table on every bind and reads
 * the row at the list position. Each recycled row keeps one OnClick listener under a keyed tag,
 * and getView updates that listener's position on every bind. The rename and delete buttons close
 * the swiped row, confirm in a dialog, pass the row position to DeviceDataManager and then call
 * notifyDataSetChanged so getView rebuilds the rows.
 */
package com.minelix.dac200t.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.minelix.dac200t.DeviceDataManager;
import com.minelix.dac200t.R;

public class SwipeAdapter extends BaseAdapter {
	protected static final String LOG_TAG = "SwipeAdapter";
	private LayoutInflater mInflater;
	private Context context;
	private DeviceDataManager ddm;
	private SwipeListView mSwipeListView;

	/**
	 * textViewResourceId is accepted but never stored; rows always use R.layout.package_row.
	 */
	public SwipeAdapter(Context context, int textViewResourceId,
	        DeviceDataManager ddm, SwipeListView mSwipeListView) {
		super();
		this.context = context;
		this.ddm = ddm;
		this.mSwipeListView = mSwipeListView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The row count comes from the device store, not from a cached list, so it reflects
		// renames and deletes as soon as notifyDataSetChanged runs.
		return ddm.getDBSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OnClick listener;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.package_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.btn_rename = (Button) convertView.findViewById(R.id.renamebtn);
			holder.btn_delete = (Button) convertView.findViewById(R.id.deletebtn);
			convertView.setTag(holder);

			listener = new OnClick();
			holder.btn_rename.setOnClickListener(listener);
			holder.btn_delete.setOnClickListener(listener);

			convertView.setTag(holder);
			// The listener is stored under the rename button's id as the tag key, so a recycled
			// row gets back the same listener object instead of a new one.
			convertView.setTag(holder.btn_rename.getId(), listener);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			listener = (OnClick) convertView.getTag(holder.btn_rename.getId());
		}

		String[] coloumns = new String[] {
		        "serial_num",
		        "name",
		        "lan_ip",
		        "wifi_ip",
		        "model",
		};

		// With no selection arguments the query returns every device, and the cursor row order is
		// what ties a list position to a device.
		Cursor c = ddm.query(coloumns, null, null);
		c.moveToPosition(position);
		// If the position is past the last row, moveToPosition leaves the cursor after the end and
		// the recycled row keeps whatever text it showed before.
		if (!c.isAfterLast()) {
			int model = c.getInt(c.getColumnIndex("model"));
			String name = c.getString(c.getColumnIndex("name"));
			String serial_num = c.getString(c.getColumnIndex("serial_num"));
			String lan_ip = c.getString(c.getColumnIndex("lan_ip"));
			String wifi_ip = c.getString(c.getColumnIndex("wifi_ip"));

			Log.d(LOG_TAG, "model = " + model + " name = " + name + " serial_num = " + serial_num);

			String modelstring = null;
			switch (model) {
			case 1:
				modelstring = context.getString(R.string.dac200ts);
				break;
			case 2:
				modelstring = context.getString(R.string.tl300d);
				break;
			case 3:
				modelstring = context.getString(R.string.si300d);
				break;
			default:
				modelstring = "Unknown";
				break;
			}
			// An empty or null name falls back to the serial number; for example, model 2 with no
			// name shows the tl300d string, " - ", then the serial.
			if (TextUtils.isEmpty(name)) {
				holder.name.setText(modelstring + " - " + serial_num);
			}
			else {
				holder.name.setText(modelstring + " - " + name);
			}
			// The label is black only when both the LAN and Wi-Fi addresses are empty; if either
			// one is set, it is blue.
			if (TextUtils.isEmpty(lan_ip) && TextUtils.isEmpty(wifi_ip)) {
				holder.name.setTextColor(context.getResources().getColor(R.color.black));
			}
			else {
				holder.name.setTextColor(context.getResources().getColor(R.color.blue));
			}
		}
		c.close();
		// The position must be refreshed on every bind, because a recycled row's listener still
		// holds the position of the row it showed before.
		listener.setPosition(position);

		return convertView;
	}

	/**
	 * Handles both row buttons and tells them apart by view id; the position is the list position
	 * set in getView.
	 */
	class OnClick implements View.OnClickListener {
		int position;

		public void setPosition(int p) {
			position = p;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.renamebtn:
				mSwipeListView.closeAnimate(position);

				final EditText name = new EditText(context);

				new AlertDialog.Builder(context)
				        .setTitle("Input name")
				        .setIcon(android.R.drawable.ic_dialog_info)
				        .setView(name)
				        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int i) {
						        Log.i(LOG_TAG, name.getText().toString());
						        // The row position is passed as the identifier, so the update
						        // relies on positions matching the order of the store's query.
						        ddm.UpdateDeviceNameByid(position, name.getText().toString());
						        // refresh listview
						        notifyDataSetChanged();
					        }
				        })
				        .setNegativeButton(R.string.cancel, null)
				        .show();

				break;
			case R.id.deletebtn:
				mSwipeListView.closeAnimate(position);
				new AlertDialog.Builder(context)
				        .setMessage("Delete this DAC?")
				        .setPositiveButton(context.getResources().getString(R.string.yes),
				                new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
						                // The row position is again used as the identifier, and
						                // notifyDataSetChanged then re-runs getCount and getView
						                // against the updated store.
						                ddm.DeleteDeviceByid(position);
						                // refresh listview
						                notifyDataSetChanged();
					                }
				                })
				        .setNegativeButton(context.getResources().getString(R.string.no), null)
				        .show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView name;
		Button btn_rename;
		Button btn_delete;
	}

}
