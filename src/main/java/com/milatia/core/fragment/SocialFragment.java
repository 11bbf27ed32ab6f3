/*
 * Builds a social panel with a Twitter area (search results, the user's timeline, the home
 * timeline and a tweet composer) and a Facebook area (a WebView driven by FacebookHandler),
 * inflating the whole view tree once in onCreate and returning it from onCreateView. Each Twitter
 * list has its own backing list, adapter, max-id cursor and pair of "finished" flags. A retrieve
 * method loads the first page on a background thread, and a getMore method, started when the list
 * is scrolled to its end, fetches the page below the saved cursor and appends it; both post their
 * UI changes through activity.runOnUiThread. The selected tab button decides which adapter the
 * shared ListView shows and which progress bars are visible, and clearSocial resets everything for
 * the current airing's program title.
 */
package com.milatia.core.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.controller.FacebookHandler;
import com.milatia.core.listener.HashTagClickedListener;
import com.milatia.core.listener.OnTwitterLoggedInListener;
import com.milatia.core.listener.TwitterTweetListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.utils.twitter.PrepareRequestTokenActivity;
import com.milatia.core.utils.twitter.TwitterUser;
import com.milatia.core.utils.twitter.TwitterUtils;
import com.milatia.core.utils.twitter.UserListAdapter;
import com.welderia.milatia.R;

import java.util.ArrayList;

public class SocialFragment extends BaseFragment implements 
		OnTwitterLoggedInListener, HashTagClickedListener, AbsListView.OnScrollListener, FacebookHandler.FacebookListener {

	/**
	 * Page size passed to every TwitterUtils fetch, for first pages and follow-up pages alike.
	 */
	public static final int RESULTS_PER_PAGE = 12;

	/**
	 * The retrieve methods replace these references with the freshly fetched lists, while the
	 * getMore methods append to whichever list is current and then notify the matching adapter.
	 */
	private ArrayList<TwitterUser> userTimelineList = new ArrayList<TwitterUser>();
	private ArrayList<TwitterUser> homeTimelineList = new ArrayList<TwitterUser>();
	private ArrayList<TwitterUser> searchResultsList = new ArrayList<TwitterUser>();

	private UserListAdapter userTimelineAdapter;
	private UserListAdapter homeTimelineAdapter;
	private UserListAdapter searchResultsAdapter;

	private LinearLayout twitterLoginLayout;
	private LinearLayout facebookLoginLayout;
	private LinearLayout socialFragmentLinearLayout;

	private ListView newTweetsListView;
	private ImageButton facebookTabButton;
	private TextView facebookNotFoundTextView;
	private ImageButton facebookBackButton, facebookForwardButton,
	facebookHomeButton, facebookRefreshButton;
	private WebView facebookWebView;
	private ImageButton twitterTabButton;
	private LinearLayout twitterAlphaView;
	private ProgressBar twitterProgressBar;
	private ProgressBar newTweetsFrameLayout;
	private RelativeLayout twitterWindow;
	private RelativeLayout facebookWindow;
	private ImageButton twitterSearchTab;
	private ImageButton twitterHomeTimelineTab;
	private ImageButton twitterUserTimeLinetab;
	private ImageButton twitterTweetTab;

	/**
	 * Paging cursors, set after each non-empty fetch to the last item's id minus one, so the next
	 * getMore asks only for older items; for example, if the last loaded tweet has id 500, the
	 * next request passes 499. An empty fetch leaves the cursor unchanged, and first-page fetches
	 * pass 0 instead.
	 */
	private long userTimelineMaxId;
	private long homeTimelineMaxId;
	private long searchQueryMaxId;

	private SearchView twitterSearchView;

	private String searchQuery;

	private InputMethodManager keyboard = null;

	/**
	 * Each list has two flags: the plain one guards its first-page load, the "New" one its
	 * next-page load. False means a request is in flight. Retrieve methods refuse to start while
	 * either flag of their list is false, getMore methods check only their own, and clearTweets
	 * sets all six back to true.
	 */
	private boolean twitterSearchFinished = true;
	private boolean twitterHomeTimelineLoadFinished = true;
	private boolean twitterUserTimelineLoadFinished = true;
	private boolean twitterNewSearchFinished = true;
	private boolean twitterNewHomeTimelineLoadFinished = true;
	private boolean twitterNewUserTimelineLoadFinished = true;

	/**
	 * Set by onHashTagClicked so that retrieveSearchTweets starts even while another search
	 * request is in flight; cleared on the UI thread once that search's result is applied.
	 */
	private boolean hashtagClicked = false;
	/**
	 * Read in onCreateView on phone layouts to choose whether the Facebook or the Twitter area is
	 * shown first; clearSocial resets it to false.
	 */
	private boolean startWithFacebook;
	/**
	 * Becomes true only at the very end of onCreate, after every view, adapter and handler has
	 * been set up.
	 */
	private boolean socialInitialized = false;

	private TwitterTweetListener twitterTweetListener;

	private SharedPreferences prefs;

	private FacebookHandler facebookHandler;
	
	/**
	 * Composer dialog views, created anew each time showTwitterSendLayout runs and null before the
	 * first time, so the send, exit and watcher callbacks that use them can only fire once a
	 * dialog exists.
	 */
	private Dialog tweetDialog;
	private EditText tweetText;
	private TextView tweetTextCount;
	private ImageButton sendTweetImageButton;
	private ImageButton exitTweetLayoutImageButton;
	
	public FacebookHandler getFacebookHandler() {
		return facebookHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("SocialFragment onCreate");

		if (savedInstanceState != null){
			Log.d("Social", "SocialFragment recreated from saved state");
		}

		// The layout is inflated here rather than in onCreateView, so the same view object, with
		// its lists and WebView state, is returned every time onCreateView runs for this fragment
		// instance.
		socialFragmentLinearLayout = (LinearLayout)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_social, null);

		twitterLoginLayout = (LinearLayout)socialFragmentLinearLayout.findViewById(R.id.twitterLoginLayout);
		twitterLoginLayout.setOnClickListener(loginClickListener);
		facebookLoginLayout = (LinearLayout)socialFragmentLinearLayout.findViewById(R.id.facebookLoginLayout);
		facebookLoginLayout.setOnClickListener(loginClickListener);

		twitterSearchTab = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.twitterSearchTab);
		twitterSearchTab.setOnClickListener(twitterClickListener);
		twitterUserTimeLinetab = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.twitterTimeLineTab);
		twitterUserTimeLinetab.setOnClickListener(twitterClickListener);
		twitterHomeTimelineTab = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.twitterHomeTab);
		twitterHomeTimelineTab.setOnClickListener(twitterClickListener);
		twitterTweetTab = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.twitterTweetTab);
		twitterTweetTab.setOnClickListener(twitterClickListener);

		newTweetsListView = (ListView)socialFragmentLinearLayout.findViewById(R.id.tweetsListView);
		newTweetsListView.setOnScrollListener(this);

		facebookWebView = (WebView)socialFragmentLinearLayout.findViewById(R.id.facebookWebView);
		// Keeps link navigation inside facebookWebView by loading each requested URL in the same
		// view.
		facebookWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		facebookTabButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.facebookButton);
		facebookTabButton.setOnClickListener(socialButtonsClickListener);
		twitterTabButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.twitterButton);
		twitterTabButton.setOnClickListener(socialButtonsClickListener);

		twitterAlphaView = (LinearLayout)socialFragmentLinearLayout.findViewById(R.id.twitterAlphaView);
		twitterProgressBar = (ProgressBar)socialFragmentLinearLayout.findViewById(R.id.twitterProgressBar);
		// Returning true consumes every touch while the overlay is visible, so the list and
		// controls under it cannot be used during a first-page load.
		twitterAlphaView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		newTweetsFrameLayout = (ProgressBar)socialFragmentLinearLayout.findViewById(R.id.newTweetsFrameLayout);

		twitterWindow = (RelativeLayout)socialFragmentLinearLayout.findViewById(R.id.twitterWindow);
		facebookWindow = (RelativeLayout)socialFragmentLinearLayout.findViewById(R.id.facebookWindow);

		twitterSearchView = (SearchView)socialFragmentLinearLayout.findViewById(R.id.twitterSearchView);
		twitterSearchView.setOnQueryTextListener(twitterSearchOnQueryTextListener);
		
		facebookBackButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.facebookBack);
		facebookBackButton.setOnClickListener(facebookButtonsClickListener);
		facebookForwardButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.facebookForward);
		facebookForwardButton.setOnClickListener(facebookButtonsClickListener);
		facebookHomeButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.facebookHome);
		facebookHomeButton.setOnClickListener(facebookButtonsClickListener);
		facebookRefreshButton = (ImageButton)socialFragmentLinearLayout.findViewById(R.id.facebookRefresh);
		facebookRefreshButton.setOnClickListener(facebookButtonsClickListener);
		
		facebookNotFoundTextView = (TextView)socialFragmentLinearLayout.findViewById(R.id.facebookNotFoundTextView);

		// One adapter per backing list; switching tabs changes only which adapter the ListView
		// shows, never the data itself.
		userTimelineAdapter = new UserListAdapter(userTimelineList, activity, this);
		homeTimelineAdapter = new UserListAdapter(homeTimelineList, activity, this);
		searchResultsAdapter = new UserListAdapter(searchResultsList, activity, this);

		// The starting query is the title of the program currently airing, so
		// CoreMainActivity.currentAiring and its program must be set before this fragment is
		// created, or this line throws a NullPointerException.
		searchQuery = CoreMainActivity.currentAiring.getProgram().getTitle();

		initializeSearch(searchQuery);

		// Registers this fragment through a static setter so that a finished login from that
		// activity reaches onTwitterLoggedIn.
		PrepareRequestTokenActivity.setOnTwitterLoggedInListener(this);

		// Default state: Twitter area visible, Search tab selected, and the Facebook home button
		// marked as selected.
		toggleSocialTabButtons(false, true);

		toggleTwitterButtons(true, false, false);
		facebookHomeButton.setSelected(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// checkTwitter reads prefs on its worker thread, so prefs must be assigned before this
		// call.
		checkTwitter();
		
		facebookHandler = new FacebookHandler(activity, this);
		facebookHandler.searchInFacebook();
		
		socialInitialized = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		System.out.println("SocialFragment onCreateView");
		// On phone layouts the fragment records itself in currFragment and reapplies the
		// startWithFacebook choice each time its view is requested; on other layouts the tab state
		// left by onCreate or clearSocial stands.
		if (CoreMainActivity.isPhoneLayout) {
			currFragment = this;

			if (startWithFacebook){
				toggleSocialTabButtons(true, false);
			} else {
				toggleSocialTabButtons(false, true);
			}
		}

		return socialFragmentLinearLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Loads the first page of results for searchQuery. It returns early while either search flag
	 * is false, unless hashtagClicked is set; for example, while getMoreSearches is running a
	 * normal call does nothing, but a call from onHashTagClicked goes ahead.
	 */
	public void retrieveSearchTweets(){

		System.out.println("retrieveSearchTweets");

		if (!hashtagClicked && (!twitterSearchFinished || !twitterNewSearchFinished)) {
			return;
		}

		twitterSearchFinished = false;

		if (twitterSearchTab.isSelected()){
			showTwitterProgressBar();
		}

		new Thread() {
			public void run() {
				// Runs on the worker thread with cursor 0 to get the newest page, replacing the
				// list reference.
				searchResultsList = TwitterUtils.searchOnTwitter(activity, prefs, searchQuery, 0, RESULTS_PER_PAGE);

				if (searchResultsList.size() != 0){
					searchQueryMaxId = searchResultsList.get(searchResultsList.size() - 1).getId() - 1; 
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchResultsAdapter.setItems(searchResultsList);
						// A non-empty result shows the account works, so the login prompt is
						// hidden.
						if (searchResultsAdapter.getItems().size() != 0){
							twitterLoginLayout.setVisibility(View.GONE);
						}

						// The results are shown only if the search tab is still selected when they
						// arrive; otherwise the adapter is filled, but the ListView keeps its
						// current adapter until the search tab is clicked.
						if (twitterSearchTab.isSelected()){
							newTweetsListView.setAdapter(searchResultsAdapter);
							twitterSearchView.setVisibility(View.VISIBLE);
						}

						// The flag is cleared on the UI thread after the adapter update, so
						// checkProgressBar, which also runs on the UI thread, sees finished only
						// once the results are in place.
						twitterSearchFinished = true;

						if (hashtagClicked){
							hashtagClicked = false;
						}

						if (twitterSearchTab.isSelected()){
							hideTwitterProgressBar();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Appends the next page of search results below searchQueryMaxId, showing only the small
	 * bottom progress bar. It checks only its own flag, so it can run alongside a first-page
	 * search.
	 */
	private void getMoreSearches(){
		if (!twitterNewSearchFinished){
			return;
		}

		twitterNewSearchFinished = false;

		if (twitterSearchTab.isSelected()){
			showNewTweetsProgressBar();
		}

		new Thread() {
			public void run() {
				final ArrayList<TwitterUser> newUsers = TwitterUtils.searchOnTwitter(activity, prefs, searchQuery, searchQueryMaxId, RESULTS_PER_PAGE);
				if (newUsers.size() != 0){
					searchQueryMaxId = newUsers.get(newUsers.size() - 1).getId() - 1; 
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty page appends nothing and leaves the cursor unchanged, so the
						// next scroll to the end repeats the same request.
						searchResultsList.addAll(newUsers);
						searchResultsAdapter.notifyDataSetChanged();

						if (twitterSearchTab.isSelected()){
							hideNewTweetsProgressBar();
						}

						twitterNewSearchFinished = true;
					}
				});
			}
		}.start();
	}

	/**
	 * Same pattern as retrieveSearchTweets for the user's own timeline, but without the hashtag
	 * bypass: it is refused while either user-timeline flag is false.
	 */
	public void retrieveUserTimeline(){

		System.out.println("retrieveUserTimeline");

		if (!twitterUserTimelineLoadFinished || !twitterNewUserTimelineLoadFinished){
			return;
		}

		twitterUserTimelineLoadFinished = false;

		if (twitterUserTimeLinetab.isSelected()){
			showTwitterProgressBar();
		}

		new Thread() {
			public void run() {

				// Cursor 0 requests the newest page of the user's timeline; the list reference is
				// replaced.
				userTimelineList = TwitterUtils.getUserTimeline(activity, prefs, 0, RESULTS_PER_PAGE);

				if (userTimelineList.size() != 0){

					userTimelineMaxId = userTimelineList.get(userTimelineList.size() - 1).getId() - 1; 				
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						userTimelineAdapter.setItems(userTimelineList);
						if (userTimelineAdapter.getItems().size() != 0){
							twitterLoginLayout.setVisibility(View.GONE);
						}

						// The ListView switches to this adapter only if its tab is still selected
						// when the result arrives.
						if (twitterUserTimeLinetab.isSelected()){
							newTweetsListView.setAdapter(userTimelineAdapter);
						}

						twitterUserTimelineLoadFinished = true;

						if (twitterUserTimeLinetab.isSelected()){
							hideTwitterProgressBar();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Appends the page below userTimelineMaxId to the user-timeline list; triggered from
	 * onScrollStateChanged when that tab is selected.
	 */
	private void getMoreUserTimeline(){
		if (!twitterNewUserTimelineLoadFinished){
			return;
		}

		twitterNewUserTimelineLoadFinished = false;

		if (twitterUserTimeLinetab.isSelected()){
			showNewTweetsProgressBar();
		}

		new Thread() {
			public void run() {

				final ArrayList<TwitterUser> newUsers = TwitterUtils.getUserTimeline(activity, prefs, userTimelineMaxId, RESULTS_PER_PAGE);
				if (newUsers.size() != 0){
					userTimelineMaxId = newUsers.get(newUsers.size() - 1).getId() - 1;
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						userTimelineList.addAll(newUsers);
						userTimelineAdapter.notifyDataSetChanged();

						if (twitterUserTimeLinetab.isSelected()){
							hideNewTweetsProgressBar();
						}
						twitterNewUserTimelineLoadFinished = true;
					}
				});
			}
		}.start();
	}

	/**
	 * Same pattern for the home timeline, refused while either home-timeline flag is false.
	 */
	public void retrieveHomeTimeline(){

		System.out.println("retrieveHomeTimeline");

		if (!twitterHomeTimelineLoadFinished || !twitterNewHomeTimelineLoadFinished) {
			return;
		}

		twitterHomeTimelineLoadFinished = false;

		if (twitterHomeTimelineTab.isSelected()) {
			showTwitterProgressBar();
		}

		new Thread() {
			public void run() {

				homeTimelineList = TwitterUtils.getHomeTimeLine(activity, prefs, 0, RESULTS_PER_PAGE);

				if (homeTimelineList.size() != 0){
					homeTimelineMaxId = homeTimelineList.get(homeTimelineList.size() - 1).getId() - 1;
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeTimelineAdapter.setItems(homeTimelineList);
						if (homeTimelineAdapter.getItems().size() != 0){
							twitterLoginLayout.setVisibility(View.GONE);
						}

						if (twitterHomeTimelineTab.isSelected()) {
							newTweetsListView.setAdapter(homeTimelineAdapter);
						}

						twitterHomeTimelineLoadFinished = true;

						if (twitterHomeTimelineTab.isSelected()) {
							hideTwitterProgressBar();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Appends the page below homeTimelineMaxId to the home-timeline list.
	 */
	private void getMoreHomeTimeline(){
		if (!twitterNewHomeTimelineLoadFinished){
			return;
		}

		twitterNewHomeTimelineLoadFinished = false;

		if (twitterHomeTimelineTab.isSelected()){
			showNewTweetsProgressBar();
		}

		new Thread() {
			public void run() {

				final ArrayList<TwitterUser> newUsers = TwitterUtils.getHomeTimeLine(activity, prefs, homeTimelineMaxId, RESULTS_PER_PAGE);
				if (newUsers.size() != 0){
					homeTimelineMaxId = newUsers.get(newUsers.size() - 1).getId() - 1; 
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeTimelineList.addAll(newUsers);
						homeTimelineAdapter.notifyDataSetChanged();

						if (twitterHomeTimelineTab.isSelected()){
							hideNewTweetsProgressBar();
						}

						twitterNewHomeTimelineLoadFinished = true;
					}
				});
			}
		}.start();
	}

	public void setTwitterTweetListener(TwitterTweetListener twitterTweetListener){
		this.twitterTweetListener = twitterTweetListener;
	}

	/**
	 * Both this method and startWithFacebook() set the flag; only this one can set it to false,
	 * apart from clearSocial.
	 */
	public void setStartWithFacebook(boolean startWithFacebook){
		this.startWithFacebook = startWithFacebook;
	}

	/**
	 * The authentication check runs off the UI thread, and the login activity is started only when
	 * the user is not yet authenticated. The result comes back through onTwitterLoggedIn.
	 */
	private void openTwitter(){

		System.out.println("openTwitter()");

		new Thread() {
			public void run() {
				if (!TwitterUtils.isAuthenticated(prefs)){
					Intent i = new Intent(activity.getApplicationContext(), PrepareRequestTokenActivity.class);
					startActivity(i);
				}
			}
		}.start();
	}
	
	/**
	 * Only when stored credentials are valid does it hide the login prompt and start all three
	 * first-page loads on the UI thread; otherwise the prompt stays and nothing is loaded.
	 */
	public void checkTwitter(){
		
		Log.d("Check", "checkTwitter start");

		new Thread() {
			public void run() {
				if (TwitterUtils.isAuthenticated(prefs)){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("Check", "checkTwitter run");

							twitterLoginLayout.setVisibility(View.GONE);
							retrieveSearchTweets();
							retrieveUserTimeline();
							retrieveHomeTimeline();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Posts the text from a background task; onPostExecute only calls super, so success or failure
	 * leaves the UI unchanged.
	 */
	public void sendTweet(final String tweetText) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return TwitterUtils.sendTweet(prefs, tweetText);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}

		}.execute();
	}

	// Close keyboard helper method
	public void closeVirtualKeyboard(View view){
		// The manager is looked up again whenever activity is non-null; if activity is null, the
		// previously cached manager, if any, is used.
		if (activity != null){
			keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		if (keyboard != null){
			keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isSocialInitialized(){
		return socialInitialized;
	}

	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are compared by identity because one listener serves both login layouts.
			if (v == twitterLoginLayout){
				openTwitter();
			} else if (v == facebookLoginLayout){
				facebookHandler.openFacebook();
			}
		}
	};
	
	private View.OnClickListener socialButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == twitterTabButton){
				// Clicking the tab that is already selected does nothing.
				if (!twitterTabButton.isSelected()){
					toggleSocialTabButtons(false, true);
				}
			} else if (view == facebookTabButton){
				if (!facebookTabButton.isSelected()){
					toggleSocialTabButtons(true, false);
				}
			}
		}
	};
	
	private View.OnClickListener facebookButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// All four Facebook buttons do nothing until FacebookHandler holds a page link;
			// clearWebPage sets it to null, so after a clear they stay inactive until the handler
			// supplies a new one.
			final String pageLikeLink = facebookHandler.getPageLikeLink();
			if (pageLikeLink == null){
				return;
			}
			
			// The home button's selected state is cleared on every press, including home itself;
			// only clearWebPage sets it again.
			facebookHomeButton.setSelected(false);
			if (view == facebookBackButton){
				facebookWebView.goBack();
			} else if (view == facebookForwardButton){
				facebookWebView.goForward();
			} else if (view == facebookHomeButton){
				if (pageLikeLink != null){
					facebookWebView.loadUrl(pageLikeLink);
				} else {
					facebookWebView.loadUrl("about:blank");
				}
				
				Log.d("Facebook", "pageLikeLink = " + pageLikeLink);
			} else if (view == facebookRefreshButton){
				Log.d("Facebook", "facebookWebView.getUrl() = " + facebookWebView.getUrl());
				// Refresh reloads the URL the WebView currently shows.
				facebookWebView.loadUrl(facebookWebView.getUrl());
			}
		}
	};
	
	private View.OnClickListener twitterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clicking the tab that is already selected reloads that list from its first page, and
			// for search also resets the query to the current program title. Clicking another tab
			// only swaps in that tab's cached adapter. Either way the selection and both progress
			// bars are then brought in line.
			if (view == twitterSearchTab){
				if (view.isSelected()){
					initializeSearch(CoreMainActivity.currentAiring.getProgram().getTitle());
					retrieveSearchTweets();
				} else {
					newTweetsListView.setAdapter(searchResultsAdapter);
				}

				toggleTwitterButtons(true, false, false);
				checkProgressBar(view);
			} else if (view == twitterUserTimeLinetab){
				if (view.isSelected()){
					retrieveUserTimeline();
				} else {
					newTweetsListView.setAdapter(userTimelineAdapter);
				}
				toggleTwitterButtons(false, true, false);
				checkProgressBar(view);
			} else if (view == twitterHomeTimelineTab){
				if (view.isSelected()){
					retrieveHomeTimeline();
				} else {
					newTweetsListView.setAdapter(homeTimelineAdapter);
				}
				toggleTwitterButtons(false, false, true);
				checkProgressBar(view);
			} else if (view == twitterTweetTab){
				// On phone layouts the composer opens as a dialog here; on other layouts
				// twitterTweetListener must already have been set through setTwitterTweetListener.
				if (CoreMainActivity.isPhoneLayout) {
					showTwitterSendLayout();
				} else {
					twitterTweetListener.onSendTweetWindowOpened();
				}
			}
		}
	};

	private View.OnClickListener exitTweetLayoutClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideTwitterSendLayout();
			closeVirtualKeyboard(tweetText);
		}
	};
	
	private View.OnClickListener sendTweetClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendTweet(tweetText.getText().toString());
			hideTwitterSendLayout();
			closeVirtualKeyboard(tweetText);
		}
	};
	
	/**
	 * Shows how many characters remain out of 140 after each edit; for example, 25 characters
	 * display "115", and text longer than 140 gives a negative number.
	 */
	TextWatcher watcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String message = "" + (140 - tweetText.length());
			tweetTextCount.setText(message);
		}

	};


	/**
	 * Full overlay plus spinner, used for first-page loads. Hiding uses INVISIBLE, so both views
	 * keep their layout space.
	 */
	public void showTwitterProgressBar(){
		twitterAlphaView.setVisibility(View.VISIBLE);
		twitterProgressBar.setVisibility(View.VISIBLE);

	}

	public void hideTwitterProgressBar(){
		twitterAlphaView.setVisibility(View.INVISIBLE);
		twitterProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Small bar used only while a next page is loading.
	 */
	public void showNewTweetsProgressBar(){
		newTweetsFrameLayout.setVisibility(View.VISIBLE);
	}

	public void hideNewTweetsProgressBar(){
		newTweetsFrameLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the panel for the current airing. clearTweets runs first so that the flags left by
	 * older requests cannot block the reloads started by checkTwitter. The UI then returns to the
	 * Twitter area with the Search tab selected, the web page is blanked, and a new Facebook
	 * lookup begins.
	 */
	public void clearSocial() {
		Log.d("Social", "Cleared");
		clearTweets();
		initializeSearch(CoreMainActivity.currentAiring.getProgram().getTitle());

		checkTwitter();

		setSearchText(CoreMainActivity.currentAiring.getProgram().getTitle());
		toggleSocialTabButtons(false, true);
		toggleTwitterButtons(true, false, false);
		clearWebPage();
		facebookHandler.searchInFacebook();
		startWithFacebook = false;
	}

	/**
	 * Lists are emptied in place, and adapters are not notified here. Setting every flag to true
	 * lets new requests start at once, even if earlier ones have not returned.
	 */
	public void clearTweets(){

		searchResultsList.clear();
		userTimelineList.clear();
		homeTimelineList.clear();

		twitterSearchFinished = true;
		twitterHomeTimelineLoadFinished = true;
		twitterUserTimelineLoadFinished = true;
		twitterNewSearchFinished = true;
		twitterNewHomeTimelineLoadFinished = true;
		twitterNewUserTimelineLoadFinished = true;
	}

	/**
	 * Nulling the page link disables the Facebook navigation buttons, and clearing the history
	 * stops Back from reaching pages loaded for the previous program.
	 */
	public void clearWebPage() {
		facebookHandler.setPageLikeLink(null);
		facebookWebView.clearHistory();
		facebookWebView.loadUrl("about:blank");
		facebookHomeButton.setSelected(true);
	}

	/**
	 * Changes only the hint; the typed query and searchQuery are left as they are.
	 */
	public void setSearchText(String text){
		if (twitterSearchView != null){
			twitterSearchView.setQueryHint(text);
		}
	}

	/**
	 * Sets searchQuery, empties any typed text and shows the new query as the hint; no fetch is
	 * started here.
	 */
	public void initializeSearch(String channel){
		searchQuery = channel;
		if (twitterSearchView != null){
			twitterSearchView.setQuery("", false);
			twitterSearchView.setQueryHint(searchQuery);
		}
	}

	public void clearSearchFocus(){
		if (twitterSearchView != null){
			twitterSearchView.clearFocus();
		}
	}

	private SearchView.OnQueryTextListener twitterSearchOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {

			// An empty or null submission keeps the previous searchQuery and fetches nothing, but
			// the keyboard is still closed. Returning false leaves the SearchView's default submit
			// handling in place.
			if (query != null && !query.equalsIgnoreCase("")){
				searchQuery = query;
				retrieveSearchTweets();
			}
			closeVirtualKeyboard(twitterSearchView);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}
	};

	/**
	 * The first argument controls the Facebook area and the second the Twitter area,
	 * independently. Nothing happens if any of the four views is still null, as before onCreate
	 * has run.
	 */
	public void toggleSocialTabButtons(boolean enable, boolean twitterEnabled) {
		if (facebookTabButton != null && twitterTabButton != null && facebookWindow != null && twitterWindow != null){
			facebookTabButton.setSelected(enable);
			twitterTabButton.setSelected(twitterEnabled);
			facebookWindow.setVisibility(enable ? View.VISIBLE : View.GONE);
			twitterWindow.setVisibility(twitterEnabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The search box is visible only when the search tab is selected; callers pass exactly one
	 * true value.
	 */
	public void toggleTwitterButtons(boolean searchEnabled, boolean userTimelineEnabled, boolean homeTimelineEnabled){
		twitterSearchTab.setSelected(searchEnabled);
		twitterUserTimeLinetab.setSelected(userTimelineEnabled);
		twitterHomeTimelineTab.setSelected(homeTimelineEnabled);

		if (searchEnabled){
			twitterSearchView.setVisibility(View.VISIBLE);
		} else {
			twitterSearchView.setVisibility(View.GONE);
		}
	}

	public void startWithFacebook() {
		startWithFacebook = true;
	}

	//checks if the progressbar will be shown or not while pressing at any button
	private void checkProgressBar(View view){
		if (view == twitterSearchTab){
			if (twitterSearchFinished){
				hideTwitterProgressBar();
			} else {
				showTwitterProgressBar();
			}

			if (twitterNewSearchFinished){
				hideNewTweetsProgressBar();
			} else {
				showNewTweetsProgressBar();
			}

		} else if (view == twitterUserTimeLinetab){
			if (twitterUserTimelineLoadFinished){
				hideTwitterProgressBar();
			} else {
				showTwitterProgressBar();
			}

			if (twitterNewUserTimelineLoadFinished){
				hideNewTweetsProgressBar();
			} else {
				showNewTweetsProgressBar();
			}

		} else if (view == twitterHomeTimelineTab){
			if (twitterHomeTimelineLoadFinished){
				hideTwitterProgressBar();
			} else {
				showTwitterProgressBar();
			}

			if (twitterNewHomeTimelineLoadFinished){
				hideNewTweetsProgressBar();
			} else {
				showNewTweetsProgressBar();
			}
		}
	}

	/**
	 * Builds a fresh dialog on every call, prefilled with a string resource plus the program
	 * title, and sized to 75% by 70% of the screen; for example, a 1280 by 800 screen gives 960 by
	 * 560. The size is applied after show().
	 */
	private void showTwitterSendLayout(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_detail_twitter_page, null);
				exitTweetLayoutImageButton = (ImageButton)view.findViewById(R.id.exitTweetLayoutImageButton);
				exitTweetLayoutImageButton.setOnClickListener(exitTweetLayoutClicklistener);
				tweetText = (EditText) view.findViewById(R.id.tweetText);
				tweetText.addTextChangedListener(watcher);
				sendTweetImageButton = (ImageButton)view.findViewById(R.id.sendTweetImageButton);
				sendTweetImageButton.setOnClickListener(sendTweetClicklistener);
				tweetTextCount = (TextView) view.findViewById(R.id.tweetTextCount);
				tweetText.setText(activity.getResources().getString(R.string.twitter_tweet_msg2) + " " + CoreMainActivity.currentAiring.getProgram().getTitle());

				String message = "" + (140 - tweetText.length());
				tweetTextCount.setText(message);

				tweetDialog = new Dialog(activity);
				tweetDialog.setCanceledOnTouchOutside(true);
				tweetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				tweetDialog.setContentView(view);
				tweetDialog.show();
				tweetDialog.getWindow().setLayout((int)(0.75f * CoreMainActivity.REAL_SCREEN_WIDTH), (int)(0.7f * CoreMainActivity.REAL_SCREEN_HEIGHT));
			}
		});
	}

	/**
	 * Clearing the text also triggers the watcher, which resets the count shown to 140 before the
	 * dialog is dismissed.
	 */
	private void hideTwitterSendLayout(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tweetText.setText("");
				tweetDialog.dismiss();
				closeVirtualKeyboard(tweetText);
			}
		});
	}
	
	/**
	 * The login prompt is hidden at once, but the three loads start only after 2000 ms; the
	 * Handler posts to the looper of the thread that calls this method.
	 */
	@Override
	public void onTwitterLoggedIn() {
		twitterLoginLayout.setVisibility(View.GONE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				retrieveSearchTweets();
				retrieveUserTimeline();
				retrieveHomeTimeline();
			}
		}, 2000);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A next page is requested only when scrolling has stopped and the last item is visible;
		// for example, with 12 items, last visible position 11 meets 11 >= 11. Repeated idle
		// events at the end do not stack requests because each getMore method checks its own flag.
		if (scrollState == SCROLL_STATE_IDLE){

			if (newTweetsListView.getLastVisiblePosition() >= newTweetsListView.getCount() - 1){

				if (twitterUserTimeLinetab.isSelected()){
					getMoreUserTimeline();
				}

				if (twitterHomeTimelineTab.isSelected()){
					getMoreHomeTimeline();
				}

				if (twitterSearchTab.isSelected()){
					getMoreSearches();
				}
			}
		}
	}

	/**
	 * Switches to the search tab with the tapped tag as the query. hashtagClicked forces
	 * retrieveSearchTweets past an in-flight search, and the null adapter blanks the list until
	 * results arrive. The next-page flag is then marked finished and its bar hidden, so paging
	 * resumes for the new query.
	 */
	@Override
	public void onHashTagClicked(String searchQuery) {

		System.out.println("Hashtagh clicked with " + searchQuery);

		hashtagClicked = true; 
		this.searchQuery = searchQuery;
		twitterSearchView.setQuery(searchQuery, false);
		newTweetsListView.setAdapter(null);
		toggleTwitterButtons(true, false, false);
		checkProgressBar(twitterSearchTab);
		retrieveSearchTweets();
		twitterNewSearchFinished = true;
		hideNewTweetsProgressBar();
	}

	@Override
	public void onFacebookLoggedIn() {
		// After login the Facebook page lookup is run again, and its result arrives through
		// onFacebookPageObtained and onPageCanBeLoaded.
		facebookLoginLayout.setVisibility(View.GONE);
		facebookHandler.searchInFacebook();
	}

	@Override
	public void onSessionValid() {
		facebookLoginLayout.setVisibility(View.GONE);
	}

	@Override
	public void onFacebookPageObtained(boolean found) {
		// The not-found message is formatted with the current program title.
		if (found){
			facebookNotFoundTextView.setVisibility(View.INVISIBLE);
		} else {
			facebookNotFoundTextView.setText(String.format(activity.getResources().getString(R.string.facebook_page_not_found), CoreMainActivity.currentAiring.getProgram().getTitle()));
			facebookNotFoundTextView.setVisibility(View.VISIBLE);
		}	
	}

	@Override
	public void onPageCanBeLoaded(String url) {
		// App cache and JavaScript are enabled and scrollbars turned off before the page URL
		// supplied by the handler is loaded.
		WebSettings settings = facebookWebView.getSettings();
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);

		facebookWebView.setScrollbarFadingEnabled(false);
		facebookWebView.setHorizontalScrollBarEnabled(false);
		facebookWebView.setVerticalScrollBarEnabled(false);

		facebookWebView.loadUrl(url);		
	}
}
