/*
 * Replaces DrawerLayout touch handling so that a touch lifted outside the drawer view changes the
 * drawer's lock mode. On every event, dispatchTouchEvent first hands the event straight to the
 * first child, then chooses a lock mode, then runs the normal DrawerLayout dispatch.
 * findTopChildUnder is a standalone hit test and is not called from dispatchTouchEvent.
 */
package com.milatia.core.main;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welderia.milatia.R;

public class CustomDrawerLayout extends DrawerLayout {

	Context context;

	public CustomDrawerLayout(Context context) {
		this(context, null);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	//Method to find the view under a touch event
	public View findTopChildUnder(final int x, final int y) {
		final int childCount = getChildCount();
		// Walks from the last child to the first because later children are drawn over earlier
		// ones, so the topmost match wins; right and bottom edges are exclusive, and null means no
		// child contains the point.
		for (int i = childCount - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() &&
					y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {	
		// The first child gets every event here, before super dispatches the same event again.
		View mContentView = (View)getChildAt(0);
		mContentView.dispatchTouchEvent(ev);

		//Used to lock the drawer if a touch ends
		//outside of the drawer boundaries
		int drawermode = 0;
		// Only ACTION_UP can change the mode, so any other action resets it to 0 (unlocked)
		// through the setDrawerLockMode call below.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			boolean touchIsInsideRightDrawer = true;
			View rightDrawer = findViewById(R.id.left_drawer);
			int[] rightDrawerLocation = new int[2];
			rightDrawer.getLocationOnScreen(rightDrawerLocation);
			// Builds the drawer's on-screen bounds from its screen position plus its width and
			// height.
			Rect rightDrawerRect = new Rect(rightDrawerLocation[0],
					rightDrawerLocation[1], rightDrawerLocation[0] + rightDrawer.getWidth(),
					rightDrawerLocation[1] + rightDrawer.getHeight());
			if (!rightDrawerRect.contains((int)ev.getX(), (int)ev.getY())) {
				touchIsInsideRightDrawer = false;
			}
			if (!touchIsInsideRightDrawer) {
				// Mode 2 is DrawerLayout's locked-open lock mode.
				drawermode = 2;
			}
		}

		setDrawerLockMode(drawermode);
		return super.dispatchTouchEvent(ev);
	}
}
