/*
 * Walks the account screens from the launcher: the login input checks, a password reset by SMS
 * code, a password change from settings, and logging out. Each test checks the toasts in the order
 * the screens show them. It then checks the lasting effects: the backend teacher record's password
 * hash, the saved account in the "valvotor" preferences, and the JPush alias. prefs() and
 * teacherPassword() read those effects directly instead of going through the UI.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Login_Index_Activity;
import com.valvotor.app.vc.activity.Login_ResetPwd_Activity;
import com.valvotor.app.vc.activity.Mine_ModifyPwd_Activity;
import com.valvotor.app.vc.activity.Mine_Settings_Activity;
import com.valvotor.app.vc.activity.WelcomeActivity;
import com.valvotor.backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** J2 log in, J3 reset password, J29 change password, J27's log out. */
public class LoginTest extends AppTestBase {

	@Test
	public void logInChecksInputThenOpensHomeSavesTheAccountAndSetsTheAlias() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Login_Index_Activity login = next(Login_Index_Activity.class);
		// Each tap fixes one more field, so the toasts come in the order the login screen checks
		// them: empty phone, a 10-digit phone, a 5-character password, then a wrong password that
		// only the backend can reject.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.et_phone, "1380000000");
		click(login, R.id.btn_login);
		assertEquals("请输入正确的11位手机号码", toast());
		type(login, R.id.et_phone, HEAD_TEACHER);
		type(login, R.id.et_pwd, "12345");
		click(login, R.id.btn_login);
		assertEquals("请输入密码，长度不小于6", toast());
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_login);
		assertEquals("账号或密码错误", toast());

		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		Index_Activity home = next(Index_Activity.class);
		assertEquals("登录成功", toast());
		assertEquals("日常管理", text(home, R.id.tv_topTitle));
		assertTrue(login.isFinishing());
		assertEquals("teacher1", JPushInterface.getAlias());
		// The login keeps the phone as the account and the MD5 of the password, not the password
		// itself.
		assertEquals(HEAD_TEACHER, prefs().getString("valvotor_accounts", ""));
		assertEquals(DataUtil.md5(PASSWORD), prefs().getString("valvotor_password", ""));
	}

	@Test
	public void resetPasswordByTheBackendsCode() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Login_Index_Activity login = next(Login_Index_Activity.class);
		click(login, R.id.tv_reset_pwd);
		Login_ResetPwd_Activity reset = next(Login_ResetPwd_Activity.class);
		type(reset, R.id.et_phone, HEAD_TEACHER);
		click(reset, R.id.btn_get_verify_code);
		assertEquals("验证码发送成功", toast());
		// insertCodeAndGetCode issues a random number from 1000 to 9999, so the code is read back
		// from the backend rather than fixed in the test.
		String code = Backend.lastCode(HEAD_TEACHER);
		type(reset, R.id.et_verify_code, code);
		type(reset, R.id.et_new_pwd, "65432");
		click(reset, R.id.btn_confirm);
		// The new password's length of at least 6 is checked before the confirmation field is even
		// filled.
		assertEquals("请输入新密码，长度不小于6！", toast());
		type(reset, R.id.et_new_pwd, "654321");
		type(reset, R.id.et_confirm_pwd, "654320");
		click(reset, R.id.btn_confirm);
		assertEquals("两次密码不一致，请重新输入！", toast());
		type(reset, R.id.et_confirm_pwd, "654321");
		// Appending a digit gives a five-digit code that can never equal the four-digit one
		// issued, so resetPassword answers 验证码错误 and the stored password stays as it was.
		type(reset, R.id.et_verify_code, code + "1");
		click(reset, R.id.btn_confirm);
		assertEquals("验证码错误", toast()); // the backend checks the code that it texted
		assertEquals(DataUtil.md5(PASSWORD), teacherPassword());
		type(reset, R.id.et_verify_code, code);
		click(reset, R.id.btn_confirm);
		// On success resetPassword removes the issued code and stores the new hash in lower case.
		assertEquals("更改成功", toast());
		assertTrue(reset.isFinishing());
		assertEquals(DataUtil.md5("654321"), teacherPassword());

		// The reset screen has finished, so the login screen opened before it takes input again,
		// and the old password must now fail.
		type(login, R.id.et_phone, HEAD_TEACHER);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals("账号或密码错误", toast());
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_login);
		next(Index_Activity.class);
	}

	@Test
	public void changePasswordThenTheNewOneLogsIn() {
		Mine_Settings_Activity settings = settings();
		click(settings, R.id.tv_modify_pwd);
		Mine_ModifyPwd_Activity modify = next(Mine_ModifyPwd_Activity.class);
		// The old password 111111 is wrong and the confirmation also mismatches, but the mismatch
		// toast comes first; only then does the backend's change path compare the old password.
		type(modify, R.id.et_old_pwd, "111111");
		type(modify, R.id.et_new_pwd, "654321");
		type(modify, R.id.et_confirm_pwd, "654320");
		click(modify, R.id.btn_confirm);
		assertEquals("两次密码不一致，请重新输入！", toast());
		type(modify, R.id.et_confirm_pwd, "654321");
		click(modify, R.id.btn_confirm);
		assertEquals("原密码错误", toast());
		type(modify, R.id.et_old_pwd, PASSWORD);
		click(modify, R.id.btn_confirm);
		assertEquals("修改成功", toast());
		assertTrue(modify.isFinishing());
		assertEquals(DataUtil.md5("654321"), teacherPassword());
		// Reaching the daily tab with the new password shows the change took effect end to end.
		assertEquals("日常管理", text(login(HEAD_TEACHER, "654321"), R.id.tv_topTitle));
	}

	@Test
	public void logOutForgetsTheAccount() {
		Mine_Settings_Activity settings = settings();
		click(settings, R.id.btn_logout);
		// The confirmation is read from the newest dialog's decor view, and its sure button is
		// pressed directly.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("是否确认注销帐号", text(dialog, R.id.tv_message));
		dialog.findViewById(R.id.tv_sure).performClick();
		assertEquals("注销成功", toast());
		next(Login_Index_Activity.class);
		assertTrue(settings.isFinishing());
		assertNull(MyApplication.myApplication.getTeacherUser());
		// Logging out moves the alias from teacher1 back to teacher0.
		assertEquals("teacher0", JPushInterface.getAlias());
		assertEquals("", prefs().getString("valvotor_accounts", ""));
		// A fresh launch after logout must stop at the login screen, because the saved account was
		// cleared.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		next(Login_Index_Activity.class);
	}

	/** Logs in, taps the me tab, then its settings icon. */
	private static Mine_Settings_Activity settings() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		click(home, R.id.rb_mine);
		click(home, R.id.iv_topRight);
		return next(Mine_Settings_Activity.class);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("valvotor", 0);
	}

	/**
	 * Reads the first teacher record, which these tests treat as HEAD_TEACHER's; the stored value
	 * is an MD5 hash, so the asserts compare it with DataUtil.md5.
	 */
	private static String teacherPassword() {
		return Backend.data().getAsJsonArray("teachers").get(0).getAsJsonObject().get("password").getAsString();
	}
}
