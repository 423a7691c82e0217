/*
 * Fills a list with the user's own posts. Each row shows the content, time, comment count and
 * praise count, then hands image and comment rendering to CircleHelper. Screen width and density
 * are read once in the constructor and passed to CircleHelper along with each row's images. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.valvotor.app.vc.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.views.flowlayout.FlowLayout;
import com.valvotor.app.R;
import com.valvotor.app.model.bean.LatestNews_Comment_Bean;
import com.valvotor.app.model.circle.CircleHelper;

import java.util.List;

/**
 * 我的班级圈消息(自己发布的动态及其评论)
 */
public class LatestNews_Comment_Adapter extends BaseAdapter {
	private Activity activity;
	private List<LatestNews_Comment_Bean> commentList;
	private float density;
	private int screenWidth;

	public LatestNews_Comment_Adapter(Activity activity, List<LatestNews_Comment_Bean> commentList) {
		this.activity = activity;
		this.commentList = commentList;
		// Read once here so that getView does not have to query display metrics for every row.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestNews_Comment_Bean bean = commentList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the inflater does not apply the layout params of the item's root
			// view.
			convertView = LayoutInflater.from(activity).inflate(R.layout.lv_item_latestnews_comment, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_commentamount = (TextView) convertView.findViewById(R.id.tv_commentamount);
			holder.tv_zanamount = (TextView) convertView.findViewById(R.id.tv_zanamount);
			holder.images = (FlowLayout) convertView.findViewById(R.id.images);
			holder.record_panel = (LinearLayout) convertView.findViewById(R.id.record_panel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_content.setText(bean.getContent());
		holder.tv_time.setText(bean.getCreateTime());
		holder.tv_commentamount.setText(bean.getCommentAmount());
		holder.tv_zanamount.setText(bean.getPraiseAmount());
		// Called on every bind, whether or not the row is recycled, so the image panel and comment
		// panel are handed this position's data each time.
		CircleHelper.addImage(activity, holder.images, bean.getPathList(), screenWidth, density);
		// The list position is passed to the helper as a string.
		CircleHelper.addComment(activity, 1, holder.record_panel, bean.getId(),
				bean.getUserId(), position + "", bean.getCommentResults());
		return convertView;
	}

	/**
	 * Caches the row's child views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_commentamount;
		TextView tv_zanamount;
		FlowLayout images;
		LinearLayout record_panel;
	}
}
