/*
 * Keeps the parent's inflater and list but inflates its own listitem row and holder, adding a
 * check image whose visibility is set afresh on every getView, so a reused row never keeps another
 * row's mark.
 */
package com.minelix.dac200t.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelix.dac200t.GroupAdapter;
import com.minelix.dac200t.R;

import java.util.List;

/**
 * One row a string, with the check mark shown only on the row that SetCheckValue names.
 */
public class ListAdapter extends GroupAdapter {
	/**
	 * -1 matches no position, so no row is checked until a value is set.
	 */
	private int checkValue = -1;

	public ListAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public void SetCheckValue(int value) {
		checkValue = value;
		// Redraws the rows so the mark moves at once.
		notifyDataSetChanged();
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
