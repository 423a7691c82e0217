/*
 * Exercises the me tab and the screens under it as the head teacher: the honour wall with paging,
 * conferring an award, the settings links, profile edits and feedback. The honour wall list wraps
 * its adapter in a HeaderViewListAdapter. wall() unwraps that adapter, award() asks the wrapped
 * adapter for a row by award position, and the teacher card is the last header. Results the app
 * returns through an activity result are delivered by hand with receiveResult. Saved records are
 * read from the backend data with last().
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Mine_ConferReward_Activity;
import com.valvotor.app.vc.activity.Mine_Feedback_Activity;
import com.valvotor.app.vc.activity.Mine_ModifyData_Activity;
import com.valvotor.app.vc.activity.Mine_ModifyPwd_Activity;
import com.valvotor.app.vc.activity.Mine_Settings_Activity;
import com.valvotor.app.vc.activity.WebViewActivity;
import com.valvotor.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** J25-J28, J30: honour wall, conferring an award, settings, profile, feedback. */
public class MineTest extends AppTestBase {

	/** The home screen's third tab, with the honour wall loaded. */
	private static ListView mineTab(Index_Activity home) {
		click(home, R.id.rb_mine);
		// The list may be absent right after the tab click, hence this wait before the cast below.
		waitUntil(() -> home.findViewById(R.id.lv_reward_history) != null);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_reward_history)).getRefreshableView();
		// Counts awards only, through the wrapped adapter, so the headers cannot make an empty
		// wall look loaded.
		waitUntil(() -> wall(list).getWrappedAdapter().getCount() > 0);
		return list;
	}

	private static HeaderViewListAdapter wall(ListView list) {
		return (HeaderViewListAdapter) list.getAdapter();
	}

	/** The award row at the wall adapter's own position. */
	private static View award(ListView list, int position) {
		// Positions here skip the headers: position 0 is the first award, not the teacher card.
		return wall(list).getWrappedAdapter().getView(position, null, list);
	}

	private static Mine_Settings_Activity settings(Index_Activity home) {
		mineTab(home);
		click(home, R.id.iv_topRight);
		return next(Mine_Settings_Activity.class);
	}

	@Test
	public void honourWallShowsTeacherAndAwardsPagedByPull() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = mineTab(home);
		assertEquals("个人中心", text(home, R.id.tv_topTitle));
		// The teacher card is the last header, at getHeadersCount() - 1 in the outer adapter.
		View head = wall(list).getView(wall(list).getHeadersCount() - 1, null, list);
		assertEquals("王丽", text(head, R.id.tv_user_name));
		assertEquals("语文", text(head, R.id.tv_user_category));
		// The teacher has more than ten awards, so page 1 holds exactly the page size of 10.
		assertEquals(10, wall(list).getWrappedAdapter().getCount());
		View first = award(list, 0);
		assertEquals("陈小华 三年级二班 进步之星 本学期进步很大。 2024-05-06 10:00:00", text(first, R.id.tv_student) + " "
				+ text(first, R.id.tv_class) + " " + text(first, R.id.tv_award) + " " + text(first, R.id.tv_content) + " "
				+ text(first, R.id.tv_time));

		scroll(list, true);
		pull((PullToRefreshListView) home.findViewById(R.id.lv_reward_history), false);
		// Page 2 adds one award, at wrapped position 10.
		waitUntil(() -> wall(list).getWrappedAdapter().getCount() == 11);
		assertEquals("第1周表现优秀。", text(award(list, 10), R.id.tv_content));
		scroll(list, false);
		pull((PullToRefreshListView) home.findViewById(R.id.lv_reward_history), true);
		waitUntil(() -> wall(list).getWrappedAdapter().getCount() == 10);
	}

	@Test
	public void conferredAwardTopsTheWall() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = mineTab(home);
		// The confer button sits on the teacher card header, so it is looked up inside that view.
		wall(list).getView(wall(list).getHeadersCount() - 1, null, list).findViewById(R.id.tv_confer_reward).performClick();
		// Peeked, which leaves the intent in the queue, and kept so it can be passed to
		// receiveResult later.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Mine_ConferReward_Activity confer = next(Mine_ConferReward_Activity.class);
		// The screen starts on the teacher's first class, whose first student is 张小明; switching to
		// class two resets the student to 陈小华.
		waitUntil(() -> text(confer, R.id.tv_student).equals("张小明"));
		click(confer, R.id.layout_select_clazz);
		pick("三年级二班");
		waitUntil(() -> text(confer, R.id.tv_student).equals("陈小华"));
		click(confer, R.id.layout_select_student);
		pick("刘小丽");
		// rbtn_4 is the award that is saved as honorType 4 below.
		click(confer, R.id.rbtn_4);
		click(confer, R.id.bt_commit);
		assertEquals("请填写表彰内容", toast());
		type(confer, R.id.et_input, "热心帮助同学。");
		click(confer, R.id.bt_commit);
		assertEquals("授予奖状成功", toast());
		assertTrue(confer.isFinishing());

		JsonObject saved = last(Backend.data(), "awards");
		// The fields are, in order: teacher 1, class 2, child 205 (刘小丽), honour type 4, and the
		// typed content.
		assertEquals("1 2 205 4 热心帮助同学。", saved.get("teacherId").getAsString() + " " + saved.get("gradeId").getAsString()
				+ " " + saved.get("childId").getAsString() + " " + saved.get("honorType").getAsString() + " "
				+ saved.get("content").getAsString());
		// Delivering the result makes the home screen reload the wall, which puts the new award at
		// position 0.
		shadowOf(home).receiveResult(request, shadowOf(confer).getResultCode(), shadowOf(confer).getResultIntent());
		waitUntil(() -> text(award(list, 0), R.id.tv_student).equals("刘小丽"));
		// The wall shows honour type 4 by its name from honorNames, 文明之星.
		assertEquals("三年级二班 文明之星 热心帮助同学。", text(award(list, 0), R.id.tv_class) + " "
				+ text(award(list, 0), R.id.tv_award) + " " + text(award(list, 0), R.id.tv_content));
	}

	@Test
	public void anAwardGoesToThePickedOneOfTwoSameNamedStudents() throws IOException {
		// joinClass sets waiting child 207's audit to 1, so class one now lists two students named
		// 张小明 and only their ids tell them apart.
		new URL(MyInterface.HOST + "/appchild/joinClass.aspf?childId=207").openStream().close(); // a second 张小明 joins
		ListView list = mineTab(login(HEAD_TEACHER, PASSWORD));
		wall(list).getView(wall(list).getHeadersCount() - 1, null, list).findViewById(R.id.tv_confer_reward).performClick();
		Mine_ConferReward_Activity confer = next(Mine_ConferReward_Activity.class);
		waitUntil(() -> text(confer, R.id.tv_student).equals("张小明"));
		click(confer, R.id.layout_select_student);
		// Picks the second of the two same-named entries.
		pick("张小明", 1);
		type(confer, R.id.et_input, "认真值日。");
		click(confer, R.id.bt_commit);
		assertEquals("授予奖状成功", toast());
		// The saved childId of 207 shows the award follows the picked entry, not the first match
		// by name.
		assertEquals("207", last(Backend.data(), "awards").get("childId").getAsString());
	}

	@Test
	public void settingsShowAboutUsUpdateAndTheirScreens() {
		Mine_Settings_Activity settings = settings(login(HEAD_TEACHER, PASSWORD));
		// The version label turns to 最新 once the update check has answered, so the tap below shows
		// the up-to-date toast.
		waitUntil(() -> text(settings, R.id.tv_version).equals("最新"));
		click(settings, R.id.layout_check_update);
		assertEquals("当前版本已是最新", toast());

		click(settings, R.id.tv_about_us);
		WebViewActivity about = next(WebViewActivity.class);
		assertEquals("关于我们", text(about, R.id.tv_topTitle));
		// The web view loads the about-us link that the documents endpoint returns.
		assertEquals("http://school.example/jiaxiaotong/aboutus.jsp",
				shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

		int[] rows = { R.id.tv_modify_data, R.id.tv_modify_pwd, R.id.tv_feedback };
		Class<?>[] screens = { Mine_ModifyData_Activity.class, Mine_ModifyPwd_Activity.class, Mine_Feedback_Activity.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// screen that its own click started.
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void profileSavesPictureAndClassesAndTheTabsFollow() throws Exception {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = mineTab(home);
		ImageView wallHead = (ImageView) wall(list).getView(wall(list).getHeadersCount() - 1, null, list).findViewById(R.id.iv_head);
		// Waits for the current photo at the backend's 16-pixel width first, so the later wait for
		// 40 can tell the new picture apart.
		waitUntil(() -> headWidth(wallHead) == 16);
		Mine_Settings_Activity settings = settings(home);
		click(settings, R.id.tv_modify_data);
		Mine_ModifyData_Activity profile = next(Mine_ModifyData_Activity.class);
		ListView joined = (ListView) profile.findViewById(R.id.lv_clazz);
		// The teacher starts in two classes, and the class picker offers only classes not yet
		// joined, with 四年级一班 first.
		waitUntil(() -> joined.getCount() == 2 && text(profile, R.id.tv_clazz).equals("四年级一班"));
		assertEquals("三年级一班", text(row(joined, 0), R.id.tv_clazz_name));

		click(profile, R.id.tv_clazz);
		pick("四年级一班");
		click(profile, R.id.btn_add);
		// An added class goes to the top of the joined list.
		assertEquals("四年级一班", text(row(joined, 0), R.id.tv_clazz_name));
		// Row 1 is now 三年级一班, the class this teacher heads, so removing it asks for confirmation
		// first.
		row(joined, 1).findViewById(R.id.tv_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您是该班级的班主任，确认要删除该班级吗", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		confirm.findViewById(R.id.tv_sure).performClick();
		// Two rows remain after the removal: 四年级一班 and 三年级二班.
		assertEquals(2, joined.getCount());
		assertEquals("三年级二班", text(row(joined, 1), R.id.tv_clazz_name));

		click(profile, R.id.iv_head);
		// Item 1 of the picture menu starts the gallery pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picture = File.createTempFile("head", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40×40 PNG, wider than the backend's 16-pixel pictures, so the reloaded photo can
			// be recognised by its width.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Clears earlier toasts so the check below sees the save's own message.
		ShadowToast.reset();
		click(profile, R.id.btn_confirm);
		assertEquals("修改成功", toast());
		assertTrue(profile.isFinishing());

		JsonObject data = Backend.data();
		JsonObject teacher = data.getAsJsonArray("teachers").get(0).getAsJsonObject();
		// Saved as classes 3 then 2, with class 1 gone; saveTeacherData then clears headmasterId
		// on the class the teacher left, grades entry 0.
		assertEquals("[\"3\",\"2\"]", teacher.get("gradeIds").toString());
		assertTrue(teacher.get("logoPath").getAsString().startsWith("/upload/"));
		assertEquals("", data.getAsJsonArray("grades").get(0).getAsJsonObject().get("headmasterId").getAsString());

		click(settings, R.id.iv_topLeft);
		// Pausing and then resuming the home screen makes it reload, so the wall photo and the
		// daily tab follow the save.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		waitUntil(() -> headWidth(wallHead) == 40);
		// With no headed class, the login data carries an empty examCountdown, so the day count
		// and the exam title are blank.
		assertEquals("还有  天", text(home, R.id.tv_day));
		assertEquals("", text(home, R.id.tv_title));
	}

	@Test
	public void feedbackNeedsTextAndReachesTheBackend() {
		Mine_Settings_Activity settings = settings(login(HEAD_TEACHER, PASSWORD));
		click(settings, R.id.tv_feedback);
		Mine_Feedback_Activity feedback = next(Mine_Feedback_Activity.class);
		click(feedback, R.id.btn_confirm);
		assertEquals("请输入反馈内容", toast());
		type(feedback, R.id.et_input, "希望增加成绩录入。");
		click(feedback, R.id.btn_confirm);
		assertEquals("提交成功", toast());
		assertTrue(feedback.isFinishing());
		JsonObject saved = last(Backend.data(), "feedbacks");
		assertEquals("1 希望增加成绩录入。", saved.get("teacherId").getAsString() + " " + saved.get("content").getAsString());
	}

	/** The width of the picture that the view shows once loaded (the backend's pictures are 16 wide). */
	private static int headWidth(ImageView view) {
		// Returns 0 until a bitmap is set, which keeps the width waits looping.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static JsonObject last(JsonObject data, String name) {
		// Returns the last record of the named array, the one inserted most recently; an empty
		// array makes get(-1) throw.
		return data.getAsJsonArray(name).get(data.getAsJsonArray(name).size() - 1).getAsJsonObject();
	}
}
