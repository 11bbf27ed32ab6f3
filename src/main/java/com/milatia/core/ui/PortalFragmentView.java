/*
 * Relative layout that records the vertical position of each touch event passing through it in the
 * public yCoord field, before default interception runs, so other code can read it.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PortalFragmentView extends RelativeLayout{
	public int yCoord;
	public PortalFragmentView(Context context) {
		super(context);
	}

	public PortalFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		yCoord = (int) ev.getY();
		System.out.println("Intercepted! y = " + yCoord);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		return super.onTouchEvent(event);
	}

    
}
