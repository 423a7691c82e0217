/*
 * Drives the class screens reached from the home tiles, under Robolectric. Each test logs in, taps
 * a tile and catches the started activity with next. It then polls with waitUntil until the
 * asynchronously loaded rows are there, and only then asserts. Backend.data is in-memory state
 * shared with the app: the tests read it to check results, and the audit test sees the app change
 * it. Paged lists are driven by scrolling to an end and pulling. Intents for calls, texts and
 * video playback are read back from the application shadow, where they are recorded.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshGridView;
import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.vc.activity.Index_Active_Activity;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Index_Audit_Activity;
import com.valvotor.app.vc.activity.Index_Micro_Classroom_Activity;
import com.valvotor.app.vc.activity.Index_MyClass_Activity;
import com.valvotor.app.vc.activity.WebViewActivity;
import com.valvotor.backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J16 my class, J17 activities, J18 micro classroom, J19 pending audit. */
public class ClassTest extends AppTestBase {

	@Test
	public void myClassListsTheChosenClassAndCallsAndTextsAParent() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		click(home, R.id.fl_myclass);
		Index_MyClass_Activity my = next(Index_MyClass_Activity.class);
		ListView list = (ListView) my.findViewById(R.id.lv_class_student);
		// The adapter fills after a backend call, so the test polls; three is the first class's
		// student count.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("三年级一班", text(my, R.id.tv_class));
		// The class list is a plain ListView with no header row, so position 0 is the first
		// student.
		View first = row(list, 0);
		assertEquals("张小明 张伟 13900000001", text(first, R.id.tv_stu_name) + " "
				+ text(first, R.id.tv_parent_name) + " " + text(first, R.id.tv_contact_num));

		click(my, R.id.rl_class);
		pick("三年级二班");
		// Waits on both the count and the first student's name, so the assertions below run
		// against the second class's rows rather than rows left over from the first class.
		waitUntil(() -> list.getAdapter().getCount() == 2 && "陈小华".equals(text(row(list, 0), R.id.tv_stu_name)));
		assertEquals("三年级二班", text(my, R.id.tv_class));
		View chen = row(list, 0);
		assertEquals("陈静 13900000004", text(chen, R.id.tv_parent_name) + " " + text(chen, R.id.tv_contact_num));
		chen.findViewById(R.id.iv_takephone).performClick();
		// getNextStartedActivity removes the intent it returns, so the call intent and the SMS
		// intent are read in the order the taps started them.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000004", call.getAction() + " " + call.getData());
		chen.findViewById(R.id.iv_message).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000004", sms.getAction() + " " + sms.getData());
	}

	@Test
	public void activitiesArePagedAndATapOpensTheActivityPage() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		click(home, R.id.fl_activity);
		Index_Active_Activity active = next(Index_Active_Activity.class);
		PullToRefreshListView view = (PullToRefreshListView) active.findViewById(R.id.lv_active);
		ListView list = view.getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; the wrapped
		// adapter counts only data rows. The list itself still has the header at position 0, so
		// data item n sits at list position n + 1.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 10);
		assertEquals("科技小发明展", text(row(list, 1), R.id.tv_active_title));
		assertEquals("科技活动", text(row(list, 1), R.id.tv_active_type));

		// Scrolling to the bottom and pulling from the end loads the next page: 10 rows become 12,
		// so the second page holds two.
		scroll(list, true);
		pull(view, false);
		waitUntil(() -> rows.getCount() == 12);
		assertEquals("读书分享会12", text(row(list, 12), R.id.tv_active_title));
		// Position 0 is the refresh header; its first child is expected hidden once loading has
		// finished.
		assertEquals(View.GONE, ((ViewGroup) row(list, 0)).getChildAt(0).getVisibility());
		// Scrolling to the top and pulling from the start reloads page one, so the count drops
		// back to 10.
		scroll(list, false);
		pull(view, true);
		waitUntil(() -> rows.getCount() == 10);

		// List position 2 is the second data row, past the header, and the page opened for it
		// carries id=2.
		list.performItemClick(row(list, 2), 2, 2);
		WebViewActivity page = next(WebViewActivity.class);
		assertEquals("详情", text(page, R.id.tv_topTitle));
		assertEquals("http://school.example/jiaxiaotong/activity.jsp?id=2",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void microClassPagesTheVideosAndHandsOneToAPlayer() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		click(home, R.id.fl_miniclass);
		Index_Micro_Classroom_Activity micro = next(Index_Micro_Classroom_Activity.class);
		PullToRefreshGridView view = (PullToRefreshGridView) micro.findViewById(R.id.gv_video);
		GridView grid = view.getRefreshableView();
		// The grid has no header, so counts and positions match the data directly; position 11
		// below is the twelfth video.
		waitUntil(() -> grid.getAdapter().getCount() == 10);
		assertEquals("趣味数学：分数", text(row(grid, 0), R.id.tv_video_name));
		scroll(grid, true);
		pull(view, false);
		waitUntil(() -> grid.getAdapter().getCount() == 12);
		assertEquals("科学小实验12", text(row(grid, 11), R.id.tv_video_name));
		scroll(grid, false);
		pull(view, true);
		waitUntil(() -> grid.getAdapter().getCount() == 10);

		// The play button of the second video, position 1, hands its URL and MIME type to a VIEW
		// intent.
		row(grid, 1).findViewById(R.id.iv_play).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://school.example/jiaxiaotong/video/2.mp4 video/mp4", play.getData() + " " + play.getType());
	}

	@Test
	public void agreeingAPendingChildMovesItIntoTheClass() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		// The home red dot shows the pending count, two before any agreement.
		waitUntil(() -> "2".equals(text(home, R.id.tv_auditreddot)));
		click(home, R.id.btn_topRight);
		Index_Audit_Activity audit = next(Index_Audit_Activity.class);
		ListView list = ((PullToRefreshListView) audit.findViewById(R.id.lv_audit)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 2);
		// Position 1 is the first data row, because the header is at 0.
		View zhao = row(list, 1);
		assertEquals("赵小宝 赵磊 13900000006", text(zhao, R.id.tv_stu_name) + " "
				+ text(zhao, R.id.tv_parent_name) + " " + text(zhao, R.id.tv_contact_num));
		zhao.findViewById(R.id.tv_agree).performClick();
		// Agreeing removes the row, so one pending child is left and moves up to position 1.
		waitUntil(() -> rows.getCount() == 1);
		assertEquals("张小明", text(row(list, 1), R.id.tv_stu_name));
		// The backend record with id 206 now has audit set to 1.
		assertEquals("1", child("206").getAsJsonObject().get("audit").getAsString());

		audit.finish();
		// Closes the audit screen and resumes home directly, as returning to it would, so that
		// home reloads its pending count, now 1.
		new Instrumentation().callActivityOnResume(home);
		waitUntil(() -> "1".equals(text(home, R.id.tv_auditreddot)));
		click(home, R.id.fl_myclass);
		Index_MyClass_Activity my = next(Index_MyClass_Activity.class);
		ListView students = (ListView) my.findViewById(R.id.lv_class_student);
		// The class list now holds four students, and the agreed child is last, at position 3.
		waitUntil(() -> students.getAdapter().getCount() == 4);
		assertEquals("赵小宝", text(row(students, 3), R.id.tv_stu_name));
	}

	/**
	 * Scans the backend's children array for a matching id string. It throws AssertionError when
	 * nothing matches, so a wrong id fails the test instead of returning null.
	 */
	private static JsonElement child(String id) {
		for (JsonElement c : Backend.data().getAsJsonArray("children")) {
			if (id.equals(c.getAsJsonObject().get("id").getAsString())) {
				return c;
			}
		}
		throw new AssertionError("no child " + id);
	}
}
