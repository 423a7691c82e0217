/*
 * Teacher home dashboard: a banner carousel built from the application's advert list, six tiles
 * that each open an activity, and an exam countdown showing title, date and days left. Views are
 * bound in onCreateView and filled from the teacher's stored countdown. The setting button works
 * only when the teacher's headmasterGradeId is a positive number; it opens SettingTimeDialog,
 * whose confirm POSTs the new title and date through commintTimeSetting. On a status of 10001 the
 * countdown is recomputed locally by settingTime, not reloaded from the server. onResume blanks
 * the countdown when the application's manager-change flag is set and the teacher no longer has a
 * positive headmaster grade id.
 */
package com.valvotor.app.vc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.views.autoScrollViewPager.AutoScrollViewPager;
import com.common.views.viewpagerindicator.CirclePageIndicator;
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
import com.valvotor.app.vc.activity.Index_Active_Activity;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;
import com.valvotor.app.vc.activity.Index_Homework_Activity;
import com.valvotor.app.vc.activity.Index_LatestNews_Activity;
import com.valvotor.app.vc.activity.Index_Micro_Classroom_Activity;
import com.valvotor.app.vc.activity.Index_MyClass_Activity;
import com.valvotor.app.vc.adapter.Index_LunBoTu_Adapter;
import com.valvotor.app.vc.dialog.SettingTimeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校历主页的fragment
 * 
 */
public class Index_daymanager_Fragment extends BaseFragment implements View.OnClickListener {
	private FrameLayout fl_latestnews, fl_arrangehomework, fl_mycourse, fl_myclass, fl_activity, fl_miniclass;
	private TextView tv_setting, tv_title, tv_time, tv_day;
	private ImageView iv_discover_banner;
	private CirclePageIndicator mIndicator;
	private AutoScrollViewPager mViewPager;
	private Index_LunBoTu_Adapter lunBoTuAdapter;
	/** 存放轮播图的集合 */
	private ArrayList<String> bannerList = new ArrayList<String>();
	// 轮播间隔时间，单位ms
	private static final int BANNER_INTERVAL = 5000;
	private String TAG = "Index_daymanager_Fragment";
	//小红点
	public ImageView  iv_reddot,iv_mycoursereddot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View daymanagerView = inflater.inflate(R.layout.fragment_index_daymanager, null);
		// Order matters: updateViews writes to the TextViews that initView looks up, so it must
		// run after initView.
		initBanaers(daymanagerView);
		initView(daymanagerView);
		updateViews();
		return daymanagerView;
	}
	@Override
	public void onResume() {
		super.onResume();
		//监听到用户信息改变的时候刷新校历管理数据
		if(MyApplication.myApplication.isManagerNeedChange()){
			//更改
			String headMasterGradeId= MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId();
			// The || short-circuits, so Integer.parseInt runs only when DataUtil.isnotnull accepts
			// the id; a non-numeric id throws NumberFormatException. The blank texts match what
			// updateViews shows for a missing countdown.
			if(!DataUtil.isnotnull(headMasterGradeId)||Integer.parseInt(headMasterGradeId)<=0){
				tv_title.setText("");
				tv_time.setText("");
			   tv_day.setText("还有  天");
			}
			// The flag is cleared whether or not the texts were blanked, so the check runs once
			// per change.
			MyApplication.myApplication.setManagerNeedChange(false);
		}
	}

	/**
	 * With an empty advert list none of the carousel views are looked up or started, so the
	 * placeholder image keeps its layout visibility.
	 */
	private void initBanaers(View daymanagerView) {
	
		if(MyApplication.myApplication.getAdverList().size()>0){
			iv_discover_banner = (ImageView) daymanagerView.findViewById(R.id.iv_discover_banner);
			mViewPager = (AutoScrollViewPager) daymanagerView.findViewById(R.id.vp_index_viewpaper);
			mIndicator = (CirclePageIndicator) daymanagerView.findViewById(R.id.vp_index_indicator);
			lunBoTuAdapter = new Index_LunBoTu_Adapter(getActivity(),true);
			//添加轮播图片
			bannerList.clear();
			// Each image URL is HOST plus the advert's path, so bannerList index i matches advert
			// i handed to the adapter below.
			for(int i=0;i<MyApplication.myApplication.getAdverList().size();i++){
				bannerList.add(MyInterface.HOST+MyApplication.myApplication.getAdverList().get(i).getPath());
			}
			lunBoTuAdapter.addAll(bannerList);
			lunBoTuAdapter.addAlladvert(MyApplication.myApplication.getAdverList());
			// 隐藏占位图
			iv_discover_banner.setVisibility(View.GONE);
			mViewPager.setAdapter(lunBoTuAdapter);
			// Pages advance every 5000 ms once startAutoScroll runs.
			mViewPager.setInterval(BANNER_INTERVAL);
			mViewPager.startAutoScroll();
			mIndicator.setViewPager(mViewPager);
		}
		
	}

	private void initView(View daymanagerView) {
		fl_latestnews = (FrameLayout) daymanagerView.findViewById(R.id.fl_latestnews);
		fl_arrangehomework = (FrameLayout) daymanagerView.findViewById(R.id.fl_arrangehomework);
		fl_mycourse = (FrameLayout) daymanagerView.findViewById(R.id.fl_mycourse);
		fl_myclass = (FrameLayout) daymanagerView.findViewById(R.id.fl_myclass);
		fl_activity = (FrameLayout) daymanagerView.findViewById(R.id.fl_activity);
		fl_miniclass = (FrameLayout) daymanagerView.findViewById(R.id.fl_miniclass);

		tv_setting = (TextView) daymanagerView.findViewById(R.id.tv_setting);
		tv_title = (TextView) daymanagerView.findViewById(R.id.tv_title);
		tv_time = (TextView) daymanagerView.findViewById(R.id.tv_time);
		tv_day = (TextView) daymanagerView.findViewById(R.id.tv_day);
		
		iv_reddot=(ImageView) daymanagerView.findViewById(R.id.iv_reddot);
		iv_mycoursereddot=(ImageView) daymanagerView.findViewById(R.id.iv_mycoursereddot);
		
		fl_latestnews.setOnClickListener(this);
		fl_arrangehomework.setOnClickListener(this);
		fl_mycourse.setOnClickListener(this);
		fl_myclass.setOnClickListener(this);
		fl_activity.setOnClickListener(this);
		fl_miniclass.setOnClickListener(this);

		tv_setting.setOnClickListener(this);

	}
	/**
	 * Missing values fall back to blanks; the countdown falls back to two spaces so the label
	 * reads with an empty gap instead of null.
	 */
	private void updateViews() {
		//设置标题
		String titleStr=MyApplication.myApplication.getTeacherUser().getExamCountdown().getExamTitle();
		//设置时间
		String countdownStr=MyApplication.myApplication.getTeacherUser().getExamCountdown().getCountdown();//倒计时
		String examTimeStr=MyApplication.myApplication.getTeacherUser().getExamCountdown().getExamTime();//时间
		if(!DataUtil.isnotnull(titleStr)) titleStr="";
		if(!DataUtil.isnotnull(examTimeStr)) examTimeStr="";
		if(!DataUtil.isnotnull(countdownStr)) countdownStr="  ";
		tv_title.setText(titleStr);
		tv_time.setText(examTimeStr);
		tv_day.setText("还有"+countdownStr+"天");  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_latestnews:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), Index_LatestNews_Activity.class);
				startActivity(intent);
			}
			break;
			// 布置作业
		case R.id.fl_arrangehomework:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), Index_Homework_Activity.class);
				startActivity(intent);
			}
			break;
			// 我的课程
		case R.id.fl_mycourse:
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(),Index_ClassCourse_Activity.class);
				startActivity(intent);
			}
			break;
		case R.id.fl_myclass:
			// 我的班级
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), Index_MyClass_Activity.class);
				startActivity(intent);
			}
			break;
		case R.id.fl_activity:
			// 精彩活动
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), Index_Active_Activity.class);
				startActivity(intent);
			}
			break;
		case R.id.fl_miniclass:
			// 微课堂
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), Index_Micro_Classroom_Activity.class);
				startActivity(intent);
			}
			break;

		case R.id.tv_setting:
			//判断是不是班主任，只有班主任才能设置
			String headMasterGradeId= MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId();
			// Same headmaster test as onResume, inverted: only a non-empty id parsing to a value
			// above zero may edit the countdown.
			if(DataUtil.isnotnull(headMasterGradeId)&&Integer.parseInt(headMasterGradeId)>0){
				// The dialog is seeded with the date currently shown.
				final SettingTimeDialog settingTimeDialog = new SettingTimeDialog(getActivity(), tv_time.getText().toString());
				settingTimeDialog.setOnSelected(new SettingTimeDialog.OnSelected() {
					@Override
					public void onSureSelected(String title, String time) {
						// The grade id is re-read when the user confirms, not when the dialog
						// opened.
						commintTimeSetting(title, time,MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId());
					}
					@Override
					public void onNotSureSelected() {
					}
				});
				settingTimeDialog.show();
			}else{
				showToast(getActivity(), "只有班主任才能设置");
				return;
			}
			break;
		}
	}

	private void settingTime(String title, String time) {
		// An empty date changes nothing, not even the title.
		if("".equals(time)){
			return;
		}
		tv_title.setText(title);
		tv_time.setText(time);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date todaydate=new Date(System.currentTimeMillis());
			String today=sdf.format(todaydate);
			// Formatting today and parsing it back drops the time of day, so both dates sit at
			// local midnight and the difference is whole days.
			Date todaydateymd = sdf.parse(today);
			
			Date settingdate=sdf.parse(time);
			// Example: a date three days after today gives 259,200,000 ms / 86,400,000 = 3, shown
			// as 3 days left; a past date gives a negative count. On a ParseException the title
			// and date are already set but the day count keeps its old text.
			tv_day.setText("还有"+ (settingdate.getTime() - todaydateymd.getTime())/(24*60*60*1000) +"天");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback uses the captured title and examTime, so the view shows exactly what was
	 * submitted.
	 */
	private void commintTimeSetting(final String title, final String examTime,String gradeId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());// 老師id
		params.addBodyParameter("title", title);// 标题
		params.addBodyParameter("examTime", examTime);// 时间
		params.addBodyParameter("gradeId", gradeId);// 班级Id;
		MyLog.i(TAG, "url=" + MyInterface.ExamCountdown + "?teacherId="
				+ MyApplication.myApplication.getTeacherUser().getInfo().getId() + "&title=" + title + "&examTime=" + examTime + "&gradeId=" + gradeId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.ExamCountdown, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					MyLog.i("json", responseInfo.result.toString());
					if (Integer.valueOf(resultJson.getString("status")) == 10001) {
						// The view is updated only after the server reports status 10001; a
						// failure leaves the old countdown and shows a toast.
						settingTime(title, examTime);
						showToast(getActivity(), "设置成功");
					} else {
						showToast(getActivity(), "设置失败：" + resultJson.getString("msg"));
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
					showToast(getActivity(), "设置失败：" + e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToast(getActivity(), "设置失败：连接服务器失败，请检查你的网络");
			}
		});
	}
}
