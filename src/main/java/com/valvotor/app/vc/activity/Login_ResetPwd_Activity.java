/*
 * Runs a password-reset screen driven by phone number: the user first asks for an SMS verification
 * code, then submits that code with a new password. onClick checks the inputs and hands off to
 * sendMsg (through getVerifyCode) or to resetPwd. Each of those posts form parameters with xUtils
 * HttpUtils, keeps a dialog open until the callback, and treats a JSON "status" of 10001 as
 * success. A successful code request starts GetVerifyCodeTimeCount, which locks the request button
 * for 60 seconds. A successful reset closes the screen.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_ResetPwd_Activity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private TextView tv_topTitle;
	private EditText et_phone;
	private EditText et_verify_code;
	private Button btn_get_verify_code;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	/**
	 * Created in initView, started only after a successful code request, and cancelled in
	 * onDestroy, so onDestroy relies on initView having run first.
	 */
	private GetVerifyCodeTimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_resetpwd);
		context = this;
		initTitle();
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		btn_get_verify_code = (Button) findViewById(R.id.btn_get_verify_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		// Both password fields get the same DataUtil key listener, so they accept the same
		// keystrokes and can be compared reliably.
		et_new_pwd.setKeyListener(DataUtil.pwdKeyListener);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		et_confirm_pwd.setKeyListener(DataUtil.pwdKeyListener);
		// 60000 ms in total with a tick every 1000 ms, so the button label counts down once per
		// second for a minute.
		timeCount = new GetVerifyCodeTimeCount(60000, 1000);
		
	}

	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		// The phone is read once before the switch because both buttons validate it the same way.
		String phone = et_phone.getText().toString();
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}else{
				// Anything shorter than 11 characters is rejected before DataUtil.isMobileNo is
				// consulted.
				if(phone.length()<11||!DataUtil.isMobileNo(phone)){
					Toast.makeText(context, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
				}else{
					getVerifyCode(phone);
				}
			}
			break;
			
		case R.id.btn_confirm:
			String verifyCode = et_verify_code.getText().toString();
			String newPwd = et_new_pwd.getText().toString();
			String confirmPwd = et_confirm_pwd.getText().toString();
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}else{
				if(phone.length()<11||!DataUtil.isMobileNo(phone)){
					Toast.makeText(context, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
				}else{
					// The checks stop at the first failure in this order: code, new password,
					// confirmation, match. For example, "12345" fails the length rule (under 6)
					// before confirmation is looked at.
					if(TextUtils.isEmpty(verifyCode)){
						Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(newPwd)||newPwd.length()<6){
						Toast.makeText(context, "请输入新密码，长度不小于6！", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(confirmPwd)){
						Toast.makeText(context, "请再次输入密码！", Toast.LENGTH_SHORT).show();
					}else if(!confirmPwd.equals(newPwd)){
						Toast.makeText(context, "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
					}else{
						// confirmPwd equals newPwd once this branch is reached, so passing either
						// sends the same password.
						resetPwd(phone,confirmPwd,verifyCode);
					}
				}
			}
			break;
		}
	}

	private void getVerifyCode(String phone) {
		sendMsg(phone);
	}

	private void resetPwd(String phone, String newPwd,
			String verifyCode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		// The password goes through DataUtil.md5 rather than being sent as typed.
		params.addBodyParameter("newPassword", DataUtil.md5(newPwd));
		params.addBodyParameter("type", "1");
		params.addBodyParameter("validCode", verifyCode);
		params.addBodyParameter("userType", "2");
		HttpUtils http = new HttpUtils();
		showDlg();
		// The log masks the new password with "***" so the real value never reaches the log.
		MyLog.i("url", MyInterface.LOGIN_RESET_PWD+"?phone="+phone+"&password="+"&newPassword="+"***"+"&type=1"+"&validCode="+verifyCode);
		http.send(HttpRequest.HttpMethod.POST, MyInterface.LOGIN_RESET_PWD,
				params,
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDlg();
				MyLog.i("json", responseInfo.result.toString());
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					// status arrives as a string and is parsed; only 10001 counts as success, and
					// any other value shows the server's "msg" instead.
					if(Integer.valueOf(resultJson.getString("status"))==10001){
						showToast(context,"更改成功");
						finishMySelf(Login_ResetPwd_Activity.this);//返回上一级页面
					}else{
						showToast(context,resultJson.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(context,e.toString());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();
				// Unlike the code request failure, this toast appends the library's failure
				// message.
				showToast(context,"连接服务器失败，请检查你的网络,msg:"+msg);
			}
		});
	}

	private void sendMsg(String phone){
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("userType", "2");
		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.GET_CODE,
				params,
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeDlg();
				MyLog.i("json", responseInfo.result.toString());
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					MyLog.i("testinfo", responseInfo.result.toString());
					if(Integer.valueOf(resultJson.getString("status"))==10001){//验证码只发到手机，由服务器在重置时核对
						// The countdown starts only on success, so a failed request leaves the
						// button enabled for an immediate retry.
						timeCount.start();
						showToast(context, "验证码发送成功");
					}else{
						showToast(context, resultJson.getString("msg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(context,e.toString());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();
				showToast(context,"连接服务器失败，请检查你的网络");
			}
		});
	}
	/*计时器*/
	class GetVerifyCodeTimeCount extends CountDownTimer {
		public GetVerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Restores the label, enabled state and colours that onTick changed.
			btn_get_verify_code.setText("获取验证码");
			btn_get_verify_code.setEnabled(true);
			this.cancel();
			btn_get_verify_code.setBackgroundColor(Color.parseColor("#D1E5FE"));
			btn_get_verify_code.setTextColor(Color.parseColor("#55B4FF"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns milliseconds into whole seconds, e.g. 59400 / 1000 shows
			// "重获(59)".
			btn_get_verify_code.setText("重获(" + millisUntilFinished / 1000 + ")");
			// Disabling on every tick keeps the button locked for the whole countdown.
			btn_get_verify_code.setEnabled(false);
			btn_get_verify_code.setBackgroundColor(Color.parseColor("#CCCCCC"));
			btn_get_verify_code.setTextColor(Color.parseColor("#999999"));
		}
	}
}
