/*
 * Shows award records as list rows. Each row copies the child name, grade name, award name,
 * content and creation time from a bean into the TextViews of a recycled row, which are cached in
 * a ViewHolder kept as the row's tag.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.model.bean.Mine_HonorWall_Bean;

import java.util.List;

/**
 * 荣誉墙(颁发的奖状)
 */
public class Mine_Honor_Adapter extends BaseAdapter {
	private Context context;
	private List<Mine_HonorWall_Bean> honorList;

	public Mine_Honor_Adapter(Context context, List<Mine_HonorWall_Bean> honorList) {
		this.context = context;
		this.honorList = honorList;
	}

	@Override
	public int getCount() {
		return honorList.size();
	}

	@Override
	public Object getItem(int position) {
		return honorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is fetched before the row is prepared, so a position outside the list throws at
		// this point.
		Mine_HonorWall_Bean honor = honorList.get(position);
		ViewHolder holder;
		// First use of a row: inflate the item layout and keep its five TextViews in a holder set
		// as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_honor, null);
			holder.tv_student = (TextView) convertView.findViewById(R.id.tv_student);
			// The class column is filled with the bean's grade name.
			holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			holder.tv_award = (TextView) convertView.findViewById(R.id.tv_award);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are written on every bind, so a recycled row keeps no text from the
		// award it showed before.
		holder.tv_student.setText(honor.getChildName());
		holder.tv_class.setText(honor.getGradeName());
		holder.tv_award.setText(honor.getHonorName());
		holder.tv_content.setText(honor.getContent());
		holder.tv_time.setText(honor.getCreateTime());
		return convertView;
	}

	/**
	 * Caches the five TextViews of one row so they are looked up only when the row is inflated.
	 */
	class ViewHolder {
		TextView tv_student;
		TextView tv_class;
		TextView tv_award;
		TextView tv_content;
		TextView tv_time;
	}
}
