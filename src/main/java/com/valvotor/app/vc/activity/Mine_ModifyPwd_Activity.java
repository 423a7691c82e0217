/*
 * Lets the signed-in user change their password. A confirm click runs onClick, which checks the
 * three input fields in a fixed order and stops at the first failing check with a toast. Only when
 * every check passes does modifyPwd post the request. modifyPwd sends the current user's account
 * name from MyApplication with both passwords MD5-hashed, shows a progress dialog while the
 * request runs, and closes the screen only when the server reports status 10001.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Mine_ModifyPwd_Activity extends BaseActivity implements View.OnClickListener {
	private TextView tv_topTitle;
	private EditText et_old_pwd, et_new_pwd, et_confirm_pwd;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_modifypwd);
		context = this;
		initTitle();
		initView();
	}

	private void initView() {
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

		// All three fields get the same key listener from DataUtil, so they accept input by the
		// same rules.
		et_old_pwd.setKeyListener(DataUtil.pwdKeyListener);
		et_new_pwd.setKeyListener(DataUtil.pwdKeyListener);
		et_confirm_pwd.setKeyListener(DataUtil.pwdKeyListener);
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String oldPwd = et_old_pwd.getText().toString(), newPwd = et_new_pwd.getText().toString(), confirmPwd = et_confirm_pwd.getText()
					.toString();
			// Only the first failing check is reported. For example, old "a", new "abc12" and
			// confirm "abc12" stop at the length check because 5 < 6, so the match check is never
			// reached.
			if (TextUtils.isEmpty(oldPwd)) {
				Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
				Toast.makeText(context, "请输入新密码，长度不小于6！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(context, "请再次输入密码！", Toast.LENGTH_SHORT).show();
			} else if (!confirmPwd.equals(newPwd)) {
				Toast.makeText(context, "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
			} else {
				modifyPwd(oldPwd, newPwd);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Needs a logged-in user, because the phone parameter is read from MyApplication's current
	 * teacher user. Both passwords go through DataUtil.md5 before they are added, so the typed
	 * text itself is not sent.
	 */
	private void modifyPwd(String password, String newPwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", MyApplication.myApplication.getTeacherUser().getInfo().getUserName());
		params.addBodyParameter("password", DataUtil.md5(password));
		params.addBodyParameter("newPassword", DataUtil.md5(newPwd));
		params.addBodyParameter("type", "2");
		params.addBodyParameter("userType", "2");

		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.LOGIN_RESET_PWD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both callbacks close the dialog opened before send, so it goes away
						// whatever the outcome.
						closeDlg();
						MyLog.i("json", responseInfo.result.toString());
						try {
							JSONObject resultJson = new JSONObject(responseInfo.result.toString());
							// Status arrives as a string and is parsed before the compare. 10001
							// shows a toast and finishes the activity. Any other status shows the
							// server's msg and leaves the form open for another try.
							if (Integer.valueOf(resultJson.getString("status")) == 10001) { // 修改成功
								showToast(context, "修改成功");
								finishMySelf(Mine_ModifyPwd_Activity.this);
							} else {
								showToast(context, resultJson.getString("msg"));
							}

						} catch (JSONException e) {
							// A body that cannot be parsed leaves the screen open and shows the
							// exception text.
							e.printStackTrace();
							showToast(context, e.toString());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						// The library's failure message is added to the toast to show why the
						// connection failed.
						showToast(context, "连接服务器失败，请检查你的网络,msg:" + msg);
					}
				});
	}

}
