/*
 * Startup screen that clears existing activities, loads the advert list into MyApplication, then
 * picks automatic or manual login. onCreate shows a progress dialog and queues getAdvertList on
 * the main handler. Every outcome of the advert request, including a bad body and a network
 * failure, ends in initLoginWay, so a failed advert fetch does not block login. initLoginWay logs
 * in through the inherited login method with the phone and password saved in mShared, or opens the
 * login screen when either is missing.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.os.Handler;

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
import com.valvotor.app.common.config.Config;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.advertBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Login_BaseActivity {
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Finishing every tracked activity before adding this one leaves the welcome screen as the
		// only entry in MyApplication's list.
		MyApplication.finishAllActivity();
		MyApplication.addActivity(this);
		showDlg();
		// Even with a zero delay, the request waits until onCreate returns, because the runnable
		// is queued on this thread's handler.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getAdvertList();
			}
		}, 0);
	}

	private void initLoginWay() {
		// Auto-login needs both a saved phone and a saved password. If DataUtil.isnotnull rejects
		// either one, the login screen opens and this activity finishes.
		String userPhone = mShared.getString(Config.valvotor_accounts, "");
		String userPassword = mShared.getString(Config.valvotor_password, "");
		if (DataUtil.isnotnull(userPhone) && DataUtil.isnotnull(userPassword)) { // 说明已经登录过一次，自动登录
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", userPhone);
			params.addBodyParameter("password", userPassword);
			params.addBodyParameter("type", "2");
			// The saved password is sent in the request and also passed as login's third argument.
			login(params, MyInterface.LOGIN, userPassword);
		} else { // 手动登录
			gotoActivity(Login_Index_Activity.class, null);
			finishMySelf(this);
		}
	}

	/**
	 * 获取广告列表
	 */
	private void getAdvertList() {
		showDlg();
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Index_Advert, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					MyLog.i("json", responseInfo.result.toString());
					if (Integer.valueOf(resultJson.getString("status")) == 10001) { // 获取成功
						JSONArray jsonArray = resultJson.getJSONObject("data").getJSONArray("advertList");

						ArrayList<advertBean> adverBeanList = null;
						// Gson runs only when the array has entries, and a null result becomes an
						// empty ArrayList. So an advertList of [] stores a list of size 0, and
						// MyApplication gets a non-null list on this path.
						if (jsonArray != null && jsonArray.length() > 0) {
							Gson gson = new Gson();
							adverBeanList = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<advertBean>>() {
							}.getType());
						}
						if (adverBeanList == null) {
							adverBeanList = new ArrayList<advertBean>();
						}
						MyLog.i("json", adverBeanList.size() + "");
						MyApplication.myApplication.setAdverList(adverBeanList);
						initLoginWay();
					} else {
						// The error paths close the dialog before moving on to login, while the
						// success path calls initLoginWay with the dialog still open.
						closeDlg();

						showToast(WelcomeActivity.this, resultJson.getString("msg"));
						initLoginWay(); // 没有广告也继续登录
					}

				} catch (JSONException e) {
					e.printStackTrace();
					closeDlg();

					showToast(WelcomeActivity.this, e.toString());
					initLoginWay();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();

				showToast(WelcomeActivity.this, "连接服务器失败，请检查你的网络");
				initLoginWay();
			}
		});
	}

}
