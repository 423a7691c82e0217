package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valvotor.app.vc.adapter.Circleclass_Index_Adapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布历史(某个用户发布的班级圈)
 */
public class CircleClass_PublishHistory_Activity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private String TAG = "CircleClass_PublishHistory_Activity";
	private int page;
	private PullToRefreshListView prl_publishhistory;
	private CircleImageView iv_head_icon;
	private TextView tv_name;
	private ArrayList<Index_classcircle_Bean> classCircleList=new ArrayList<Index_classcircle_Bean>();
	private Circleclass_Index_Adapter adapter;
	private String userId;
	private String userType;
	private String userlogo;
	private String usernick;
	/**数据是否改变(点赞,评论,删除),返回时通知班级圈刷新*/
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circleclass_publishhistory);
		initTitleBar();
		initGetIntent();
		initView();
		initDatas();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("发布历史");
	}

	/**
	 * 取得传递过来的数据
	 */
	private void initGetIntent() {
		userId = getIntent().getStringExtra("userId");
		userType = getIntent().getStringExtra("userType");
		userlogo = getIntent().getStringExtra("userlogo");
		usernick = getIntent().getStringExtra("usernick");
	}

	private void initView() {
		prl_publishhistory=(PullToRefreshListView) findViewById(R.id.prl_publishhistory);
		View headView = LayoutInflater.from(this).inflate(R.layout.view_classcircle_head, null);
		iv_head_icon = (CircleImageView) headView.findViewById(R.id.iv_head_icon);
		//头像加载
		ImagLoader imag=new ImagLoader(this, R.mipmap.default_head_icon);
		imag.showPic(MyInterface.HOST+userlogo, iv_head_icon);
		tv_name=(TextView) headView.findViewById(R.id.tv_name);
		tv_name.setText(usernick);

		prl_publishhistory.getRefreshableView().addHeaderView(headView);

		adapter=new Circleclass_Index_Adapter(this, classCircleList, 0);
		prl_publishhistory.setAdapter(adapter);
		//拉动加载更多
		prl_publishhistory.setOnRefreshListener(this);
	}

	private void initDatas() {
		page=1;
		showDlg();
		getPublishHistory(page);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//下拉刷新
		page=1;
		getPublishHistory(page);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		//上拉加载下一页
		getPublishHistory(page + 1);
	}

	private void getPublishHistory(final int page) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", MyApplication.myApplication.getTeacherUser().getInfo().getId());// 当前用户id
		params.addBodyParameter("currentUserType", "teacher");// 当前用户类型
		params.addBodyParameter("userId", userId);// 发布者id
		params.addBodyParameter("userType", userType);// 发布者类型
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.CLASS_CIRCLE_INDEX, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						prl_publishhistory.onRefreshComplete();
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							if (Integer
									.valueOf(resultJson.getString("status")) == 10001) {
								CircleClass_PublishHistory_Activity.this.page = page;// 这一页到了才翻页
								if(page==1){
									classCircleList.clear();
								}
								ArrayList<Index_classcircle_Bean> tempList=Index_classcircle_Bean.getListByJsonArrayStr(resultJson);
								classCircleList.addAll(tempList);
								adapter.notifyDataSetChanged();
								closeDlg();
							} else {
								closeDlg();
								showToast(CircleClass_PublishHistory_Activity.this,
										resultJson.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							closeDlg();
							showToast(CircleClass_PublishHistory_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						prl_publishhistory.onRefreshComplete();
						closeDlg();
						showToast(CircleClass_PublishHistory_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1000) {
			//班级圈动态修改或删除
			isChange = true;
			CircleHelper.updateFromDetail(classCircleList, data);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 数据改变(点赞,取消点赞)
	 */
	public void setChangeState(boolean isChange) {
		this.isChange = isChange;
	}

	@Override
	public void onBackPressed() {
		settingResult();
		super.onBackPressed();
	}

	@Override
	public void onTitleLeft(View v) {
		settingResult();
		finish();
	}

	private void settingResult() {
		Intent intent = new Intent();
		intent.putExtra("isChange", isChange);
		setResult(RESULT_OK, intent);
	}
}
