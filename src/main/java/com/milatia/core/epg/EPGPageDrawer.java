/*
 * Builds an electronic program guide screen as one frame. A vertical channel column, a horizontal
 * time strip, a top title bar and day-jump buttons surround a two-way scroller whose content is a
 * grid of program cells. The constructor sizes every region from the fragment height and screen
 * width, writes the results into public static fields, then stacks the views into a container and
 * scrolls to the start page. calculateProgramViews turns an EPGPage's airing rows into positioned
 * cells; it then calls drawTimeLine and paintCurrentProgram, which mark the current time and
 * highlight the on-air program of the current channel. Cell positions depend on one rule: a page
 * is epgScrollerWidth pixels wide and covers HOURS_PER_PAGE hours, so minutes become pixels by
 * multiplying by epgScrollerWidth and dividing by HOURS_PER_PAGE * 60.
 */
package com.milatia.core.epg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.ProgramViewClicked;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.scroller.VSChannelScroller;
import com.milatia.core.scroller.VSEPGScroller;
import com.milatia.core.scroller.VSTimeScroller;
import com.milatia.core.ui.ChannelsListAdapter;
import com.milatia.core.ui.CustomProgramView;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.milatia.core.ui.NoInfoView;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class EPGPageDrawer extends FrameLayout {

	/**
	 * Height of the whole scrollable grid, equal to epgScrollerHeight times the number of vertical
	 * pages. It is set in the constructor and used as the full height of the time line and its
	 * shade.
	 */
	public static int totalContentsHeight;

	/**
	 * Layout dimensions are static and are rewritten by every constructor call, so all readers see
	 * the values of the most recently built drawer.
	 */
	public static int channelsBarHeight;
	public static int channelsBarWidth;
	public static int channelsBarTopMargin;
	public static int channelScrollerHeight;
	public static int channelScrollerWidth;
	public static int channelScrollerTopMargin;

	public static int timeScrollerHeight;
	public static int timeScrollerWidth;
	public static int timeScrollerLeftMargin;
	public static int timeScrollerTopMargin;

	public static int epgScrollerHeight;
	public static int epgScrollerWidth;
	public static int epgScrollerLeftMargin;
	public static int epgScrollerTopMargin;

	public static int nowLabelWidth;
	public static int nowLabelHeight;
	public static int primeTimeLabelWidth;
	public static int primeTimeLabelHeight;
	public static int invisibleLabelWidth;
	public static int invisibleLabelHeight;
	public static int todayLabelWidth;
	public static int todayLabelHeight;
	public static int tomorrowLabelWidth;
	public static int tomorrowLabelHeight;
	public static int thirdDayLabelWidth;
	public static int thirdDayLabelHeight;
	public static int timeBarWidth;
	public static int timeBarHeight;
	public static int timeBarTopMargin;

	public static int titleBarWidth;
	public static int titleBarHeight;
	public static int titleBarTopMargin;

	/**
	 * Pixel offset of the starting page inside the grid. initializeDayCoords reads it before the
	 * constructor recomputes it from currentPageX.
	 */
	public static int startXCoord;
	public static int startYCoord;

	/**
	 * Page indices of the page currently shown. X counts time pages from the start of the guide,
	 * and Y counts blocks of CHANNELS_PER_PAGE channels.
	 */
	private int currentPageX;
	private int currentPageY;

	private final RelativeLayout container;
	private final RelativeLayout contents;
	private final VSEPGScroller epgScroller;
	private VSChannelScroller channelScroller;
	private final View channelScrollerEndLine;
	private final VSTimeScroller timeScroller;

	public TextView getTomorrowLabel() {
		return tomorrowLabel;
	}

	public VSEPGScroller getVSEPGScroller() {
		return epgScroller;
	}

	public RelativeLayout getContainer() {
		return container;
	}

	public VSChannelScroller getChannelScroller() {
		return channelScroller;
	}

	public VSTimeScroller getTimeScroller() {
		return timeScroller;
	}

	private final TextView channelsBar;

	private final ViewGroup timeBar;
	// Buttons inside timeBar
	private final TextView nowLabel;
	private final TextView primeTimeLabel;
	private final TextView todayLabel;
	private final TextView tomorrowLabel;
	private final TextView thirdDayLabel;

	private final RelativeLayout nowOnTVBar;
	private final TextView nowOnTVTextView;
	private final TextView nowOnTVHourTextView;
	private final TextView nowOnTVTitleTextView;
	private final ImageView nowOnTVImageView;

	// Popup Items
	private final Activity activity;
	private PopupWindow popUpWindow;
	private View channelsPopupLayout;
	private ListView channelsListView;
	private TextView selectChannelTextView;
	private Button sortNumericallyButton;
	private Button sortAlphabeticallyButton;

	/**
	 * Passed unchanged to every CustomProgramView.
	 */
	private static final int minLengthNeededForDraw = 60;
	/**
	 * Width in pixels of the separator line drawn at the right edge of the channel column.
	 */
	private static final int programSeparatorLength = 2;

	/**
	 * Channel whose program was last highlighted. Its parity decides which stripe color restores
	 * the old highlight.
	 */
	private int previousChannelNumber = EPGFragment.CURRENT_CHANNEL;
	/**
	 * Cell that paintCurrentProgram last highlighted. Its colors are reset before a new highlight
	 * is searched for.
	 */
	private CustomProgramView previousProgramView;
	private int programViewTextColor = Color.rgb(60, 60, 60);

	/**
	 * Number of time pages per day. Integer division means any remainder hours of 24 /
	 * HOURS_PER_PAGE are dropped.
	 */
	private final int TIME_PAGE_COUNT_PER_DAY = 24 / CoreMainActivity.HOURS_PER_PAGE;
	/**
	 * X offsets that the day and now buttons scroll to. They are filled by initializeDayCoords and
	 * drawTimeLine.
	 */
	private int todayCoord = startXCoord;
	private int tomorrowCoord;
	private int thirdDayCoord;
	private int primeTimeCoord;
	private int nowCoord = startXCoord;
	/**
	 * Start hour of the first page, rounded down to a multiple of HOURS_PER_PAGE.
	 */
	private int initialPageStartTime; // hour

	/**
	 * Grid size in pixels and in pages, fixed at construction from the day and channel counts.
	 */
	private final int totalContentsWidth;
	private final int totalPageCountX;
	private final int totalPageCountY;

	/**
	 * The current-time line and the translucent shade to its left are created lazily by
	 * drawTimeLine and then only moved.
	 */
	private View timeLine;
	private View timeLineShade;
	private final int TIMELINE_WIDTH = 3;

	/**
	 * Zero makes the first drawTimeLine call always pass the refresh throttle.
	 */
	private long timelineLastDrawn = 0;
	private final long TIMELINE_REFRESH_INTERVAL = 1000 * 60 * 3; // 3
																	// minutes

	public EPGPageDrawer(Context context, EPGPage epgPage, int minuteStamp, int channelNumber,
			int totalChannelCount, int totalDays) {
		// Work order matters here. Scroller sizes are computed and rounded first, then every other
		// dimension is derived from them, and only then are the views created with those sizes.
		super(context);

		// The context must be the main activity; the cast fails for any other context. Program
		// cell taps later cast the same object to ProgramViewClicked.
		activity = (CoreMainActivity) context;

		// The resource holds a percentage. For example, with a fragment 800 px tall and a value of
		// 75, the height is 800 * 75 / 100 = 600.
		channelScrollerHeight = (EPGFragment.epgFragmentHeight
				* Integer.parseInt(getResources().getString(
						R.string.epg_channelscroller_height_multiplier)) / 100);
		// Also a percentage, this time of the real screen width. It is rounded afterwards so each
		// minute maps to a whole number of pixels.
		epgScrollerWidth = CoreMainActivity.REAL_SCREEN_WIDTH
				* Integer.parseInt(getResources().getString(
						R.string.epg_epgscroller_width_multiplier)) / 100;

		// Both rounding steps must run before initializeViewDimension, because every other
		// dimension is derived from these two values.
		roundChannelScrollerHeight();
		roundEPGScrollerWidth();

		initializeViewDimension();

		// Rounds the start down to a page boundary. For example, with 3 hours per page, a value of
		// 14 gives 14 - 14 % 3 = 12.
		initialPageStartTime = minuteStamp - minuteStamp % CoreMainActivity.HOURS_PER_PAGE;
		initializeDayCoords();
		printInfo();

		currentPageX = 0;
		// Channel numbers are 1-based. For example, with 8 channels per page, channel 16 gives 16
		// % 8 == 0, so 16 / 8 - 1 = page 1; channel 17 gives 17 / 8 = page 2. Both equal (channel
		// - 1) / 8.
		currentPageY = channelNumber % EPGFragment.CHANNELS_PER_PAGE == 0 ? (channelNumber
				/ EPGFragment.CHANNELS_PER_PAGE - 1)
				: (channelNumber / EPGFragment.CHANNELS_PER_PAGE);
		// Horizontal start is always the first time page; vertical start is the page holding the
		// requested channel.
		startXCoord = currentPageX * epgScrollerWidth;
		startYCoord = currentPageY * epgScrollerHeight;

		// Determine the total pages for this Page to put correct number of items
		// on it
		totalPageCountX = totalDays * TIME_PAGE_COUNT_PER_DAY;
		// Ceiling division, so a partial last block still gets a page. For example, 20 channels at
		// 8 per page gives 20 / 8 + 1 = 3 pages.
		totalPageCountY = totalChannelCount % EPGFragment.CHANNELS_PER_PAGE == 0 ? totalChannelCount
				/ EPGFragment.CHANNELS_PER_PAGE
				: (totalChannelCount / EPGFragment.CHANNELS_PER_PAGE) + 1;

		// Total width and height of the contents section
		totalContentsWidth = epgScrollerWidth * totalPageCountX;
		totalContentsHeight = epgScrollerHeight * totalPageCountY;

		// Initialize all the components in the EPG Page
		container = new RelativeLayout(context);
		// setWillNotDraw(true) marks these views as having no drawing of their own, so only their
		// children and backgrounds are drawn.
		container.setWillNotDraw(true);
		container.setLayoutParams(new ViewGroup.LayoutParams(CoreMainActivity.REAL_SCREEN_WIDTH,
				EPGFragment.epgFragmentHeight));
		container.setBackgroundColor(Color.GRAY);

		contents = new RelativeLayout(context);
		contents.setBackgroundColor(Color.rgb(155, 155, 155));
		FrameLayout.LayoutParams contentsParams = new FrameLayout.LayoutParams(totalContentsWidth,
				totalContentsHeight);
		// An empty listener still makes the contents view clickable, so taps on empty grid space
		// are handled here.
		contents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		contents.setLayoutParams(contentsParams);

		epgScroller = new VSEPGScroller(context);
		epgScroller.setWillNotDraw(true);
		epgScroller.setBackgroundColor(Color.WHITE);
		epgScroller.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams epgScrollerParams = new RelativeLayout.LayoutParams(
				epgScrollerWidth, epgScrollerHeight);
		epgScrollerParams.leftMargin = epgScrollerLeftMargin;
		epgScrollerParams.topMargin = epgScrollerTopMargin;

		channelScroller = new VSChannelScroller(context, this);
		RelativeLayout.LayoutParams channelScrollerParams = new RelativeLayout.LayoutParams(
				channelScrollerWidth, channelScrollerHeight);
		channelScrollerParams.topMargin = channelScrollerTopMargin;

		channelScrollerEndLine = new View(context);
		RelativeLayout.LayoutParams endLineParams = new RelativeLayout.LayoutParams(
				programSeparatorLength, channelScrollerHeight + channelsBarHeight);
		// channelScrollerHeight is only the height of channel scroller view
		// However, channel bar is also included in this view
		endLineParams.topMargin = channelsBarTopMargin;
		// Places the separator flush against the right edge of the channel column. Its height
		// spans both the channels bar and the channel scroller below it.
		endLineParams.leftMargin = channelScrollerWidth - programSeparatorLength;
		channelScrollerEndLine.setBackgroundColor(Color.rgb(87, 87, 87));

		timeScroller = new VSTimeScroller(context, EPGFragment.CURRENT_TIME);
		RelativeLayout.LayoutParams timeScrollerParams = new RelativeLayout.LayoutParams(
				timeScrollerWidth, timeScrollerHeight);
		timeScroller.setBackgroundResource(R.drawable.ios_epg_time_bg_v3);

		timeScrollerParams.leftMargin = timeScrollerLeftMargin;
		timeScrollerParams.topMargin = timeScrollerTopMargin;

		channelsBar = new TextView(context);
		channelsBar.setText(R.string.channels);
		// Size unit 0 is pixels, so text size follows the bar height directly. For example, a 38
		// px bar gives (int)(38 / 1.9) = 20 px text.
		channelsBar.setTextSize(0, (int) (channelsBarHeight / 1.9));
		channelsBar.setGravity(Gravity.CENTER);
		channelsBar.setBackgroundColor(Color.DKGRAY);
		channelsBar.setTextColor(getResources().getColorStateList(R.color.epg_channels_color));
		channelsBar.setTypeface(null, Typeface.BOLD);
		RelativeLayout.LayoutParams channelsBarParams = new RelativeLayout.LayoutParams(
				channelsBarWidth, channelsBarHeight);
		channelsBarParams.topMargin = channelsBarTopMargin;
		channelsBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChannelPopUp();
			}
		});

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so timeBar has no layout params until it is added to the
		// container below.
		timeBar = (ViewGroup) inflater.inflate(R.layout.fragment_epg_timebar, null);
		// Every time button's text size is its height divided by this resource value.
		final float buttonTextSizeMultiplier = Float.parseFloat(getResources().getString(
				R.string.epg_time_buttons_text_size_multiplier));

		nowLabel = (TextView) (timeBar.findViewById(R.id.nowLabel));
		nowLabel.setTextSize(0, (int) (nowLabelHeight / buttonTextSizeMultiplier));
		nowLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the scroller reports that a scroll is still running. The
				// same check guards the other jump buttons and the program cells.
				if (!epgScroller.scrollDone) {
					return;
				}
				// Scrolls to the page holding the time line and stays on the current channel page.
				// The page-change callback is posted 300 ms later here and for today, while prime
				// time, tomorrow and the third day call it at once.
				epgScroller.smoothScrollTo(nowCoord, currentPageY * epgScrollerHeight);
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						epgScroller.epgScrollViewListener.epgPageChanged(nowCoord, currentPageY
								* epgScrollerHeight);
					}
				}, 300);
			}
		});

		primeTimeLabel = (TextView) (timeBar.findViewById(R.id.primetimeLabel));
		primeTimeLabel.setTextSize(0, (int) (primeTimeLabelHeight / buttonTextSizeMultiplier));
		primeTimeLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!epgScroller.scrollDone) {
					return;
				}
				epgScroller.smoothScrollTo(primeTimeCoord, currentPageY * epgScrollerHeight);
				epgScroller.epgScrollViewListener.epgPageChanged(primeTimeCoord, currentPageY
						* epgScrollerHeight);
			}
		});

		todayLabel = (TextView) (timeBar.findViewById(R.id.todayLabel));
		todayLabel.setTextSize(0, (int) (todayLabelHeight / buttonTextSizeMultiplier));
		todayLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!epgScroller.scrollDone) {
					return;
				}
				epgScroller.smoothScrollTo(todayCoord, currentPageY * epgScrollerHeight);
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						epgScroller.epgScrollViewListener.epgPageChanged(todayCoord, currentPageY
								* epgScrollerHeight);
					}
				}, 300);
			}
		});

		tomorrowLabel = (TextView) (timeBar.findViewById(R.id.tomorrowLabel));
		tomorrowLabel.setTextSize(0, (int) (tomorrowLabelHeight / buttonTextSizeMultiplier));

		tomorrowLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!epgScroller.scrollDone) {
					return;
				}
				epgScroller
						.smoothScrollTo(tomorrowCoord, currentPageY * epgScrollerHeight);

				epgScroller.epgScrollViewListener.epgPageChanged(tomorrowCoord, currentPageY
						* epgScrollerHeight);
			}
		});

		thirdDayLabel = (TextView) (timeBar.findViewById(R.id.thirdDayLabel));
		// Only the third day's label is set in code; the other labels keep the text from the
		// inflated layout.
		thirdDayLabel.setText(DateUtil.getThirdDay(context));
		thirdDayLabel.setTextSize(0, (int) (thirdDayLabelHeight / buttonTextSizeMultiplier));
		thirdDayLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!epgScroller.scrollDone) {
					return;
				}
				epgScroller
						.smoothScrollTo(thirdDayCoord, currentPageY * epgScrollerHeight);
				epgScroller.epgScrollViewListener.epgPageChanged(thirdDayCoord, currentPageY
						* epgScrollerHeight);
			}
		});

		nowOnTVBar = (RelativeLayout) inflater.inflate(R.layout.fragment_epg_now_on_tv, null);
		nowOnTVTextView = (TextView) nowOnTVBar.findViewById(R.id.epgNowOnTVTextView);
		nowOnTVTextView.setTextSize(0, (int) (titleBarHeight / 2.1));

		nowOnTVHourTextView = (TextView) nowOnTVBar.findViewById(R.id.nowOnTVHourTextView);
		nowOnTVHourTextView.setTextSize(0, (int) (titleBarHeight / 2.1));

		nowOnTVTitleTextView = (TextView) nowOnTVBar.findViewById(R.id.nowOnTVTitleTextView);
		nowOnTVTitleTextView.setTextSize(0, (int) (titleBarHeight / 2.1));

		nowOnTVImageView = (ImageView) nowOnTVBar.findViewById(R.id.nowOnTVIconImageView);

		channelsPopupLayout = inflater.inflate(R.layout.fragment_epg_channels_popup, null);
		channelsListView = (ListView) channelsPopupLayout.findViewById(R.id.channelsListView);
		selectChannelTextView = (TextView) channelsPopupLayout
				.findViewById(R.id.selectChannelTextView);
		float superlabelTextDivider = Float.parseFloat(getResources().getString(
				R.string.epg_popup_channel_select_channel_text_size_multiplier));
		selectChannelTextView.setTextSize(0, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT
				/ superlabelTextDivider));
		sortNumericallyButton = (Button) channelsPopupLayout
				.findViewById(R.id.sortNumericallyButton);
		sortNumericallyButton.setTextSize(0, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);

		sortAlphabeticallyButton = (Button) channelsPopupLayout
				.findViewById(R.id.sortAlphabeticallyButton);
		sortAlphabeticallyButton.setTextSize(0, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);

		// Views are stacked into the container. The grid content goes inside the two-way scroller,
		// and the fixed bars sit around it at the margins computed earlier.
		epgScroller.addView(contents);
		container.addView(epgScroller, epgScrollerParams);
		container.addView(channelScroller, channelScrollerParams);
		container.addView(timeScroller, timeScrollerParams);
		container.addView(channelsBar, channelsBarParams);
		container.addView(timeBar);
		container.addView(nowOnTVBar);
		container.addView(channelScrollerEndLine, endLineParams);

		// After addView, the inflated bars carry default RelativeLayout params. Their size and top
		// margin are written into those params here, after they were added.
		RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) nowOnTVBar
				.getLayoutParams();
		if (titleBarLayoutParams == null) {
			System.out.println("Params is null");
		}
		titleBarLayoutParams.width = titleBarWidth;
		titleBarLayoutParams.height = titleBarHeight;
		titleBarLayoutParams.topMargin = titleBarTopMargin;

		RelativeLayout.LayoutParams timeBarLayoutParams = (RelativeLayout.LayoutParams) timeBar
				.getLayoutParams();
		timeBarLayoutParams.width = timeBarWidth;
		timeBarLayoutParams.height = timeBarHeight;
		timeBarLayoutParams.topMargin = timeBarTopMargin;

		// Records on the page object which channel block it represents.
		epgPage.setPageNumberY(currentPageY);

		// Hands the channel column to the grid scroller.
		epgScroller.setChannelScroller(this.channelScroller);

		// Posted to the UI message queue, so the initial scroll runs after the constructor returns
		// and the scroller has been attached, not on an unmeasured view.
		epgScroller.post(new Runnable() {

			@Override
			public void run() {
				epgScroller.scrollTo(startXCoord, startYCoord);
			}
		});
	}

	/**
	 * Replaces only this field. epgScroller keeps the scroller it was given in the constructor.
	 */
	public void setChannelScroller(VSChannelScroller channelScroller) {
		this.channelScroller = channelScroller;
	}

	public void setInitialPageStartTime(int time) {
		this.initialPageStartTime = time;
	}

	public void setCurrentPageX(int x) {
		currentPageX = x;
	}

	public int getCurrentPageX() {
		return currentPageX;
	}

	public void setCurrentPageY(int Y) {
		currentPageY = Y;
	}

	public int getCurrentPageY() {
		return currentPageY;
	}

	// Use for CustomProgramView className
	public void putNewView(RelativeLayout container, String text1, String text2, int width,
			int height, int color, int relativeLeftMargin, int relativeTopMargin, EPGPage epgPage,
			VSAiring currentAiring) {
		// Builds a cell with a fixed size and offset inside contents. Adding it to the page's
		// program view list is what lets paintCurrentProgram find it by position later.
		CustomProgramView cView = new CustomProgramView(container.getContext(), text1, text2,
				width, height, color, programViewTextColor, relativeLeftMargin, relativeTopMargin,
				minLengthNeededForDraw, currentAiring);
		cView.setWillNotDraw(true);
		// A tap reports the airing to the activity, which must implement ProgramViewClicked.
		cView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!epgScroller.scrollDone) {
					return;
				}
				((ProgramViewClicked) activity).epgProgramClicked(currentAiring);
			}
		});
		container.addView(cView);
		// List order follows the order in which calculateProgramViews visits airings: row by row,
		// then airing by airing.
		epgPage.getProgramViewList().add(cView);
	}

	// Use for NoInfoView className
	private void putNoInfoView(RelativeLayout container, int width, int height, int relativeLeftMargin,
			int relativeTopMargin, int color) {
		// Placeholder for a channel row with no airings. It is not added to the program view list,
		// so the list holds only one entry per airing.
		NoInfoView noInfoView = new NoInfoView(container.getContext(), width, height,
				relativeLeftMargin, relativeTopMargin, color);
		noInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		container.addView(noInfoView);

	}

	/**
	 * Colors cells whose first-level category matches the first category of the searched airing.
	 * The category defaults to other, and unknown categories keep the grey color. Matching
	 * compares case-insensitively, and mode 1 also calls setBackgroundDefaultColor on each matched
	 * cell.
	 */
	public void findProgramViewByCategory(EPGPage epgPage, VSAiring searchedAiring, int mode) {
		String new_category = "other";
		String default_category = "other";
		int backgroundColor = Color.rgb(157, 157, 157);

		if (searchedAiring.getProgram().getCategories().size() != 0
				&& searchedAiring.getProgram().getCategories().get(0) != null) {
			if (searchedAiring.getProgram().getCategories().get(0).getIpgCategoryL1() != null) {
				new_category = searchedAiring.getProgram().getCategories().get(0).getIpgCategoryL1();
			}
			if (new_category.equalsIgnoreCase("other")) {
				backgroundColor = Color.rgb(157, 157, 157);
			} else if (new_category.equalsIgnoreCase("Entertainment")) {
				backgroundColor = Color.rgb(248, 190, 149);
			} else if (new_category.equalsIgnoreCase("Kids")) {
				backgroundColor = Color.rgb(247, 197, 208);
			} else if (new_category.equalsIgnoreCase("Movie")) {
				backgroundColor = Color.rgb(163, 188, 225);
			} else if (new_category.equalsIgnoreCase("Music")) {
				backgroundColor = Color.rgb(226, 156, 151);
			} else if (new_category.equalsIgnoreCase("News / Info")) {
				backgroundColor = Color.rgb(254, 220, 158);
			} else if (new_category.equalsIgnoreCase("Sports")) {
				backgroundColor = Color.rgb(196, 191, 155);
			} else if (new_category.equalsIgnoreCase("Topics / Documentary")) {
				backgroundColor = Color.rgb(193, 153, 197);
			} else if (new_category.equalsIgnoreCase("TV Series")) {
				backgroundColor = Color.rgb(200, 231, 239);
			}
		}

		// Null entries are the placeholders calculateProgramViews adds for airings it drew no cell
		// for; they are skipped.
		if (new_category != null)
			for (int i = 0; i < epgPage.getProgramViewList().size(); i++) {
				if (epgPage.getProgramViewList().get(i) == null) {
					continue;
				}
				if (((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring()
						.getProgram().getCategories().size() != 0) {
					if (((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring()
							.getProgram().getCategories().get(0) != null) {
						if (((CustomProgramView) epgPage.getProgramViewList().get(i)).getAiring()
								.getProgram().getCategories().get(0).getIpgCategoryL1() != null) {
							default_category = ((CustomProgramView) epgPage.getProgramViewList()
									.get(i)).getAiring().getProgram().getCategories().get(0)
									.getIpgCategoryL1();
						}
					}
				} else {
					default_category = "other";
				}

				if (new_category.equalsIgnoreCase(default_category)) {
					((CustomProgramView) epgPage.getProgramViewList().get(i))
							.changeBackgroundColor(backgroundColor);

					if (mode == 1) {
						((CustomProgramView) epgPage.getProgramViewList().get(i))
								.setBackgroundDefaultColor();
					}
				}
			}
	}

	/**
	 * An airing counts as current only when now lies strictly between its start and end. A null
	 * airing is never current.
	 */
	private boolean isCurrentAiring(VSAiring airing) {
		if (airing == null) {
			return false;
		}

		Date currentTime = new Date();
		if (airing.getStartDate().before(currentTime) && airing.getEndDate().after(currentTime)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Airing last highlighted as on air. While it is still current, paintCurrentProgram does no
	 * work.
	 */
	private VSAiring backAiring = null;

	public void setBackAiring(VSAiring air) {
		backAiring = air;
	}

	/**
	 * Compares the page's stored page numbers with this drawer's current page indices.
	 */
	public boolean isCurrentPage(EPGPage page) {
		return (page.getPageNumberX() == getCurrentPageX() && page.getPageNumberY() == getCurrentPageY());
	}

	/**
	 * Lays out one page of cells. Rows follow the channel order of the airing list, and each
	 * airing's x position accumulates from the page's left edge plus any gaps and widths before
	 * it.
	 */
	public void calculateProgramViews(EPGPage epgPage, int pageX, int pageY, boolean hasTimeline) {
		ArrayList<ArrayList<VSAiring>> airingList = epgPage.getAiringList();
		int airingListSize = airingList.size();

		for (int cc = 0; cc < airingListSize; cc++) {
			int whichLineColor;
			// With an even number of channels per page, row parity alone gives continuous stripes.
			// With an odd count, odd pages swap the colors: for example, with 5 per page, row 0 of
			// page 1 is overall row 5, so it gets the light color.
			if (EPGFragment.CHANNELS_PER_PAGE % 2 == 0) {
				whichLineColor = (cc % 2 == 0 ? Color.rgb(218, 218, 218) : Color.rgb(246, 246, 246));
			} else {
				if (epgPage.getPageNumberY() % 2 == 0) {
					whichLineColor = (cc % 2 == 0 ? Color.rgb(218, 218, 218) : Color.rgb(246, 246,
							246));
				} else {
					whichLineColor = (cc % 2 == 0 ? Color.rgb(246, 246, 246) : Color.rgb(218, 218,
							218));
				}
			}

			int leftMargin;
			// The horizontal start is pageX page widths into the grid; pageX 0 gives 0 either way.
			if (pageX != 0) {
				leftMargin = epgScrollerWidth * (pageX);
			} else {
				leftMargin = 0;
			}

			int varCurVMargin = pageY * (epgScrollerHeight);

			ArrayList<VSAiring> airings = airingList.get(cc);

			// An empty row becomes a single NoInfoView, one full page wide and one row tall.
			if (airings.size() == 0) {
				putNoInfoView(contents, epgScrollerWidth, epgScrollerHeight
						/ EPGFragment.CHANNELS_PER_PAGE, leftMargin, varCurVMargin
						+ cc * (epgScrollerHeight / EPGFragment.CHANNELS_PER_PAGE), whichLineColor);
			} else {
				VSAiring backAiringFromPage = null;
				for (int dd = 0; dd < airings.size(); dd++) {

					VSAiring airing = airings.get(dd);

					if (dd > 0) {
						backAiringFromPage = airings.get(dd - 1);
					}
					String airingStartTime = DateUtil.getTimeFromDate(airing.getStartDate());
					// Program start time
					String programTitle1 = DateUtil.getTimeFromDate(airing.getStartDate());
					// Program Title Only
					String programTitle2 = airing.getProgram().getTitle();

					String pageStartTime = epgPage.getEPGPageIdentifier().getStartTime();
					// Pads single-digit hours so they can be compared with formatted start times.
					// For example, 9 becomes 09:00.
					String pageStartTimeString = (Integer.parseInt(pageStartTime) < 10 ? "0" : "")
							+ pageStartTime + ":00";

					// A gap between the previous airing's end and this airing's start shifts x by
					// the gap in pixels. For example, with a 720 px page of 3 hours (4 px per
					// minute), a 15 minute gap adds 60 px.
					if (backAiringFromPage != null
							&& !DateUtil.getTimeFromDate(backAiringFromPage.getEndDate())
									.equalsIgnoreCase(airingStartTime)) {

						int minute_diff = DateUtil.getDifferenceInMinutes(
								backAiringFromPage.getEndDate(), airing.getStartDate());
						leftMargin = leftMargin
								+ (epgScrollerWidth * minute_diff / (CoreMainActivity.HOURS_PER_PAGE * 60));
					}

					// On a time line page, a first airing that does not start at the page hour
					// gets no cell. x jumps by the minutes from the page reference date to the
					// airing's end, and a null is added so list positions still match airing
					// positions.
					if (hasTimeline && dd == 0 && !airingStartTime.equalsIgnoreCase(pageStartTimeString) ) {
						Date referenceDate = DateUtil.generateEPGPageIdentifierDate(
								epgPage.getEPGPageIdentifier(), true);

						int minute_diff = DateUtil.getDifferenceInMinutes(referenceDate, airing.getEndDate());
						leftMargin = leftMargin
								+ (epgScrollerWidth * minute_diff / (CoreMainActivity.HOURS_PER_PAGE * 60));
						epgPage.getProgramViewList().add(null);
					} else {
						int width;
						// On other pages, such a first airing gets a cell that is clipped to start
						// at the page reference date.
						if(dd == 0 && !airingStartTime.equalsIgnoreCase(pageStartTimeString)) { 
							Date referenceDate = DateUtil.generateEPGPageIdentifierDate(
									epgPage.getEPGPageIdentifier(), true);
							width = DateUtil.getDifferenceInMinutes(referenceDate, airing.getEndDate());
						} else {
							width = DateUtil.getDifferenceInMinutes(airing.getStartDate(), airing.getEndDate());
						}
						
						// Minutes become pixels by multiplying first and dividing last, which
						// keeps precision. For example, 90 minutes at 720 px per 180 minutes gives
						// 720 * 90 / 180 = 360.
						width = (epgScrollerWidth * width / (CoreMainActivity.HOURS_PER_PAGE * 60));

						int height = (epgScrollerHeight / EPGFragment.CHANNELS_PER_PAGE); // columnView
																			// height
						int color = whichLineColor;
						int relativeLeftMargin = leftMargin;
						int relativeTopMargin = varCurVMargin
								+ ((epgScrollerHeight / EPGFragment.CHANNELS_PER_PAGE) * (cc));

						putNewView(contents, programTitle1, programTitle2, width, height, color,
								relativeLeftMargin, relativeTopMargin, epgPage, airing);

						// The next airing starts where this cell ends, unless a gap moves it
						// further.
						leftMargin = leftMargin + width;

					}
				}
			}
		}

		// The time line and highlight are refreshed after the cells are added. Bringing the line
		// forward keeps it above the cells that were just created.
		drawTimeLine(epgPage);

		paintCurrentProgram(epgPage);
		if (timeLine != null) {
			timeLine.bringToFront();
			timeLineShade.bringToFront();
		}
		epgPage.setDrawn(true);
	}

	/**
	 * Fills the title bar from an airing, or clears it for null. A cached channel logo is used if
	 * present; otherwise, when the channel has an image URL, a download task on the shared thread
	 * pool fills the image view.
	 */
	private void updateTitleBar(VSAiring airing) {
		if (airing == null) {
			nowOnTVTextView.setVisibility(View.INVISIBLE);
			nowOnTVTitleTextView.setText("");
			nowOnTVHourTextView.setText("");
			nowOnTVImageView.setImageDrawable(null);
		} else {
			nowOnTVTextView.setVisibility(View.VISIBLE);
			nowOnTVTitleTextView.setText(airing.getProgram().getTitle());
			nowOnTVHourTextView.setText(DateUtil.getTimeFromDate(airing.getStartDate()));

			if (airing.getOwnerChannel().getImgURL() != null) {
				Bitmap nowOnTVBitmap = CoreMainActivity.channelImagesCache.get(airing
						.getOwnerChannel().getGnID());

				if (nowOnTVBitmap != null) {
					nowOnTVImageView.setImageBitmap(nowOnTVBitmap);
				} else {
					ImageThreadPoolExecutor imageExecutor = ImageThreadPoolExecutor.getInstance();
					DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
							airing.getOwnerChannel(), nowOnTVImageView);
					imageExecutor.getThreadPool().execute(task);
				}
			}
		}
	}

	/**
	 * Runs only for pages that contain the time line, and only once the last highlighted airing
	 * has ended. It first restores the old highlight and then looks for the on-air airing of the
	 * current channel.
	 */
	public void paintCurrentProgram(EPGPage epgPage) {
		int currentProgramBackgroundColor = Color.rgb(20, 10, 20);
		int currentProgramTextColor = Color.rgb(255, 255, 255);

		if (EPGPageIdentifierUtil.containsTimeLine(epgPage.getEPGPageIdentifier())) {

			if (!isCurrentAiring(backAiring)) {
				boolean findCurrentProgram = false;
				int default_color = 0;
				int totalObjectCount = 0;
				for (int dd = 0; dd < epgPage.getAiringList().size(); dd++) {

					ArrayList<VSAiring> airings = epgPage.getAiringList().get(dd);

					// Running total of airings up to and including row dd. It is used to turn the
					// row and column into a flat index in the program view list.
					totalObjectCount += epgPage.getAiringList().get(dd).size();

					// Restore the colors of the previously highlighted program
					if (previousProgramView != null) {
						if (epgPage.getAiringList().get(dd).size() != 0) {
							// Restores the stripe color from the previous channel's parity.
							// Channel 1 gives (1 - 1) % 2 == 0, so it gets the darker stripe.
							default_color = ((previousChannelNumber - 1) % 2 == 0 ? Color.rgb(
									218, 218, 218) : Color.rgb(246, 246, 246));
						}
						previousProgramView.changeBackgroundColor(default_color);
						previousProgramView.setDefaultColor(default_color);
						previousProgramView.setTextColor(programViewTextColor);
						previousProgramView.setDefaultTextColor(programViewTextColor);
					}

					for (int de = 0; de < airings.size(); de++) {
						VSAiring airing = airings.get(de);
						// Maps the 1-based current channel to a page and row. For example, channel
						// 10 with 8 per page lies on page 1, row 1.
						if (((EPGFragment.CURRENT_CHANNEL - 1) / EPGFragment.CHANNELS_PER_PAGE) == epgPage
								.getPageNumberY()
								&& ((EPGFragment.CURRENT_CHANNEL - 1) % EPGFragment.CHANNELS_PER_PAGE) == dd
								&& isCurrentAiring(airing)) {
							// The flat index is the sum of earlier row sizes plus de. For example,
							// with rows of 3 and 4 airings, dd = 1 and de = 2 give 7 - 4 + 2 = 5 =
							// 3 + 2. A null placeholder at that index skips the highlight, but the
							// loop still stops.
							if (epgPage.getProgramViewList().get(
									totalObjectCount
											- epgPage.getAiringList().get(dd).size() + de) != null) {
								epgPage.getProgramViewList()
										.get(totalObjectCount
												- epgPage.getAiringList().get(dd).size()
												+ de)
										.changeBackgroundColor(currentProgramBackgroundColor);
								epgPage.getProgramViewList()
										.get(totalObjectCount
												- epgPage.getAiringList().get(dd).size()
												+ de)
										.setDefaultColor(currentProgramBackgroundColor);
								epgPage.getProgramViewList()
										.get(totalObjectCount
												- epgPage.getAiringList().get(dd).size()
												+ de)
										.setTextColor(currentProgramTextColor);
								epgPage.getProgramViewList()
										.get(totalObjectCount
												- epgPage.getAiringList().get(dd).size()
												+ de)
										.setDefaultTextColor(currentProgramTextColor);
								previousProgramView = ((CustomProgramView) epgPage
										.getProgramViewList()
										.get(totalObjectCount
												- epgPage.getAiringList().get(dd).size()
												+ de));
								backAiring = airing;
								updateTitleBar(airing);
								previousChannelNumber = EPGFragment.CURRENT_CHANNEL;
								findCurrentProgram = true;
							}
							break;
						} else {
							// Each airing passed over clears the title bar, so it only shows a
							// program once a match is found.
							updateTitleBar(null);
						}
					}
					if (findCurrentProgram == true) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Moves the current-time line and its shade at most once per refresh interval. The timestamp
	 * is updated only when the page contains the line, so other pages do not reset the throttle.
	 */
	public void drawTimeLine(EPGPage epgPage) {
		long now_ms = System.currentTimeMillis();
		if (now_ms - timelineLastDrawn < TIMELINE_REFRESH_INTERVAL) {
			return;
		}

		if (EPGPageIdentifierUtil.containsTimeLine(epgPage.getEPGPageIdentifier())) {

			int hourTimeLine = Integer.parseInt(epgPage.getEPGPageIdentifier().getStartTime());
			// Minutes from the page start to now, then pixels, then offset by the page's x
			// position in the grid.
			int leftMargin = EPGPageIdentifierUtil.timeLineLeftMarginMinute(hourTimeLine);
			leftMargin = (epgScrollerWidth * leftMargin / (CoreMainActivity.HOURS_PER_PAGE * 60));
			leftMargin = epgPage.getPageNumberX() * epgScrollerWidth + leftMargin;

			// Snaps the now button target to the left edge of the page holding the line. For
			// example, with a 720 px page, a line at 1000 px gives 720 * (1000 / 720) = 720; a
			// line on the first page uses todayCoord.
			if(leftMargin < epgScrollerWidth) {
			    nowCoord = todayCoord;
			} else {
			    nowCoord = epgScrollerWidth * (leftMargin / epgScrollerWidth);
			}

			if (timeLine == null) {
				timeLine = new View(contents.getContext());
				timeLine.setBackgroundColor(Color.rgb(227, 6, 19));
				RelativeLayout.LayoutParams params_horizontalTimeLine = new RelativeLayout.LayoutParams(
						TIMELINE_WIDTH, totalContentsHeight);
				params_horizontalTimeLine.leftMargin = leftMargin;
				params_horizontalTimeLine.topMargin = 0;
				contents.addView(timeLine, params_horizontalTimeLine);
			} else {
				RelativeLayout.LayoutParams params_horizontalTimeLine = (RelativeLayout.LayoutParams) timeLine
						.getLayoutParams();
				params_horizontalTimeLine.leftMargin = leftMargin;
				timeLine.setLayoutParams(params_horizontalTimeLine);
				timeLine.bringToFront();
			}

			// The shade starts at x 0 and its width equals the line's offset, so it covers all
			// time before now across the full grid height.
			if (timeLineShade == null) {
				timeLineShade = new View(contents.getContext());
				timeLineShade.setBackgroundColor(Color.argb(127, 178, 178, 178));

				RelativeLayout.LayoutParams params_horizontalTimeLine = new RelativeLayout.LayoutParams(
						leftMargin, totalContentsHeight);
				contents.addView(timeLineShade, params_horizontalTimeLine);
			} else {
				RelativeLayout.LayoutParams params_horizontalTimeLine = (RelativeLayout.LayoutParams) timeLineShade
						.getLayoutParams();
				params_horizontalTimeLine.width = leftMargin;
				timeLineShade.setLayoutParams(params_horizontalTimeLine);
				timeLineShade.bringToFront();
			}
			timelineLastDrawn = System.currentTimeMillis();
		}

	}

	/**
	 * Shows a channel picker below the channels bar, listing a copy of the channel source list
	 * sorted by number. The list starts at the first channel of the current page.
	 */
	public void showChannelPopUp() {
		/**
		 * Get the channels for ChannelsListAdapter
		 */
		@SuppressWarnings("unchecked")
		final CopyOnWriteArrayList<VSChannel> temp = (CopyOnWriteArrayList<VSChannel>) ChannelSourceHandler.channelArray
				.getChannelList();
		final ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
		channelList.addAll(temp);

		// Sort by Channel Number
		Collections.sort(channelList, VSChannel.VSCHANNELNOCOMPARATOR);
		channelsListView.setAdapter(new ChannelsListAdapter(this, channelList));

		// Selects the row of the first channel on the page shown by the page held in
		// EPGController.epgPage.
		channelsListView.setSelection(((EPGController.epgPage.getPageNumberY()) * EPGFragment.CHANNELS_PER_PAGE));
		sortNumericallyButton.setSelected(true);
		sortNumericallyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sort by Channel Number
				ArrayList<VSChannel> channelList = new ArrayList<VSChannel>();
				// The numeric button rebuilds its list from the source each time. The alphabetical
				// button sorts the shared copy in place, so the two buttons toggle between orders.
				channelList.addAll(temp);
				Collections.sort(channelList, VSChannel.VSCHANNELNOCOMPARATOR);
				channelsListView.setAdapter(new ChannelsListAdapter(EPGPageDrawer.this, channelList));
				sortAlphabeticallyButton.setSelected(false);
				sortNumericallyButton.setSelected(true);
			}
		});

		sortAlphabeticallyButton.setSelected(false);
		sortAlphabeticallyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sort by Channel Name
				Collections.sort(channelList, VSChannel.VSCHANNELNAMECOMPARATOR);
				channelsListView.setAdapter(new ChannelsListAdapter(EPGPageDrawer.this, channelList));
				sortAlphabeticallyButton.setSelected(true);
				sortNumericallyButton.setSelected(false);

			}
		});

		popUpWindow = new PopupWindow(EPGPageDrawer.this);

		// Title and Sort Buttons
		popUpWindow.setContentView(channelsPopupLayout);

		// Width and height
		popUpWindow.setWidth((int) (channelsBarWidth * 2.15));
		popUpWindow.setHeight(channelScrollerHeight);

		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());

		// Position: just below the channels bar
		int[] location = new int[2];
		channelsBar.getLocationOnScreen(location);
		// Position is in screen coordinates: x 0, and y 5 px below the bottom of the channels bar.
		popUpWindow.showAtLocation(channelsPopupLayout, Gravity.NO_GRAVITY, 0, channelsBarHeight
				+ location[1] + 5);
	}

	/**
	 * Adds a 40 px spinner to the grid at once, at a grid offset.
	 */
	public ProgressBar createProgressBarAtCoord(int relativeLeftMargin, int relativeTopMargin) {
		ProgressBar progressBar = new ProgressBar(activity);
		RelativeLayout.LayoutParams progressBarlayoutParams = new RelativeLayout.LayoutParams(40, 40);
		progressBarlayoutParams.leftMargin = relativeLeftMargin;
		progressBarlayoutParams.topMargin = relativeTopMargin;
		contents.addView(progressBar, progressBarlayoutParams);
		return progressBar;
	}

	/**
	 * Only sets up the spinner and its placement. The caller adds it later with addProgressBar,
	 * which relies on these preset params.
	 */
	public ProgressBar prepareProgressBarAtCoord(int relativeLeftMargin, int relativeTopMargin) {
		ProgressBar progressBar = new ProgressBar(activity);
		RelativeLayout.LayoutParams progressBarlayoutParams = new RelativeLayout.LayoutParams(40, 40);
		progressBarlayoutParams.leftMargin = relativeLeftMargin;
		progressBarlayoutParams.topMargin = relativeTopMargin;
		progressBar.setLayoutParams(progressBarlayoutParams);
		return progressBar;
	}

	public void addProgressBar(ProgressBar progressBar) {
		contents.addView(progressBar);
	}

	public PopupWindow getPopUpWindow() {
		return popUpWindow;
	}

	/**
	 * Writes the computed layout dimensions to standard output.
	 */
	public void printInfo() {
		System.out.println("Screen Width: " + CoreMainActivity.REAL_SCREEN_WIDTH
				+ "\nScreen Height: " + CoreMainActivity.REAL_SCREEN_HEIGHT
				+ "\nchannelScrollerWidth: " + channelScrollerWidth + "\nchannelScrollerHeight: "
				+ channelScrollerHeight + "\nchannelScrollerTopMargin: " + channelScrollerTopMargin
				+ "\nepgScrollerWidth: " + epgScrollerWidth + "\nepgScrollerHeight: "
				+ epgScrollerHeight + "\nepgScrollerTopMargin: " + epgScrollerTopMargin
				+ "\nepgScrollerLeftMargin: " + epgScrollerLeftMargin + "\ntimeScrollerWidth: "
				+ timeScrollerWidth + "\ntimeScrollerHeight: " + timeScrollerHeight
				+ "\ntimeScrollerLeftMargin: " + timeScrollerLeftMargin
				+ "\ntimeScrollerTopMargin: " + timeScrollerTopMargin);
	}

	private void roundChannelScrollerHeight() {
		// Trims the height to a multiple of the channels per page so every row has the same
		// whole-pixel height. For example, 605 with 8 per page becomes 600, giving 75 px rows.
		channelScrollerHeight -= channelScrollerHeight % EPGFragment.CHANNELS_PER_PAGE;
	}

	private void roundEPGScrollerWidth() {
		// Rounds the width to the nearest multiple of the minutes per page, so each minute is a
		// whole number of pixels. For example, with 180 minutes, 800 (remainder 80, below 90)
		// becomes 720, and 850 (remainder 130) becomes 900.
		if (epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60) >= (CoreMainActivity.HOURS_PER_PAGE * 30)) {
			epgScrollerWidth += (CoreMainActivity.HOURS_PER_PAGE * 60)
					- epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60);
		} else {
			epgScrollerWidth -= epgScrollerWidth % (CoreMainActivity.HOURS_PER_PAGE * 60);
		}
	}

	private void initializeViewDimension() {
		// Initialize Dimensions
		channelScrollerTopMargin = EPGFragment.epgFragmentHeight - channelScrollerHeight;
		channelScrollerWidth = CoreMainActivity.REAL_SCREEN_WIDTH - epgScrollerWidth;
		epgScrollerHeight = channelScrollerHeight;
		epgScrollerTopMargin = channelScrollerTopMargin;
		epgScrollerLeftMargin = channelScrollerWidth;
		timeScrollerWidth = epgScrollerWidth;
		timeScrollerHeight = (epgScrollerHeight
				* Integer.parseInt(getResources().getString(
						R.string.epg_timescroller_height_multiplier)) / 100);
		timeScrollerLeftMargin = epgScrollerLeftMargin;
		timeScrollerTopMargin = EPGFragment.epgFragmentHeight - timeScrollerHeight
				- epgScrollerHeight;

		channelsBarWidth = channelScrollerWidth;
		channelsBarHeight = timeScrollerHeight;
		channelsBarTopMargin = timeScrollerTopMargin;

		timeBarWidth = CoreMainActivity.REAL_SCREEN_WIDTH;
		timeBarHeight = timeScrollerHeight;
		timeBarTopMargin = EPGFragment.epgFragmentHeight - timeBarHeight - timeScrollerHeight
				- epgScrollerHeight;

		titleBarWidth = timeBarWidth;
		// The title bar takes all space above the time bar, so its top margin works out to 0.
		titleBarHeight = timeBarTopMargin;
		titleBarTopMargin = EPGFragment.epgFragmentHeight - titleBarHeight - timeBarHeight
				- timeScrollerHeight - epgScrollerHeight;

		// Label widths as fractions of a time bar 1024 units wide
		nowLabelWidth = timeBarWidth * 105 / 1024;
		nowLabelHeight = timeBarHeight;

		primeTimeLabelWidth = timeBarWidth * 97 / 1024;
		primeTimeLabelHeight = timeBarHeight;

		invisibleLabelWidth = timeBarWidth * 553 / 1024;
		invisibleLabelHeight = timeBarHeight;

		todayLabelWidth = timeBarWidth * 75 / 1024;
		todayLabelHeight = timeBarHeight;

		tomorrowLabelWidth = timeBarWidth * 100 / 1024;
		tomorrowLabelHeight = timeBarHeight;

		thirdDayLabelWidth = timeBarWidth * 94 / 1024;
		thirdDayLabelHeight = timeBarHeight;
		// 105 + 97 + 553 +75 + 100 + 94 = 1024 (total)

	}

	/**
	 * Day buttons jump whole days of pages from the start offset. Prime time is the page holding
	 * hour 18, today or the next day.
	 */
	private void initializeDayCoords() {
		todayCoord = startXCoord;
		tomorrowCoord = startXCoord + epgScrollerWidth * TIME_PAGE_COUNT_PER_DAY;
		thirdDayCoord = startXCoord + epgScrollerWidth * TIME_PAGE_COUNT_PER_DAY * 2;
		int timePageAmount;
		// For starts at or before 18, count pages forward to 18. For example, a start of 12 with 3
		// hours per page gives (18 - 12) / 3 = 2. Later starts go to 18 on the next day: 21 gives
		// 8 - (21 - 18) / 3 = 7 pages.
		if (initialPageStartTime <= 18) {
			timePageAmount = (18 - initialPageStartTime) / CoreMainActivity.HOURS_PER_PAGE;
		} else {
			timePageAmount = TIME_PAGE_COUNT_PER_DAY - ((initialPageStartTime - 18) / CoreMainActivity.HOURS_PER_PAGE);
		}

		primeTimeCoord = startXCoord + epgScrollerWidth * timePageAmount;
	}
}
