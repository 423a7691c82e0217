/*
 * Shows one notice that arrives as the Serializable extra "noticeBean", filling the title, time
 * and content views and using an empty string for any null field. If the extra is missing, it
 * shows a toast and closes the screen.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.model.bean.LatestNews_Notice_Bean;

/** 通知查看详情页 */
public class LatestNews_NoticeDetail_Activity extends BaseActivity implements View.OnClickListener {

	/*ViewTop*/
	private TextView tv_topTitle;
	
	/*Views*/
	private TextView tv_notice_title,tv_time,tv_content;
	private Button btn_publish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latestnews_noticedetail);
		initTitle();
		initViews();
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("通知详情");
		
	}

	private void initViews() {
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		// The cast assumes the caller put a LatestNews_Notice_Bean under "noticeBean"; an object
		// of another type would throw ClassCastException.
		LatestNews_Notice_Bean noticeBean = (LatestNews_Notice_Bean) getIntent().getSerializableExtra("noticeBean");
		if(DataUtil.isnotnull(noticeBean)) {
			// The name gets a colon suffix only when present. Example: name "A" and title "B" give
			// "A:B", a null name gives "B", and a null title gives "A:".
			tv_notice_title.setText((noticeBean.getName() == null ? "" : noticeBean.getName()+":")+(noticeBean.getTitle() == null?"":noticeBean.getTitle()));
			tv_time.setText(noticeBean.getCreateTime() == null ? "" : noticeBean.getCreateTime());
			tv_content.setText(noticeBean.getDetail() == null ? "" : noticeBean.getDetail());
		}else {
			showToast(LatestNews_NoticeDetail_Activity.this, "加载错误");
			finishMySelf(LatestNews_NoticeDetail_Activity.this);
		}

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}


}
