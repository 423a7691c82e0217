/*
 * Base for the login screens. onCreate sets up a push alias helper and the shared preferences that
 * hold the saved account and password hash. Both login overloads post to a given URL. On status
 * "10001" each parses data into a TeacherBean, stores it in MyApplication, sets the push alias,
 * saves the credentials, opens Index_Activity and finishes all tracked activities. The params
 * overload sends the user back to Login_Index_Activity on any failure, while the phone overload
 * keeps the user on the current screen with a toast. Subclasses must let onCreate run first, so
 * that jpush and mEditor exist.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.config.Config;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.TeacherBean;
import com.valvotor.app.vc.jpush.JPushSetAlias;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_BaseActivity extends BaseActivity {

	/**
	 * Built in onCreate and used only after a successful login, to register the alias.
	 */
	protected JPushSetAlias jpush;

	/**
	 * Opened once in onCreate; saveLoginInfo writes through mEditor.
	 */
	protected SharedPreferences mShared;
	protected SharedPreferences.Editor mEditor;

	private String TAG = "Login_BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jpush = new JPushSetAlias(getApplicationContext());

		initShredPreferences();
	}

	private void initShredPreferences() {
		mShared = getSharedPreferences(Config.SharedPreferences_valvotor, MODE_APPEND);
		mEditor = mShared.edit();
	}

	/**
	 * The caller supplies the request params, and passwordMD5 is only saved after success, not
	 * sent. This overload does not call showDlg itself, but it closes the dialog on every outcome.
	 */
	protected void login(RequestParams params, String loginurl, final String passwordMD5) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, loginurl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDlg();
				try {
					MyLog.i("json", responseInfo.result.toString());
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					if (jsonObject.getString("status").equals(
							"10001")) {

						MyApplication.myApplication
								.setUser(parseUserJson(jsonObject));
						// The alias is "teacher" plus the teacher's id; for example, id 42 gives
						// "teacher42". It reads the user that setUser has just stored, so these
						// two steps must keep this order.
						jpush.setAlias("teacher"
								+ MyApplication.myApplication.getTeacherUser()
										.getInfo().getId());
						saveLoginInfo(passwordMD5);
						showToast(Login_BaseActivity.this, "登录成功");
						// The next screen is started first, then every activity tracked by
						// MyApplication is finished.
						gotoActivity(Index_Activity.class, null);
						MyApplication.finishAllActivity();
					} else {
						String msg = jsonObject.getString("msg");
						
						showToast(Login_BaseActivity.this, msg);

						// A rejected response opens the manual login screen instead. Parse errors
						// and network failures below do the same.
						gotoActivity(Login_Index_Activity.class, null);
						MyApplication.finishAllActivity();
					}

				} catch (Exception e) {
					e.printStackTrace();

					showToast(Login_BaseActivity.this, e.toString());
					gotoActivity(Login_Index_Activity.class, null);
					MyApplication.finishAllActivity();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();

				showToast(Login_BaseActivity.this, msg);
				gotoActivity(Login_Index_Activity.class, null);// 自动登录失败，改为手动登录
				MyApplication.finishAllActivity();
			}
		});
	}

	/**
	 * Manual login: sends the phone, the already-hashed password and type "2", with a dialog shown
	 * while the request runs.
	 */
	protected void login(String phone, final String passwordMD5, String loginurl) {
		showDlg();

		// 需要参数：phone：手机号 ， password：md5加密过后的密码
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", passwordMD5);
		params.addBodyParameter("type", "2");

		HttpUtils http = new HttpUtils();

		MyLog.i(TAG, loginurl + "?10000000000&password=***&type=" + "1");

		http.send(HttpRequest.HttpMethod.POST, loginurl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDlg();
				try {
					MyLog.i("json", responseInfo.result.toString());
					JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
					if (jsonObject.getString("status").equals(
							"10001")) {

						MyApplication.myApplication
								.setUser(parseUserJson(jsonObject));
						jpush.setAlias("teacher"
								+ MyApplication.myApplication.getTeacherUser()
										.getInfo().getId());
						saveLoginInfo(passwordMD5);
						showToast(Login_BaseActivity.this, "登录成功");
						gotoActivity(Index_Activity.class, null);
						MyApplication.finishAllActivity();

					} else {
						String msg = jsonObject.getString("msg");

						// On rejection the user stays on this screen with the server's msg, so
						// they can correct the input and try again.
						showToast(Login_BaseActivity.this, msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					showToast(Login_BaseActivity.this, e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();
				showToast(Login_BaseActivity.this, msg);
			}
		});
	}

	/**
	 * Stores the user name from the parsed teacher info, not the typed phone, so setUser must have
	 * run first. commit writes the values synchronously.
	 */
	private void saveLoginInfo(String pwdMD5) {
		MyLog.i(TAG, "MyApplication.myApplication.getUser().="+ MyApplication.myApplication.getTeacherUser().toString());
		mEditor.putString(Config.valvotor_accounts, MyApplication.myApplication.getTeacherUser().getInfo().getUserName());
		mEditor.putString(Config.valvotor_password, pwdMD5);
		mEditor.commit();
	}

	/**
	 * Reuses the launching intent. If it carries a Class under "ToActivity", that class becomes
	 * the target; otherwise the target is Index_Activity.
	 */
	public Intent GotoTheActivity() {
		Intent intent = getIntent();
		if (getIntent().getSerializableExtra("ToActivity") == null) {
			intent.setClass(this, Index_Activity.class);
		} else {
			intent.setClass(this,
					(Class<?>) getIntent().getSerializableExtra("ToActivity"));
		}
		return intent;
	}

	/**
	 * Only the data object is mapped by Gson, and initObject is called only when Gson returned a
	 * bean.
	 */
	private TeacherBean parseUserJson(JSONObject jsonObject)
			throws JSONException {
		Gson gson = new Gson();
		TeacherBean teacher = gson.fromJson(jsonObject.getJSONObject("data").toString(),
				TeacherBean.class);
		if (teacher != null) {
			teacher.initObject();
		}
		return teacher;
	}

	/**
	 * 查询是否开放此模块
	 */
	protected void getlimittime() {
		// Posts a fixed name to limit_time. On status 10001 it reads data.status, and other
		// statuses are shown as a number in a toast. A missing key throws and shows the exception
		// text.
		showDlg();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "校博士");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.limit_time, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						try {
							JSONObject resultJson = new JSONObject(
									responseInfo.result.toString());
							int status = Integer.valueOf(resultJson
									.getString("status"));
							if (status == 10001) {
								JSONObject data = resultJson
										.getJSONObject("data");
								data.getString("status");
							} else {
								showToast(Login_BaseActivity.this, status + "");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showToast(Login_BaseActivity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Login_BaseActivity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}

}
