/*
 * Feeds a list view of class-circle posts: getView binds each Index_classcircle_Bean to a recycled
 * row with avatar, nickname, text, time, images, comments and comment and praise counts. Each
 * row's ViewHolder keeps one instance of each click listener, and getView rebinds them to the
 * current bean and position on every call. Clicking the praise icon posts either a praise or a
 * cancel request. On a success reply the callback edits the bean in the shared list and calls
 * notifyDataSetChanged so the row redraws. Both requests share one progress dialog field, shown
 * before sending and dismissed in each callback.
 */
package com.valvotor.app.vc.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.circleimageview.CircleImageView;
import com.common.views.dialog.ShowDialogUtil;
import com.common.views.flowlayout.FlowLayout;
import com.common.views.imagloader.ImagLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_classcircle_Bean;
import com.valvotor.app.model.circle.CircleHelper;
import com.valvotor.app.vc.activity.CircleClass_Detail_Activity;
import com.valvotor.app.vc.activity.CircleClass_PublishHistory_Activity;
import com.valvotor.app.vc.fragment.Index_classcircle_Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Circleclass_Index_Adapter extends BaseAdapter {
	String TAG = "Circleclass_Index_Adapter";
	/**
	 * Kept as an Activity because the listeners call startActivityForResult. When type is 0, the
	 * praise callbacks also cast it to CircleClass_PublishHistory_Activity, so in that mode the
	 * host must be that activity.
	 */
	private Activity mcontext;
	/**
	 * Stored as passed, not copied: the praise callbacks change its beans in place and then notify
	 * the adapter, so the next getView reads the new values.
	 */
	private ArrayList<Index_classcircle_Bean> classCircleList;
	/**
	 * With 0, a successful praise change marks the host publish history activity as changed; with
	 * 1, avatar and nickname clicks open the publish history screen. The value is also passed to
	 * CircleHelper.addComment.
	 */
	private int type;

	/**
	 * One progress dialog reused by every praise and cancel request; showdlg creates it on first
	 * use and closedlg dismisses it.
	 */
	AlertDialog dlg;

	/**
	 * Read once in the constructor from the display metrics and handed to CircleHelper.addImage
	 * along with each row's image paths.
	 */
	float density;
	int screenWidth;

	public Circleclass_Index_Adapter(Activity context,
			ArrayList<Index_classcircle_Bean> classCircleList, int type) {
		this.mcontext = context;

		DisplayMetrics dm = mcontext.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;

		this.classCircleList = classCircleList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return classCircleList.size();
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
		final Index_classcircle_Bean classCircleBean = classCircleList
				.get(position);
		MyLog.i("json", classCircleBean.getContent() + ":"
				+ classCircleBean.getUserId());

		final ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the list view adds it.
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.lv_item_circleindex, null);
			viewHolder.icon = (CircleImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_commentamount = (TextView) convertView
					.findViewById(R.id.tv_commentamount);
			viewHolder.tv_zanamount = (TextView) convertView
					.findViewById(R.id.tv_zanamount);
			viewHolder.images = (FlowLayout) convertView
					.findViewById(R.id.images);
			viewHolder.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			viewHolder.iv_zan = (ImageView) convertView
					.findViewById(R.id.iv_zan);
			viewHolder.panel = (LinearLayout) convertView
					.findViewById(R.id.panel);
			viewHolder.record_panel = (LinearLayout) convertView
					.findViewById(R.id.record_panel);

			// Listeners are created once per inflated row and only rebound later, so binding does
			// not allocate new listeners.
			viewHolder.headOrNickOnClickListener = new HeadOrNickOnClickListener(
					mcontext, type);
			viewHolder.zanOnClickListener = new ZanOnClickListener(mcontext);
			viewHolder.convertViewOnClickListener = new ConvertViewOnClickListener(
					mcontext);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setttingIconAndNick(viewHolder, classCircleBean.getUserLogoPath(),
				classCircleBean.getUserName(), classCircleBean.getUserId(),
				classCircleBean.getUserType());
		viewHolder.tv_content.setText(classCircleBean.getContent());
		viewHolder.tv_time.setText(classCircleBean.getCreateTime());
		// When DataUtil.isnotnull rejects the count, the text shows 0 instead.
		viewHolder.tv_commentamount.setText(DataUtil.isnotnull((classCircleBean
				.getCommentAmount()))?classCircleBean.getCommentAmount():"0");
		viewHolder.tv_zanamount.setText(DataUtil.isnotnull(classCircleBean
				.getPraiseAmount())?classCircleBean.getPraiseAmount():"0");

		// The comment panel shows and the icon switches to comment_nc only for a count that passes
		// isnotnull and is not the string 0. For example a count of 2 shows the panel, while 0 or
		// a missing count hides it with GONE.
		if (DataUtil
				.isnotnull(classCircleBean.getCommentAmount())&&!"0".equals(classCircleBean.getCommentAmount())) {
			viewHolder.panel.setVisibility(View.VISIBLE); 
			viewHolder.iv_comment
			.setImageResource(R.mipmap.comment_nc);
		} else { 
			viewHolder.panel.setVisibility(View.GONE); 
			viewHolder.iv_comment
			.setImageResource(R.mipmap.comment_nb);
		}

		// A positive numeric gcpId marks the post as praised: it picks zan_nc here, and it is the
		// praiseId that cancelPrase sends. For example gcpId 57 shows zan_nc and makes the next
		// click cancel, while a missing gcpId shows zan_nb.
		if (DataUtil.isnotnull(classCircleBean.getGcpId())
				&& Integer.parseInt(classCircleBean.getGcpId()) > 0) {
			viewHolder.iv_zan
					.setImageResource(R.mipmap.zan_nc);
		} else {
			viewHolder.iv_zan
			.setImageResource(R.mipmap.zan_nb);
		}
		setttingZanListener(viewHolder, classCircleBean, position);

		CircleHelper.addImage(mcontext, viewHolder.images,
				classCircleBean.getPathList(), screenWidth + 12, density);
		CircleHelper.addComment(mcontext, type, viewHolder.record_panel,
				classCircleBean.getId(), classCircleBean.getUserId(),
				position+"", classCircleBean.getCommentResults());

		// The same listener serves the comment icon and the whole row, so both open the detail
		// screen for this bean.
		viewHolder.convertViewOnClickListener.setClasscircleBean(
				classCircleBean, position+"");
		viewHolder.iv_comment
				.setOnClickListener(viewHolder.convertViewOnClickListener);
		convertView.setOnClickListener(viewHolder.convertViewOnClickListener);
		return convertView;
	}

	/**
	 * Loads the avatar from MyInterface.HOST plus the stored path, with default_head_icon as
	 * placeholder. It rebinds the head-or-nick listener to this row's user so avatar and nickname
	 * clicks act on the current item.
	 */
	private void setttingIconAndNick(ViewHolder viewHolder,
			String userLogoPath, String userName, String userid,
			String userType) {

		new ImagLoader(mcontext, R.mipmap.default_head_icon).showPic(
				MyInterface.HOST + userLogoPath, viewHolder.icon);
		viewHolder.tv_nickname.setText(userName);

		viewHolder.headOrNickOnClickListener.setUserId(userid, userType,
				userLogoPath, userName);
		viewHolder.icon.setOnClickListener(viewHolder.headOrNickOnClickListener);
		viewHolder.tv_nickname
				.setOnClickListener(viewHolder.headOrNickOnClickListener);
	}

	/**
	 * Rebinds the row's one ZanOnClickListener to the current bean and position; praise or cancel
	 * is decided at click time from the bean's gcpId.
	 */
	private void setttingZanListener(ViewHolder viewHolder,
			Index_classcircle_Bean classcircleBean, int position) {

		viewHolder.zanOnClickListener.setClasscircleBean(classcircleBean,
				position);
		viewHolder.iv_zan.setOnClickListener(viewHolder.zanOnClickListener);
	}

	/**
	 * Posts a praise for circleid as the logged-in teacher, whose id is read from MyApplication.
	 * position indexes classCircleList for the update on success, and toastStr is shown after it.
	 */
	private void commitPrase(String circleid, final int position,
			final String toastStr) {
		dlg = showdlg(dlg, mcontext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeCircleId", circleid);
		params.addBodyParameter("userType", "teacher");
		params.addBodyParameter("userId", MyApplication.myApplication
				.getTeacherUser().getInfo().getId());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.CLASS_CIRCLE_PRASE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closedlg(dlg, mcontext);
						try { 
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							int status = Integer.valueOf(resultJson
									.getString("status"));
							// Only status 10001 changes local state; any other status shows the
							// reply's msg field and leaves the bean as it was.
							if (status == 10001) {
								// type 0: opened from the publish history screen
								if(type==0){
									((CircleClass_PublishHistory_Activity)mcontext).setChangeState(true);
								}
								// The list may have changed while the request was pending, so the
								// update is skipped when position is no longer inside it.
								if(classCircleList.size()>position){
								// A count that fails isnotnull counts as 0, so 3 becomes 4 and a
								// missing count becomes 1.
								String praise = classCircleList.get(position).getPraiseAmount();
								classCircleList.get(position).setPraiseAmount(
										((DataUtil.isnotnull(praise) ? Integer.parseInt(praise) : 0) + 1)
												+ "");
								// The new praise id from data.id becomes gcpId, so the next click
								// on this row sends a cancel with that id.
								classCircleList
										.get(position)
										.setGcpId(
												resultJson.getJSONObject("data")
														.getString("id"));
								notifyDataSetChanged();
								showToast(mcontext, toastStr);}
							} else {
								showToast(mcontext,
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed reply shows the exception text as a toast, and the list
							// is left unchanged.
							e.printStackTrace();
							closedlg(dlg, mcontext);
							showToast(mcontext, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure dismisses the dialog and shows a fixed
						// connection-failure toast; the list is left unchanged.
						closedlg(dlg, mcontext);
						showToast(mcontext, "连接服务器失败,请检查你的网络");
					}
				});
	}

	/**
	 * Cancels praise praiseId on circleid and, unlike commitPrase, sends no user fields. On status
	 * 10001 it lowers the count by one and clears gcpId.
	 */
	private void cancelPrase(String circleid, String praiseId,
			final int position, final String toastStr) {
		dlg = showdlg(dlg, mcontext);
		RequestParams params = new RequestParams();
		params.addBodyParameter("circleId", circleid);
		params.addBodyParameter("praiseId", praiseId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.CLASS_CIRCLE_Cancel, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closedlg(dlg, mcontext);
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							int status = Integer.valueOf(resultJson
									.getString("status"));
							if (status == 10001) { 
								if(type==0){
									((CircleClass_PublishHistory_Activity)mcontext).setChangeState(true);
								}
								if(classCircleList.size()>position){
								// Parses the stored count directly with no isnotnull fallback, so
								// 4 becomes 3.
								classCircleList.get(position).setPraiseAmount(
										(Integer.parseInt(classCircleList.get(
												position).getPraiseAmount()) - 1)
												+ "");
								classCircleList.get(position).setGcpId("");
								notifyDataSetChanged();
								showToast(mcontext, toastStr);
								}
							} else {
								showToast(mcontext,
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							closedlg(dlg, mcontext);
							showToast(mcontext, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closedlg(dlg, mcontext);
						showToast(mcontext, "连接服务器失败,请检查你的网络");
					}
				});

	}

	/**
	 * Caches a row's child views and its three listeners, stored as the row view's tag.
	 */
	public static final class ViewHolder {
		CircleImageView icon;
		TextView tv_nickname, tv_time, tv_content;
		LinearLayout record_panel;
		FlowLayout images;
		ImageView iv_comment, iv_zan;
		LinearLayout panel;
		TextView tv_zanamount, tv_commentamount;

		ConvertViewOnClickListener convertViewOnClickListener;
		HeadOrNickOnClickListener headOrNickOnClickListener;
		ZanOnClickListener zanOnClickListener;
	}

	/**
	 * Holds the bean and position last bound by getView. A click sends cancelPrase when gcpId is a
	 * positive number and commitPrase otherwise.
	 */
	public class ZanOnClickListener implements View.OnClickListener {
		private int position;
		private Index_classcircle_Bean classcircleBean;

		private Activity mcontext;

		public ZanOnClickListener(Activity activity) {
			this.mcontext = activity;
		}

		public void setClasscircleBean(Index_classcircle_Bean classcircleBean,
				int position) {
			this.classcircleBean = classcircleBean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A missing context or bean gives a load-error toast instead of a request.
			if (null == mcontext || null == classcircleBean) {
				showToast(mcontext, "加载错误");
				return;
			} else if (DataUtil.isnotnull(classcircleBean.getGcpId())
					&& Integer.parseInt(classcircleBean.getGcpId()) > 0) { 
				cancelPrase(classcircleBean.getId(), classcircleBean.getGcpId(),
						position, "取消点赞成功");
			} else {
				commitPrase(classcircleBean.getId(), position, "点赞成功");
			}
		}

	}

	/**
	 * Opens the publish history screen for the bound user only when type is 1 and all four user
	 * fields are non-null. Type 0 passes the check, but the switch then does nothing. The result
	 * is requested with the fragment's REQUEST_INT_FABULISHI code.
	 */
	public class HeadOrNickOnClickListener implements View.OnClickListener {
		private int type;
		private Activity mcontext;

		private String userId, userType, userlogo, usernick;

		public HeadOrNickOnClickListener(Activity mcontext, int type) {
			this.mcontext = mcontext;
			this.type = type;
		}

		public void setUserId(String userId, String userType, String userlogo,
				String usernick) {
			this.userId = userId;
			this.userType = userType;
			this.userlogo = userlogo;
			this.usernick = usernick;
		}

		@Override
		public void onClick(View v) {
			if (null != mcontext && null != userId && null != userType
					&& null != userlogo && null != usernick
					&& (type == 1 || type == 0)) {
				Intent intent;
				switch (type) {
				case 1:
					intent = new Intent(mcontext,
							CircleClass_PublishHistory_Activity.class);
					intent.putExtra("userId", userId);
					intent.putExtra("userType", userType);
					intent.putExtra("userlogo", userlogo);
					intent.putExtra("usernick", usernick);
					mcontext.startActivityForResult(intent, Index_classcircle_Fragment.REQUEST_INT_FABULISHI);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Opens CircleClass_Detail_Activity for the bound post with request code 1000, passing the
	 * circle id, the author id and the list position as a string.
	 */
	public class ConvertViewOnClickListener implements View.OnClickListener {
		private String position;
		private Activity mcontext;
		private Index_classcircle_Bean classcircleBean;

		public ConvertViewOnClickListener(Activity activity) {
			this.mcontext = activity;
		}

		public void setClasscircleBean(Index_classcircle_Bean classcircleBean,
				String position) {
			this.classcircleBean = classcircleBean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != mcontext && null != classcircleBean) { 
				Intent intent = new Intent(mcontext,
						CircleClass_Detail_Activity.class);
				intent.putExtra("circleid", classcircleBean.getId());
				intent.putExtra("userId", classcircleBean.getUserId());
				intent.putExtra("position", position);
				mcontext.startActivityForResult(intent, 1000);
			}
		}

	}

	/**
	 * Returns without a toast for a null context or message, so callers can pass a reply's msg
	 * value as it is.
	 */
	public void showToast(Context context, String str) {
		if (null == context || null == str) {

			return; 
		}
		Toast.makeText(context, str,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the dialog to store back in the field. The first call builds it through
	 * ShowDialogUtil, and later calls show it again if it is hidden. With a null activity, the
	 * given dialog is returned as it was.
	 */
	public AlertDialog showdlg(AlertDialog dlg, Activity mcontext) {

		if (null == dlg) {
			if (null != mcontext) {
				dlg = ShowDialogUtil.getShowDialog(mcontext,
						R.layout.dialog_progressbar, 0, 0, false);
			}
		} else if (null != mcontext && !dlg.isShowing()) {
			dlg.show();
		}
		return dlg;
	}

	/**
	 * Dismisses only a showing dialog, so a second call, as in the JSON error path, has no further
	 * effect.
	 */
	public void closedlg(AlertDialog dlg, Activity mcontext) {

		if (null != mcontext && null != dlg && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
}
