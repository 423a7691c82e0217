package com.valvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Login_Index_Activity;
import com.valvotor.app.vc.activity.WelcomeActivity;
import com.valvotor.backend.Backend;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in with its seed data and drives the app's screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String HEAD_TEACHER = "13800000001";
	protected static final String OTHER_TEACHER = "13800000002";
	protected static final String PASSWORD = "123456";

	@Before
	public void startBackend() {
		Backend.ensureStarted(Integer.getInteger("backend.port", 18089));
		Backend.reset();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to start an activity, then builds it from that intent as the system would. */
	protected static <T extends Activity> T next(Class<T> type) {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertNotNull(activity.findViewById(id));
		activity.findViewById(id).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** From the launcher, through the login screen, to the home screen. */
	protected static Index_Activity login(String phone, String password) {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Login_Index_Activity login = next(Login_Index_Activity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_login);
		Index_Activity home = next(Index_Activity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}
}
