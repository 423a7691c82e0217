/*
 * Drives the homework screen through the UI as the head teacher, then checks both what the list
 * shows and what the backend data holds afterwards. open() logs in, taps the homework tile and
 * waits for the first page. titles() reads the tv_date text of every adapter row after the header.
 * backendTitles() filters the backend's homeworks array by class. The backend pages ten records at
 * a time, which is where the counts of 10 and 11 that the tests wait for come from.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.vc.activity.Index_CreateWork_Activity;
import com.valvotor.app.vc.activity.Index_Homework_Activity;
import com.valvotor.backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** J10 homework and J11 new homework, from the daily tab's homework tile. */
public class HomeworkTest extends AppTestBase {

	private static Index_Homework_Activity open() {
		click(login(HEAD_TEACHER, PASSWORD), R.id.fl_arrangehomework);
		Index_Homework_Activity homework = next(Index_Homework_Activity.class);
		// Waiting for at least one title keeps callers from reading the list before its first page
		// has arrived.
		waitUntil(() -> titles(homework).size() > 0);
		return homework;
	}

	/** The titles of the rows the list shows (row 0 is the list's loading header). */
	private static List<String> titles(Index_Homework_Activity homework) {
		ListView list = ((PullToRefreshListView) homework.findViewById(R.id.lv_homework)).getRefreshableView();
		List<String> out = new ArrayList<>();
		// Starts at 1 so the header row is skipped; with only the header, getCount() is 1 and the
		// result is empty.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.tv_date));
		}
		return out;
	}

	private static List<String> backendTitles(String gradeId) {
		List<String> out = new ArrayList<>();
		for (JsonElement h : Backend.data().getAsJsonArray("homeworks")) {
			// Matches on gradeId alone, so homework from every teacher in that class counts;
			// searchTeacherHomeWork also filters by teacher.
			if (h.getAsJsonObject().get("gradeId").getAsString().equals(gradeId)) {
				out.add(h.getAsJsonObject().get("title").getAsString());
			}
		}
		return out;
	}

	@Test
	public void listsPagesAndDeletesTheChosenClassHomework() {
		Index_Homework_Activity homework = open();
		assertEquals("三年级一班", text(homework, R.id.tv_class_name));
		// These are class one's two homeworks, newest first, as searchTeacherHomeWork returns them
		// for this teacher.
		assertEquals(List.of("周记", "语文第五课"), titles(homework));
		ListView list = ((PullToRefreshListView) homework.findViewById(R.id.lv_homework)).getRefreshableView();
		assertEquals("王丽", text(row(list, 1), R.id.tv_teacher));
		assertEquals("写一篇周记，不少于三百字。", text(row(list, 1), R.id.tv_page));

		click(homework, R.id.rl_class);
		pick("三年级二班");
		waitUntil(() -> titles(homework).contains("阅读理解"));
		assertEquals("三年级二班", text(homework, R.id.tv_class_name));
		// Class two holds eleven homeworks for this teacher, so the first page stops at the page
		// size of 10.
		assertEquals(10, titles(homework).size());
		PullToRefreshListView pulled = (PullToRefreshListView) homework.findViewById(R.id.lv_homework);
		scroll(list, true);
		pull(pulled, false);
		// Page 2 of eleven records gives from = min(11, 10) = 10, so it holds one record and the
		// titles grow to 11, with 口算第10页 at index 10.
		waitUntil(() -> titles(homework).size() == 11);
		assertEquals("口算第10页", titles(homework).get(10));
		scroll(list, false);
		pull(pulled, true);
		// The pull-down reloads page 1 only, which drops the page-2 row and brings the count back
		// to 10.
		waitUntil(() -> titles(homework).size() == 10);

		// Row 1 is the first homework after the header: 阅读理解, the newest in class two.
		row(list, 1).findViewById(R.id.iv_delete).performClick();
		waitUntil(() -> !titles(homework).contains("阅读理解"));
		assertEquals("口算第9页", titles(homework).get(0));
		// The deletion must reach the backend, not just the adapter: class two drops from 11
		// homeworks to 10.
		assertEquals(false, backendTitles("2").contains("阅读理解"));
		assertEquals(10, backendTitles("2").size());
	}

	@Test
	public void newHomeworkChecksItsFieldsThenTopsTheListOfItsClass() {
		Index_Homework_Activity homework = open();
		assertEquals("新建作业", text(homework, R.id.btn_topRight));
		click(homework, R.id.btn_topRight);
		Index_CreateWork_Activity create = next(Index_CreateWork_Activity.class);
		waitUntil(() -> text(create, R.id.tv_clazz).equals("三年级一班"));
		// The create screen starts on the teacher's first class, so the empty title and then the
		// empty content are rejected before the class is switched.
		click(create, R.id.tv_commit);
		assertEquals("请填写标题", toast());
		type(create, R.id.et_title, "古诗");
		click(create, R.id.tv_commit);
		assertEquals("请填写作业内容", toast());

		click(create, R.id.tv_clazz);
		pick("三年级二班");
		type(create, R.id.et_content, "背诵《静夜思》。");
		click(create, R.id.tv_commit);
		assertEquals("布置作业成功", toast());
		assertEquals(true, create.isFinishing());
		JsonArray all = Backend.data().getAsJsonArray("homeworks");
		JsonObject added = all.get(all.size() - 1).getAsJsonObject();
		// Joins four fields of the last record into one string: class 2, teacher 1, then the title
		// and detail typed above.
		assertEquals("2 1 古诗 背诵《静夜思》。", added.get("gradeId").getAsString() + " " + added.get("teacherId").getAsString()
				+ " " + added.get("title").getAsString() + " " + added.get("detail").getAsString());

		// Hands the create screen's result back to the homework screen, so the list reloads for
		// the class chosen there.
		shadowOf(homework).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		waitUntil(() -> titles(homework).contains("古诗"));
		assertEquals("三年级二班", text(homework, R.id.tv_class_name));
		// The new homework tops class two's list, ahead of 阅读理解, which was the newest before.
		assertEquals(List.of("古诗", "阅读理解"), titles(homework).subList(0, 2));
	}
}
