/*
 * Drives the class circle screens end to end against the local backend. It covers the circle tab's
 * post list with likes and paging, a post's detail with replies, likes and deletion, publishing
 * with gallery or camera pictures, one poster's history, and the picture viewer. Each test logs in
 * as the head teacher, runs the main looper until lists and toasts appear, and checks both what
 * the screens show and what the backend has stored, read through Backend.data(). The helpers map
 * post indexes past the list's two leading rows and hand a child screen's result back to its
 * parent.
 */
package com.valvotor.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.views.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvotor.app.AppTestBase;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.vc.activity.CircleClass_Detail_Activity;
import com.valvotor.app.vc.activity.CircleClass_PublishHistory_Activity;
import com.valvotor.app.vc.activity.CircleClass_Publish_Activity;
import com.valvotor.app.vc.activity.ImgLookActivity;
import com.valvotor.app.vc.activity.Index_Activity;
import com.valvotor.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20-J24: class circle, post detail, publish, publish history, picture viewer. */
public class CircleTest extends AppTestBase {

	/** The circle tab's list, once the posts have come. */
	private static ListView circle(Index_Activity home) {
		// Tapping the tab creates the circle view, so the test waits for its pull-to-refresh list
		// instead of looking it up at once.
		click(home, R.id.rb_classcircle);
		waitUntil(() -> home.findViewById(R.id.prl_classcircle) != null);
		ListView list = loaded(home.findViewById(R.id.prl_classcircle));
		// Clears toasts left over from loading, so a later toast() sees only the one the test
		// triggers.
		ShadowToast.reset();
		return list;
	}

	private static ListView loaded(View prl) {
		ListView list = ((PullToRefreshListView) prl).getRefreshableView();
		// Loaded means there are rows beyond the two leading ones and the first row's first child,
		// the loading indicator, is gone.
		waitUntil(() -> list.getAdapter().getCount() > 2 && ((ViewGroup) row(list, 0)).getChildAt(0).getVisibility() == View.GONE);
		return list;
	}

	/** The post at adapter position i (after the loading row and the head row). */
	private static View post(ListView list, int i) {
		// Offset by two: position 0 is the loading row and 1 the head row, so post 0 sits at
		// adapter position 2.
		return row(list, i + 2);
	}

	private static int res(View view, int id) {
		// Reads which drawable resource the ImageView was given, to tell the liked icon from the
		// unliked one.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Backs out of the child and hands its result to the parent, as the system does. */
	private static void back(Activity parent, Activity child) {
		// The child may already be finishing, as after publishing or deleting; back is pressed
		// only if it is not.
		if (!child.isFinishing()) {
			child.onBackPressed();
		}
		// The parent was built on its own, so the result is delivered by hand, with the child's
		// launch intent standing for the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Collects the backend table rows whose field, read as a string, equals value; a row without
	 * the key throws.
	 */
	private static List<JsonObject> rows(String table, String key, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Backend.data().getAsJsonArray(table)) {
			if (value.equals(((JsonObject) e).get(key).getAsString())) {
				out.add((JsonObject) e);
			}
		}
		return out;
	}

	@Test
	public void circleShowsPostsLikesAndPages() throws IOException {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = circle(home);
		// Five adapter rows: the loading row, the head row and three seeded posts.
		assertEquals(5, list.getAdapter().getCount());
		// Post 2 is the seeded circle with id 1, whose praises are counted in the backend below.
		View row = post(list, 2);
		assertEquals("王丽", text(row, R.id.tv_nickname));
		// The avatar loads asynchronously; the test waits until the icon holds a bitmap.
		waitUntil(() -> ((ImageView) row.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("今天的手工课，同学们做得很认真！", text(row, R.id.tv_content));
		assertEquals("2024-05-10 15:00:00", text(row, R.id.tv_time));
		// Two pictures give two children in the images panel, and the comment panel's first line
		// joins the commenter's name and text with a colon.
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.images)).getChildCount());
		assertEquals("李娜: 孩子们真棒！", ((TextView) ((ViewGroup) row.findViewById(R.id.record_panel)).getChildAt(0)).getText().toString());
		assertEquals("3", text(row, R.id.tv_commentamount));
		assertEquals("2", text(row, R.id.tv_zanamount));

		// Liking raises the count from 2 to 3, switches the icon resource and adds a third praise
		// row for circle 1; a second tap reverses all three.
		row.findViewById(R.id.iv_zan).performClick();
		assertEquals("点赞成功", toast());
		// post() builds a fresh row from the adapter each time, so it shows the adapter's current
		// data.
		assertEquals("3", text(post(list, 2), R.id.tv_zanamount));
		assertEquals(R.mipmap.zan_nc, res(post(list, 2), R.id.iv_zan));
		assertEquals(3, rows("praises", "circleId", "1").size());
		post(list, 2).findViewById(R.id.iv_zan).performClick();
		assertEquals("取消点赞成功", toast());
		assertEquals("2", text(post(list, 2), R.id.tv_zanamount));
		assertEquals(R.mipmap.zan_nb, res(post(list, 2), R.id.iv_zan));
		assertEquals(2, rows("praises", "circleId", "1").size());

		// Eight posts go straight to the backend over HTTP, bypassing the app, so the list only
		// learns about them by refreshing.
		for (int i = 0; i < 8; i++) { // parents post meanwhile
			assertEquals(200, ((HttpURLConnection) new URL(MyInterface.CLASS_CIRCLE_PUBLISH
					+ "?userType=parent&userId=101&gradeId=1&content=p" + i).openConnection()).getResponseCode());
		}
		PullToRefreshListView prl = (PullToRefreshListView) home.findViewById(R.id.prl_classcircle);
		// A pull starts a refresh only from the top, so the list is scrolled there first.
		scroll(list, false);
		pull(prl, true);
		// 12 rows are the two leading rows plus a first page of 10 of the 11 posts, newest first,
		// so p7 leads.
		waitUntil(() -> list.getCount() == 12 && "p7".equals(text(post(list, 0), R.id.tv_content)));
		scroll(list, true);
		pull(prl, false);
		// Pulling up at the end fetches the next page, which adds the one remaining post: 13 rows.
		waitUntil(() -> list.getCount() == 13);
		// The oldest seeded post is now post 10, the last of the 11.
		assertEquals("今天的手工课，同学们做得很认真！", text(post(list, 10), R.id.tv_content));
	}

	@Test
	public void detailCommentsRepliesLikesAndDeletes() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = circle(home);
		// Tapping a post opens its detail screen, which fills in asynchronously.
		post(list, 2).performClick();
		CircleClass_Detail_Activity detail = next(CircleClass_Detail_Activity.class);
		waitUntil(() -> "王丽".equals(text(detail, R.id.tv_nickname)));
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.record_panel);
		// Three comment lines; the second is a reply, which names both the replier and the user
		// replied to.
		assertEquals(3, comments.getChildCount());
		assertEquals("王丽 回复 李娜: 谢谢家长的支持。", ((TextView) comments.getChildAt(1)).getText().toString());
		// The delete icon is visible for this user on this post, and it is used later in the test.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_delete).getVisibility());

		// Tapping a comment line sets up a reply to that comment's author, and the input's hint
		// names the author.
		comments.getChildAt(2).performClick();
		assertEquals("回复王强:", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
		type(detail, R.id.et_comment, "下周三。");
		click(detail, R.id.bt_comnment);
		// The reply is appended as a fourth line, the count becomes 4, and the backend stores the
		// replied-to user's id, 103.
		waitUntil(() -> comments.getChildCount() == 4);
		assertEquals("王丽 回复 王强: 下周三。", ((TextView) comments.getChildAt(3)).getText().toString());
		assertEquals("4", text(detail, R.id.tv_commentamount));
		assertEquals("103", rows("comments", "content", "下周三。").get(0).get("beReplyUserId").getAsString());
		// Three taps like, unlike and like again, leaving the count one above the seeded 2.
		for (String zan : new String[] { "点赞成功", "取消点赞成功", "点赞成功" }) {
			click(detail, R.id.iv_zan);
			assertEquals(zan, toast());
		}
		assertEquals("3", text(detail, R.id.tv_zanamount));
		// Coming back hands the detail's result to the list, which shows the new comment and like
		// counts without waiting for a reload.
		back(home, detail);
		assertEquals("4", text(post(list, 2), R.id.tv_commentamount));
		assertEquals("3", text(post(list, 2), R.id.tv_zanamount));

		((ViewGroup) post(list, 2).findViewById(R.id.record_panel)).getChildAt(0).performClick();
		// Tapping a comment line in the list row also opens the detail, this time with a reply to
		// that comment's author already set up.
		CircleClass_Detail_Activity again = next(CircleClass_Detail_Activity.class);
		waitUntil(() -> "王丽".equals(text(again, R.id.tv_nickname)));
		assertEquals("回复李娜:", ((EditText) again.findViewById(R.id.et_comment)).getHint().toString());
		// Deleting finishes the detail screen, so back() only passes on its result.
		click(again, R.id.iv_delete);
		assertEquals("删除成功", toast());
		back(home, again);
		// The list drops the post at once: four rows, two of them the leading rows, and circle 1
		// is gone from the backend.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(rows("circles", "id", "1").isEmpty());
	}

	@Test
	public void publishWithPicturesShowsThePost() throws IOException {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = circle(home);
		// The top-right icon on the circle tab opens the publish screen, which loads the user's
		// classes and shows the first.
		click(home, R.id.iv_topRight);
		CircleClass_Publish_Activity publish = next(CircleClass_Publish_Activity.class);
		waitUntil(() -> "三年级一班".equals(text(publish, R.id.tv_class)));
		// Publishing with empty content is refused with a toast, and so is content that is the
		// literal word null.
		click(publish, R.id.btn_topRight);
		assertEquals("请填写发布信息", toast());
		type(publish, R.id.et_inputcontent, "null");
		click(publish, R.id.btn_topRight);
		assertEquals("发布内容不能包含null字段。", toast());

		// The class picker is a popup list; its second entry picks the other class, and the saved
		// post later carries gradeId 2.
		click(publish, R.id.tv_class);
		// The list is the first child of the popup's content.
		ViewGroup popup = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		popup.getChildAt(1).findViewById(R.id.tv_string).performClick();
		assertEquals("三年级二班", text(publish, R.id.tv_class));
		ViewGroup pictures = (ViewGroup) publish.findViewById(R.id.fl_fabutupian);
		// Three PNGs, 40, 50 and 60 pixels wide, are written to the cache and picked one at a time
		// through item 1 of the add-picture dialog.
		for (int i = 0; i < 3; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			click(publish, R.id.rl_addpicture);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			// The pick intent is answered by hand with the file's URI, as a gallery would answer
			// it.
			Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		// Four children: three pictures and the add tile. Child 0's close icon removes one
		// picture, and the 40 and 50 wide ones remain, so child 0 held the picture picked last.
		assertEquals(4, pictures.getChildCount());
		pictures.getChildAt(0).findViewById(R.id.iv_chacha).performClick();
		assertEquals(3, pictures.getChildCount());
		type(publish, R.id.et_inputcontent, "春游的照片");
		click(publish, R.id.btn_topRight);
		// Success finishes the publish screen, so back() only hands its result to home.
		assertEquals("发布消息成功", toast());
		assertTrue(publish.isFinishing());
		back(home, publish);

		// The new post tops the list, stored with class 2 and two picture paths.
		waitUntil(() -> "春游的照片".equals(text(post(list, 0), R.id.tv_content)));
		JsonObject saved = rows("circles", "content", "春游的照片").get(0);
		assertEquals("2", saved.get("gradeId").getAsString());
		assertEquals(2, saved.getAsJsonArray("paths").size());
		ViewGroup images = (ViewGroup) post(list, 0).findViewById(R.id.images);
		assertEquals(2, images.getChildCount());
		// Both pictures are downloaded by the app; the test waits until each slot holds a bitmap.
		waitUntil(() -> ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) images.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		int widths = 0; // the pictures kept, 40 and 50 wide, as the backend serves them
		for (JsonElement path : saved.getAsJsonArray("paths")) {
			// Widths are packed two digits at a time, so 40 then 50 gives 4050; either order of
			// the stored paths is accepted.
			widths = widths * 100 + ImageIO.read(new URL(MyInterface.HOST + path.getAsString())).getWidth();
		}
		assertTrue(widths == 4050 || widths == 5040);
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRebuiltIsPublished() throws IOException {
		// External storage is reported as mounted for the camera flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentProvider scanner = new ContentProvider() { // the media scanner, which the camera's intent goes through
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				// Answers any call by turning the given path into a file URI under EXTRA_STREAM.
				Bundle scanned = new Bundle();
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return scanned;
			}

			// The remaining provider methods return null or 0.
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		scanner.attachInfo(RuntimeEnvironment.getApplication(), media);
		// Registering under the media authority routes the app's resolver calls for that authority
		// to this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		circle(home);
		click(home, R.id.iv_topRight);
		// Built through a controller from the started intent, so the same screen can be recreated
		// later.
		ActivityController<CircleClass_Publish_Activity> screen = Robolectric.buildActivity(CircleClass_Publish_Activity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		click(screen.get(), R.id.rl_addpicture);
		// Item 0 of the add-picture dialog starts the camera with an output URI to write to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// The test acts as the camera and writes a 60 by 30 PNG to the requested output path.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		screen.recreate(); // the system rebuilt the screen while the camera was in front
		// recreate swaps in a new activity instance, so it is fetched again; the photo's path has
		// to survive in saved state for the result to find it.
		CircleClass_Publish_Activity publish = screen.get();
		waitUntil(() -> "三年级一班".equals(text(publish, R.id.tv_class)));
		// The camera returns no data intent, so the screen has to rely on the output path it kept.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		type(publish, R.id.et_inputcontent, "值日");
		click(publish, R.id.btn_topRight);
		assertEquals("发布消息成功", toast());
		// Exactly one picture path is saved, the photo's.
		assertEquals(1, rows("circles", "content", "值日").get(0).getAsJsonArray("paths").size());
	}

	@Test
	public void historyShowsOnePostersPostsAndChangesFlowBack() {
		Index_Activity home = login(HEAD_TEACHER, PASSWORD);
		ListView list = circle(home);
		// Post 1's author is tapped by name to open that poster's history.
		assertEquals("张伟", text(post(list, 1), R.id.tv_nickname));
		post(list, 1).findViewById(R.id.tv_nickname).performClick();
		CircleClass_PublishHistory_Activity history = next(CircleClass_PublishHistory_Activity.class);
		ListView posts = loaded(history.findViewById(R.id.prl_publishhistory));
		// Three rows: the loading row, the head row and one post by that poster.
		assertEquals(3, posts.getAdapter().getCount());
		assertEquals("孩子回家后一直在说学校的运动会，谢谢老师们。", text(post(posts, 0), R.id.tv_content));
		// The logged-in teacher had liked this post, so the tap unlikes it.
		post(posts, 0).findViewById(R.id.iv_zan).performClick();
		assertEquals("取消点赞成功", toast());
		back(home, history);
		// The change reaches the main list's post 1 once the returned result is handled, so the
		// test waits for it rather than checking at once.
		waitUntil(() -> "0".equals(text(post(list, 1), R.id.tv_zanamount)));

		// The head icon opens the logged-in user's own history.
		click(home, R.id.iv_head_icon);
		CircleClass_PublishHistory_Activity mine = next(CircleClass_PublishHistory_Activity.class);
		ListView own = loaded(mine.findViewById(R.id.prl_publishhistory));
		assertEquals("王丽", text(post(own, 0), R.id.tv_nickname));
		// Three rows again: one own post plus the two leading rows.
		assertEquals(3, own.getAdapter().getCount());
		post(own, 0).performClick();
		CircleClass_Detail_Activity detail = next(CircleClass_Detail_Activity.class);
		waitUntil(() -> "王丽".equals(text(detail, R.id.tv_nickname)));
		// Deleting from the detail removes the post from the user's own history (2 rows) and, once
		// back at home, from the circle list (4 rows) and from the backend.
		click(detail, R.id.iv_delete);
		assertEquals("删除成功", toast());
		back(mine, detail);
		assertEquals(2, own.getAdapter().getCount());
		back(home, mine);
		waitUntil(() -> list.getAdapter().getCount() == 4);
		assertTrue(rows("circles", "id", "1").isEmpty());
	}

	@Test
	public void pictureViewerPagesAndWraps() {
		ListView list = circle(login(HEAD_TEACHER, PASSWORD));
		((ViewGroup) post(list, 2).findViewById(R.id.images)).getChildAt(1).performClick();
		// Tapping the second picture opens the viewer on it, so the index reads 2 of 2.
		ImgLookActivity look = next(ImgLookActivity.class);
		assertEquals("2/2", text(look, R.id.textview_index));
		ViewPager pager = (ViewPager) look.findViewById(R.id.imageview_detail);
		// Paging forward from the last picture wraps to the first instead of stopping, and one
		// more step returns to the second.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("1/2", text(look, R.id.textview_index));
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("2/2", text(look, R.id.textview_index));
	}
}
