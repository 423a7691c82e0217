/*
 * Loads the children waiting for approval for the logged-in teacher and lists them. onCreate links
 * ad_list to adAdapter and sends one POST to Audit_Child. On status 10001 the list is replaced
 * with the parsed childs array and the adapter notified; otherwise the server message or a network
 * error is shown as a toast. No refresh listener is set on the pull-to-refresh list, so data loads
 * once per creation.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;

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
import com.valvotor.app.model.bean.Index_Audit_MyClass_Bean;
import com.valvotor.app.vc.adapter.Index_Audit_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-待审核
 */
public class Index_Audit_Activity extends BaseActivity {
	/**
	 * Shared with adAdapter by reference; it is cleared and refilled in place.
	 */
	private List<Index_Audit_MyClass_Bean> ad_list = new ArrayList<Index_Audit_MyClass_Bean>();
	private PullToRefreshListView lv_watting_audit;
	private Index_Audit_Adapter adAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		initTitleBar();
		initView();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("待审核");
	}

	private void initView() {
		lv_watting_audit = (PullToRefreshListView) findViewById(R.id.lv_audit);
		adAdapter = new Index_Audit_Adapter(this, ad_list);
		lv_watting_audit.setAdapter(adAdapter);

		// Loading starts only after the adapter is attached, so the reply always has an adapter to
		// notify.
		initData();
	}

	private void initData() {
		getAuditChild();
	}

	private void getAuditChild() {
		showDlg();
		// 获取FormData 主要参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication
				.getTeacherUser().getInfo().getId());

		// 启动请求数据
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Audit_Child, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog closes before parsing, so it ends even when the JSON cannot
						// be read.
						closeDlg();
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							if (Integer.valueOf(resultJson.getString("status")) == 10001) {
								// Each successful reply replaces the whole list; an empty childs
								// array leaves the list empty.
								ad_list.clear();
								// 设置展示页面
								JSONArray jsonArray = resultJson.getJSONObject(
										"data").getJSONArray("childs");
								if (jsonArray != null && jsonArray.length() > 0) {
									Gson gson = new Gson();
									ArrayList<Index_Audit_MyClass_Bean> tempList = gson
											.fromJson(
													jsonArray.toString(),
													new TypeToken<ArrayList<Index_Audit_MyClass_Bean>>() {
													}.getType());
									ad_list.addAll(tempList);
								}

								adAdapter.notifyDataSetChanged();
							} else {
								// For any other status, the server's msg is shown and the list
								// keeps its contents.
								showToast(Index_Audit_Activity.this,
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(Index_Audit_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure closes the dialog and shows a fixed message, leaving
						// the list as it was.
						closeDlg();
						showToast(Index_Audit_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}

}
