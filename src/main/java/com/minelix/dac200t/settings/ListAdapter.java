package com.minelix.dac200t.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dac200t.R;

import java.util.List;

/**
 * One row a string, with the check mark shown only on the row that SetCheckValue names.
 */
public class ListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> list;
	private int checkValue = -1;

	public ListAdapter(Context context, List<String> list) {
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void SetCheckValue(int value) {
		checkValue = value;
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.listitem, parent, false);
			holder = new ViewHolder();
			holder.item = (TextView) convertView.findViewById(R.id.item);
			holder.check = (ImageView) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item.setText(list.get(position));
		holder.check.setVisibility(position == checkValue ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView item;
		ImageView check;
	}
}
