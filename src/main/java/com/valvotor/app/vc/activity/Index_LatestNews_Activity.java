/*
 * Shows two tabbed panels on one screen, a notice list and a comment list, each held in its own
 * FrameLayout. onCreate sets up the title bar, binds the views and creates both fragments once,
 * then opens the notice tab. Each radio button calls whichFragment, which swaps which container is
 * visible and attaches that tab's fragment the first time or shows it afterwards. Opening the
 * comment tab also hides the unread red dot. The top-right button opens the publish-notice screen.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.vc.fragment.LatestNews_Comment_Fragment;
import com.valvotor.app.vc.fragment.LatestNews_Notice_Fragment;

/** 最新消息*/
public class Index_LatestNews_Activity extends BaseActivity implements View.OnClickListener{

	private TextView tv_topTitle;
	private Button btn_topRight;

	private RadioButton rb_notice,rb_comment;

	/**
	 * Unread marker on the comment tab; only updateRedViews changes its visibility.
	 */
	public ImageView iv_commentreddot;
	
	private FrameLayout fl_notice,fl_comment;
	
	/**
	 * Both fragments are created once in initFragments and reused on every tab switch, so isAdded
	 * tells whether a fragment has already been attached.
	 */
	private LatestNews_Notice_Fragment latestNews_notice_fragment;
	private LatestNews_Comment_Fragment latestNews_comment_fragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index__latest_news);
		initTitle();
		
		initViews();
		
		initFragments();
		// Must run after initViews and initFragments, because whichFragment reads the containers
		// and the fragment fields.
		whichFragment(0);
	
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		btn_topRight = (Button) findViewById(R.id.btn_topRight);
		tv_topTitle.setText("最新消息");
		
		btn_topRight.setText("发通知");
		btn_topRight.setVisibility(View.VISIBLE);
		
		btn_topRight.setOnClickListener(this);
	}

	private void initViews() {
		rb_notice = (RadioButton) findViewById(R.id.rb_notice);
		rb_comment = (RadioButton) findViewById(R.id.rb_comment);
		
		iv_commentreddot = (ImageView) findViewById(R.id.iv_commentreddot);

		
		rb_notice.setOnClickListener(this);
		rb_comment.setOnClickListener(this);
		
		fl_notice = (FrameLayout) findViewById(R.id.fl_notice);
		fl_comment = (FrameLayout) findViewById(R.id.fl_comment);
	}

	private void initFragments(){
		latestNews_notice_fragment = new LatestNews_Notice_Fragment();
		
		latestNews_comment_fragment = new LatestNews_Comment_Fragment();
	}
	private void whichFragment(int which) {
		switch (which) {
		case 0:
			// isShown is false while the window is not yet attached, so the call from onCreate
			// sets up the notice tab. Later, tapping the tab that is already visible does nothing.
			if(!fl_notice.isShown()) {
				showWhichView(View.VISIBLE, View.GONE);
				if (latestNews_notice_fragment.isAdded()) {// 如果前面已添加，就只需要显示出来。
					getSupportFragmentManager().beginTransaction().show(latestNews_notice_fragment).commit();
				} else {// 没添加，就先添加
					// Each fragment has its own container, so replace only places it there and
					// never removes the other tab's fragment.
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_notice, latestNews_notice_fragment).commit();
				}
			}
			break;
		case 1:
			if(!fl_comment.isShown()) {
				showWhichView(View.GONE, View.VISIBLE);
				// Passing "0" takes the hide branch of updateRedViews, so opening the comment tab
				// clears the dot.
				updateRedViews("0");
				if (latestNews_comment_fragment.isAdded()) {// 如果前面已添加，就只需要显示出来。
					getSupportFragmentManager().beginTransaction().show(latestNews_comment_fragment).commit();
				} else {// 没添加，就先添加
					getSupportFragmentManager().beginTransaction().replace(R.id.fl_comment, latestNews_comment_fragment).commit();
				}
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Tabs are switched by container visibility alone, so the hidden fragment keeps its view and
	 * state.
	 */
	private void showWhichView(int noticeVisibility, int commentVisibility) {
		fl_notice.setVisibility(noticeVisibility);
		fl_comment.setVisibility(commentVisibility);
	}
	
	/**设置未读推送红点*/
	public void updateRedViews(String data) {
		// A null dot means the call came before initViews ran; a null count is ignored instead of
		// reaching parseInt.
		if(null==iv_commentreddot || null==data) {
			return;
		}
		// Example: "3" shows the dot and "0" hides it. Text that is not a number reaches
		// Integer.parseInt, which throws NumberFormatException.
		if(DataUtil.isnotnull(data) && Integer.parseInt(data)>0) {
			iv_commentreddot.setVisibility(View.VISIBLE);
		}else {
			iv_commentreddot.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rb_notice:
			whichFragment(0);
			break;
		case R.id.rb_comment:
			whichFragment(1);
			break;
		case R.id.btn_topRight:
			// Starts the publish screen without asking for a result, so nothing on this screen is
			// refreshed when it returns.
			intent = new Intent(this,LatestNews_PublishNotice_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
