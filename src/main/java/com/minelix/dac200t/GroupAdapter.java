/*
 * Feeds a list view one row per string: a group_item_view row is inflated only when the list view
 * has none to reuse, and its TextView is kept in a ViewHolder stored as the row's tag, so a reused
 * row only has its text reset.
 */
package com.minelix.dac200t;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the room, input and sample-rate popups: one string a row.
 */
public class GroupAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		// The caller's list is held, not copied, and subclasses read rows from this same field.
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view, parent, false);
			holder = new ViewHolder();
			holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupItem.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView groupItem;
	}
}
