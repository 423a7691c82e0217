/*
 * Binds notice beans to list rows that show a name, title, creation time and detail text. A row is
 * inflated only when none is available to recycle, and its four TextViews are cached in a
 * ViewHolder kept as the row's tag.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.model.bean.LatestNews_Notice_Bean;

import java.util.List;

/**
 * 通知列表
 */
public class LatestNews_Notice_Adapter extends BaseAdapter {
	private Context context;
	private List<LatestNews_Notice_Bean> noticeList;

	public LatestNews_Notice_Adapter(Context context, List<LatestNews_Notice_Bean> noticeList) {
		this.context = context;
		this.noticeList = noticeList;
	}

	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids do not stay attached to a notice when the list is
		// reordered or shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestNews_Notice_Bean notice = noticeList.get(position);
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the row is inflated and its views
		// are looked up once. Otherwise the holder from the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the inflater does not apply the layout params of the item's root
			// view.
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_notice, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four fields are set on every bind, so a recycled row keeps no text from the notice
		// it showed before.
		holder.tv_name.setText(notice.getName());
		holder.tv_title.setText(notice.getTitle());
		holder.tv_time.setText(notice.getCreateTime());
		holder.tv_content.setText(notice.getDetail());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
	}
}
