/*
 * Shows a paged grid of micro-classroom videos with pull-to-refresh. onCreate loads page 1 behind
 * a progress dialog. Pulling down reloads page 1, and pulling up asks for the page after the last
 * one loaded. On success status 10001 the callback records the page, clears the list for page 1,
 * parses the microClassrooms array with Gson, calls initObject on each item and appends the items
 * before notifying the adapter. The page field changes only after a successful response, so a
 * failed pull-up asks for the same page again next time.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.common.views.pulltorefresh.library.PullToRefreshBase;
import com.common.views.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_Video_Bean;
import com.valvotor.app.vc.adapter.Index_MicroClassroom_Adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**首页的微课堂*/
public class Index_Micro_Classroom_Activity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>{

	private Index_MicroClassroom_Adapter mcAdapter;
	
	/**
	 * The adapter holds this same list, so it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<Index_Video_Bean> vi_list = new ArrayList<Index_Video_Bean>();
	
	private PullToRefreshGridView gv_video;
	/**
	 * Last page that loaded successfully; it is set to 1 before the first request and otherwise
	 * changes only in onSuccess.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_micro_classroom);
		initTitleBar();
		initView();
		initData();
	}
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("微课堂");
	}

	private void initView() {
		gv_video = (PullToRefreshGridView) findViewById(R.id.gv_video);
		mcAdapter = new Index_MicroClassroom_Adapter(this, vi_list);
		
		gv_video.setAdapter(mcAdapter);
		gv_video.setOnRefreshListener(this);
	}

	
	private void initData() {
		page = 1;
		showDlg();
		getMicroClassRoom(page);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		page=1;
		getMicroClassRoom(page);
		MyLog.i("json", "onPullDownToRefresh");
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		MyLog.i("json", ""+(page+1));
		MyLog.i("json", MyInterface.Micro_ClassRoom + "?page="+(page+1));
		// The field is not changed here. Example: with page 2 loaded, this requests page 3, and
		// page becomes 3 only when that response succeeds.
		getMicroClassRoom(page+1);
	}
	/**
	 * The parameter hides the page field, which is why the success branch writes through
	 * Index_Micro_Classroom_Activity.this.
	 */
	private void getMicroClassRoom(final int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("page",""+page);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Micro_ClassRoom,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Stops the pull indicator before the status is checked, so it ends for
						// error statuses and parse failures too.
						gv_video.onRefreshComplete();
						try {
							JSONObject resultJson = new JSONObject(responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							// Only status 10001 counts as success; any other status shows the
							// server's msg and leaves the list unchanged.
							if (!(Integer.valueOf(resultJson.getString("status")) == 10001)) {
								closeDlg();
								showToast(Index_Micro_Classroom_Activity.this, resultJson.getString("msg"));
							} else {
								Index_Micro_Classroom_Activity.this.page = page;// 这一页到了才翻页
								// Page 1 replaces the contents and later pages append. Example:
								// after three pages, a pull-down clears all items and resets page
								// to 1.
								if(1==page) {
									vi_list.clear();
								}
								JSONArray jsonArray = resultJson.getJSONObject(
										"data").getJSONArray("microClassrooms");
								// An empty array adds nothing but the adapter is still notified,
								// so a cleared page 1 shows an empty grid.
								if(jsonArray != null && jsonArray.length() > 0){
									Gson gson = new Gson();
									ArrayList<Index_Video_Bean> tempList = gson.fromJson(jsonArray.toString(),
											new TypeToken<ArrayList<Index_Video_Bean>>() {}.getType());
									for (Index_Video_Bean vi:tempList) {
										MyLog.i("json", vi.toString());
										// Each parsed bean gets initObject before it joins the
										// shared list the adapter reads.
										vi.initObject();
									}
									
									vi_list.addAll(tempList);
								}
								mcAdapter.notifyDataSetChanged();
								closeDlg();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							closeDlg();
							showToast(Index_Micro_Classroom_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the page field keeps its last successful value.
						gv_video.onRefreshComplete();
						closeDlg();
						showToast(Index_Micro_Classroom_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}

}
