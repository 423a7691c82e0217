/*
 * Shows a teacher's homework for one class at a time in a pull-to-refresh list with paging.
 * Startup loads the teacher's classes, selects the first and requests page 1 of its homework, and
 * the class bar opens a drop-down to switch class, which also resets to page 1. Pull down reloads
 * page 1 and pull up asks for the page after the last one loaded; the page field only advances
 * when a reply succeeds, and a page-1 reply clears the list before appending. The title bar button
 * opens Index_CreateWork_Activity for a result, and a returned class id and name switch the list
 * to that class and reload it.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.model.bean.Index_HomeWork_Bean;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;
import com.valvotor.app.vc.adapter.Index_Homework_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index_Homework_Activity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	private RelativeLayout rl_class;
	private TextView tv_class_name;
	private ImageView iv_arraw;

	private PullToRefreshListView lv_homework;

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<Index_HomeWork_Bean> homeWorkList = new ArrayList<Index_HomeWork_Bean>();
	private Index_Homework_Adapter ihAdapter;

	private PopupWindow popupWindow;
	/**
	 * Last page successfully loaded for GradeId; pull-up requests page + 1 without changing it.
	 */
	private int page;
	private Button btn_right;
	/**
	 * Empty until a class is known; both refresh handlers refuse to load while it is empty.
	 */
	private String GradeId="";
	@Override
	protected void onCreate(Bundle savaBundle) {
		super.onCreate(savaBundle);
		setContentView(R.layout.activity_classwork);
		initTitleBar();
		initView();
		initData();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("班级作业");
		btn_right=(Button)findViewById(R.id.btn_topRight);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("新建作业");
		btn_right.setOnClickListener(this);
	}

	private void initView() {
		rl_class = (RelativeLayout) findViewById(R.id.rl_class);
		tv_class_name = (TextView) findViewById(R.id.tv_class_name);
		iv_arraw = (ImageView) findViewById(R.id.iv_arraw);

		lv_homework = (PullToRefreshListView) findViewById(R.id.lv_homework);
		ihAdapter = new Index_Homework_Adapter(this, homeWorkList);
		lv_homework.setAdapter(ihAdapter);
		lv_homework.setOnRefreshListener(this);
	}
	
	private void initData() {
		getClazzData();
	}


	/**
	 * A non-empty list immediately loads page 1 of the first class, and the loading dialog opened
	 * by getClazzData stays up until that request finishes; with no classes the dialog is closed
	 * here instead.
	 */
	private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList,final ArrayList<String> hasClazzNameList) {
		if (hasClazzList.size() == 0) {
			tv_class_name.setText("");
			closeDlg();
		} else {
			tv_class_name.setText(hasClazzNameList.get(0));
			page=1;
			GradeId=hasClazzList.get(0).getId();
			getHomeWorkMessage(GradeId,page);
		}
		rl_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasClazzList.size() != 0) {
					// The arrow points up while the popup is shown; the dismiss listener below
					// turns it back down however the popup closes.
					iv_arraw.setImageResource(R.mipmap.arrow_up);
					popupWindow = FilterPopupView.getFilterPopupView(Index_Homework_Activity.this, hasClazzNameList, "1", R.layout.item_list_single_string, R.id.layout_string, R.id.tv_string, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_class_name.setText(((TextView) v).getText().toString());
							page = 1;
							// The tag stored under R.id.layout_string is used as an index into
							// hasClazzList, keeping the label and GradeId in step.
							GradeId=hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId();
							// getHomeWorkMessage only closes the dialog, never opens one, so
							// callers that want a loading dialog open it first.
							showDlg();
							getHomeWorkMessage(GradeId,page);
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					}, rl_class.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

					popupWindow.showAsDropDown(
							rl_class);
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							iv_arraw.setImageResource(R.mipmap.arrow_down);
						}
					});
				} else {
					showToast(Index_Homework_Activity.this, "您还没有对应的班级");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_topRight:
				// Request code 2000 is what onActivityResult matches; no extras are passed.
				gotoActivityForResult(Index_CreateWork_Activity.class,null,2000);
				break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(DataUtil.isnotnull(GradeId)){
			page = 1;
			getHomeWorkMessage(GradeId, page);
		}else{
			showToast(Index_Homework_Activity.this, "请先选择班级");
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(DataUtil.isnotnull(GradeId)){
			// The success callback sets page to page + 1 only when the reply arrives, so a failed
			// load repeats the same request. For example, after page 2 has loaded a pull-up asks
			// for 3, and if that fails the next pull-up again asks for 3.
			getHomeWorkMessage(GradeId, page + 1);
		}else{
			showToast(Index_Homework_Activity.this, "请先选择班级");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The create screen sets result 3000 only together with an Intent carrying both extras,
		// which is why data is read directly here.
		if(resultCode==3000&&requestCode==2000){
			String resultGradeid=data.getStringExtra("gradeid");
			String gradename=data.getStringExtra("gradename");
			// Both extras must be non-empty before the list switches class and reloads from page
			// 1.
			if(DataUtil.isnotnull(resultGradeid)&&DataUtil.isnotnull(gradename)){
				tv_class_name.setText(gradename);
				page = 1;
				GradeId=resultGradeid;
				showDlg();
				getHomeWorkMessage(GradeId, page);
			}
		}

	}

	private void getClazzData(){
		showDlg();
		RequestParams params=new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST
				, MyInterface.SEARCH_GRADE
				, params
				, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The success path does not close the dialog here because updateViews
						// either passes it on to the homework request or closes it itself.
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							if (jsonObject.getString("status").equals("10001")) {
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grades");
								ArrayList<Mine_Clazz_Bean> hasClazzList=new ArrayList<>();
								ArrayList<String> hasClazzNameList=new ArrayList<>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
									bean.setName(obj.getString("name"));
									bean.setId(obj.getString("id"));
									hasClazzList.add(bean);
									hasClazzNameList.add(bean.getName());
								}
								updateViews(hasClazzList,hasClazzNameList);
							} else {
								String msg = jsonObject.getString("msg");
								closeDlg();
								showToast(Index_Homework_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							closeDlg();
							showToast(Index_Homework_Activity.this, e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Index_Homework_Activity.this, msg);
					}
				});
	}
	/**
	 * 获取作业信息
	 */
	private void getHomeWorkMessage(final String gradeId,final int page) {
		// The page comes in as a parameter, not from the field, so a pull-up can ask for the next
		// page without committing to it until the reply succeeds.
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
        params.addBodyParameter("gradeId", gradeId);
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST
				, MyInterface.GET_HOMEWORK
				, params
				, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The pull animation and dialog are ended on every reply before parsing,
						// so a parse error still leaves the list idle.
						lv_homework.onRefreshComplete();
						closeDlg();

						try {
							JSONObject resultJson = new JSONObject(responseInfo.result.toString());
							int status = Integer.valueOf(resultJson.getString("status"));
							if (status == 10001) {
								Index_Homework_Activity.this.page = page;// 这一页到了才翻页
								// Page 1 replaces the list and later pages append; for example 10
								// items on page 1 followed by 10 on page 2 give 20 rows.
								if(page==1){
									homeWorkList.clear();
								}
								JSONArray jsonArray = resultJson.getJSONObject("data").getJSONArray("homeworks");
								// An empty or missing homeworks array appends nothing, yet page
								// has already advanced and the adapter is still notified, so a
								// page-1 reply with no items shows an empty list.
								if (jsonArray != null && jsonArray.length() > 0) {
									Gson gson=new Gson();
							        // Gson maps the whole array onto Index_HomeWork_Bean objects
							        // by field name in one step.
							        ArrayList<Index_HomeWork_Bean> tempList=gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Index_HomeWork_Bean>>() {
							        }.getType());
									homeWorkList.addAll(tempList);
								}
								ihAdapter.notifyDataSetChanged();
							} else {
								showToast(Index_Homework_Activity.this,resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(Index_Homework_Activity.this, e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure page is left unchanged, so the next pull repeats the same
						// request.
						lv_homework.onRefreshComplete();
						closeDlg();
						showToast(Index_Homework_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}

}
