/*
 * Turns scroll positions of the guide grid into page coordinates, makes and caches pages under an
 * "x,y" key, and queues each new page's airing load on one background worker. The loaded airings
 * are applied and drawn on the UI thread. The constructor seeds the cache with the initial page
 * and registers itself with both scrollers, so scrolling reaches epgPageChanged, which preloads
 * the four neighbouring pages and refreshes the nearby channel names. Grid, time and channel
 * scroll positions are mirrored into each other. The last controller built and its current page
 * are published through static fields.
 */
package com.milatia.core.epg;

import android.view.View;
import android.widget.ProgressBar;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.listener.EPGScrollViewListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.EPGPageIdentifierUtil;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannelArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Drives the EPG grid: maps scroll positions to pages, loads each page's airings from the guide
 * server on a worker thread and has the drawer draw them.
 */
public class EPGController implements EPGScrollViewListener {

	/**
	 * The page the user is on. The constructor sets it and so does each epgPageChanged that lands
	 * inside the grid.
	 */
	public static EPGPage epgPage;
	private static EPGController instance;
	/** One worker loads the pages in turn: they share the channel array, which is not thread-safe. */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

	private final CoreMainActivity activity;
	private final EPGPageDrawer drawer;
	/**
	 * Pages made so far. A page is queued for loading only when it first enters this map, so
	 * findEPGPage loads each page once.
	 */
	private final Map<String, EPGPage> pages = new HashMap<String, EPGPage>();
	/**
	 * Start hour of page column 0, derived from the current time. Each later column adds
	 * HOURS_PER_PAGE hours.
	 */
	private final int firstPageStartHour;
	private final int pageCountX;
	private final int pageCountY;
	private final int channelCount;

	public static EPGController getInstance() {
		return instance;
	}

	public EPGController(CoreMainActivity activity, EPGPage initialPage, int currentTime, int currentChannel,
			int totalChannelCount, int totalDays) {
		this.activity = activity;
		drawer = new EPGPageDrawer(activity, initialPage, currentTime, currentChannel, totalChannelCount, totalDays);
		firstPageStartHour = EPGPageIdentifierUtil.getStartTime(currentTime, CoreMainActivity.HOURS_PER_PAGE);
		// Number of page columns: 7 days at 3 hours per page gives 7*24/3 = 56.
		pageCountX = totalDays * 24 / CoreMainActivity.HOURS_PER_PAGE;
		// Rounds up so a partial last block of channels still gets a row. For example, 25 channels
		// at 10 per page give (25+9)/10 = 3 rows.
		pageCountY = (totalChannelCount + EPGFragment.CHANNELS_PER_PAGE - 1) / EPGFragment.CHANNELS_PER_PAGE;
		channelCount = totalChannelCount;
		epgPage = initialPage;
		// Uses the same key format as findEPGPage, so the initial page is never rebuilt or
		// reloaded when the user scrolls back to it.
		pages.put(initialPage.getPageNumberX() + "," + initialPage.getPageNumberY(), initialPage);
		// Both scrollers report to this controller: the grid through its listener field and the
		// channel column through its page listener.
		drawer.getVSEPGScroller().epgScrollViewListener = this;
		drawer.getChannelScroller().setEPGScrollViewPageListener(this);
		instance = this;
	}

	public EPGPageDrawer getEPGPageDrawer() {
		return drawer;
	}

	/** The page at a pixel point of the grid, made and loaded the first time; null outside the grid. */
	public EPGPage findEPGPage(int x, int y) {
		// Negative coordinates become -1 instead of rounding toward zero. Otherwise x = -5 would
		// divide to column 0 and count as inside the grid.
		int pageX = x < 0 ? -1 : x / EPGPageDrawer.epgScrollerWidth;
		int pageY = y < 0 ? -1 : y / EPGPageDrawer.epgScrollerHeight;
		if (pageX < 0 || pageX >= pageCountX || pageY < 0 || pageY >= pageCountY) {
			return null;
		}
		String key = pageX + "," + pageY;
		EPGPage page = pages.get(key);
		if (page == null) {
			// Example with the first column at hour 18 and 3 hours per page: column 3 starts at
			// hour 27, which is one day ahead (27/24) at hour 3 (27%24). Its end hour is written
			// as 3+3 = 6.
			int startHour = firstPageStartHour + pageX * CoreMainActivity.HOURS_PER_PAGE;
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, startHour / 24);
			// Channels are 1-based, so with 10 per page row 2 covers channels 21 to 30. The end
			// can run past the channel count; loadAiringsFromGN clips it.
			int startChannel = pageY * EPGFragment.CHANNELS_PER_PAGE + 1;
			page = new EPGPage(new EPGPageIdentifier(Integer.toString(startHour % 24),
					Integer.toString(startHour % 24 + CoreMainActivity.HOURS_PER_PAGE), Integer.toString(startChannel),
					Integer.toString(startChannel + EPGFragment.CHANNELS_PER_PAGE - 1),
					new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime())), pageX, pageY);
			pages.put(key, page);
			// The page is cached before its load is queued. A later lookup of the same point, such
			// as the neighbour prefetch, then finds it and does not queue it again.
			loadAiringsFromGN(page);
		}
		return page;
	}

	/** Loads the page's airings from the guide server off the UI thread, then draws them. */
	public void loadAiringsFromGN(final EPGPage page) {
		final EPGPageIdentifier identifier = page.getEPGPageIdentifier();
		// Converts the 1-based channel range to 0-based indexes and clips the end to the last
		// channel. For example, channels 21-30 of 25 give indexes 20 to 24. If the start is past
		// the end, nothing is parsed and the page gets an empty list.
		final int first = Integer.parseInt(identifier.getStartChannel()) - 1;
		final int last = Math.min(Integer.parseInt(identifier.getEndChannel()), channelCount) - 1;
		// The spinner is made on the calling thread at the centre of the page's area. It is hidden
		// when the load finishes, whether or not airings were found.
		final ProgressBar progressBar = drawer.createProgressBarAtCoord(
				page.getPageNumberX() * EPGPageDrawer.epgScrollerWidth + EPGPageDrawer.epgScrollerWidth / 2,
				page.getPageNumberY() * EPGPageDrawer.epgScrollerHeight + EPGPageDrawer.epgScrollerHeight / 2);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Date start = DateUtil.generateEPGPageIdentifierDate(identifier, true);
				Date end = DateUtil.generateEPGPageIdentifierDate(identifier, false);
				// The channel array is read when the task runs, not when it is queued. A null
				// array gives the page an empty airing list.
				VSChannelArray channels = ChannelSourceHandler.channelArray;
				final ArrayList<ArrayList<VSAiring>> airings = new ArrayList<ArrayList<VSAiring>>();
				if (channels != null && first <= last) {
					// Parses the channels' airings for the page's time window first, then reads
					// them back. Both steps run on the single loader thread.
					channels.parse(activity, first, last, start, end);
					airings.addAll(channels.getAiringArraysOfEpgPage(first, last, start, end));
				}
				// The page and its views are changed only on the UI thread, after the airing list
				// is complete.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						page.setAiringList(airings);
						drawer.calculateProgramViews(page, page.getPageNumberX(), page.getPageNumberY(),
								EPGPageIdentifierUtil.containsTimeLine(identifier));
					}
				});
			}
		});
	}

	@Override
	public void epgPageChanged(int x, int y) {
		// Null means the point lies outside the grid, and the current page then stays as it was.
		EPGPage page = findEPGPage(x, y);
		if (page == null) {
			return;
		}
		epgPage = page;
		drawer.setCurrentPageX(page.getPageNumberX());
		drawer.setCurrentPageY(page.getPageNumberY());
		int width = EPGPageDrawer.epgScrollerWidth;
		int height = EPGPageDrawer.epgScrollerHeight;
		int left = page.getPageNumberX() * width;
		int top = page.getPageNumberY() * height;
		// Looks up the pages one page right, left, below and above, so they start loading before
		// the user reaches them. Lookups outside the grid return null and are ignored.
		findEPGPage(left + width, top);
		findEPGPage(left - width, top);
		findEPGPage(left, top + height);
		findEPGPage(left, top - height);
		// The current program and the time line are painted here only on a page already marked
		// drawn.
		if (page.isDrawn()) {
			drawer.paintCurrentProgram(page);
			drawer.drawTimeLine(page);
		}
		// Requests channel names from four pages above to five pages below, counted from the
		// page's first channel. With 10 per page and first channel 51, that is 10 to 101.
		int startChannel = Integer.parseInt(page.getEPGPageIdentifier().getStartChannel());
		drawer.getChannelScroller().loadChannelNames(startChannel - 1 - 4 * EPGFragment.CHANNELS_PER_PAGE,
				startChannel + 5 * EPGFragment.CHANNELS_PER_PAGE);
	}

	@Override
	public void onEPGScrollerChanged(View scrollView, int x, int y, int oldX, int oldY) {
		// The time header follows the grid horizontally only. The channel column is moved only
		// when its position differs, so the mirroring between grid and channel column stops once
		// both agree.
		drawer.getTimeScroller().scrollTo(x, 0);
		if (drawer.getChannelScroller().getScrollY() != y) {
			drawer.getChannelScroller().scrollTo(0, y);
		}
	}

	@Override
	public void onChannelScrollerChanged(View scrollView, int x, int y, int oldX, int oldY) {
		// Copies only the channel column's vertical position to the grid and keeps the grid's
		// horizontal position. It again acts only when the two differ.
		if (drawer.getVSEPGScroller().getScrollY() != y) {
			drawer.getVSEPGScroller().scrollTo(drawer.getVSEPGScroller().getScrollX(), y);
		}
	}
}
