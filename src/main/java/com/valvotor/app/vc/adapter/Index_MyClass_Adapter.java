/*
 * Lists the students of a class with head image, name, parent name and phone, and gives each row
 * call and SMS buttons that use that row's phone number. getView reuses rows through the holder,
 * but it binds all data and both listeners again on every call, so a recycled row never acts on an
 * earlier student. The class and agree views in the row layout are hidden on every bind. getItem
 * returns the position, not the bean, so callers that need the bean must index mc_list themselves.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.model.bean.Index_MyClass_Bean;

import java.util.ArrayList;

public class Index_MyClass_Adapter extends BaseAdapter {
	private ArrayList<Index_MyClass_Bean> mc_list;
	private Context mcontext;
	
	public Index_MyClass_Adapter(Context mcontext, ArrayList<Index_MyClass_Bean> mc_list) {
		this.mcontext = mcontext;
		this.mc_list = mc_list;
	}

	@Override
	public int getCount() {
		return mc_list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Index_MyClass_Bean myClassBean = mc_list.get(position);
		ViewHolder holder;
		// Fresh rows are inflated and styled here; recycled rows take the else branch and only
		// fetch their holder.
		if (null == convertView) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(R.layout.lv_item_waitingaudit_myclass, null);
			holder.civ_head_img = (ImageView) convertView.findViewById(R.id.civ_head_img);
			holder.tv_stu_name = (TextView) convertView.findViewById(R.id.tv_stu_name);
			holder.tv_stu_class = (TextView) convertView.findViewById(R.id.tv_stu_class);
			holder.tv_parent_name = (TextView) convertView.findViewById(R.id.tv_parent_name);
			holder.tv_contact_num = (TextView) convertView.findViewById(R.id.tv_contact_num);
			holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			holder.iv_takephone = (ImageView) convertView.findViewById(R.id.iv_takephone);
			holder.iv_message = (ImageView) convertView.findViewById(R.id.iv_message);
			
			TextPaint tpstuname = holder.tv_stu_name.getPaint(); 
			tpstuname.setFakeBoldText(true); 
			
			TextPaint tpstuclass = holder.tv_stu_class.getPaint(); 
			tpstuclass.setFakeBoldText(true); 
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The head image falls back to R.mipmap.default_head_icon; the bean's logo path is
		// relative and gets MyInterface.HOST put in front of it.
		ImagLoader imagLoader = new ImagLoader(mcontext, R.mipmap.default_head_icon);
        imagLoader.showPic(MyInterface.HOST + myClassBean.getLogoPath(), holder.civ_head_img);
		
		// A null name, parent name or phone shows as an empty string, not as the text null.
		holder.tv_stu_name.setText(myClassBean.getName() == null ? "" : myClassBean.getName());
		holder.tv_stu_class.setVisibility(View.GONE);
		holder.tv_parent_name.setText(myClassBean.getParentName() == null ? "" : myClassBean.getParentName());
		holder.tv_contact_num.setText(myClassBean.getPhone() == null ? "" : myClassBean.getPhone());
		holder.tv_agree.setVisibility(View.GONE);
		
		// The final bean captured here belongs to this position, so the call goes to this row's
		// number.
		holder.iv_takephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataUtil.isnotnull(myClassBean.getPhone())) {
					// ACTION_CALL places the call directly, without the dialer's confirm step, and
					// Android allows it only with the CALL_PHONE permission; without it, a
					// SecurityException is thrown.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + myClassBean.getPhone()));
					// Any exception from startActivity is caught and dropped, so a tap that cannot
					// place the call does nothing.
					try {
						mcontext.startActivity(intent);
					} catch (Exception e) {
						
					}
				} else {
					Toast.makeText(mcontext, "无法获取老师的号码", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		holder.iv_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DataUtil.isnotnull(myClassBean.getPhone())) {
					// smsto: plus the number opens a messaging app addressed to that number, and
					// sms_body is set to an empty string for the message text.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + myClassBean.getPhone()));
					intent.putExtra("sms_body", "");
					mcontext.startActivity(intent);
				} else {
					Toast.makeText(mcontext, "无法获取老师的号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Being static, the holder keeps no reference to an adapter instance.
	 */
	public static final class ViewHolder {
		public ImageView civ_head_img;
		public TextView tv_stu_name;
		public TextView tv_stu_class;
		public TextView tv_parent_name;
		public TextView tv_contact_num;
		public TextView tv_agree;
		public ImageView iv_takephone;
		public ImageView iv_message;
	}
}
