/*
 * Lists the children who have not signed in, one row per Index_NotSign_Bean, showing the child
 * name, class name and parent name in bold. The class name comes from the GradeName field of the
 * owning Index_ClassCourse_Activity rather than from the bean, so every row shows the same value,
 * read when the row is bound.
 */
package com.valvotor.app.vc.adapter;

import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.model.bean.Index_NotSign_Bean;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;

import java.util.ArrayList;

public class Index_Meeting_NotSign_Adapter extends BaseAdapter {
	
	/**
	 * Typed as the activity itself because getView reads the activity's GradeName field.
	 */
	private Index_ClassCourse_Activity context;
	private ArrayList<Index_NotSign_Bean> nsb_list;
	
	public Index_Meeting_NotSign_Adapter(Index_ClassCourse_Activity context,
			ArrayList<Index_NotSign_Bean> nsb_list) {
		this.context = context;
		this.nsb_list = nsb_list;
	}

	@Override
	public int getCount() {
		return nsb_list.size();
	}

	@Override
	public Object getItem(int position) {
		return nsb_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Index_NotSign_Bean nsb = nsb_list.get(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

            // Only new rows are inflated and given bold paint; recycled rows keep their holder and
            // their bold paint.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_notsign, null);
            holder.tv_student_name = (TextView)convertView.findViewById(R.id.tv_student_name);
            holder.tv_class_name = (TextView)convertView.findViewById(R.id.tv_class_name);
            holder.tv_parent_name = (TextView)convertView.findViewById(R.id.tv_parent_name);
            
            TextPaint tp_student_name = holder.tv_student_name.getPaint(); 
            tp_student_name.setFakeBoldText(true); 
            
            TextPaint tp_class_name = holder.tv_class_name.getPaint(); 
            tp_class_name.setFakeBoldText(true); 
            
            TextPaint tp_parent_name = holder.tv_parent_name.getPaint(); 
            tp_parent_name.setFakeBoldText(true); 
            
            convertView.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.tv_student_name.setText(nsb.getChildName());
		// Read on every bind, so a change to GradeName appears once the rows are redrawn.
		holder.tv_class_name.setText(context.GradeName);
		// The parent name is wrapped in parentheses: a name P shows as "(P)". String concatenation
		// turns a null name into "(null)".
		holder.tv_parent_name.setText("(" + nsb.getParentName() + ")");
		
		return convertView;
	}
	
	
	class ViewHolder {
		private TextView tv_student_name;
		private TextView tv_class_name;
		private TextView tv_parent_name;
	}
}
