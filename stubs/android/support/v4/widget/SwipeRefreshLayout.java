/*
 * Stand-in for the Android support library's SwipeRefreshLayout, which no
 * registry here serves: a FrameLayout around one scrolling child, where a
 * downward pull that starts while the child can't scroll up sets refreshing
 * and calls the OnRefreshListener. It draws no spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean atTop;
	private float startY;
	private final int touchSlop;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			atTop = !getChildAt(0).canScrollVertically(-1);
		}
		return isPulled(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& isPulled(event) && !refreshing) {
			refreshing = true;
			if (listener != null) {
				listener.onRefresh();
			}
		}
		return atTop;
	}

	private boolean isPulled(MotionEvent event) {
		return atTop && event.getY() - startY > touchSlop;
	}
}
