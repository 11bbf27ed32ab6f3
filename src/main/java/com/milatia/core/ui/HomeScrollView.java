/*
 * A ScrollView that, when the finger lifts, snaps fully to the bottom or to the top, depending on
 * the direction it last moved. It can also be set to swallow all touch input.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HomeScrollView extends ScrollView {

	private boolean scrollingBottom = true;

	/**
	 * A move must exceed 2 px to change the remembered direction, so small jitter keeps the
	 * previous one.
	 */
	private final int TOUCH_THRESHOLD = 2;

	private boolean scrollDisabled = false;

	public void setScrollDisabled(boolean scrollDisabled) {
		this.scrollDisabled = scrollDisabled;
	}

	public HomeScrollView(Context context) {
		super(context);
	}

	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true without calling super consumes the event, so no scrolling happens at all.
		if (scrollDisabled) {
			return true;
		}
		if (ev.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(ev);
		}
		// On ACTION_UP, super is skipped and the view snaps instead of flinging.
		if (scrollingBottom) {
			smoothScrollTo(0, getBottom());
		} else {
			smoothScrollTo(0, 0);
		}

		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// For example, going from oldt 100 to t 104 sets the direction to downward, while going to
		// t 101 leaves it unchanged.
		if (t > oldt + TOUCH_THRESHOLD)
			scrollingBottom = true;
		else if (t != oldt && oldt > t + TOUCH_THRESHOLD)
			scrollingBottom = false;
	}
}
