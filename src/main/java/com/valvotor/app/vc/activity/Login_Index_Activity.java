/*
 * Manual phone-and-password login screen built on Login_BaseActivity. It registers itself with
 * MyApplication so that the base class can close it after login. The login button checks the phone
 * and password, then passes an md5 hash to the base login against MyInterface.LOGIN. The reset
 * link opens Login_ResetPwd_Activity.
 */
package com.valvotor.app.vc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;

public class Login_Index_Activity extends Login_BaseActivity implements
		View.OnClickListener {
	private EditText et_phone;
	private EditText et_pwd;

	private String limitflag = "0";

	private ImageView iv_topLeft;
	private TextView tv_topTitle;

	private Context context;
	AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets finishAllActivity in the base class close this screen once login
		// succeeds.
		MyApplication.addActivity(this);// 添加到activity容器
		setContentView(R.layout.activity_login);
		context = this;
		initTitle();
		intiView();

	}

	private void intiView() {
		et_phone = (EditText) findViewById(R.id.et_phone);// 获取输入的手机号码资源
		et_pwd = (EditText) findViewById(R.id.et_pwd);// 获取输入的密码资源
		//限制密码可输入的字符
		et_pwd.setKeyListener(DataUtil.pwdKeyListener);

	}

	private void initTitle() {
		iv_topLeft = (ImageView) findViewById(R.id.iv_topLeft);
		iv_topLeft.setVisibility(View.GONE);

		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("登录");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			String phone = et_phone.getText().toString();
			String pwd = et_pwd.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast(context, "请输入手机号码");
			} else if (phone.length() >= 11 && DataUtil.isMobileNo(phone)) {
				if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
					// Only the md5 hash is passed on, and that hash is what saveLoginInfo stores
					// after success.
					login(phone, DataUtil.md5(pwd),MyInterface.LOGIN);

				} else {
					showToast(context, "请输入密码，长度不小于6");
				}
			} else {
				showToast(context, "请输入正确的11位手机号码");
			}
			break;
		case R.id.tv_reset_pwd:
			intent = new Intent(context, Login_ResetPwd_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
