/*
 * Shows airings from the user's favorite channels in two swipeable pagers, one for prime time and
 * one for the present time. loadAirings runs a worker thread that reads the favorites from
 * ChannelSourceHandler and parses two 300-minute windows of airings for them. Back on the UI
 * thread, it regroups the airings into rows of four, where slot j of every row belongs to favorite
 * channel j, and it gives each pager a new HomePagerAdapter. Long-pressing a slot records the slot
 * index and opens a popup listing all channels. The choice comes back through
 * onFavoriteChannelChanged, which replaces that favorite and reloads.
 */
package com.milatia.core.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.listener.FavoriteChannelListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.ui.AiringCategoryUI;
import com.milatia.core.ui.DateUtil;
import com.milatia.core.ui.FavoriteChannelsListAdapter;
import com.milatia.core.ui.HomeScrollView;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;
import com.welderia.vsgracenoteparser.VSGNBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeFragment extends BaseFragment implements FavoriteChannelListener {

	/**
	 * Picks the popup layout and offset: PRIME or PRESENT follows the pager, LEFT is used for
	 * slots 0 and 1 and RIGHT for slots 2 and 3.
	 */
	public enum FavoritesPopUpLocation { PRIME_LEFT, PRIME_RIGHT, PRESENT_LEFT, PRESENT_RIGHT };

	/**
	 * Inflated once in onCreate and returned by every onCreateView, so the same view tree and
	 * pagers survive view recreation.
	 */
	private RelativeLayout homeFragmentRelativeLayout;
	/**
	 * Dimming overlay shown together with the progress bar while a load runs.
	 */
	private LinearLayout homeAlphaLinearLayout;
	private ProgressBar homeProgressBar;
	/**
	 * Last-updated text from the latest finished load, empty before the first one; onCreateView
	 * pushes it to the activity again.
	 */
	private String homeLastUpdated = "";

	private TextView primeTimeTextView;
	private TextView presentTextView;
	private ViewPager primeTimePager;
	private ViewPager presentPager;

	/**
	 * Replaced by each finished load; never reused across loads.
	 */
	private HomePagerAdapter primeTimeAdapter;
	private HomePagerAdapter presentAdapter;

	/**
	 * Favorite channels in slot order, taken from ChannelSourceHandler.favoritesChannelArray by
	 * the worker thread; index j is the channel shown in slot j of every page.
	 */
	private List<VSChannel> favoriteChannels;
	/**
	 * Set false on the worker thread when a load starts and true on the UI thread once its results
	 * are handled.
	 */
	private boolean loadFinished = true;
	/**
	 * Slot index (0 to 3) of the last long-pressed airing; updateFavoriteChannel writes the chosen
	 * channel to this favorite index.
	 */
	private int favoriteChannelPosition;

	/**
	 * Replaced only by a parse that returns OK; after a failed parse the previous contents remain
	 * and are shown again.
	 */
	private ArrayList<VSAiring> vsPrimeTimeAiringList = new ArrayList<VSAiring>();
	private ArrayList<VSAiring> vsPresentAiringList = new ArrayList<VSAiring>();

	/**
	 * Created here so the isShowing checks in the click handlers have an object before any popup
	 * opens; showFavChannelsPopUp replaces it each time.
	 */
	private PopupWindow popUpWindow;
	private ListView channelsListView;
	private Button sortNumericallyButton;
	private Button sortAlphabeticallyButton;
	private TextView selectChannelTextView;
	private FavoriteChannelsListAdapter favoriteChannelListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The view tree is built here rather than in onCreateView, so one tree is kept for the
		// fragment's whole life.
		super.onCreate(savedInstanceState);
		System.out.println("HomeFragment onCreate");

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		homeFragmentRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_home, null);

		homeAlphaLinearLayout = (LinearLayout) homeFragmentRelativeLayout.findViewById(R.id.homeAlphaView);
		homeProgressBar = (ProgressBar) homeFragmentRelativeLayout.findViewById(R.id.homeProgressBar);

		primeTimePager = (ViewPager) homeFragmentRelativeLayout.findViewById(R.id.primeTimePager);
		// Keeps two pages on each side of the current one attached, so nearby pages are not
		// destroyed and rebuilt while swiping.
		primeTimePager.setOffscreenPageLimit(2);
		presentPager = (ViewPager) homeFragmentRelativeLayout.findViewById(R.id.presentPager);
		presentPager.setOffscreenPageLimit(2);
		primeTimePager.setOnPageChangeListener(onPageChangeListener);
		presentPager.setOnPageChangeListener(onPageChangeListener);
		// Header text size is the real screen height divided by a factor from resources; for
		// example, 1080 px with a factor of 30 gives 36 px.
		float textSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.home_prime_present_text_size_multiplier));
		primeTimeTextView = (TextView) homeFragmentRelativeLayout.findViewById(R.id.primeTimeTextView);
		primeTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / textSizeMultiplier));
		presentTextView = (TextView) homeFragmentRelativeLayout.findViewById(R.id.presentTextView);
		presentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / textSizeMultiplier));

		popUpWindow = new PopupWindow(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("HomeFragment onCreateView");

		//Dim the system bars
		Window window = activity.getWindow();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Registers this fragment as the current one and as the current main tab in the shared
		// BaseFragment fields.
		currFragment = this;
		currMainTabFragment = this;
		// Reshows the time of the last finished load, which is empty if none has finished yet.
		activity.handleLastUpdated(homeLastUpdated);

		return homeFragmentRelativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("HomeFragment onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("HomeFragment onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the activity's last-updated display while this fragment has no view.
		activity.handleLastUpdated("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("HomeFragment onDestroy");
	}

	/**
	 * Each call starts a new worker thread. The thread parses airings off the UI thread and then
	 * posts all view work back to it. updateFavoriteChannel calls this again after every favorite
	 * change.
	 */
	public void loadAirings() {
		Log.d("Favorites", "loadAirings. sattelite = " + ChannelSourceHandler.usingSatelliteChannels);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadFinished = false;
				// showProgressBar posts its work to the UI thread itself, so it can be called from
				// this worker thread.
				showProgressBar();
				// If the favorites array is null, the list read by the previous load, or null on
				// the first load, is kept.
				if(ChannelSourceHandler.favoritesChannelArray != null) {
					favoriteChannels  = ChannelSourceHandler.favoritesChannelArray.getChannelList();
				}

				// Without favorites no parse happens, and the airing lists keep whatever they held
				// before.
				if (favoriteChannels != null) {
					getAiringsOfFavoriteChannels();
				}

				// Adapters, pagers and dialogs must be touched on the UI thread, so all result
				// handling is posted there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadFinished = true;
						// A successful parse with no results is padded with four nulls, so an
						// empty list here means no parse has ever filled it; the alert is shown
						// instead of new adapters.
						if(vsPrimeTimeAiringList.size() == 0 || vsPrimeTimeAiringList.size() == 0) {
							showNoServiceAlert();
						} else {
							Log.d("AiringTest", "size = " + vsPrimeTimeAiringList.size());
							for (VSAiring airing : vsPrimeTimeAiringList){
								if(airing == null){
									Log.d("AiringTest", "Airing is null");
								}
							}

							//sort airings
							vsPrimeTimeAiringList = sortPrimeTimeAirings(vsPrimeTimeAiringList);
							vsPresentAiringList = sortPresentAirings(vsPresentAiringList);

							// The second argument marks the prime-time pager, which selects the
							// PRIME popup variants on long press.
							primeTimeAdapter = new HomePagerAdapter(vsPrimeTimeAiringList, true);
							primeTimePager.setAdapter(primeTimeAdapter);
							// New adapters always start on the first page.
							primeTimePager.setCurrentItem(0);

							presentAdapter = new HomePagerAdapter(vsPresentAiringList, false);
							presentPager.setAdapter(presentAdapter);
							presentPager.setCurrentItem(0);
						}
						// Runs on both branches, so the spinner is hidden and the timestamp and
						// favorites are saved even when the alert is shown.
						hideProgressBar();
						updateAndShowLastUpdated();
						activity.saveFavoriteChannels();
						Log.d("Favorites", "loadAirings ended");
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Runs on the worker thread. It collects the GN ID of every favorite and parses prime-time and
	 * present airings for those IDs into two separate copies of the favorites array.
	 */
	private void getAiringsOfFavoriteChannels() {
		ArrayList<String> channelGnIds = new ArrayList<String>();
		if (favoriteChannels != null) {
			for (VSChannel tempChannel : favoriteChannels) {
				channelGnIds.add(tempChannel.getGnID());
			}
		}

		//parse present and prime time airings of favorite channels
		VSChannelArray primeTimeAiringArray = new VSChannelArray(ChannelSourceHandler.favoritesChannelArray);
		VSChannelArray presentAiringArray = new VSChannelArray(ChannelSourceHandler.favoritesChannelArray);
		// The prime-time window runs from DateUtil.primeTime() to 300 minutes (5 hours) later; the
		// present window runs from now to now plus 300 minutes.
		VSGNBase.StatusCode statusPrimeTime = primeTimeAiringArray.parseWithGNIDs(activity, channelGnIds, DateUtil.primeTime(),
				DateUtil.addMinutes(DateUtil.primeTime(), 300));
		VSGNBase.StatusCode statusPresent = presentAiringArray.parseWithGNIDs(activity, channelGnIds, new Date(), DateUtil.addMinutes(
				new Date(), 300));
		System.out.println("statusPrimeTime = " + statusPrimeTime);
		System.out.println("statusPresent = " + statusPresent);
	
		// fill an empty prime time list with one page of placeholder airings
		if (statusPrimeTime == VSGNBase.StatusCode.OK) {
			// Four nulls make exactly one page of four "not found" slots.
			vsPrimeTimeAiringList = primeTimeAiringArray.getAllAirings();
			if (vsPrimeTimeAiringList.size() == 0) {
				System.out.println("Adding null airings");
				for (int i = 0; i < 4; ++i) {
					vsPrimeTimeAiringList.add(null);
				}
			}
		}
	
		// fill an empty present list with one page of placeholder airings
		if (statusPresent == VSGNBase.StatusCode.OK) {
			vsPresentAiringList = presentAiringArray.getAllAirings();
			if (vsPresentAiringList.size() == 0) {
				System.out.println("Adding null airings");
				for (int i = 0; i < 4; ++i) {
					vsPresentAiringList.add(null);
				}
			}
		}
	}

	private void showNoServiceAlert(){
		// Skipped while the activity is finishing, since its window can no longer host a dialog.
		if(!activity.isFinishing()) {
			AlertDialog.Builder warningDialog = new AlertDialog.Builder(activity);
			// The OK button only closes the dialog; no other action follows.
			warningDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
			warningDialog.setTitle(R.string.tvcommunicator_connectionerror_title);
			warningDialog.setMessage(R.string.home_fav_no_epg_info);
			warningDialog.create().show();
		}
	}

	/**
	 * Regroups airings into rows of four, one slot per favorite in favorite order. A channel with
	 * fewer airings repeats its last one, and a channel with none gets null. Example: with
	 * favorites A, B, C, D and airings A1, A2, B1, C1, C2, C3, the buckets are A[A1,A2], B[B1],
	 * C[C1,C2,C3] and D[]. That gives three rows, A1 B1 C1 null, A2 B1 C2 null and A2 B1 C3 null,
	 * which is 12 entries or three pages.
	 */
	private ArrayList<VSAiring> sortPrimeTimeAirings(ArrayList<VSAiring> arrayOfAirings){
		ArrayList<VSAiring> firstChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> secondChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> thirdChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> fourthChannelAirings = new ArrayList<VSAiring>();

		//Categorize airings by channel
		int airingsSize = arrayOfAirings.size();
		// An empty input returns an empty list, which loadAirings treats as "no data".
		if(airingsSize == 0){
			return firstChannelAirings;
		}
		// favoriteChannels must be non-null here. Names for missing favorites stay null, and
		// equals(null) is false, so those buckets stay empty.
		int favSize = favoriteChannels.size();
		String firstChannelName = (favSize > 0) ? favoriteChannels.get(0).getName() : null;
		String secondChannelName = (favoriteChannels.size() > 1) ? favoriteChannels.get(1).getName() : null;
		String thirdChannelName = (favoriteChannels.size() > 2) ? favoriteChannels.get(2).getName() : null;
		String fourthChannelName = (favoriteChannels.size() > 3) ? favoriteChannels.get(3).getName() : null;

		for(int i = 0; i < airingsSize; i++){
			VSAiring airing = arrayOfAirings.get(i);
			// Null placeholders all go into the first bucket. The four padded nulls therefore
			// produce four rows of four nulls (16 entries, four pages).
			if(airing == null){
				firstChannelAirings.add(airing);
				continue;
			}
			// Matching is by channel name. An airing whose channel name matches no favorite is
			// dropped, and one matching several favorites goes into each of their buckets.
			String stationName = arrayOfAirings.get(i).getOwnerChannel().getName();
			if(stationName.equals(firstChannelName)){
				firstChannelAirings.add(airing);
			}
			if(stationName.equals(secondChannelName)){
				secondChannelAirings.add(airing);
			}
			if(stationName.equals(thirdChannelName)){
				thirdChannelAirings.add(airing);
			}
			if(stationName.equals(fourthChannelName)){
				fourthChannelAirings.add(airing);
			}
		}

		//Group airings row by row
		ArrayList<VSAiring> sortedAirings = new ArrayList<VSAiring>();
		int firstChannelAiringCount = firstChannelAirings.size();
		int secondChannelAiringCount = secondChannelAirings.size();
		int thirdChannelAiringCount = thirdChannelAirings.size();
		int fourthChannelAiringCount = fourthChannelAirings.size();

		Log.d("Favorites", "firstChannelAiringCount = " + firstChannelAiringCount +
			" secondChannelAiringCount = " + secondChannelAiringCount +
			" thirdChannelAiringCount = " + thirdChannelAiringCount +
			" fourthChannelAiringCount = " + fourthChannelAiringCount);

		// The longest bucket sets the number of rows.
		int maxSize = Math.max(firstChannelAiringCount, Math.max(secondChannelAiringCount, Math.max(thirdChannelAiringCount, fourthChannelAiringCount)));
		for(int i = 0; i < maxSize; i++){
			if(firstChannelAiringCount > 0){
				if(firstChannelAiringCount > i) {
					sortedAirings.add(firstChannelAirings.get(i));
				} else{
					sortedAirings.add(firstChannelAirings.get(firstChannelAiringCount - 1));
				}
			} else{
				sortedAirings.add(null);
			}
			if(secondChannelAiringCount > 0){
				if(secondChannelAiringCount > i) {
					sortedAirings.add(secondChannelAirings.get(i));
				} else {
					sortedAirings.add(secondChannelAirings.get(secondChannelAiringCount - 1));
				}
			} else{
				sortedAirings.add(null);
			}
			if(thirdChannelAiringCount > 0){
				if(thirdChannelAiringCount > i) {
					sortedAirings.add(thirdChannelAirings.get(i));
				} else {
					sortedAirings.add(thirdChannelAirings.get(thirdChannelAiringCount - 1));
				}
			} else{
				sortedAirings.add(null);
			}
			if(fourthChannelAiringCount > 0){
				if(fourthChannelAiringCount > i) {
					sortedAirings.add(fourthChannelAirings.get(i));
				} else {
					sortedAirings.add(fourthChannelAirings.get(fourthChannelAiringCount - 1));
				}
			} else{
				sortedAirings.add(null);
			}
		}
		return sortedAirings;
	}

	/**
	 * Builds exactly two rows of four (8 entries) from any non-empty input. Row one holds each
	 * channel's first airing, and row two holds its second airing, or the first again if it has
	 * only one. Third and later airings are dropped, and channels without airings get null.
	 * Example: A[A1,A2], B[B1], C[] and D[D1,D2,D3] give A1 B1 null D1 and A2 B1 null D2.
	 */
	private ArrayList<VSAiring> sortPresentAirings(ArrayList<VSAiring> arrayOfAirings){
		ArrayList<VSAiring> firstChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> secondChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> thirdChannelAirings = new ArrayList<VSAiring>();
		ArrayList<VSAiring> fourthChannelAirings = new ArrayList<VSAiring>();

		//Categorize airings by channel
		int airingsSize = arrayOfAirings.size();
		// Empty input returns an empty list, just as the prime-time sort does.
		if(airingsSize == 0){
			return firstChannelAirings;
		}
		String firstChannelName = (favoriteChannels.size() > 0) ? favoriteChannels.get(0).getName() : null;
		String secondChannelName = (favoriteChannels.size() > 1) ? favoriteChannels.get(1).getName() : null;
		String thirdChannelName = (favoriteChannels.size() > 2) ? favoriteChannels.get(2).getName() : null;
		String fourthChannelName = (favoriteChannels.size() > 3) ? favoriteChannels.get(3).getName() : null;

		for(int i = 0; i < airingsSize; i++){
			VSAiring airing = arrayOfAirings.get(i);
			// Nulls go into the first bucket, so the four padded nulls yield two rows of nulls.
			if(airing == null){
				firstChannelAirings.add(airing);
				continue;
			}
			String stationName = arrayOfAirings.get(i).getOwnerChannel().getName();
			if(stationName.equals(firstChannelName)){
				firstChannelAirings.add(airing);
			}
			if(stationName.equals(secondChannelName)){
				secondChannelAirings.add(airing);
			}
			if(stationName.equals(thirdChannelName)){
				thirdChannelAirings.add(airing);
			}
			if(stationName.equals(fourthChannelName)){
				fourthChannelAirings.add(airing);
			}
		}

		//Group airings row by row
		ArrayList<VSAiring> sortedAirings = new ArrayList<VSAiring>();
		// Buckets are filled exactly as in the prime-time sort: by channel name, in favorite
		// order.
		int firstChannelAiringCount = firstChannelAirings.size();
		int secondChannelAiringCount = secondChannelAirings.size();
		int thirdChannelAiringCount = thirdChannelAirings.size();
		int fourthChannelAiringCount = fourthChannelAirings.size();
		if(firstChannelAiringCount > 0){
			sortedAirings.add(firstChannelAirings.get(0));
		} else{
			sortedAirings.add(null);
		}
		if(secondChannelAiringCount > 0){
			sortedAirings.add(secondChannelAirings.get(0));
		} else{
			sortedAirings.add(null);
		}
		if(thirdChannelAiringCount > 0){
			sortedAirings.add(thirdChannelAirings.get(0));
		} else{
			sortedAirings.add(null);
		}
		if(fourthChannelAiringCount > 0){
			sortedAirings.add(fourthChannelAirings.get(0));
		} else{
			sortedAirings.add(null);
		}
		if(firstChannelAiringCount > 0){
			if(firstChannelAiringCount > 1) {
				sortedAirings.add(firstChannelAirings.get(1));
			} else{
				sortedAirings.add(firstChannelAirings.get(0));
			}
		} else{
			sortedAirings.add(null);
		}
		if(secondChannelAiringCount > 0){
			if(secondChannelAiringCount > 1) {
				sortedAirings.add(secondChannelAirings.get(1));
			} else{
				sortedAirings.add(secondChannelAirings.get(0));
			}
		} else{
			sortedAirings.add(null);
		}
		if(thirdChannelAiringCount > 0){
			if(thirdChannelAiringCount > 1) {
				sortedAirings.add(thirdChannelAirings.get(1));
			} else{
				sortedAirings.add(thirdChannelAirings.get(0));
			}
		} else{
			sortedAirings.add(null);
		}
		if(fourthChannelAiringCount > 0){
			if(fourthChannelAiringCount > 1) {
				sortedAirings.add(fourthChannelAirings.get(1));
			} else{
				sortedAirings.add(fourthChannelAirings.get(0));
			}
		} else{
			sortedAirings.add(null);
		}

		return sortedAirings;
	}

	/**
	 * Reports whether the latest loadAirings call has finished handling its results.
	 */
	public boolean isLoadFinished() {
		return loadFinished;
	}

	/**
	 * Shows a list of airings four per page. All page containers and airing views are inflated up
	 * front in init, and the same views are refilled each time a page is instantiated.
	 */
	private class HomePagerAdapter extends PagerAdapter {

		ArrayList<VSAiring> vsAiringList;
		/**
		 * True for the prime-time pager; only used to choose the PRIME or PRESENT popup variant.
		 */
		boolean prime;
		/**
		 * One container per page; airingList holds four airing views per page, where the view for
		 * page p, slot s is at index p*4+s.
		 */
		private ArrayList<LinearLayout> pageList;
		private ArrayList<LinearLayout> airingList;

		public HomePagerAdapter(ArrayList<VSAiring> vsAiringList, boolean prime) {
			this.vsAiringList = vsAiringList;
			this.prime = prime;
			init();
		}

		private void init() {
			pageList = new ArrayList<LinearLayout>();
			airingList = new ArrayList<LinearLayout>();
			for (int i = 0; i < pageCount(vsAiringList); i++) {
				LinearLayout page = new LinearLayout(activity);
				page.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// A weight sum of 4 with children of weight 1 gives each of the four slots a
				// quarter of the width.
				page.setWeightSum(4f);
				pageList.add(page);
			}
			// Four views are created per page even when the last page is partly filled; for
			// example, 10 airings give three pages and 12 views.
			for (int i = 0; i < pageList.size() * 4; i++) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout currAiring = (LinearLayout) inflater.inflate(R.layout.fragment_home_new_airing, null, false);
				// Zero width with weight 1 makes the LinearLayout split the width equally among
				// the slots.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
				currAiring.setLayoutParams(params);
				airingList.add(currAiring);
			}
		}

		@Override
		public int getCount() {
			return pageCount(vsAiringList);
		}

		/**
		 * Refills all four slots of the page every time it is created, then attaches the page's
		 * slot views in slot order.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {

			// Rebinds text, images and listeners on each instantiation, because the slot views are
			// reused.
			for (int i = 0; i < 4; i++) {
				fillAiringsWithData(position, i);
			}

			LinearLayout page = pageList.get(position);
			// The page and its slot views are reused, so children from an earlier instantiation
			// are removed first; adding a view that still has a parent throws.
			if ((airingList.size() > position * 4) && (airingList.get(position * 4) != null)) {
				if (page != null && page.getChildCount() > 0) {
					page.removeAllViews();
				}
			}
			// A slot view is attached only if the list has an entry at that index.
			if (vsAiringList.size() > position * 4) {
				page.addView(airingList.get(position * 4));
			}
			if (vsAiringList.size() > position * 4 + 1) {
				page.addView(airingList.get(position * 4 + 1));
			}
			if (vsAiringList.size() > position * 4 + 2) {
				page.addView(airingList.get(position * 4 + 2));
			}
			if (vsAiringList.size() > position * 4 + 3) {
				page.addView(airingList.get(position * 4 + 3));
			}

			((ViewPager) container).addView(page, 0);

			return page;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/*Method returns the number of pages according to number of items.
		 * It puts 4 airings per page.
       */
		private int pageCount(ArrayList<VSAiring> vsAiringList) {
			int count = vsAiringList.size();
			// For example, 8 items give 2 pages, 9 give 3 and 0 give 0.
			if (count % 4 == 0) {
				return count / 4;
			} else {
				return (count / 4) + 1;
			}
		}

		/*position is the number of page;
       *positionInPage is the number of airing on the page
       */
		private void fillAiringsWithData(int position, final int positionInPage){
			// Slot view for page position, slot positionInPage, at index
			// position*4+positionInPage.
			LinearLayout currAiring = airingList.get(position * 4 + positionInPage);
			final TextView hourAndTitleTextView = (TextView) currAiring.findViewById(R.id.hourAndTitleTextView);

			// Returning false leaves the long press unconsumed, so the click listener may still
			// run on release; its isShowing check stops that click from opening the program.
			currAiring.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(popUpWindow.isShowing()) {
						return false;
					}
					// Only the slot is stored, not the page, because slot j maps to favorite j on
					// every page.
					favoriteChannelPosition = positionInPage;
					if (prime) {
						if (positionInPage == 0 || positionInPage == 1) {
							showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRIME_LEFT, positionInPage);
						} else {
							showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRIME_RIGHT, positionInPage);
						}
					} else {
						if (positionInPage == 0 || positionInPage == 1) {
							showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRESENT_LEFT, positionInPage);
						} else {
							showFavChannelsPopUp(hourAndTitleTextView, FavoritesPopUpLocation.PRESENT_RIGHT, positionInPage);
						}
					}
					return false;
				}
			});

			if (airingList.size() > position * 4 + positionInPage) {
				// Slots past the number of favorites get no content, though they keep the
				// long-press listener set above.
				if (favoriteChannels.size() > positionInPage) {
					final VSAiring currentAiring = vsAiringList.get(position * 4 + positionInPage);
					ImageView channelIconImageView = (ImageView) currAiring.findViewById(R.id.channelIcon);
					ImageView airingIconImageView = (ImageView) currAiring.findViewById(R.id.airingIcon);
					TextView categoryTextView = (TextView) currAiring.findViewById(R.id.categoryTextView);
					Bitmap airingBitmap;

					if (currentAiring != null) {
						// The channel logo comes from the shared cache keyed by channel GN ID; on
						// a miss, a download task on the shared image pool fills the view later.
						String chLogoImgURL = currentAiring.getOwnerChannel().getImgURL();
						if (chLogoImgURL != null) {
							Bitmap bmp = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
							if (bmp != null) {
								channelIconImageView.setImageBitmap(bmp);
							} else {
								ImageThreadPoolExecutor imgThreadPoolExecutor  = ImageThreadPoolExecutor.getInstance();
								DownloadGracenoteImagesTask runable = new DownloadGracenoteImagesTask(currentAiring.getOwnerChannel(), channelIconImageView);
								imgThreadPoolExecutor.getThreadPool().execute(runable);
							}
						}

						channelIconImageView.setBackgroundResource(R.drawable.bg_channel_logo_opac);
						// The program image is preferred; if the program has no image URL, the
						// channel logo is used for the airing icon as well.
						if (currentAiring.getProgram().getImgURL() != null) {
							airingBitmap = CoreMainActivity.programImagesCache.get(currentAiring.getProgram().getGnID());
							if(airingBitmap == null) {
								ImageThreadPoolExecutor imgThreadPoolExecutor  = ImageThreadPoolExecutor.getInstance();
								DownloadGracenoteImagesTask runable = new DownloadGracenoteImagesTask(currentAiring.getProgram(), airingIconImageView);
								imgThreadPoolExecutor.getThreadPool().execute(runable);
							}
							else {
								airingIconImageView.setImageBitmap(airingBitmap);
							}
						} else if (chLogoImgURL != null) {
							airingBitmap = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
							if(airingBitmap == null){
								ImageThreadPoolExecutor imgThreadPoolExecutor  = ImageThreadPoolExecutor.getInstance();
								DownloadGracenoteImagesTask runable = new DownloadGracenoteImagesTask(currentAiring.getOwnerChannel(), airingIconImageView);
								imgThreadPoolExecutor.getThreadPool().execute(runable);
							} else {
								airingIconImageView.setImageBitmap(airingBitmap);
							}
						}
						float textSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.home_airing_hour_and_title_text_size_multiplier));
						hourAndTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / textSizeMultiplier));
						// Builds the start time plus a space, then the title; a missing start time
						// leaves only the title, and a missing title leaves only the time.
						String hourAndTitle = "";
						if (currentAiring.getStartDate() != null) {
							hourAndTitle = DateUtil.getTimeFromDate(currentAiring.getStartDate()) + " ";
						}
						if (currentAiring.getProgram().getTitle() != null) {
							hourAndTitle += currentAiring.getProgram().getTitle();
						}
						hourAndTitleTextView.setText(hourAndTitle);
						float categoryTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.home_airing_category_text_size_multiplier));
						categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT /
							categoryTextSizeMultiplier));
						// Only the first category's level-one ID is shown.
						if (currentAiring.getProgram().getCategories().size() > 0) {
							categoryTextView.setText(AiringCategoryUI.getL1Category(activity, currentAiring.getProgram().getCategories().get(0).getL1ID()));
						}
						// A tap opens the program's details through the activity unless a
						// favorites popup is open.
						currAiring.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(popUpWindow.isShowing()) {
								} else {
									activity.epgProgramClicked(currentAiring);
								}
							}
						});
					} else if(currentAiring == null){
						// A null airing is a placeholder; the slot shows a "not found" message
						// built from the favorite's name.
						TextView airingNotFound = (TextView) currAiring.findViewById(R.id.airingNotFound);
						airingNotFound.setVisibility(View.VISIBLE);
						float airingNotFoundTextSizeMultiplier = Float.parseFloat(activity.getResources().getString(R.string.home_airing_not_found_text_size_multiplier));
						airingNotFound.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / airingNotFoundTextSizeMultiplier));
						// Any failure while formatting the channel name into the message falls
						// back to the message without it.
						try{
							airingNotFound.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.airing_not_found),
									favoriteChannels.get(positionInPage).getName()));
						}catch (Exception e){
							airingNotFound.setText(getResources().getString(R.string.airing_not_found));
						}
					}
				}
			}
		}
	}

	/**
	 * Shared by both pagers. While either one scrolls, it asks the ancestors of both pagers not to
	 * intercept touches, so an enclosing scroll view does not take over a horizontal swipe.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener =  new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			primeTimePager.getParent().requestDisallowInterceptTouchEvent(true);
			presentPager.getParent().requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};


	/**
	 * The text is always stored; it is pushed to the activity only while the fragment is attached,
	 * and onCreateView pushes it later otherwise.
	 */
	private void updateAndShowLastUpdated() {
		Date currentDate = new Date();
		homeLastUpdated = DateUtil.getLastUpdated(currentDate);
		if(isAdded()){
			activity.handleLastUpdated(homeLastUpdated);
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from the worker thread in loadAirings.
	 */
	public void showProgressBar() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				homeAlphaLinearLayout.setVisibility(View.VISIBLE);
				homeProgressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideProgressBar() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				homeProgressBar.setVisibility(View.INVISIBLE);
				homeAlphaLinearLayout.setVisibility(View.INVISIBLE);
			}
		});
	}


	/**
	 * Writes the chosen channel at the last long-pressed slot, or appends it when the slot is past
	 * the end of the list, and then reloads. Example: with two favorites, choosing for slot 3
	 * appends the channel at index 2, so it then appears in slot 2.
	 */
	public void updateFavoriteChannel(VSChannel newFavoriteChannel) {
		if(favoriteChannelPosition < ChannelSourceHandler.favoritesChannelArray.getChannelList().size()){
			ChannelSourceHandler.favoritesChannelArray.getChannelList().set(favoriteChannelPosition, newFavoriteChannel);
		} else{
			ChannelSourceHandler.favoritesChannelArray.getChannelList().add(newFavoriteChannel);
		}
		loadAirings();
	}


	/**
	 * Inflates the popup variant for the location and lists every channel sorted by number,
	 * scrolled to the slot's current favorite. It wires the two sort buttons and opens the popup
	 * next to the anchor. The adapter reports a choice through onFavoriteChannelChanged.
	 */
	public void showFavChannelsPopUp (View anchorView, FavoritesPopUpLocation location, int position) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popUpView;

		if(location == FavoritesPopUpLocation.PRIME_LEFT){
			popUpView= inflater.inflate(R.layout.fragment_home_favorites_prime_left, null);
		} else if(location == FavoritesPopUpLocation.PRIME_RIGHT){
			popUpView= inflater.inflate(R.layout.fragment_home_favorites_prime_right, null);
		} else if(location == FavoritesPopUpLocation.PRESENT_LEFT){
			popUpView= inflater.inflate(R.layout.fragment_home_favorites_present_left, null);
		} else {
			popUpView= inflater.inflate(R.layout.fragment_home_favorites_present_right, null);
		}

		// The live channel list is copied into channelsList, so sorting never reorders the shared
		// list.
		final CopyOnWriteArrayList<VSChannel> temp = ChannelSourceHandler.channelArray.getChannelList();
		final ArrayList<VSChannel> channelsList = new ArrayList<VSChannel>();
		channelsList.addAll(temp);
		Collections.sort(channelsList, VSChannel.VSCHANNELNOCOMPARATOR);

		channelsListView = (ListView) popUpView.findViewById(R.id.channelsListView);
		favoriteChannelListAdapter = new FavoriteChannelsListAdapter(activity, channelsList, favoriteChannels);
		favoriteChannelListAdapter.setFavoriteChangeListener(this);
		channelsListView.setAdapter(favoriteChannelListAdapter);
		// Scrolls to the current favorite only when that slot has one.
		if(favoriteChannels.size() > position){
			channelsListView.setSelection(getFavoriteChannelPositionInList(favoriteChannels.get(position)));
		}


		selectChannelTextView = (TextView) popUpView.findViewById(R.id.selectChannelTextView);
		// Text sizes are fractions of the screen height using integer division; for example, 1080
		// / 42 gives 25 px and 1080 / 37 gives 29 px.
		selectChannelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 42);

		sortNumericallyButton = (Button) popUpView.findViewById(R.id.sortNumericallyButton);
		sortNumericallyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		// Numeric starts as the selected sort, matching the initial sort order above.
		sortNumericallyButton.setSelected(true);
		sortNumericallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Numeric sorting rebuilds from the live list, while alphabetical sorting re-sorts
				// channelsList in place; both then swap the adapter's list.
				ArrayList<VSChannel> list = new ArrayList<>();
				list.addAll(temp);
				Collections.sort(list, VSChannel.VSCHANNELNOCOMPARATOR);
				favoriteChannelListAdapter.setChannelList(list);
				favoriteChannelListAdapter.notifyDataSetChanged();
				sortAlphabeticallyButton.setSelected(false);
				sortNumericallyButton.setSelected(true);
			}
		});

		sortAlphabeticallyButton = (Button) popUpView.findViewById(R.id.sortAlphabeticallyButton);
		sortAlphabeticallyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CoreMainActivity.REAL_SCREEN_HEIGHT / 37);
		sortAlphabeticallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.sort(channelsList, VSChannel.VSCHANNELNAMECOMPARATOR);
				favoriteChannelListAdapter.setChannelList(channelsList);
				favoriteChannelListAdapter.notifyDataSetChanged();
				sortAlphabeticallyButton.setSelected(true);
				sortNumericallyButton.setSelected(false);
			}
		});

		// A new window is created per popup, replacing the one from onCreate or from the previous
		// popup.
		popUpWindow = new PopupWindow(activity);
		popUpWindow.setContentView(popUpView);
		float width = Float.parseFloat(activity.getResources().getString(R.string.home_popup_width));
		// Width in dp from resources, converted to pixels; for example, 300 dp at density 2 gives
		// 600 px.
		int popUpWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());

		int popUpHeight;
		// On normal-size screens, the height is 275 dp rounded to pixels (550 px at density 2)
		// with a y-offset of -333. The home scroll view is locked, and for prime-time slots it is
		// scrolled to the top. On other screens, the height is a fixed 390 px with a y-offset of
		// -200.
		int yoff =  -200;
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			float scaleCoef = activity.getResources().getDisplayMetrics().density;
			popUpHeight = (int) (275 * scaleCoef + 0.5f);
			yoff = -333;
			
			HomeScrollView scrollView = (HomeScrollView) activity.getHomeScrollView();
			scrollView.setScrollDisabled(true);
			if(scrollView != null  && (location == HomeFragment.FavoritesPopUpLocation.PRIME_LEFT || location == HomeFragment.FavoritesPopUpLocation.PRIME_RIGHT)){
				scrollView.scrollTo(0,0);
			}
		} else {
			popUpHeight = 390;
		}


		popUpWindow.setWidth(popUpWidth);
		popUpWindow.setHeight(popUpHeight);
		// With a background drawable set, a focusable popup takes input and closes on an outside
		// touch or Back.
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		// Unlocks the home scroll view that was locked for normal-size screens.
		popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				HomeScrollView scrollView = (HomeScrollView) activity.getHomeScrollView();
				if(scrollView != null){
					scrollView.setScrollDisabled(false);
				}
			}
		});

		// Left slots open a quarter screen width to the right, less 15 px, and right slots open a
		// quarter width to the left, plus 20 px; for example, on a 1920 px wide screen that is
		// +465 or -500. Present-time popups use a y-offset of -50.
		if (location == FavoritesPopUpLocation.PRIME_LEFT) {
			popUpWindow.showAsDropDown(anchorView, CoreMainActivity.REAL_SCREEN_WIDTH / 4 - 15, yoff);
		}
		if (location == FavoritesPopUpLocation.PRIME_RIGHT) {
			popUpWindow.showAsDropDown(anchorView, -(CoreMainActivity.REAL_SCREEN_WIDTH / 4) - 20, yoff);
		}
		if (location == FavoritesPopUpLocation.PRESENT_LEFT) {
			popUpWindow.showAsDropDown(anchorView, CoreMainActivity.REAL_SCREEN_WIDTH / 4 - 15, -50);
		}
		if (location == FavoritesPopUpLocation.PRESENT_RIGHT) {
			popUpWindow.showAsDropDown(anchorView, -(CoreMainActivity.REAL_SCREEN_WIDTH / 4) - 20, -50);
		}
	}

	/**
	 * Returns the index of the first channel in the unsorted live list with the same channel
	 * number, or 0 when none matches.
	 */
	private int getFavoriteChannelPositionInList(VSChannel vsChannel){
		CopyOnWriteArrayList<VSChannel> channelList = ChannelSourceHandler.channelArray.getChannelList();
		ArrayList<VSChannel> tempList = new ArrayList<VSChannel>();
		tempList.addAll(channelList);
		for(int i = 0; i < tempList.size(); i++){
			if(vsChannel.getChannelNo() == tempList.get(i).getChannelNo()){
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onFavoriteChannelChanged(VSChannel favoriteChannel) {
		// Dismissing first also runs the dismiss listener, which unlocks scrolling before the
		// reload starts.
		popUpWindow.dismiss();
		updateFavoriteChannel(favoriteChannel);
	}
}
