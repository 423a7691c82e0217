/*
 * Binds a list of Index_Active_Bean entries to rows showing a logo, title, creation time and name.
 * getView inflates lv_item_active only when no recycled view is given, caches the four child views
 * in a ViewHolder tag, and rebinds every field on each call.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.model.bean.Index_Active_Bean;

import java.util.ArrayList;

public class Index_Active_Adapter extends BaseAdapter {
	private  Context context;
	private  ArrayList<Index_Active_Bean> act_list;
	public Index_Active_Adapter(Context context,ArrayList<Index_Active_Bean> act_list) {
		this.context = context;
		this.act_list = act_list;
	}

	@Override
	public int getCount() {
		return act_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean at that position, while getItemId returns the position itself.
		return act_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Index_Active_Bean act = act_list.get(position);
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_active, null);
			holder.iv_active_logo = (ImageView) convertView.findViewById(R.id.iv_active_logo);
			holder.tv_active_title = (TextView) convertView.findViewById(R.id.tv_active_title);
			holder.tv_active_time = (TextView) convertView.findViewById(R.id.tv_active_time);
			holder.tv_active_type = (TextView) convertView.findViewById(R.id.tv_active_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The logo URL is MyInterface.HOST followed by the bean's logo path, with defaultimage as
		// the placeholder. A new loader is built on each bind.
		new ImagLoader(context, R.mipmap.defaultimage).showPic(
				MyInterface.HOST + act.getLogoPath(), holder.iv_active_logo);
		holder.tv_active_title.setText(act.getTitle());
		holder.tv_active_time.setText(act.getCreateTime());
		holder.tv_active_type.setText(act.getName());

		return convertView;
	}

	class ViewHolder {
		private ImageView iv_active_logo;
		private TextView tv_active_title, tv_active_time, tv_active_type;
	}
}
