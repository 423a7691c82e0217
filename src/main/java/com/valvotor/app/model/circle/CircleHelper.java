package com.valvotor.app.model.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.views.flowlayout.FlowLayout;
import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_classcircle_Bean;
import com.valvotor.app.vc.activity.CircleClass_Detail_Activity;
import com.valvotor.app.vc.activity.ImgLookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈图片和评论的显示
 */
public class CircleHelper {
	/**详情页面的type,其他为列表*/
	public static final int TYPE_DETAIL = 2;

	/**
	 * 详情页返回后,按 position 换上修改过的动态,或去掉已删除的动态
	 */
	public static void updateFromDetail(List<Index_classcircle_Bean> classCircleList, Intent data) {
		Index_classcircle_Bean index_classcircle_bean =  (Index_classcircle_Bean) data.getSerializableExtra("classcirclebean");
		String position=data.getStringExtra("position");
		if(DataUtil.isnotnull(position)){
			if(index_classcircle_bean!=null){
				if(classCircleList.size()>Integer.parseInt(position)){
					MyLog.i("testinfo", "classCircleList.size()="+classCircleList.size()+",Integer.parseInt(position)="+Integer.parseInt(position));
					classCircleList.remove(Integer.parseInt(position));
					classCircleList.add(Integer.parseInt(position), index_classcircle_bean);
				}
			}
		}
		boolean isdetete=data.getBooleanExtra("isdetete",false);
		if(isdetete&&DataUtil.isnotnull(position)){
			if(classCircleList.size()>Integer.parseInt(position)){
				classCircleList.remove(Integer.parseInt(position));
			}
		}
	}

	/**
	 * 添加图片(每行三张),点击查看大图
	 * 
	 * @param activity
	 * @param flowLayout
	 * @param pathList
	 *            图片路径(前面拼接HOST)
	 * @param width
	 *            可用宽度
	 * @param density
	 */
	public static void addImage(final Activity activity, FlowLayout flowLayout,
			ArrayList<String> pathList, int width, float density) {
		flowLayout.removeAllViews();
		if (pathList.size() == 0) {
			flowLayout.setVisibility(View.GONE);
			return;
		}
		flowLayout.setVisibility(View.VISIBLE);
		int margin = (int) (3 * density);
		int size = (int) ((width - 80 * density) / 3) - 2 * margin;

		final String[] imageUrls = new String[pathList.size()];
		for (int i = 0; i < pathList.size(); i++) {
			imageUrls[i] = MyInterface.HOST + pathList.get(i);
		}
		ImagLoader loader = new ImagLoader(activity, R.mipmap.defaultimage);
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView imageView = new ImageView(activity);
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loader.showPic(imageUrls[i], imageView);
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ImgLookActivity.class);
					intent.putExtra("imageUrls", imageUrls);
					intent.putExtra("index", index);
					activity.startActivity(intent);
				}
			});
			flowLayout.addView(imageView);
		}
	}

	/**
	 * 添加评论,点击回复该评论人
	 * 
	 * @param activity
	 * @param type
	 *            2:详情页面,直接回复;其他:列表,打开详情页回复
	 * @param panel
	 * @param circleId
	 * @param userId
	 *            发布人id
	 * @param position
	 *            在列表中的位置
	 * @param comments
	 */
	public static void addComment(final Activity activity, final int type,
			LinearLayout panel, final String circleId, final String userId,
			final String position,
			ArrayList<Index_classcircle_Bean.CommentBean> comments) {
		panel.removeAllViews();
		int padding = (int) (3 * activity.getResources().getDisplayMetrics().density);
		for (final Index_classcircle_Bean.CommentBean comment : comments) {
			TextView textView = new TextView(activity);
			if (DataUtil.isnotnull(comment.getBeReplyUserName())) {
				textView.setText(comment.getReplyUserName() + " 回复 "
						+ comment.getBeReplyUserName() + ": " + comment.getContent());
			} else {
				textView.setText(comment.getReplyUserName() + ": " + comment.getContent());
			}
			textView.setTextColor(activity.getResources().getColor(R.color.black_normal));
			textView.setPadding(padding, padding, padding, padding);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == TYPE_DETAIL) {
						((CircleClass_Detail_Activity) activity).settingCommentStr(
								comment.getReplyUserType(), comment.getReplyUserId(),
								comment.getReplyUserName(), true);
					} else {
						Intent intent = new Intent(activity, CircleClass_Detail_Activity.class);
						intent.putExtra("circleid", circleId);
						intent.putExtra("userId", userId);
						intent.putExtra("position", position);
						intent.putExtra("beReplyUserType", comment.getReplyUserType());
						intent.putExtra("beReplyUserId", comment.getReplyUserId());
						intent.putExtra("beReplyNick", comment.getReplyUserName());
						activity.startActivityForResult(intent, 1000);
					}
				}
			});
			panel.addView(textView);
		}
	}
}
