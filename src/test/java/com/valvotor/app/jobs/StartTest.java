/*
 * Checks the launcher's two routes: with no saved account it shows the splash, loads the adverts
 * and opens login, and after a login it skips the login screen. The second test repeats the launch
 * with the backend out of reach and expects the login screen both without and with a saved
 * account.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Login_Index_Activity;
import com.valvotor.app.vc.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** J1: the launcher loads the adverts, then opens the login screen or logs in with the saved account. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensLoginThenLogsInWithTheSavedAccount() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewGroup content = (ViewGroup) welcome.findViewById(android.R.id.content);
		// The splash's first text is the app name, read through the content view's first child.
		assertEquals("校博士", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
		Login_Index_Activity login = next(Login_Index_Activity.class);
		// The three adverts come from searchAdvertList while the splash shows.
		assertEquals(3, MyApplication.myApplication.getAdverList().size());
		type(login, R.id.et_phone, HEAD_TEACHER);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		next(Index_Activity.class);

		// Resetting the alias first means the teacher1 check below shows the automatic login set
		// it again.
		JPushInterface.setAlias(null, "teacher0");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Index_Activity home = next(Index_Activity.class);
		assertEquals("登录成功", toast());
		assertEquals("日常管理", text(home, R.id.tv_topTitle));
		assertEquals("teacher1", JPushInterface.getAlias());
	}

	@Test
	public void withTheBackendOutOfReachTheLauncherStillOpensLogin() {
		offline(() -> {
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			assertEquals("连接服务器失败，请检查你的网络", toast());
			next(Login_Index_Activity.class);

			// Saves an account as a login would, with the phone and the MD5 of the password, under
			// the same preference keys.
			RuntimeEnvironment.getApplication().getSharedPreferences("valvotor", 0).edit()
					.putString("valvotor_accounts", HEAD_TEACHER).putString("valvotor_password", DataUtil.md5(PASSWORD)).commit();
			Robolectric.buildActivity(WelcomeActivity.class).setup();
			next(Login_Index_Activity.class); // the saved account can't log in: the login screen instead
		});
	}
}
