/*
 * Tests two features of the home screen's daily tab: the banner pager and the exam countdown. The
 * banner test advances the main looper to let the pager turn, then follows a banner tap to the
 * page and reads that page's content. The countdown tests fill the settings dialog and drive the
 * date picker's wheels with synthetic drags through turn. They check the toast, the home text and
 * the first grade in Backend.data. A restart through WelcomeActivity shows the values are kept.
 * Another teacher is refused, and a day that is too large for the new month is cut to the month's
 * last day.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.views.autoScrollViewPager.AutoScrollViewPager;
import com.common.views.wheelview.WheelView;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Index_HtmlShow_Activity;
import com.valvotor.app.vc.activity.WelcomeActivity;
import com.valvotor.backend.Backend;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J5 banners and J6 exam countdown, on the daily tab of the home screen. */
public class DailyTest extends AppTestBase {

	@Test
	public void bannersTurnAndATapOpensTheAdvertPage() throws Exception {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.vp_index_viewpaper);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.iv_discover_banner).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.vp_index_indicator).getVisibility());
		// Advancing the main looper by 5000 ms moves the pager one page, from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, pager.getCurrentItem());

		// Banner pages are tagged with their position; the page tagged 1 opens id=2.
		pager.findViewWithTag(1).performClick();
		Index_HtmlShow_Activity page = next(Index_HtmlShow_Activity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(MyInterface.WEBVIEW_HTML + "?type=index&id=2", url);
		// Reads the page from the loaded URL, so the served content is checked, not only the
		// address.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("五月是读书月"));
		}
	}

	@Test
	public void headTeacherSetsTheCountdownWithTheWheels() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		assertEquals("期末考试", text(home, R.id.tv_title));
		click(home, R.id.tv_setting);
		Dialog setting = ShadowDialog.getLatestDialog();
		// Confirming with an empty title only shows the toast; the title is filled in afterwards.
		setting.findViewById(R.id.tv_sure).performClick();
		assertEquals("标题不能为空", toast());
		((EditText) setting.findViewById(R.id.et_title)).setText("期末统考");

		// next year's first of January: the year wheel one on, month and day back to their first items
		setting.findViewById(R.id.et_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
		// Year index 0 is 1999, so the year is 1999 plus the index. Turning month and day back by
		// their own indexes brings both to item 0, the first of January.
		turn(year, 1);
		turn((WheelView) picker.findViewById(R.id.wv_month), -((WheelView) picker.findViewById(R.id.wv_month)).getCurrentItem());
		turn((WheelView) picker.findViewById(R.id.wv_day), -((WheelView) picker.findViewById(R.id.wv_day)).getCurrentItem());
		String date = (1999 + year.getCurrentItem()) + "-01-01";
		picker.findViewById(R.id.tv_queding).performClick();
		assertEquals(date, ((TextView) setting.findViewById(R.id.et_time)).getText().toString());
		setting.findViewById(R.id.tv_sure).performClick();
		assertEquals("设置成功", toast());
		// Whole days from today to the chosen date. The screen should show the same number in
		// "还有N天".
		String days = "还有" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date)) + "天";
		assertEquals("期末统考", text(home, R.id.tv_title));
		assertEquals(date, text(home, R.id.tv_time));
		assertEquals(days, text(home, R.id.tv_day));
		// The setting is saved on the first grade of the backend data.
		JsonObject grade = Backend.data().getAsJsonArray("grades").get(0).getAsJsonObject();
		assertEquals("期末统考", grade.get("examTitle").getAsString());
		assertEquals(date, grade.get("examTime").getAsString());

		// the next start shows them, and the picker opened again keeps the date as it is
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		home = next(Index_Activity.class);
		assertEquals("期末统考", text(home, R.id.tv_title));
		assertEquals(date, text(home, R.id.tv_time));
		assertEquals(days, text(home, R.id.tv_day));
		click(home, R.id.tv_setting);
		setting = ShadowDialog.getLatestDialog();
		setting.findViewById(R.id.et_time).performClick();
		// Confirming the picker without turning any wheel must leave the saved date unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding).performClick();
		assertEquals(date, ((TextView) setting.findViewById(R.id.et_time)).getText().toString());
	}

	@Test
	public void onlyTheHeadTeacherSetsTheCountdown() {
		Index_Activity home = login(OTHER_TEACHER, PASSWORD);
		click(home, R.id.tv_setting);
		assertEquals("只有班主任才能设置", toast());
	}

	@Test
	public void aDayPastTheMonthsEndBecomesItsLastDay() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		click(home, R.id.tv_setting);
		Dialog setting = ShadowDialog.getLatestDialog();
		((EditText) setting.findViewById(R.id.et_title)).setText("期中考试");
		setting.findViewById(R.id.et_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
		WheelView month = (WheelView) picker.findViewById(R.id.wv_month);
		WheelView day = (WheelView) picker.findViewById(R.id.wv_day);
		// 2027-03-31, then February
		turn(year, 2027 - 1999 - year.getCurrentItem());
		// Month index 2 is March, and day index 30 is the 31st.
		turn(month, 2 - month.getCurrentItem());
		turn(day, 30 - day.getCurrentItem());
		// Back to February of 2027, which is not a leap year, so the day must fall to index 27,
		// the 28th.
		turn(month, -1);
		assertEquals(27, day.getCurrentItem());
		// 2028-02-29, then 2027
		turn(year, 1);
		turn(day, 1);
		turn(year, -1);
		picker.findViewById(R.id.tv_queding).performClick();
		assertEquals("2027-02-28", ((TextView) setting.findViewById(R.id.et_time)).getText().toString());
		setting.findViewById(R.id.tv_sure).performClick();
		assertEquals("设置成功", toast());
	}

	/** Drags a wheel by a number of items (up: on, down: back) as a finger does. */
	private static void turn(WheelView wheel, int items) {
		// One item is taken as 36 dp, converted to pixels with the screen density.
		float step = 36 * wheel.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10,
				1000 - items * step - Math.signum(items) / 2, 0));
		// Lifts at the starting point; the item reached during the move is what the tests then
		// read.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}
}
