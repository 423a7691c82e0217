// Stand-in for Android-PullToRefresh's PullToRefreshListView: a pull-to-refresh ListView whose
// first row is the loading header (so item positions count it).
package com.common.views.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView loading;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				touchWatcher.onTouch(this, ev);
				return super.dispatchTouchEvent(ev);
			}
		};
		FrameLayout header = new FrameLayout(context);
		loading = new TextView(context);
		loading.setText("正在加载...");
		loading.setGravity(Gravity.CENTER);
		loading.setVisibility(View.GONE);
		header.addView(loading);
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected void showLoading(boolean shown) {
		// Only shows or hides a fixed text row at the top; the library drags an animated loading
		// header into view as the finger pulls.
		loading.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
