/*
 * Scrolls the EPG programme grid on both axes and snaps to whole pages. The single child's layout
 * width and height set how far it can scroll. Drags follow the finger, clamped to that range. On
 * release, the target page is worked out from the scroll position at touch down plus a step of -1,
 * 0 or 1. smoothScrollTo animates there with a Scroller that scrollTask advances every 16 ms. Each
 * scroll change goes to the listener, and the end of a release's animation also reports the page
 * through epgPageChanged. The clicked state is shared with the channel scroller.
 */
package com.milatia.core.scroller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.listener.EPGScrollViewListener;

/**
 * The programme area of the EPG: scrolls on both axes and snaps to whole pages.
 */
public class VSEPGScroller extends FrameLayout {

    /**
     * false while an animation runs. isClicked stays true from touch down until an animation ends.
     */
    public boolean scrollDone = true;
    public boolean isClicked = false;
    public EPGScrollViewListener epgScrollViewListener;

    private final Scroller scroller;
    private final int touchSlop;
    private VSChannelScroller channelScroller;
    private float downX, downY, lastX, lastY;
    private int downScrollX, downScrollY;
    private boolean dragging;
    /**
     * Set only by a release, so that the end of the snap animation reports the new page once; the
     * flag is cleared after that report.
     */
    private boolean notifyWhenDone;

    /**
     * Each frame moves to the Scroller's current offset and posts itself again after 16 ms until
     * the Scroller has finished.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (running && !scroller.isFinished()) {
                postDelayed(this, 16);
            } else {
                scrollDone = true;
                isClicked = false;
                if (notifyWhenDone && epgScrollViewListener != null) {
                    notifyWhenDone = false;
                    epgScrollViewListener.epgPageChanged(getScrollX(), getScrollY());
                }
            }
        }
    };

    public VSEPGScroller(Context context) {
        super(context);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChannelScroller(VSChannelScroller channelScroller) {
        this.channelScroller = channelScroller;
    }

    public int getCurrScrollMiddleX() {
        // The x position of the centre of the visible area, in grid coordinates.
        return getScrollX() + EPGPageDrawer.epgScrollerWidth / 2;
    }

    public void smoothScrollTo(int x, int y) {
        // Cancels a pending frame and the running animation, so only one scrollTask chain runs and
        // the new animation starts from the current position.
        removeCallbacks(scrollTask);
        scroller.forceFinished(true);
        scrollDone = false;
        // The deltas are taken from the current position, for example from x 300 to 1000 gives dx
        // 700, over 500 ms.
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 500);
        postDelayed(scrollTask, 16);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Touch down is only recorded, not taken over, so children still receive taps. A move
            // beyond the touch slop takes the gesture, and onTouchEvent handles the moves that
            // follow.
            start(ev);
            return false;
        case MotionEvent.ACTION_MOVE:
            dragging = Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
            return dragging;
        default:
            return false;
        }
    }

    /**
     * Records the finger and scroll positions at touch down; a release measures its page step
     * against them.
     */
    private void start(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = lastY = ev.getY();
        downScrollX = getScrollX();
        downScrollY = getScrollY();
        isClicked = true;
        if (channelScroller != null) {
            channelScroller.setClicked(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            start(ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            // The scroll moves opposite to the finger: a finger moving 30 px right from scrollX
            // 100 gives 70, kept between 0 and maxX().
            scrollTo(clamp(getScrollX() - (int) (ev.getX() - lastX), maxX()), clamp(getScrollY() - (int) (ev.getY() - lastY), maxY()));
            lastX = ev.getX();
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int width = EPGPageDrawer.epgScrollerWidth;
            int height = EPGPageDrawer.epgScrollerHeight;
            // epgScrollerWidth and epgScrollerHeight must be non-zero here. Example: width 800,
            // downScrollX 1600 is page 2, and a swipe of -200 px passes the -160 threshold, so the
            // target is page 3, x 2400, clamped to maxX().
            int pageX = downScrollX / width + step(ev.getX() - downX, width);
            int pageY = downScrollY / height + step(ev.getY() - downY, height);
            notifyWhenDone = true;
            if (channelScroller != null) {
                channelScroller.setClicked(false);
            }
            smoothScrollTo(clamp(pageX * width, maxX()), clamp(pageY * height, maxY()));
            return true;
        default:
            return false;
        }
    }

    /** -1, 0 or 1 page: a move of a fifth of a page turns it. */
    private static int step(float moved, int pageSize) {
        // With pageSize 800 the threshold is 160: a move of -200 gives 1 (the next page), +200
        // gives -1, and 100 gives 0.
        return moved < -pageSize / 5f ? 1 : moved > pageSize / 5f ? -1 : 0;
    }

    private int maxX() {
        // Reads the child's layout width, so the child needs a pixel size; MATCH_PARENT (-1) or a
        // child narrower than a page gives 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getLayoutParams().width - EPGPageDrawer.epgScrollerWidth);
    }

    private int maxY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getLayoutParams().height - EPGPageDrawer.epgScrollerHeight);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called for every frame of a drag or an animation, not only for page changes.
        if (epgScrollViewListener != null) {
            epgScrollViewListener.onEPGScrollerChanged(this, l, t, oldl, oldt);
        }
    }
}
