/*
 * Shows a paged, pull-to-refresh list of activities for the logged-in teacher, and opens an item's
 * link in WebViewActivity when it is tapped. onCreate builds the list and loads page 1. Pulling
 * down reloads page 1 and pulling up asks for the next page, both through getSchoolActivity. The
 * field page moves only when a response with status 10001 arrives. A page-1 response clears
 * act_list before appending, so the shared list and its adapter follow what the server returned.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshBase;
import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.valvotor.app.model.bean.Index_Active_Bean;
import com.valvotor.app.vc.adapter.Index_Active_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-活动
 */
public class Index_Active_Activity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Backing list handed to actAdapter by reference; it is changed in place and the adapter
	 * notified, so it must not be reassigned.
	 */
	private ArrayList<Index_Active_Bean> act_list = new ArrayList<Index_Active_Bean>();

	private PullToRefreshListView lv_active;
	private Index_Active_Adapter actAdapter;

	/** 表示请求第几页 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		initTitleBar();
		initView();
		initData();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("活动");
	}

	private void initView() {
		lv_active = (PullToRefreshListView) findViewById(R.id.lv_active);
		actAdapter = new Index_Active_Adapter(this, act_list);
		lv_active.setAdapter(actAdapter);
		lv_active.setOnRefreshListener(this);
		lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Index_Active_Activity.this,
						WebViewActivity.class);
				intent.putExtra("title", "详情");
				// 列表带有下拉刷新头部，位置需减一
				intent.putExtra("url", act_list.get(position - 1).getLinkUrl());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		showDlg();
		// The blocking dialog is shown only for the first load; later refreshes rely on the pull
		// indicator, and both callbacks close the dialog either way.
		page = 1;
		getSchoolActivity(page);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The field is reset at once, so a pull-up made before this reply arrives asks for page 2.
		page = 1;
		getSchoolActivity(page);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for one page past the last loaded one without touching the field; e.g. after page 3
		// it requests 4, and page becomes 4 only on success, so a failed pull-up asks for 4 again.
		getSchoolActivity(page + 1);
	}

	/**
	 * The parameter shadows the field; the callback reads the requested number from the parameter
	 * and writes the field through Index_Active_Activity.this.
	 */
	private void getSchoolActivity(final int page) {

		// 获取FormData 主要参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication
				.getTeacherUser().getInfo().getId());
		params.addBodyParameter("page", page + "");

		// 启动请求数据
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.School_Activity, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The refresh indicator and dialog are stopped before parsing, so they end
						// even when the JSON cannot be read.
						lv_active.onRefreshComplete();
						closeDlg();
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							if (Integer.valueOf(resultJson.getString("status")) == 10001) {
								Index_Active_Activity.this.page = page;// 这一页到了才翻页
								// Page 1 replaces the list, while later pages append to it.
								if (1 == page) {
									act_list.clear();
								}
								/**
								 * *
								 * data:{activitys:[{id:1,title:'活动标题',linkUrl
								 * :'活动跳转'} ,{id}]}
								 */
								JSONArray jsonArray = resultJson.getJSONObject(
										"data").getJSONArray("activitys");
								// An empty or absent array leaves the list as it is, but the
								// adapter is still notified; on page 1 this shows an empty list.
								if (jsonArray != null && jsonArray.length() > 0) {
									Gson gson = new Gson();
									ArrayList<Index_Active_Bean> tempList = gson
											.fromJson(
													jsonArray.toString(),
													new TypeToken<ArrayList<Index_Active_Bean>>() {
													}.getType());
									act_list.addAll(tempList);
								}
								actAdapter.notifyDataSetChanged();

							} else {
								// For any status other than 10001, the server's msg is shown and
								// page keeps its old value.
								showToast(Index_Active_Activity.this,
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(Index_Active_Activity.this, e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure does the same cleanup as success and leaves page
						// unchanged.
						lv_active.onRefreshComplete();
						closeDlg();
						showToast(Index_Active_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}
}
