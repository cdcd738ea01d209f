/*
 * Adapter that shows each device stored in the DeviceDataManager as a row with rename and delete
 * buttons. getCount takes the manager's row count. getView runs a fresh query for each row, moves
 * the cursor to that position and labels the row with the model plus the name or serial. One
 * OnClick listener per view is kept in the view's tags and given the current position on each
 * bind. Rename and delete pass that position back to the manager and then call
 * notifyDataSetChanged.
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

import com.minelix.dac200t.DeviceDataManager;
import com.minelix.dac200t.R;

public class DevicesListAdapter extends BaseAdapter {

	protected static final String LOG_TAG = "DevicesListAdapter";
	private Context context;
	private DeviceDataManager ddm;
	public DevicesListAdapter(Context context, DeviceDataManager ddm) {
		this.context = context;
		this.ddm = ddm;
	}
	
	@Override
	public int getCount() {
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

		ViewHolder holder = null;
		OnClick listener = null;
		// A new row gets a holder and a listener stored as tags, with the listener keyed by the
		// rename button's id. A recycled row gets both back, so no new listeners are created.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.deviceslistitem, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.btn_rename = (Button)convertView.findViewById(R.id.renamebtn);
			holder.btn_delete = (Button)convertView.findViewById(R.id.deletebtn);
			
			listener = new OnClick();
			holder.btn_rename.setOnClickListener(listener);
			holder.btn_delete.setOnClickListener(listener);
			
			convertView.setTag(holder);
			convertView.setTag(holder.btn_rename.getId(), listener);
		} else {
			holder = (ViewHolder) convertView.getTag();
			listener = (OnClick) convertView.getTag(holder.btn_rename.getId());
		}
		// The cursor has no selection and is closed below. So position indexes every stored device
		// in the order the manager returns them.
		Cursor c = ddm.query(new String[] { "serial_num", 
				"name",
				"lan_ip",
				"wifi_ip",
				"model" }, null, null);
		c.moveToPosition(position);
		// For a position past the last row, the cursor ends up after the last row, and the
		// recycled row keeps its old text.
		if (!c.isAfterLast()) {
			String model = c.getString(c.getColumnIndex("model"));
			String name = c.getString(c.getColumnIndex("name"));
			String serial_num = c.getString(c.getColumnIndex("serial_num"));
			String lan_ip = c.getString(c.getColumnIndex("lan_ip"));
			String wifi_ip = c.getString(c.getColumnIndex("wifi_ip"));
			// An unnamed device shows its serial instead. For example, model "DAC" with serial
			// "123" gives "DAC - 123".
			if (TextUtils.isEmpty(name)) {
				holder.name.setText(model + " - " + serial_num);
			}else {
				holder.name.setText(model + " - " + name);
			}

			// Blue marks a device with a LAN or Wi-Fi address, and black marks one with neither.
			if (TextUtils.isEmpty(lan_ip) && TextUtils.isEmpty(wifi_ip)) {
				holder.name.setTextColor(context.getResources().getColor(R.color.black));
			}else {
				holder.name.setTextColor(context.getResources().getColor(R.color.blue));
			}
		}
		c.close();
		
		// Set on every bind, because a recycled view's listener would otherwise keep the previous
		// row's position.
		listener.setPosition(position);
		return convertView;
	}
	
	private class ViewHolder 
	{
		TextView name;
		Button btn_rename;
		Button btn_delete;
	}
	
	class OnClick implements View.OnClickListener  
	{
		/**
		 * Read when a dialog button is pressed, not when the dialog opens, so it follows whichever
		 * row this view is bound to at that moment.
		 */
		int position;
		public void setPosition(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.renamebtn:
				final EditText name = new EditText(context);
				new AlertDialog.Builder(
						context).setTitle("input name")
						.setIcon(android.R.drawable.ic_dialog_info).setView(name)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int i) {
								Log.i(LOG_TAG, name.getText().toString());
								// The list position is passed as the id, and redrawing makes the
								// new name appear.
								ddm.UpdateDeviceNameByid(position, name.getText().toString());
								DevicesListAdapter.this.notifyDataSetChanged();
							}
						})
						.setNegativeButton("Cancle", null).show();
				break;
			case R.id.deletebtn:
			{
				new AlertDialog.Builder(
						context)
						.setMessage("Delete this device?")
						.setPositiveButton(
								context.getResources().getString(
										R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Deletes by list position, then redraws so the count and
										// rows shrink to match the manager.
										ddm.DeleteDeviceByid(position);
										DevicesListAdapter.this.notifyDataSetChanged();
									}
								})
						.setNegativeButton(
								context.getResources().getString(
										R.string.no), null)
						.show();
			}
			break;
			default:
				break;
			}

		}

	}
}
