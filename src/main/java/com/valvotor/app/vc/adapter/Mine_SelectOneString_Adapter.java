/*
 * Shows a list of strings, one per row in a single TextView. getItem returns the string itself, so
 * a click handler can read the chosen value straight from the adapter.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvotor.app.R;

import java.util.List;

/**
 * 单选字符串列表
 */
public class Mine_SelectOneString_Adapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public Mine_SelectOneString_Adapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder viewHolder;
		// Inflate only when there is no row to recycle; the holder stops the TextView lookup from
		// being repeated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_single_string, null);
			viewHolder.tv_string = (TextView) convertView
					.findViewById(R.id.tv_string);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Elements are shown exactly as given, and a null element appears as empty text.
		viewHolder.tv_string.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_string;
	}
}
