/*
 * Shows the vertical column of channel rows that sits beside the programme guide and lets the user
 * switch channels from it. loadChannelNames draws rows for a range of channel-list positions
 * through drawChannelName, which places each row in a grey RelativeLayout by its top margin and
 * pads the last page with grey filler rows. A double click on a row makes it the current channel:
 * paintCurrentChannel moves the highlight, the fragment and page drawer are updated, and for
 * non-satellite sources a set-channel command goes to the TV on a worker thread. ScrollPager snaps
 * scrolling to whole pages on finger lift and reports the new page to the listener when the
 * animation ends.
 */
package com.milatia.core.scroller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGController;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.EPGScrollViewListener;
import com.milatia.core.listener.LoadOperationListener;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;

import java.util.HashMap;

/*  Class that pipes channel names to the scroller*/
public class VSChannelScroller extends ScrollView implements LoadOperationListener {

    private LinearLayout channelContainer = null;
    private EPGScrollViewListener epgScrollViewPageListener = null;
    /**
     * Holds every row and filler row, each positioned only by its topMargin.
     */
    private RelativeLayout mBase = null;
    /**
     * Static, so all instances share it; holds the top offset of the row drawn last, which
     * drawEmptyChannels continues from.
     */
    private static int topMargin = 0;
    /**
     * Views of the row built last; the previous* fields below track the row currently highlighted,
     * so paintCurrentChannel can restore it.
     */
    private TextView channelNoTextView = null;
    private TextView channelNameTextView = null;
    private TextView previousChannelNoTextView = null;
    private TextView previousChannelNameTextView = null;
    /**
     * Set by ScrollPager while a touch or snap animation is in progress and cleared when the snap
     * finishes.
     */
    public boolean isClicked = false;
    private boolean disableTouch = false;

    private VSChannelFromTV currentChannelFromTV = null;
    private VSChannelArray channelArray = ChannelSourceHandler.channelArray;

    protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
    protected Mapper mapper = Mapper.getInstance();


    /**
     * -1 means no first click is pending; with lastClickedChannelLayout it forms the double-click
     * state.
     */
    private long lastTouchTime = -1;
    private LinearLayout lastClickedChannelLayout = null;
    /**
     * Pixels taken off each row's height so a strip of mBase's grey shows between rows.
     */
    private int channelSeparatorLength = 2;
    private int currentChannelColor = Color.rgb(20,10,20);
    private int previousChannelColor = 0;
    private boolean emptyChannelsDrawn = false;

    /**
     * One-based position in the channel list of the highlighted row, matched against
     * drawChannelName's index.
     */
    public int CURRENT_CHANNEL;

    private LinearLayout previousChannelView = null;

    /**
     * Keyed by the channel number shown on the row, so paintCurrentChannel can find a row from a
     * channel number.
     */
    private HashMap<Integer, LinearLayout> channelViewHashMap = new HashMap<>();
    /**
     * Keyed by the one-based list position as a string; it stops a row from being drawn twice.
     */
    private HashMap<String,Boolean> channelsHashMap = new HashMap<>();
    private EPGPageDrawer epgPageDrawer;
    private VSEPGScroller vsEPGScroller;

    public VSChannelScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public void setDisableTouch(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

    public boolean getDisableTouch(){
        return disableTouch;
    }

    public VSChannelScroller(Context context, EPGPageDrawer epgPageDrawer) {
        super(context);
        this.epgPageDrawer = epgPageDrawer;
        this.vsEPGScroller = epgPageDrawer.getVSEPGScroller();
        init();
    }

    private void init() {

        setVerticalScrollBarEnabled(false);

        mBase = new RelativeLayout(getContext());
        // The content height comes from the page drawer, so the column can scroll over every page
        // of channels.
        ViewGroup.LayoutParams mBaseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EPGPageDrawer.totalContentsHeight);
        mBase.setBackgroundColor(Color.rgb(155,155,155));
        addView(mBase, mBaseParams);

        // The listener sees each event before the ScrollView's own handling, so it can stop a
        // running snap and start a new one.
        setOnTouchListener(new ScrollPager(this, mBase));

        // Starts with the first channel in the list as the current one.
        CURRENT_CHANNEL = 1;

        Log.d("CustomChannels", "CURRENT_CHANNEL in scroller = " + CURRENT_CHANNEL);

        // Posted so the initial scroll runs after the view has been attached and measured;
        // scrollTo on an unmeasured view has no room to scroll.
        post(new Runnable() {
            @Override
            public void run() {
                VSChannelScroller.this.scrollTo(0, EPGPageDrawer.startYCoord);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Consumes and drops every touch, so the column cannot be scrolled while touch is
        // disabled.
        if (disableTouch)
            return true;

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the EPG grid is handling a click, touches go straight to the rows instead of being
        // taken as a scroll of the column.
        if (vsEPGScroller.isClicked) {
            return false;
        }
        else
            return super.onInterceptTouchEvent(ev);
    }

    /**
     * The range is zero-based and end-exclusive; each row is drawn with index+1 as its one-based
     * position.
     */
    public void loadChannelNames(int fromThisChannel, int toThisChannel) {
        int channelsListSize = channelArray.getChannelList().size();

        // Clamps the range to the list, so a request past the end only draws the channels that
        // exist.
        if (channelsListSize <= toThisChannel) toThisChannel = channelsListSize;
        if (fromThisChannel < 0) fromThisChannel = 0;

        for (int index = fromThisChannel; index < toThisChannel; index++) {
                if (channelArray != null)
                    drawChannelName((index + 1), ((VSChannel) channelArray.getChannelList().get(index)).getName(), index, ((VSChannel) channelArray.getChannelList().get(index)).getChannelNo());
            // Once the last channel has been drawn, the final page is filled up with blank rows a
            // single time. Example with 8 per page and 13 channels: 8 - 13 % 8 = 3 fillers; with
            // 16 channels the result is 8, meaning the page is already full, so none are drawn.
            if (index == channelArray.getChannelList().size() - 1 && !emptyChannelsDrawn) {
                int emptyChannelNumber = EPGFragment.CHANNELS_PER_PAGE - channelArray.getChannelList().size() % EPGFragment.CHANNELS_PER_PAGE;
                if (emptyChannelNumber != EPGFragment.CHANNELS_PER_PAGE)
                    drawEmptyChannels(emptyChannelNumber);
                emptyChannelsDrawn = true;
            }
        }
    }

    /**
     * index is the one-based list position and decides both placement and highlighting;
     * channelListPosition is zero-based and only picks the stripe colour; channelNo is the
     * displayed number and the key for channelViewHashMap.
     */
    public void drawChannelName(int index, String channelName, int channelListPosition, int channelNo) {

        if (channelsHashMap.containsKey(generateKey(index))) return;

        // Row height is a page height split by rows per page, e.g. 800 / 8 = 100 px.
        int visibleChannelNameWidth = EPGPageDrawer.channelScrollerWidth;
        int visibleChannelNameHeight = EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE;

        // The loop sets topMargin to rowHeight * (index - 1) when index - 1 is a valid list
        // position, e.g. index 3 gives 200 px. Otherwise it stays at one row height.
        topMargin = EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE;
        for (int i = 0; i < channelArray.getChannelList().size(); i++) {
           if (i == index -1)
                topMargin = topMargin * i;
        }

        channelContainer = new LinearLayout(getContext());
        channelContainer.setOrientation(LinearLayout.VERTICAL);
        channelContainer.setPadding(9,4,10,4);

        RelativeLayout.LayoutParams channelContainerParams = new RelativeLayout.LayoutParams(visibleChannelNameWidth, visibleChannelNameHeight - channelSeparatorLength);
        channelContainerParams.topMargin = topMargin;
        channelContainer.setLayoutParams(channelContainerParams);

        channelNoTextView = new TextView(getContext());
        LinearLayout.LayoutParams channelNoTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        channelNoTextView.setLayoutParams(channelNoTextViewParams);
        channelNoTextView.setBackgroundColor(Color.TRANSPARENT);
        channelNoTextView.setTextColor(Color.rgb(60,60,60));
        channelNoTextView.setGravity(Gravity.LEFT);

        // Pads single-digit numbers to two digits, e.g. 7 becomes "07".
        String channelNoStr = channelNo < 10 ? "0" + channelNo : "" + channelNo;
        SpannableString spannableString = new SpannableString(channelNoStr);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);

        // Text sizes scale with row height: a 100 px row gives 20 px for the number and 28 px for
        // the name.
        channelNoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(visibleChannelNameHeight / 4.8));
        channelNoTextView.setText(spannableString);

        channelNameTextView = new TextView(getContext());
        LinearLayout.LayoutParams channelNameTextViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        channelNameTextView.setLayoutParams(channelNameTextViewParams);
        channelNameTextView.setGravity(Gravity.CENTER);
        channelNameTextView.setTextColor(Color.rgb(60, 60, 60));
        channelNameTextView.setBackgroundColor(Color.TRANSPARENT);
        channelNameTextView.setSingleLine();
        channelNameTextView.setEllipsize(TextUtils.TruncateAt.END);

        spannableString = new SpannableString(channelName);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);

        channelNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(visibleChannelNameHeight / 3.5));
        channelNameTextView.setText(spannableString);

        // The number must be child 0 and the name child 1, because paintCurrentChannel reads them
        // back by position.
        channelContainer.addView(channelNoTextView);
        channelContainer.addView(channelNameTextView);

        // Even positions get the darker grey and odd positions the lighter one, giving alternating
        // stripes.
        int colorBackground = channelListPosition % 2 == 0 ? Color.rgb(218, 218, 218) : Color.rgb(246, 246, 246);
        if (index == CURRENT_CHANNEL) {
            Log.d("CustomChannels", "CURRENT_CHANNEL equals index so painting index = " + CURRENT_CHANNEL);
            // Records this row's stripe colour and views as the current highlight, so a later
            // paintCurrentChannel can restore them. The row is not yet in channelViewHashMap at
            // this point, so the lines that follow colour it directly.
            previousChannelColor = colorBackground;
            paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(CURRENT_CHANNEL - 1)).getChannelNo());
            channelContainer.setBackgroundColor(currentChannelColor);
            previousChannelView = channelContainer;
            previousChannelNameTextView = channelNameTextView;
            previousChannelNoTextView = channelNoTextView;
            channelNoTextView.setTextColor(Color.rgb(255,255,255));
            previousChannelNameTextView.setTextColor(Color.rgb(255,255,255));
        } else {
            channelContainer.setBackgroundColor(colorBackground);
        }

        final String channelNoString = channelNo + "";
        channelContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                long currentTime = System.currentTimeMillis();
                // a second click on the same channel within 250 ms switches to it
                if (currentTime - lastTouchTime < 250 && v == lastClickedChannelLayout) {
                    // The switch runs 100 ms later on the UI thread; it updates the current
                    // position in this view and the fragment, clears the drawer's back airing,
                    // then repaints the highlight, current programme and time line.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           Log.d("Paint", "Painting index " + index + " Old CURRENT_CHANNEL = " + CURRENT_CHANNEL);
                            CURRENT_CHANNEL = index;
                            Log.d("CustomChannels", "CURRENT_CHANNEL in scroller set to = " + CURRENT_CHANNEL);
                            EPGFragment.setCURRENT_CHANNEL(CURRENT_CHANNEL);
                            epgPageDrawer.setBackAiring(null);
                            paintCurrentChannel(((VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(index -1)).getChannelNo());
                            epgPageDrawer.paintCurrentProgram(EPGController.epgPage);
                            epgPageDrawer.drawTimeLine(EPGController.epgPage);
                        }
                    }, 100);
                    // The TV command blocks on communication, so it is sent from its own thread
                    // instead of the UI thread.
                    if (!ChannelSourceHandler.usingSatelliteChannels) {
                        Thread setChannelThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SetChannelCommand setChannelCommand = new SetChannelCommand(channelNoString) {
                                    @Override
                                    public void onFailure(BaseCommand.StatusCode statusCode) {
                                    }
                                };
                                setChannelCommand.sendToTV();
                            }
                        });
                        setChannelThread.start();
                    }
                    // Resetting the state means a third quick click begins a new pair instead of
                    // switching again.
                    lastTouchTime = -1;
                    lastClickedChannelLayout = null;
                }
                else{
                    // The first click only arms the double click; a click on a different row
                    // re-arms the state for that row.
                    lastClickedChannelLayout = (LinearLayout)v;
                    lastTouchTime = currentTime;
                }
            }
        });

        // Registered only after the row is complete, so lookups by channel number and the
        // duplicate check both see finished rows.
        channelViewHashMap.put(channelNo, channelContainer);
        mBase.addView(channelContainer);
        channelsHashMap.put(generateKey(index), true);

    }

    private String generateKey(int index){
        return "" + index;
    }

    /**
     * Removes the highlight from the row stored in the previous* fields, then highlights the row
     * for channelNo if it has been drawn. Otherwise nothing ends up highlighted.
     */
    public void paintCurrentChannel(int channelNo) {
        if (previousChannelView != null) {
            previousChannelView.setBackgroundColor(previousChannelColor);
        }
        if (previousChannelNoTextView != null)
            previousChannelNoTextView.setTextColor(Color.rgb(60,60,60));
        if (previousChannelNameTextView!= null)
            previousChannelNameTextView.setTextColor(Color.rgb(60,60,60));

        if(channelViewHashMap.containsKey(channelNo)) {
            Log.d("Paint","Actually painting");
            previousChannelView = channelViewHashMap.get(channelNo);
            // Rows get their background through setBackgroundColor, which is why it can be read
            // back as a ColorDrawable and restored on the next repaint.
            previousChannelColor = ((ColorDrawable) previousChannelView.getBackground()).getColor();
            previousChannelNoTextView = (TextView) (channelViewHashMap.get(channelNo).getChildAt(0));
            previousChannelNameTextView = (TextView) (channelViewHashMap.get(channelNo).getChildAt(1));
            previousChannelNoTextView.setTextColor(Color.rgb(255, 255, 255));
            previousChannelNameTextView.setTextColor(Color.rgb(255, 255, 255));
            previousChannelView.setBackgroundColor(currentChannelColor);
        }
        else{
            Log.d("Paint","Not painting");
        }
    }

    /**
     * Each filler is one row lower than the last, starting one row below the last drawn channel,
     * and has an empty click listener.
     */
    private void drawEmptyChannels(int numberOfEmptyChannels) {
        int emptyRectangleWidth = EPGPageDrawer.channelScrollerWidth;
        int emptyRectangleHeight = EPGPageDrawer.channelScrollerHeight / EPGFragment.CHANNELS_PER_PAGE;

        for (int i =0; i < numberOfEmptyChannels; i++) {
            topMargin += emptyRectangleHeight;
            RelativeLayout emptyChannels = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams emptyChannelsParams = new RelativeLayout.LayoutParams(emptyRectangleWidth, emptyRectangleHeight);
            emptyChannelsParams.topMargin = topMargin;
            emptyChannels.setBackgroundColor(Color.GRAY);
            emptyChannels.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            mBase.addView(emptyChannels, emptyChannelsParams);
        }
    }

    /**
     * Snaps the column to whole pages when a single finger lifts and animates the move with a
     * Scroller.
     */
    private class ScrollPager implements OnTouchListener {

        private Runnable task;
        private ScrollView mScrollView;
        private ViewGroup mContentView;
        private Scroller scroller;
        private int currScrollMiddleY;

        public ScrollPager(ScrollView scrollView, ViewGroup contentView) {

            mScrollView = scrollView;
            mContentView = contentView;
            scroller = new Scroller(mScrollView.getContext(), null);

            // Advances the animation once per posted frame, re-posting itself until the Scroller
            // finishes, then clears isClicked and reports both scrollers' middle positions.
            task = new Runnable() {

                @Override
                public void run() {
                    scroller.computeScrollOffset();
                    mScrollView.scrollTo(0, scroller.getCurrY());
                    if (!scroller.isFinished()) {
                        mScrollView.post(this);
                    }
                    else {
                        isClicked = false;
                        epgScrollViewPageListener.epgPageChanged(vsEPGScroller.getCurrScrollMiddleX(), currScrollMiddleY);
                    }
                }
            };
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any new touch stops a snap in progress, so the finger takes over from the animation
            // at once.
            scroller.forceFinished(true);
            mScrollView.removeCallbacks(task);
            isClicked = true;

            int pointerCount = event.getPointerCount();

            if (pointerCount > 1) {
                return false;
            }

            // Returning false for every other action leaves dragging to the ScrollView; only the
            // lift is consumed here, which replaces the default fling with the snap.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            int scrollViewHeight = mScrollView.getHeight();
            int paddingTop = mContentView.getPaddingTop();
            // The largest scroll that still keeps the view inside the content.
            int maxScrollY = mContentView.getHeight() - mContentView.getPaddingBottom() - scrollViewHeight;



            /**
             * This is just the default visible portion of the channelScroller to determine which
             * channels are being selected first on scroll
             */
            int channelVisibleHeight = scrollViewHeight * 37 / 100;

            int scrollY = mScrollView.getScrollY();
            int middleY = scrollViewHeight / 2;

            // A lift in the lower half moves the reference point back by the visible share and a
            // lift in the upper half moves it forward; integer division then rounds down to a page
            // start. Example: height 800, scrollY 1300, no padding, share 296. Lower half: 1404
            // snaps to 800. Upper half: 2296 snaps to 1600.
            boolean isSnapForward = event.getY() > middleY;

            if (isSnapForward) {
                currScrollMiddleY = scrollY + middleY - paddingTop - channelVisibleHeight;
            }
            else{
                currScrollMiddleY = scrollY + middleY - paddingTop + channelVisibleHeight;
            }

            int snapY = currScrollMiddleY / scrollViewHeight * scrollViewHeight + paddingTop;

            // Keeps the target between paddingTop and maxScrollY.
            maxScrollY = Math.min(maxScrollY, snapY);
            maxScrollY = Math.max(maxScrollY, paddingTop);

            // Animates from the current position to the target over 500 ms.
            scroller.startScroll(0, scrollY, 0, maxScrollY - scrollY, 500);
            mScrollView.post(task);

            return true;
        }
    }

    public void setEPGScrollViewPageListener(EPGScrollViewListener listener) {
        this.epgScrollViewPageListener = listener;
    }

    /**
     * Forwards every scroll change of this column to the page listener.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (epgScrollViewPageListener != null)
            epgScrollViewPageListener.onChannelScrollerChanged(this,l, t, oldl, oldt);
    }

    @Override
    public void logoLoadCompleted(Boolean success, String index) {
    }

    public void sortChannelListAlphabetically() {
    }


}
