/*
 * Tests the home screen for the head teacher and for another teacher. For the head teacher it
 * checks each tab switch and the top bar it sets, the red dots and pending count loaded from the
 * backend, and the button that opens the pending list. It also checks that the first back press
 * only warns, the second finishes the screen, and the push alias changes between them. For the
 * other teacher, the pending count and course dot stay hidden and the top button is refused. The
 * expected pending count is computed from Backend.data, so it follows the seed data.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.app.vc.activity.Index_Audit_Activity;
import com.valvotor.app.vc.fragment.Index_Mine_Fragment;
import com.valvotor.app.vc.fragment.Index_classcircle_Fragment;
import com.valvotor.app.vc.fragment.Index_daymanager_Fragment;
import com.valvotor.backend.Backend;
import com.google.gson.JsonElement;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** J4: the home screen's tabs, red dots and pending count, the pending list, back twice exits. */
public class HomeTest extends AppTestBase {

	@Test
	public void tabsSwitchDotsFollowTheBackendPendingOpensAndBackTwiceExits() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		// backend (seed): children waiting for class 1, unread notices, unviewed leaves
		int pending = 0;
		for (JsonElement c : Backend.data().getAsJsonArray("children")) {
			pending += "1".equals(c.getAsJsonObject().get("gradeId").getAsString())
					&& "0".equals(c.getAsJsonObject().get("audit").getAsString()) ? 1 : 0;
		}
		waitUntil(() -> home.findViewById(R.id.tv_auditreddot).getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(pending), text(home, R.id.tv_auditreddot));
		// The daily fragment's red dot views are read directly from its fields.
		Index_daymanager_Fragment daily = (Index_daymanager_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_daymanager);
		assertEquals(View.VISIBLE, daily.iv_reddot.getVisibility());
		assertEquals(View.VISIBLE, daily.iv_mycoursereddot.getVisibility());
		// The daily tab shows the text button and hides the icon; the other two tabs reverse that.
		assertTab(home, R.id.rb_daymanager, "日常管理", R.id.fl_daymanager, View.VISIBLE, View.GONE);

		click(home, R.id.rb_classcircle);
		assertTab(home, R.id.rb_classcircle, "班级圈", R.id.fl_classcircle, View.GONE, View.VISIBLE);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_classcircle) instanceof Index_classcircle_Fragment);
		// The icon is compared by the resource id its drawable was created from.
		assertEquals(R.mipmap.release, icon(home));
		assertEquals(View.GONE, home.findViewById(R.id.tv_auditreddot).getVisibility());
		click(home, R.id.rb_mine);
		assertTab(home, R.id.rb_mine, "个人中心", R.id.fl_mine, View.GONE, View.VISIBLE);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_mine) instanceof Index_Mine_Fragment);
		assertEquals(R.mipmap.setup, icon(home));
		click(home, R.id.rb_daymanager);
		assertTab(home, R.id.rb_daymanager, "日常管理", R.id.fl_daymanager, View.VISIBLE, View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_auditreddot).getVisibility());

		click(home, R.id.btn_topRight);
		assertEquals("待审核", text(next(Index_Audit_Activity.class), R.id.tv_topTitle));

		// The first back press only warns, and the alias is still the logged-in one.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次将退出校博士哦！", toast());
		assertEquals("teacher1", JPushInterface.getAlias());
		// The second press finishes the screen, and the alias is reset.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertEquals("teacher0", JPushInterface.getAlias());
	}

	@Test
	public void pendingIsForTheHeadTeacherOnly() {
		Index_Activity home = login(OTHER_TEACHER, PASSWORD);
		// backend: one unread school notice, no class, so nothing pending and no leaves
		Index_daymanager_Fragment daily = (Index_daymanager_Fragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_daymanager);
		// One unread school notice lights the daily dot, but with no class the course dot and the
		// pending count stay hidden.
		waitUntil(() -> daily.iv_reddot.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, daily.iv_mycoursereddot.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_auditreddot).getVisibility());
		// For this teacher the top button gives the head-teacher-only toast instead of opening the
		// pending list.
		click(home, R.id.btn_topRight);
		assertEquals("只有班主任才能设置", toast());
	}

	private static int icon(Index_Activity home) {
		return shadowOf(((ImageView) home.findViewById(R.id.iv_topRight)).getDrawable()).getCreatedFromResId();
	}

	private static void assertTab(Index_Activity home, int tab, String title, int frame, int button, int icon) {
		// Runs posted main-thread work so the tab switch has finished before its views are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) home.findViewById(tab)).isChecked());
		assertEquals(title, text(home, R.id.tv_topTitle));
		assertEquals(View.VISIBLE, home.findViewById(frame).getVisibility());
		assertEquals(button, home.findViewById(R.id.btn_topRight).getVisibility());
		assertEquals(icon, home.findViewById(R.id.iv_topRight).getVisibility());
	}
}
