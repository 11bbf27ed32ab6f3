/*
 * Shows a horizontal strip of hour labels for the guide, starting at the hour-page boundary at or
 * below the given hour and running for 72 consecutive hours. init builds all labels at once inside
 * a LinearLayout, so currentTime must be set before init runs, as the two-argument constructor
 * does. The strip ignores all touches, so it cannot be scrolled by the user.
 */
package com.milatia.core.scroller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.main.CoreMainActivity;

public class VSTimeScroller extends HorizontalScrollView {

    private LinearLayout mBase = null;
    /**
     * An hour value; the constructors without currTime leave it at 0, so the labels start at
     * midnight.
     */
    private int currentTime = 0;

    public VSTimeScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VSTimeScroller(Context context, int currTime) {
        super(context);
        this.currentTime = currTime;
        init();
    }

    public VSTimeScroller(Context context) {
        super(context);
        init();
    }

    private void init() {

        setHorizontalScrollBarEnabled(false);

        mBase = new LinearLayout(getContext());

        ViewGroup.LayoutParams mBaseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Each label gets an equal share of one page width, rounded down, e.g. 1000 / 3 = 333 px.
        int visibleTimeNameWidth = EPGPageDrawer.timeScrollerWidth / CoreMainActivity.HOURS_PER_PAGE;
        int visibleTimeNameHeight = EPGPageDrawer.timeScrollerHeight;

        int counter = 0;

        // Rounds down to a page start, e.g. hour 14 with 3 hours per page gives 12.
        int startTime = currentTime - (currentTime % CoreMainActivity.HOURS_PER_PAGE);
        int endTime = startTime + 72;

        int widthOffset = 0;

        for (int hour = startTime; hour < endTime; hour++) {

            TextView timeTextView = new TextView(getContext());
            timeTextView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams timeTextViewParams = new LinearLayout.LayoutParams(visibleTimeNameWidth, visibleTimeNameHeight);

            // the last hour of a page takes up the rounding remainder of the width
            if (counter % CoreMainActivity.HOURS_PER_PAGE == CoreMainActivity.HOURS_PER_PAGE - 1) {
                // Example: width 1000 and 3 hours per page give 333 + 333 + 334, so each page
                // fills the full width.
                widthOffset = EPGPageDrawer.timeScrollerWidth - (visibleTimeNameWidth * (CoreMainActivity.HOURS_PER_PAGE - 1));
                timeTextViewParams = new LinearLayout.LayoutParams(widthOffset, visibleTimeNameHeight);
            }

            // Wraps past midnight, so hour 24 is labelled "00:00".
            int hourOfDay = hour % 24;

            String hourStr = hourOfDay < 10 ? "0" + hourOfDay + ":00" : hourOfDay + ":00";
            timeTextView.setText(hourStr);
            // The text takes about half the strip height, e.g. 38 px gives 20 px; without font
            // padding it sits flush at the top left.
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((visibleTimeNameHeight) / 1.9));
            timeTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            timeTextView.setIncludeFontPadding(false);
            mBase.addView(timeTextView, timeTextViewParams);
            counter++;
        }

        addView(mBase, mBaseParams);
    }

    /**
     * Returning false from both touch methods means the strip never takes or handles touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
