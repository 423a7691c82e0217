/*
 * Shows the teacher's class-circle feed as a pull-to-refresh list under a header with the
 * teacher's avatar and name, both read from the application's logged-in teacher. Every load goes
 * through getClassCircle, which POSTs the teacher id and a page number and, on a status of 10001,
 * either replaces the shared list (page 1) or appends to it (later pages). Initial creation,
 * resuming with the application's circle-change flag set, pull-down, and results handed in through
 * onResultFromActivity all restart at page 1; pull-up asks for the next page.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.views.circleimageview.CircleImageView;
import com.common.views.imagloader.ImagLoader;
import com.common.views.pulltorefresh.library.PullToRefreshBase;
import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_classcircle_Bean;
import com.valvotor.app.model.circle.CircleHelper;
import com.valvotor.app.vc.activity.CircleClass_PublishHistory_Activity;
import com.valvotor.app.vc.adapter.Circleclass_Index_Adapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈主页fragment
 * 
 */
public class Index_classcircle_Fragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	/**发布班级圈*/
	public static final int REQUEST_INT_FABU=2000; 
	/**发布历史*/
	public static final int REQUEST_INT_FABULISHI=3000; 
	/**
	 * Loading-dialog handle: showdlg returns the instance kept here, and each response path of
	 * getClassCircle passes it to closedlg.
	 */
	AlertDialog dlg;
	/**
	 * Last page that loaded successfully; only the success branch of getClassCircle writes it, so
	 * a failed pull-up leaves it unchanged and the next pull-up asks for the same page again.
	 */
	private int page;
	private PullToRefreshListView prl_classcircle;
	/**老师头像*/
	private CircleImageView iv_head_icon;
	private TextView tv_name;
	private String TAG= "Index_classcircle_Fragment";
	/**
	 * The adapter holds this same list, so every change to it must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private ArrayList<Index_classcircle_Bean> classCircleList=new ArrayList<Index_classcircle_Bean>();
	private Circleclass_Index_Adapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View classcircleView = inflater.inflate(R.layout.fragment_index_classcircle,null);
		initView(classcircleView);
		initDatas();
		return classcircleView;
	}
	@Override
	public void onResume() {
		// The application-wide flag is consumed here: the avatar and page 1 are reloaded, then the
		// flag is cleared so later resumes skip the reload until something sets it again.
		super.onResume();
			//监听到用户信息改变的时候刷新班级圈数据
			if(MyApplication.myApplication.isCircleNeedChange()){
				//更改头像
				ImagLoader imag=new ImagLoader(getActivity(), R.mipmap.default_head_icon);
				imag.showPic(MyInterface.HOST+MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath(), iv_head_icon);
				//更改数据
				initDatas();
				//更新标识变量
				MyApplication.myApplication.setCircleNeedChange(false);
			}
		
	}
	/**
	 * Builds the list header from the teacher's stored info, then attaches the adapter and this
	 * fragment as the pull listener for both directions.
	 */
	private void initView(View classcircleView) {
		prl_classcircle=(PullToRefreshListView) classcircleView.findViewById(R.id.prl_classcircle);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.view_classcircle_head, null);
		iv_head_icon = (CircleImageView) headView.findViewById(R.id.iv_head_icon);
		//头像加载
		ImagLoader imag=new ImagLoader(getActivity(), R.mipmap.default_head_icon);
		imag.showPic(MyInterface.HOST+MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath(), iv_head_icon);
		
		tv_name=(TextView) headView.findViewById(R.id.tv_name);
		tv_name.setText(MyApplication.myApplication.getTeacherUser().getInfo().getName());
		iv_head_icon.setOnClickListener(this);
		
		// The header is added before setAdapter, which older ListView versions require for header
		// views to show.
		prl_classcircle.getRefreshableView().addHeaderView(headView);
		
		adapter=new Circleclass_Index_Adapter(getActivity(), classCircleList, 1);
		prl_classcircle.setAdapter(adapter);
		//拉动加载更多
		prl_classcircle.setOnRefreshListener(this);
	}
	/**
	 * Full reload with the blocking dialog; pull-down refresh reaches the same request without
	 * showing it.
	 */
	private void initDatas() {
		page=1;
		dlg = showdlg(dlg, getActivity());
		getClassCircle(page);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_icon:
			Intent intent = new Intent(getActivity(),CircleClass_PublishHistory_Activity.class);
			intent.putExtra("userId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
			intent.putExtra("userType", "teacher");
			intent.putExtra("userlogo", MyApplication.myApplication.getTeacherUser().getInfo().getLogoPath());
			intent.putExtra("usernick", MyApplication.myApplication.getTeacherUser().getInfo().getName());
			// Started on the hosting activity, so the result arrives at the activity's
			// onActivityResult with code 3000 unchanged rather than at this fragment.
			getActivity().startActivityForResult(intent, REQUEST_INT_FABULISHI);
			break;

		default:
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		  //下拉刷新
		page=1;
		getClassCircle(page);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		 //上拉加载下一页
		getClassCircle(page+1);
	}

	/**
	 * The parameter page shadows the field and is captured by the callback, so the field is
	 * updated to the requested page only after a successful response.
	 */
	private void getClassCircle(final int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", MyApplication.myApplication.getTeacherUser().getInfo().getId());// 用户id
		params.addBodyParameter("currentUserType", "teacher");// 用户类型
		params.addBodyParameter("userType", "teacher");// 用户类型
		params.addBodyParameter("page", page + "");
		MyLog.i(TAG, "url=" + MyInterface.CLASS_CIRCLE_INDEX + "?currentUserId=" + MyApplication.myApplication.getTeacherUser().getInfo().getId()
				+ "&userType=teacher&page=1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.CLASS_CIRCLE_INDEX, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						prl_classcircle.onRefreshComplete();
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							if (Integer
									.valueOf(resultJson.getString("status")) == 10001) {
								// Example: field page is 2, pull-up requests 3; only here does the
								// field become 3.
								Index_classcircle_Fragment.this.page=page;
								// Page 1 replaces the list, so a refresh never shows duplicates;
								// any later page is appended after the existing items.
								if(page==1){
									classCircleList.clear();
								}
								//json数据解析先放在数组里面
								ArrayList<Index_classcircle_Bean> tempList=Index_classcircle_Bean.getListByJsonArrayStr(resultJson);
								classCircleList.addAll(tempList);
								adapter.notifyDataSetChanged();
								closedlg(dlg, getActivity());
							} else {
								closedlg(dlg, getActivity());
								showToast(getActivity(),
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							prl_classcircle.onRefreshComplete();
							closedlg(dlg, getActivity());
							showToast(getActivity(), e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						prl_classcircle.onRefreshComplete();
						closedlg(dlg, getActivity());
						showToast(getActivity(), "连接服务器失败，请检查你的网络");
					}
				});
	}
	
	/**
	 * Dispatches results the host forwards by request code; both publish codes reload page 1 only
	 * when the returned intent carries isChange true, since a missing extra reads as false.
	 */
	public void onResultFromActivity(int requestCode, Intent data) {
		switch (requestCode) {
		case 1000:
			//班级圈动态修改或删除
			CircleHelper.updateFromDetail(classCircleList, data);
			adapter.notifyDataSetChanged();
			break;
			case REQUEST_INT_FABU:
				//发布班级圈后刷新
				boolean isChangeFABU = data.getBooleanExtra("isChange", false);
				MyLog.i("testinfo","REQUEST_INT_FABU="+isChangeFABU);
				if(isChangeFABU){
					page=1;
					dlg = showdlg(dlg, getActivity());
					getClassCircle(page);
				}
				break;
			case REQUEST_INT_FABULISHI:
				boolean isChangeFABULISHI = data.getBooleanExtra("isChange", false);
				MyLog.i("testinfo","isChangeFABULISHI="+isChangeFABULISHI);
				if(isChangeFABULISHI){
					page=1;
					dlg = showdlg(dlg, getActivity());
					getClassCircle(page);
				}
				break;
		}
		
	}
	
	

}
