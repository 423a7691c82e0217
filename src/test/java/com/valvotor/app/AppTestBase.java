package com.valvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Login_Index_Activity;
import com.valvotor.app.vc.activity.WelcomeActivity;
import com.common.views.pulltorefresh.library.PullToRefreshBase;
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

	/** Drags the list of a pull-to-refresh view down (refresh) or up (next page) as a finger does. */
	protected static void pull(PullToRefreshBase<?> view, boolean down) {
		View list = view.getRefreshableView();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, down ? 500 : 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, down ? 700 : 10, 0));
	}

	/** The row that a list shows at a position, as its adapter makes it. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the entry that reads the text in the popup list shown last (FilterPopupView). */
	protected static void pick(String text) {
		pick(text, 0);
	}

	/** Taps the nth of the entries that read the text (from 0), as when two have the same name. */
	protected static void pick(String text, int nth) {
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(true, popup.isShowing());
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		popup.getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(nth).performClick();
	}

	/** Scrolls a list to its end or back to its top, as flings of a finger do (before a pull). */
	protected static void scroll(android.widget.AbsListView list, boolean toEnd) {
		int direction = toEnd ? 1 : -1;
		list.setSelection(toEnd ? list.getCount() - 1 : 0); // not in touch mode: layout keeps the selected row in sight
		waitUntil(() -> {
			list.scrollListBy(direction * list.getHeight());
			return !list.canScrollVertically(direction);
		});
	}

	/** Takes steps with the network down: their requests fail. */
	protected static void offline(Runnable steps) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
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
		ShadowToast.reset();
		return home;
	}
}
