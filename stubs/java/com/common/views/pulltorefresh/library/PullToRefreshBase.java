// Stand-in for Android-PullToRefresh's PullToRefreshBase: a LinearLayout wrapping the refreshable
// view; a drag down that starts at the top calls onPullDownToRefresh, a drag up that starts at the
// end calls onPullUpToRefresh (both directions are on).
package com.common.views.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener2<T> listener;
	/** Watches every touch of the refreshable view, also those that a clickable row takes (its dispatchTouchEvent hands them here). */
	final OnTouchListener touchWatcher;
	private float downY;
	private boolean atTop, atEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final float distance = 40 * getResources().getDisplayMetrics().density;
		touchWatcher = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					atTop = !v.canScrollVertically(-1);
					atEnd = !v.canScrollVertically(1);
					break;
				case MotionEvent.ACTION_UP:
					float dy = event.getY() - downY;
					if (listener != null && atTop && dy > distance) {
						showLoading(true);
						listener.onPullDownToRefresh(PullToRefreshBase.this);
					} else if (listener != null && atEnd && dy < -distance) {
						showLoading(true);
						listener.onPullUpToRefresh(PullToRefreshBase.this);
					}
					break;
				}
				return false;
			}
		};
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Shows or hides the loading row, where the view has one. */
	protected void showLoading(boolean shown) {
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		showLoading(false);
	}
}
