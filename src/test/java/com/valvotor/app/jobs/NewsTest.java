/*
 * Covers the latest-news screen: the notice list, the class-circle list, sending a notice, and the
 * choice list that hands a pick back as a result. Before opening the screen, the paging tests call
 * backend endpoints over HTTP through get(), adding records so that a second page exists. List
 * counts include the header row, so ten records show as 11 rows. offline() makes one pull-up fail,
 * which shows that the next pull-up asks for the same page.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.vc.activity.Index_LatestNews_Activity;
import com.valvotor.app.vc.activity.LatestNews_Choice_Activity;
import com.valvotor.app.vc.activity.LatestNews_NoticeDetail_Activity;
import com.valvotor.app.vc.activity.LatestNews_PublishNotice_Activity;
import com.valvotor.backend.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J7 notices, J8 circle messages, J9 send notice (latest news, from the daily tab) and J31 the choice list. */
public class NewsTest extends AppTestBase {

	@Test
	public void noticesArePagedAndATapOpensTheNotice() throws IOException {
		// Each notice is sent by teacher 1 to class 1, one of the teacher's classes, so sendNotice
		// accepts it; the last one sent, n7, lists first.
		for (int i = 1; i <= 7; i++) { // with the seed's four: eleven, one more than a page
			get(MyInterface.Publish_Notice + "?teacherId=1&gradeId=1&title=n" + i + "&detail=d" + i);
		}
		Index_LatestNews_Activity news = openNews();
		PullToRefreshListView notices = (PullToRefreshListView) news.findViewById(R.id.prl_notice);
		ListView list = notices.getRefreshableView();
		// Eleven rows: the header plus the first page of ten notices.
		waitUntil(() -> list.getCount() == 11);
		assertEquals("n7", text(row(list, 1), R.id.tv_title));
		assertEquals("教师例会", text(row(list, 10), R.id.tv_title));
		// The red dot follows redDocStatus: the count of other users' comments and likes on this
		// teacher's posts since the teacher last looked.
		assertEquals(View.VISIBLE, news.iv_commentreddot.getVisibility());
		scroll(list, true);
		// The failed pull-up shows the connection toast and adds no rows.
		offline(() -> {
			pull(notices, false);
			assertEquals("连接服务器失败，请检查你的网络", toast());
		}); // the next pull-up asks for the same page
		pull(notices, false);
		waitUntil(() -> list.getCount() == 12);
		// Row 11 holds the one notice on page two, the oldest.
		assertEquals("五一放假通知", text(row(list, 11), R.id.tv_title));
		scroll(list, false);
		pull(notices, true);
		waitUntil(() -> list.getCount() == 11);

		// Taps row 9, whose notice the detail screen titles as sender name, a colon, then the
		// title.
		list.performItemClick(row(list, 9), 9, 0);
		LatestNews_NoticeDetail_Activity detail = next(LatestNews_NoticeDetail_Activity.class);
		assertEquals("王丽:春游安排", text(detail, R.id.tv_notice_title));
		assertEquals("2024-05-09 16:00:00", text(detail, R.id.tv_time));
		assertEquals("下周三春游，请家长为孩子准备午餐和饮用水。", text(detail, R.id.tv_content));
	}

	@Test
	public void circleMessagesArePaged() throws IOException {
		// Ten posts by teacher 1 in class 1 fill the first page, which pushes the seeded post to
		// page two.
		for (int i = 1; i <= 10; i++) {
			get(MyInterface.CLASS_CIRCLE_PUBLISH + "?userId=1&userType=teacher&gradeId=1&content=c" + i);
		}
		Index_LatestNews_Activity news = openNews();
		waitUntil(() -> news.iv_commentreddot.getVisibility() == View.VISIBLE);
		click(news, R.id.rb_comment);
		// Opening the comment tab hides the red dot at once, before its list has loaded.
		assertEquals(View.GONE, news.iv_commentreddot.getVisibility());
		waitUntil(() -> news.findViewById(R.id.prl_Comment) != null);
		PullToRefreshListView messages = (PullToRefreshListView) news.findViewById(R.id.prl_Comment);
		ListView list = messages.getRefreshableView();
		waitUntil(() -> list.getCount() == 11);
		assertEquals("c10", text(row(list, 1), R.id.tv_content));
		scroll(list, true);
		offline(() -> {
			pull(messages, false);
			assertEquals("连接服务器失败，请检查你的网络", toast());
		});
		pull(messages, false);
		waitUntil(() -> list.getCount() == 12);
		View seeded = row(list, 11);
		assertEquals("今天的手工课，同学们做得很认真！", text(seeded, R.id.tv_content));
		// These are the seeded post's three comments and two likes, from commentAmount and
		// praiseAmount.
		assertEquals("3", text(seeded, R.id.tv_commentamount));
		assertEquals("2", text(seeded, R.id.tv_zanamount));
	}

	@Test
	public void sentNoticeIsInTheList() {
		Index_LatestNews_Activity news = openNews();
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.prl_notice)).getRefreshableView();
		// Five rows: the header plus the four seeded notices this teacher can see.
		waitUntil(() -> list.getCount() == 5);
		click(news, R.id.btn_topRight);
		LatestNews_PublishNotice_Activity send = next(LatestNews_PublishNotice_Activity.class);
		waitUntil(() -> text(send, R.id.tv_class).equals("三年级一班"));
		click(send, R.id.tv_class);
		pick("三年级二班");
		assertEquals("三年级二班", text(send, R.id.tv_class));
		click(send, R.id.btn_publish);
		assertEquals("请填写标题", toast());
		type(send, R.id.et_title, "家长会");
		click(send, R.id.btn_publish);
		assertEquals("请填写内容", toast());
		// Builds 1001 copies of 字, one over the 1000-character limit named in the toast.
		type(send, R.id.et_inputcontent, new String(new char[1001]).replace('\0', '字'));
		click(send, R.id.btn_publish);
		assertEquals("通知内容不能多余1000字", toast());
		type(send, R.id.et_inputcontent, "周五下午三点开家长会");
		click(send, R.id.btn_publish);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // holds off a second tap while it is sent
		assertEquals("提交成功", toast());
		assertTrue(send.isFinishing());
		JsonArray all = Backend.data().getAsJsonArray("notices");
		JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
		// The notice went to class two, picked above, not to the default class one.
		assertEquals("2", sent.get("gradeId").getAsString());
		assertEquals("周五下午三点开家长会", sent.get("detail").getAsString());

		// A pull-down reloads page one, where the new notice is the newest.
		pull((PullToRefreshListView) news.findViewById(R.id.prl_notice), true);
		waitUntil(() -> list.getCount() == 6);
		assertEquals("家长会", text(row(list, 1), R.id.tv_title));
	}

	@Test
	public void choiceListHandsBackTheTappedChoice() {
		LatestNews_Choice_Activity clazz = Robolectric.buildActivity(LatestNews_Choice_Activity.class,
				new Intent().putExtra("type", "clazz")).setup().get();
		ListView list = (ListView) clazz.findViewById(R.id.pl_choice_list);
		assertEquals("选择班级", text(clazz, R.id.tv_topTitle));
		// This list has no header row, so its five choices are rows 0 to 4.
		assertEquals(5, list.getCount());
		list.performItemClick(row(list, 2), 2, 0);
		// Each list type answers with its own result code, and puts the tapped row's label in the
		// "result" extra.
		assertEquals(12302, shadowOf(clazz).getResultCode());
		assertEquals("班级3", shadowOf(clazz).getResultIntent().getStringExtra("result"));
		assertTrue(clazz.isFinishing());

		LatestNews_Choice_Activity student = Robolectric.buildActivity(LatestNews_Choice_Activity.class,
				new Intent().putExtra("type", "student")).setup().get();
		assertEquals("选择学生", text(student, R.id.tv_topTitle));
		list = (ListView) student.findViewById(R.id.pl_choice_list);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(12304, shadowOf(student).getResultCode());
		assertEquals("孩子1", shadowOf(student).getResultIntent().getStringExtra("result"));

		// Without a type extra, the screen shows the load error instead of a list.
		Robolectric.buildActivity(LatestNews_Choice_Activity.class).setup();
		assertEquals("加载数据出错，请重新打开软件", toast());
	}

	/** From the launcher to the daily tab, then its latest-news tile. */
	private static Index_LatestNews_Activity openNews() {
		click(login(HEAD_TEACHER, PASSWORD), R.id.fl_latestnews);
		return next(Index_LatestNews_Activity.class);
	}

	/** Asks the backend for an endpoint, to lay out more records than the seed has. */
	private static void get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			// Status 10001 is the backend's success answer; anything else fails here before the UI
			// is touched.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("10001"));
		}
	}
}
