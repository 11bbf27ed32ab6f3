/*
 * Stand-in for support-v4's DrawerLayout (the served support-v4 r7 lacks it): the members that
 * CustomDrawerLayout and CoreMainActivity call. Child 0 is the content; the other children are
 * drawers, shown over the content while open and hidden while closed.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public static final int LOCK_MODE_UNLOCKED = 0;
	public static final int LOCK_MODE_LOCKED_CLOSED = 1;
	public static final int LOCK_MODE_LOCKED_OPEN = 2;

	private int lockMode = LOCK_MODE_UNLOCKED;

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * Only stores the mode; DrawerLayout also closes or opens the drawers on locking.
	 */
	public void setDrawerLockMode(int lockMode) {
		this.lockMode = lockMode;
	}

	public int getDrawerLockMode() {
		return lockMode;
	}

	public void openDrawer(View drawer) {
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawer(View drawer) {
		drawer.setVisibility(View.GONE);
	}

	public boolean isDrawerOpen(View drawer) {
		return drawer.getVisibility() == View.VISIBLE;
	}
}
