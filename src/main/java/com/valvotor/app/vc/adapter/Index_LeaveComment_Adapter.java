/*
 * Fills a list of leave-request and evaluation rows, each drawn from an Index_LeaveComment_Bean,
 * and lets the user mark an unviewed leave request as viewed. getView picks the tag images and a
 * viewed or unviewed badge from the bean's type and status strings. Tapping an unviewed leave
 * badge changes the badge and sets status "1" at once, then commitLookState posts the change to
 * the server. If the post fails, or the reply's status is not 10001, the callback sets the bean
 * back to "0" and calls notifyDataSetChanged, so the row is redrawn as unviewed and gets its click
 * listener again.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.model.bean.Index_LeaveComment_Bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Index_LeaveComment_Adapter extends BaseAdapter {
	String TAG = Index_LeaveComment_Adapter.class.getSimpleName();
	private Context context;
	/**
	 * Kept by reference, so the adapter reads and changes the caller's own beans; getCount,
	 * getItem and getView all index this list directly.
	 */
	private List<Index_LeaveComment_Bean> lcb_list;
	
	public Index_LeaveComment_Adapter(Context context, List<Index_LeaveComment_Bean> lcb_list) {
		this.context = context;
		this.lcb_list = lcb_list;
	}

	@Override
	public int getCount() {
		return lcb_list.size();
	}

	@Override
	public Object getItem(int position) {
		return lcb_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Index_LeaveComment_Bean lcb = lcb_list.get(position);
		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();

            // Only new rows reach this branch; recycled rows skip it. Inflating with a null parent
            // means no parent applies the layout_* attributes of the row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_leavecomment, null);
            holder.ll_case_tag = (LinearLayout)convertView.findViewById(R.id.ll_case_tag);
            holder.iv_type = (ImageView)convertView.findViewById(R.id.iv_type);
            holder.iv_type_content = (TextView)convertView.findViewById(R.id.iv_type_content);
            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_gradename = (TextView)convertView.findViewById(R.id.tv_gradename);
            holder.tv_course_content = (TextView)convertView.findViewById(R.id.tv_course_content);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.iv_is_scan = (TextView)convertView.findViewById(R.id.iv_is_scan);
            
            // Fake bold is set once, on the TextView's own paint, when the row is inflated; a
            // recycled row keeps that paint, so it is not set again on each bind.
            TextPaint tptv_gradename = holder.tv_gradename.getPaint(); 
            tptv_gradename.setFakeBoldText(true); 

            TextPaint tptv_name = holder.tv_name.getPaint(); 
            tptv_name.setFakeBoldText(true); 
            
            convertView.setTag(holder);
		}
		
		// Fresh and recycled rows both reach their child views through the holder stored as the
		// tag.
		final ViewHolder holder = (ViewHolder) convertView.getTag();

		// A recycled row may still carry the listener of an unviewed leave row it showed before;
		// clearing it first leaves a listener only where the branch below sets one again.
		holder.iv_is_scan.setOnClickListener(null);
		
		// The literals are compared with equals, so a null type or status matches no literal; a
		// null status counts as unviewed.
		if ("1".equals(lcb.getType())) { //请假
			holder.iv_type_content.setText("请假");
			holder.ll_case_tag.setBackgroundResource(R.mipmap.icon_leave);
			holder.iv_type.setImageResource(R.mipmap.icon_leave_tag);
			
			if ("1".equals(lcb.getStatus())) { //已查看
				holder.iv_is_scan.setText("已查看");
				holder.iv_is_scan.setTextColor(context.getResources().getColor(R.color.gray_dark));
				holder.iv_is_scan.setBackgroundResource(R.mipmap.btn_is_scan);
			} else {
				holder.iv_is_scan.setText("未查看");
				holder.iv_is_scan.setTextColor(context.getResources().getColor(R.color.white));
				holder.iv_is_scan.setBackgroundResource(R.mipmap.btn_not_viewed);
				holder.iv_is_scan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The status is checked again at click time, so a second tap before the
						// row is redrawn does not post the change twice.
						if (!"1".equals(lcb.getStatus())) {
							((TextView)v).setText("已查看");
							((TextView)v).setTextColor(context.getResources().getColor(R.color.gray_dark));
							((TextView)v).setBackgroundResource(R.mipmap.btn_is_scan);
							// The status is set before the request is sent; the callbacks in
							// commitLookState put "0" back when the update does not go through.
							lcb.setStatus("1");
							// The callbacks set back this bean, wherever the list has moved it.
							commitLookState(lcb.getId(), lcb);
						}
					}
				});
			}
		} else if ("2".equals(lcb.getType())) { //评价
			holder.iv_type_content.setText("评价");
			holder.ll_case_tag.setBackgroundResource(R.mipmap.icon_evaluation);
			holder.iv_type.setImageResource(R.mipmap.icon_evaluation_tag);
			
			if ("1".equals(lcb.getStatus())) { //已查看
				holder.iv_is_scan.setText("已查看");
				holder.iv_is_scan.setTextColor(context.getResources().getColor(R.color.gray_dark));
				holder.iv_is_scan.setBackgroundResource(R.mipmap.btn_is_scan);
			} else {
				// An unviewed evaluation gets no click listener; only its text and text colour differ
				// from a viewed one.
				holder.iv_is_scan.setText("未查看");
				holder.iv_is_scan.setTextColor(context.getResources().getColor(R.color.maincolor));
				holder.iv_is_scan.setBackgroundResource(R.mipmap.btn_is_scan);
			}
			
		} else {
			holder.iv_type_content.setText("");
		}
		holder.tv_name.setText(lcb.getChildName());
		// A missing grade name shows as an empty string; the child name, detail and time are
		// passed to setText as they are.
		holder.tv_gradename.setText(lcb.getGradeName() == null ? "" : lcb.getGradeName());
		holder.tv_course_content.setText(lcb.getDetail());
		holder.tv_time.setText(lcb.getCreateTime());
		
		return convertView;
	}
	
	/**
	 * 提交查看状态
	 */
	private void commitLookState(final String id, final Index_LeaveComment_Bean lcb) {
		// Sends the bean id with the fixed values type "1" and userType "2" as body fields in a
		// POST to MyInterface.UPDATE_LOOKSTATE. lcb is passed so the callbacks reset this very
		// bean's status.
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("userType", "2");
        
        // A new HttpUtils is made for each call; send returns without waiting, and the callbacks
        // run later, after getView has returned.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, MyInterface.UPDATE_LOOKSTATE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					
					// Only status 10001 counts as success. A reply such as {"status":"10001"}
					// leaves the bean at "1", while {"status":"10002","msg":"..."} sets it back to
					// "0", shows msg in a toast and redraws the list.
					if (Integer.valueOf(resultJson.getString("status")) != 10001) {
                        if (context != null) {
                        	lcb.setStatus("0");
                        	Toast.makeText(context, "更新查看状态失败:" + resultJson.getString("msg"), Toast.LENGTH_SHORT).show();
                        	notifyDataSetChanged();
                        }
                    }
					
				} catch (JSONException e) {
                    // A body that is not valid JSON, or that lacks status or msg, lands here and
                    // is handled like a refusal.
                    e.printStackTrace();
                    if (context != null) {
                    	lcb.setStatus("0");
                    	Toast.makeText(context, "更新查看状态失败:" + e.toString(), Toast.LENGTH_SHORT).show();
                    	notifyDataSetChanged();
                    }
                }
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network-level failure also rolls the bean back to unviewed, so the user can
				// tap the badge again.
				if (context != null) {
					lcb.setStatus("0");
					Toast.makeText(context, "更新查看状态失败，请检查你的网络", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}
			}
		});
    }

	/**
	 * Holds the row's child views, found once per inflated row so that later binds skip
	 * findViewById.
	 */
	class ViewHolder {
		private LinearLayout ll_case_tag;
		private ImageView iv_type;
		private TextView iv_type_content;
		private TextView tv_name;
		private TextView tv_gradename;
		private TextView tv_course_content;
		private TextView tv_time;
		private TextView iv_is_scan;
	}
}
