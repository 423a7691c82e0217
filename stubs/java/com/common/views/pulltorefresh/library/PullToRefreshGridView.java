// Stand-in for Android-PullToRefresh's PullToRefreshGridView: a pull-to-refresh GridView.
package com.common.views.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// The watcher only observes, so the grid still scrolls during a pull; the library
				// instead intercepts the drag.
				touchWatcher.onTouch(this, ev);
				return super.dispatchTouchEvent(ev);
			}
		};
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
