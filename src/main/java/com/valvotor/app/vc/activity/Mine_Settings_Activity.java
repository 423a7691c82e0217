/*
 * Settings screen that sends taps to the profile, password and feedback screens, fetches an
 * about-page URL, checks for app updates and logs out. On creation it registers itself with
 * MyApplication and starts an Umeng update check whose result only changes the version label. The
 * check-update row starts another check, and its listener also shows the update dialog or a toast.
 * getAboutMessage posts a request and opens the returned documents URL in WebViewActivity. Logout
 * waits for confirmation in BeSureDialog, then opens the login screen and calls
 * MyApplication.logout.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.vc.dialog.BeSureDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Settings_Activity extends BaseActivity implements View.OnClickListener {
	private TextView tv_topTitle, tv_version;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_mine_settings);
		context = this;
		initTitle();
		initView();
	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		// Auto popup is turned off right after the check starts, and the listener decides what to
		// show. On entry the result only changes tv_version: status 0 shows the new version, 1
		// shows the latest text, and any other status leaves the label as it is.
		UmengUpdateAgent.update(this); // 友盟自动更新
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int UpdateStatus, UpdateResponse updateInfo) {

				switch (UpdateStatus) {
				case 0: // has update
					tv_version.setText("有新版本：" + updateInfo.version);
					break;
				case 1: // has no update
					tv_version.setText("最新");
					break;
				default:
					break;
				}
			}
		});
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_modify_data:
			startActivity(new Intent(context, Mine_ModifyData_Activity.class));
			break;

		case R.id.tv_modify_pwd:
			startActivity(new Intent(context, Mine_ModifyPwd_Activity.class));
			break;

		case R.id.tv_feedback:
			startActivity(new Intent(context, Mine_Feedback_Activity.class));
			break;

		case R.id.tv_about_us:
			getAboutMessage();
			break;

		case R.id.layout_check_update:
			// This is the same check as in initView, but the listener set here reacts differently.
			// An available update opens the Umeng update dialog, no update sets the label and
			// shows a toast, and status 3 reports a timeout.
			UmengUpdateAgent.update(this); // 友盟自动更新
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int UpdateStatus, UpdateResponse updateInfo) {

					switch (UpdateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(Mine_Settings_Activity.this, updateInfo);
						break;
					case 1: // has no update
						tv_version.setText("最新");
						Toast.makeText(Mine_Settings_Activity.this, "当前版本已是最新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(Mine_Settings_Activity.this, "检查更新超时", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			});
			break;

		case R.id.btn_logout:
			// Nothing happens until the user confirms. The cancel callback is empty, so declining
			// keeps the user signed in on this screen.
			BeSureDialog dialog = new BeSureDialog(context, "是否确认注销帐号");
			dialog.setOnSelected(new BeSureDialog.OnSelected() {

				@Override
				public void onSureSelected() {
					// The login screen is started before MyApplication.logout runs, and this
					// activity does not finish itself here.
					showToast(context, "注销成功");
					startActivity(new Intent(context, Login_Index_Activity.class));
					MyApplication.myApplication.logout();
				}

				@Override
				public void onNotSureSelected() {

				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取关于我们页
	 */
	private void getAboutMessage() {
		showDlg();
		RequestParams params = new RequestParams();
		// The same "type" value is sent by the password change and auto-login requests.
		params.addBodyParameter("type", "2");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.AboutUs, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDlg();
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					MyLog.i("json", responseInfo.result.toString());
					// The web view opens only for status 10001 with a data.documents value that
					// DataUtil.isnotnull accepts. A rejected value or any other status shows a
					// toast instead. A missing data or documents key makes getString or
					// getJSONObject throw, which lands in the JSONException handler.
					if (Integer.valueOf(resultJson.getString("status")) == 10001) { // 获取成功
						JSONObject jsonObject = resultJson.getJSONObject("data");
						if (DataUtil.isnotnull(jsonObject.getString("documents"))) {
							startActivity(new Intent(context, WebViewActivity.class).putExtra("title", "关于我们").putExtra("url",
									jsonObject.getString("documents")));
						} else {
							showToast(Mine_Settings_Activity.this, "获取数据失败");
						}

					} else {
						showToast(Mine_Settings_Activity.this, resultJson.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast(Mine_Settings_Activity.this, e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();
				showToast(Mine_Settings_Activity.this, "连接服务器失败，请检查你的网络");
			}
		});
	}

}
