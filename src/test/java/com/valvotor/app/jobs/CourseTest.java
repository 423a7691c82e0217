/*
 * Tests the course screen's three tabs (course table, leave and comment records, parent meeting)
 * and the comment screen it opens. open logs in and waits for the table to load. list returns the
 * inner ListView whether the id names a pull-to-refresh wrapper or a bare list, and rows discounts
 * the header row. day and records flatten rows into single strings so that whole rows compare in
 * one assertion. chooseClass switches class from the table tab, so tests re-click the tab they
 * need afterwards. Backend.data is read to confirm what the screens wrote.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;
import com.valvotor.app.vc.activity.Index_Comment_Activity;
import com.valvotor.backend.Backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J12 course table, J13 leave and comments, J14 parent meeting, J15 comment a student: the daily tab's course tile. */
public class CourseTest extends AppTestBase {

	/** Opens the course screen; its first tab shows the first class's table. */
	private static Index_ClassCourse_Activity open() {
		click(login(HEAD_TEACHER, PASSWORD), R.id.fl_mycourse);
		Index_ClassCourse_Activity course = next(Index_ClassCourse_Activity.class);
		// The view can be missing until the tab content is inflated, so the null check runs first.
		// A count above zero means data rows exist beyond the header.
		waitUntil(() -> course.findViewById(R.id.lv_course) != null && rows(course, R.id.lv_course) > 0);
		return course;
	}

	private static ListView list(Index_ClassCourse_Activity course, int id) {
		View v = course.findViewById(id);
		// The table is a bare ListView while the leave list is a pull-to-refresh wrapper, and this
		// accepts both.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The rows a list shows below its header row. */
	private static int rows(Index_ClassCourse_Activity course, int id) {
		// Assumes exactly one header row, so an adapter count of 6 gives 5 days. An empty adapter
		// would give -1.
		return list(course, id).getAdapter().getCount() - 1;
	}

	/** A day of the table: "week subject time ... / subject time ...". */
	private static String day(Index_ClassCourse_Activity course, int position) {
		// position counts the header, so position 1 is the first day, Monday in the test below.
		View row = row(list(course, R.id.lv_course), position);
		StringBuilder s = new StringBuilder(text(row, R.id.tv_week));
		for (int half : new int[] { R.id.ll_morning, R.id.ll_afternoon }) {
			ViewGroup lessons = row.findViewById(half);
			for (int i = 0; i < lessons.getChildCount(); i++) {
				// Hidden lesson slots are skipped, so empty periods add nothing to the string.
				if (lessons.getChildAt(i).getVisibility() == View.VISIBLE) {
					s.append(' ').append(text(lessons.getChildAt(i), R.id.tv_subject)).append(text(lessons.getChildAt(i), R.id.tv_timeArea));
				}
			}
			// Only the morning gets a trailing " /", which gives "day lessons / lessons" with
			// nothing after the afternoon.
			s.append(half == R.id.ll_morning ? " /" : "");
		}
		return s.toString();
	}

	/** The leave and comment records shown: "type name class status". */
	private static List<String> records(Index_ClassCourse_Activity course) {
		List<String> out = new ArrayList<>();
		// Runs from 1 through the data row count because position 0 is the header.
		for (int i = 1; i <= rows(course, R.id.lv_leave_comment); i++) {
			View row = row(list(course, R.id.lv_leave_comment), i);
			out.add(text(row, R.id.iv_type_content) + " " + text(row, R.id.tv_name) + " " + text(row, R.id.tv_gradename) + " "
					+ text(row, R.id.iv_is_scan));
		}
		return out;
	}

	private static void chooseClass(Index_ClassCourse_Activity course, String name) {
		// Selects the table tab before opening the class picker. Afterwards the table tab is
		// selected, which is why later tests click their own tab again.
		click(course, R.id.rb_course_table);
		click(course, R.id.rl_class);
		pick(name);
	}

	@Test
	public void courseTableShowsTheChosenClassWeekAndDate() {
		Index_ClassCourse_Activity course = open();
		assertEquals("三年级一班", text(course, R.id.tv_class_name));
		assertEquals(5, rows(course, R.id.lv_course));
		assertEquals("星期一 语文08:00-08:45 数学08:55-09:40 英语10:00-10:45 语文10:55-11:40 / 体育14:00-14:45 音乐14:55-15:40",
				day(course, 1));
		// Expects today's ISO date followed by a weekday name.
		assertEquals(true, text(course, R.id.tv_date_setting).startsWith(LocalDate.now() + " 星期"));
		// The comment red dot is shown until the leave and comment tab is opened; the next test
		// checks that it then hides.
		assertEquals(View.VISIBLE, course.findViewById(R.id.iv_commentreddot).getVisibility());

		chooseClass(course, "三年级二班");
		waitUntil(() -> day(course, 1).contains("英语08:00-08:45"));
		assertEquals("星期一 英语08:00-08:45 语文08:55-09:40 数学10:00-10:45 数学10:55-11:40 / 音乐14:00-14:45 体育14:55-15:40",
				day(course, 1));
		assertEquals("三年级二班", text(course, R.id.tv_class_name));
	}

	@Test
	public void leaveAndCommentsFollowTheClassPageAndMarkLeaveViewed() {
		Index_ClassCourse_Activity course = open();
		click(course, R.id.rb_leave_comment);
		waitUntil(() -> course.findViewById(R.id.lv_leave_comment) != null && rows(course, R.id.lv_leave_comment) == 10);
		assertEquals(View.GONE, course.findViewById(R.id.iv_commentreddot).getVisibility());
		assertEquals(List.of("请假 张小明 三年级一班 未查看", "评价 王小刚 三年级一班 已查看", "请假 李小红 三年级一班 已查看"),
				records(course).subList(0, 3));
		// The same list is captured once and reused for the scroll and pull steps.
		PullToRefreshListView pulled = (PullToRefreshListView) course.findViewById(R.id.lv_leave_comment);
		ListView list = pulled.getRefreshableView();
		scroll(list, true);
		pull(pulled, false);
		// The next page adds one record, 10 rows to 11; pulling from the top reloads page one.
		waitUntil(() -> rows(course, R.id.lv_leave_comment) == 11);
		scroll(list, false);
		pull(pulled, true);
		waitUntil(() -> rows(course, R.id.lv_leave_comment) == 10);

		// Tapping the viewed marker updates the row at once, as the next assertion checks. The
		// backend write lands later, so the status of the first leave record is polled.
		row(list, 1).findViewById(R.id.iv_is_scan).performClick();
		assertEquals("请假 张小明 三年级一班 已查看", records(course).get(0));
		waitUntil(() -> "1".equals(Backend.data().getAsJsonArray("leaves").get(0).getAsJsonObject().get("status").getAsString()));

		chooseClass(course, "三年级二班");
		// The dot follows the class: the second class still has an unviewed record, while the
		// first has none after the mark above.
		waitUntil(() -> course.findViewById(R.id.iv_commentreddot).getVisibility() == View.VISIBLE);
		chooseClass(course, "三年级一班");
		waitUntil(() -> course.findViewById(R.id.iv_commentreddot).getVisibility() == View.GONE);
		chooseClass(course, "三年级二班");
		waitUntil(() -> course.findViewById(R.id.iv_commentreddot).getVisibility() == View.VISIBLE);
		click(course, R.id.rb_leave_comment);
		// The second class has a single record.
		waitUntil(() -> rows(course, R.id.lv_leave_comment) == 1);
		assertEquals(List.of("请假 陈小华 三年级二班 未查看"), records(course));
	}

	@Test
	public void parentMeetingShowsTheChosenClassMeetingAndParentsNotSignedIn() {
		Index_ClassCourse_Activity course = open();
		click(course, R.id.rb_parent_meeting);
		// Waits until the meeting tab is inflated and its not-signed list has entries. That list
		// has no header, so position 0 is its first parent.
		waitUntil(() -> course.findViewById(R.id.lv_notsign_parent) != null && list(course, R.id.lv_notsign_parent).getAdapter().getCount() > 0);
		assertEquals("期中家长会", text(course, R.id.tv_pm_title));
		assertEquals("本周六上午九点在三年级一班教室召开家长会，请家长准时参加并签到。", text(course, R.id.tv_pm_content));
		ListView notSigned = list(course, R.id.lv_notsign_parent);
		assertEquals(2, notSigned.getAdapter().getCount());
		View first = row(notSigned, 0);
		assertEquals("李小红 三年级一班 (李娜)", text(first, R.id.tv_student_name) + " " + text(first, R.id.tv_class_name) + " "
				+ text(first, R.id.tv_parent_name));
		assertEquals("王小刚", text(row(notSigned, 1), R.id.tv_student_name));

		chooseClass(course, "三年级二班");
		click(course, R.id.rb_parent_meeting);
		// The second class has no meeting, so the title, the not-signed label and the list are
		// hidden.
		waitUntil(() -> course.findViewById(R.id.tv_pm_title).getVisibility() == View.GONE);
		assertEquals(View.GONE, course.findViewById(R.id.tv_notsign).getVisibility());
		// notSigned was found while the first class was shown. These checks therefore expect the
		// tab to keep that same list view across class switches.
		assertEquals(View.GONE, notSigned.getVisibility());

		chooseClass(course, "三年级一班");
		click(course, R.id.rb_parent_meeting);
		waitUntil(() -> course.findViewById(R.id.tv_pm_title).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, notSigned.getVisibility());
		assertEquals(2, notSigned.getAdapter().getCount());
	}

	@Test
	public void commentAStudentAddsAnEvaluationToTheLeaveAndCommentList() {
		Index_ClassCourse_Activity course = open();
		assertEquals("点评学生", text(course, R.id.btn_topRight));
		click(course, R.id.btn_topRight);
		Index_Comment_Activity comment = next(Index_Comment_Activity.class);
		// The comment screen preselects a student once its data has loaded; the test then picks
		// another.
		waitUntil(() -> text(comment, R.id.tv_name_stu).equals("张小明"));
		click(comment, R.id.rl_stud);
		pick("王小刚");
		type(comment, R.id.et_content, "乐于助人。");
		click(comment, R.id.tv_commit);
		assertEquals("评价成功", toast());
		assertEquals(true, comment.isFinishing());
		JsonArray leaves = Backend.data().getAsJsonArray("leaves");
		// The new evaluation is the last entry of the backend's leaves array.
		JsonObject added = leaves.get(leaves.size() - 1).getAsJsonObject();
		assertEquals("2 1 203 乐于助人。", added.get("type").getAsString() + " " + added.get("gradeId").getAsString() + " "
				+ added.get("childId").getAsString() + " " + added.get("detail").getAsString());

		// Hands the comment screen's result back to the course screen, as returning from it would.
		// The course screen then shows the leave list with the new evaluation first.
		shadowOf(course).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		waitUntil(() -> course.findViewById(R.id.lv_leave_comment) != null && rows(course, R.id.lv_leave_comment) == 10);
		assertEquals("评价 王小刚 三年级一班 未查看", records(course).get(0));
		// Position 1 is the first record, below the header.
		assertEquals("乐于助人。", text(row(list(course, R.id.lv_leave_comment), 1), R.id.tv_course_content));
	}
}
