/*
 * Builds the main screen. It reads the screen size and layout type, wires the header, the drawer
 * or tablet tab header, the touchpad and the remote panel, shows the home fragment, and then
 * starts loading the channel list, the TV state and the portal configuration. Navigation runs
 * through mainMenuItemClicked and detailsMenuItemClicked, which both end in showFragment replacing
 * the one content container. It also listens for channel-source, TV status, connection and
 * TV-detection events and passes each on to views and fragments. Static fields share the screen
 * size, layout type, chosen airing and image caches with other classes.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.fragment.BaseFragment;
import com.milatia.core.fragment.CastCrewFragment;
import com.milatia.core.fragment.DetailTabsFragment;
import com.milatia.core.fragment.DetailsFragment;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.fragment.FollowmeTVFragment;
import com.milatia.core.fragment.HomeFragment;
import com.milatia.core.fragment.KeyboardFragment;
import com.milatia.core.fragment.PortalFragment;
import com.milatia.core.fragment.RecordingsFragment;
import com.milatia.core.fragment.RemoteFragment;
import com.milatia.core.fragment.SocialFragment;
import com.milatia.core.fragment.TabFragment;
import com.milatia.core.fragment.TVFragment;
import com.milatia.core.fragment.YouTubeVideosFragment;
import com.milatia.core.handler.MouseHandler;
import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.listener.KeyboardListener;
import com.milatia.core.listener.ProgramViewClicked;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.milatia.core.ui.DetailsWithSocialMenuAdapter;
import com.milatia.core.ui.MainMenuAdapter;
import com.milatia.core.ui.TVSearchPopupWindow;
import com.welderia.milatia.R;
import com.welderia.parser.PortalConfig;
import com.welderia.parser.VSPortalServiceListParser;
import com.welderia.supertvcommunicator.AddRecordCommand;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.GetPortalUrlCommand;
import com.welderia.supertvcommunicator.GetSpecialPortalAppsCommand;
import com.welderia.supertvcommunicator.GetStateCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.sqlite.ChannelArrayProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main screen: the header, the drawer menu (or the tablet's tab header), the content fragments,
 * the remote panel, the keyboard and the touchpad. It builds the channel list and listens to the TV.
 */
public class CoreMainActivity extends Activity implements FragmentChangedListener, ProgramViewClicked,
		KeyboardListener, ChannelSourceHandler.ChannelSourceListener, StatusListener, ConnectionListener,
		TVDetectionListener {

	/**
	 * Pixel size of the display, set in onCreate. The content area takes 85% of the height.
	 */
	public static int REAL_SCREEN_WIDTH;
	public static int REAL_SCREEN_HEIGHT;
	/**
	 * Hours per EPG page. It defaults to 3 and onCreate replaces it with the epg_hours_per_page
	 * string resource, which must hold an integer or parseInt throws.
	 */
	public static int HOURS_PER_PAGE = 3;
	/**
	 * True for a phone, meaning a smallest width under 600 dp. It decides between the drawer menu
	 * and the tab header.
	 */
	public static boolean isPhoneLayout = true;
	/**
	 * Cleared by showFragment when it starts an animated change; onCreate resets it to true.
	 */
	public static boolean animationFinished = true;
	/**
	 * Set together with currentAiring when a program is clicked in the EPG.
	 */
	public static boolean newAiringClicked;
	public static VSAiring currentAiring;
	public static PortalConfig portalConfig;
	/**
	 * On a tablet this is the TabFragment in the header slot; on a phone it is null.
	 * onFragmentChanged treats it as the target of "back from details".
	 */
	public static BaseFragment tabFragment;
	public static DetailsFragment detailsFragment;
	/**
	 * Bitmap caches wrapped as synchronized maps, so single calls such as put and get are
	 * synchronized across threads. Iterating over them still needs the map's own lock.
	 */
	public static final Map<String, Bitmap> channelImagesCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	public static final Map<String, Bitmap> programImagesCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Set when the touchpad connection is established; no code in this class clears it.
	 */
	public boolean touchpadSocketConnected;
	public View touchpadLayout;

	private VSSuperTVCommunicator tvCommunicator;
	private ChannelSourceHandler channelSourceHandler;
	private CustomDrawerLayout drawerLayout;
	private ListView drawerList;
	private MainMenuAdapter mainMenuAdapter;
	private DetailsWithSocialMenuAdapter detailsMenuAdapter;
	private TextView titleTextView;
	private TextView lastUpdatedTextView;
	private ImageView tvStatusImageView;
	private SearchView portalSearchView;
	private View tvSearchButton;
	private View contentContainer;
	private View homeScrollView;
	private View keyboardFragmentLayout;
	private SlidingDrawerHandle slidingDrawerHandle;
	private TVSearchPopupWindow tvSearchPopupWindow;
	private final MouseHandler mouseHandler = new MouseHandler();

	private HomeFragment homeFragment;
	private TVFragment tvFragment;
	private RecordingsFragment recordingsFragment;
	private EPGFragment epgFragment;
	private PortalFragment portalFragment;
	private KeyboardFragment keyboardFragment;
	private CastCrewFragment castCrewFragment;
	private YouTubeVideosFragment videosFragment;
	private SocialFragment socialFragment;
	private DetailTabsFragment detailTabsFragment;
	/**
	 * True once the channel array is ready. Until then, returning home does not reload airings.
	 */
	private boolean channelsReady;

	/** 1-based index of the channel with this number in the channel list, 0 when it is not there. */
	public static int currentChannelIndexInChannelArray(int serviceRsn) {
		// Linear search over the list. With channels numbered 5, 7 and 9, number 7 gives 2.
		// ChannelSourceHandler.channelArray is read without a null check, so it must be loaded
		// before this is called.
		List<VSChannel> channels = ChannelSourceHandler.channelArray.getChannelList();
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getChannelNo() == serviceRsn) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of the saved state, so saved fragments are not restored and the
		// screen is rebuilt starting from the home fragment.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		REAL_SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		REAL_SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		isPhoneLayout = getResources().getConfiguration().smallestScreenWidthDp < 600;
		HOURS_PER_PAGE = Integer.parseInt(getString(R.string.epg_hours_per_page));
		animationFinished = true;
		setContentView(R.layout.activity_main);

		tvCommunicator = VSSuperTVCommunicator.getInstance();
		tvCommunicator.init(this);
		// Installs a demo TV when none is set, so later calls to getTV() in askTVState and
		// loadPortalConfig get a TV.
		if (tvCommunicator.getTV() == null) {
			tvCommunicator.setTV(new DemoTV());
		}
		// Registered here and removed in onDestroy, so the communicator singleton stops calling
		// this activity once it is destroyed.
		tvCommunicator.addStatusListener(this);
		tvCommunicator.addConnectionListener(this);

		drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		titleTextView = (TextView) findViewById(R.id.tabTitle);
		lastUpdatedTextView = (TextView) findViewById(R.id.lastUpdatedTextView);
		tvStatusImageView = (ImageView) findViewById(R.id.tvStatusImageView);
		portalSearchView = (SearchView) findViewById(R.id.portalSearchView);
		tvSearchButton = findViewById(R.id.tvSearchButton);
		homeScrollView = findViewById(R.id.homeScrollView);
		contentContainer = findViewById(R.id.fragmentContainer);
		// Sets the content area to 85% of the screen height, so 1920 px gives 1632 px.
		contentContainer.getLayoutParams().height = REAL_SCREEN_HEIGHT * 85 / 100;
		keyboardFragmentLayout = findViewById(R.id.keyboardFragmentLayout);
		touchpadLayout = findViewById(R.id.touchpadLayout);
		slidingDrawerHandle = (SlidingDrawerHandle) findViewById(R.id.remotehandlerview);
		slidingDrawerHandle.setSlideView(findViewById(R.id.bottomdrawer));
		tvSearchPopupWindow = new TVSearchPopupWindow(this);

		mainMenuAdapter = new MainMenuAdapter(this);
		detailsMenuAdapter = new DetailsWithSocialMenuAdapter(this);
		drawerList.setAdapter(mainMenuAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same list shows either the main menu or the details menu. The adapter that
				// is set decides which handler gets the position.
				if (drawerList.getAdapter() == mainMenuAdapter) {
					mainMenuItemClicked(position);
				} else {
					detailsMenuItemClicked(position);
				}
			}
		});
		findViewById(R.id.menu_top_drawer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(drawerList)) {
					drawerLayout.closeDrawer(drawerList);
				} else {
					drawerLayout.openDrawer(drawerList);
				}
			}
		});
		findViewById(R.id.menu_top_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCurrentFragment();
			}
		});
		tvSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvFragment != null) {
					tvFragment.toggleSearchBar();
				}
			}
		});
		// Returns true to consume every touch, so the mouse handler gets the whole gesture and not
		// just the down event.
		touchpadLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				mouseHandler.onTouch(event);
				return true;
			}
		});
		findViewById(R.id.closeTouchpadButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touchpadLayout.setVisibility(View.GONE);
			}
		});
		setPopupTVSearchListeners();
		ArrayList<ImageView> statusViews = new ArrayList<ImageView>();
		statusViews.add(tvStatusImageView);
		handleTVStatusImageView(statusViews);

		getFragmentManager().beginTransaction().add(R.id.remoteFragment, new RemoteFragment()).commit();
		tabFragment = null;
		detailsFragment = null;
		// On a tablet the drawer button is hidden and the tab header fills the header slot. On a
		// phone tabFragment stays null.
		if (!isPhoneLayout) {
			findViewById(R.id.menu_top_drawer).setVisibility(View.GONE);
			tabFragment = new TabFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragmentPlaceHolder, tabFragment).commit();
		}
		homeFragment = new HomeFragment();
		showFragment(homeFragment, false);
		// Runs the queued transactions now, so the home fragment is attached before the channel
		// source starts. onReadyToLoadHome loads airings only when home is attached.
		getFragmentManager().executePendingTransactions();

		// Started after the home fragment exists. The handler reports back through the
		// ChannelSourceListener methods below.
		channelSourceHandler = new ChannelSourceHandler(ChannelArrayProvider.getInstance(this), this, this);
		channelSourceHandler.initializeChannelSource();
		askTVState();
		loadPortalConfig();
	}

	@Override
	protected void onDestroy() {
		tvCommunicator.removeStatusListener(this);
		tvCommunicator.removeConnectionListener(this);
		super.onDestroy();
	}

	/** Replaces the content with the fragment, sliding in from the right (forward) or the left. */
	private void showFragment(Fragment fragment, boolean forward) {
		// The portal fragment gets the header's search view each time it is shown.
		if (fragment == portalFragment) {
			portalFragment.setSearchView(portalSearchView);
		}
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The first fragment appears without animation. Later changes clear animationFinished, and
		// forward picks a right-to-left entry while backward picks left-to-right.
		if (getFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
			animationFinished = false;
			transaction.setCustomAnimations(forward ? R.anim.fragment_right_to_mid : R.anim.fragment_left_to_mid,
					forward ? R.anim.fragment_mid_to_left : R.anim.fragment_mid_to_right);
		}
		transaction.replace(R.id.fragmentContainer, fragment).commit();
		drawerLayout.closeDrawer(drawerList);
	}

	public void mainMenuItemClicked(int position) {
		switch (position) {
		// Positions follow the main menu order: 0 home, 1 TV, 2 recordings, 3 EPG, 4 portal, 5
		// settings, 6 remote panel. The tablet tabs send 0, 1, 2, 3 and 5. Home goes through
		// onFragmentChanged so its airings can reload.
		case 0:
			onFragmentChanged(null, homeFragment);
			break;
		case 1:
			if (tvFragment == null) {
				tvFragment = new TVFragment();
			}
			showFragment(tvFragment, true);
			break;
		case 2:
			// Recordings is built new on each visit, while the TV, EPG and portal fragments are
			// kept and reused.
			showFragment(recordingsFragment = new RecordingsFragment(), true);
			break;
		case 3:
			if (epgFragment == null) {
				epgFragment = new EPGFragment();
			}
			showFragment(epgFragment, true);
			break;
		case 4:
			if (portalFragment == null) {
				portalFragment = new PortalFragment();
			}
			showFragment(portalFragment, true);
			break;
		case 5:
			drawerLayout.closeDrawer(drawerList);
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case 6:
			drawerLayout.closeDrawer(drawerList);
			slidingDrawerHandle.openSlider();
			break;
		}
	}

	private void detailsMenuItemClicked(int position) {
		// Details menu positions: 0 goes back to the main tabs, 1 details, 2 cast and crew, 3
		// videos (built new each time), 4 social, 5 opens the remote panel.
		switch (position) {
		case 0:
			// This pair of arguments is the one onFragmentChanged reads as "back from details". On
			// a phone both tabFragment and the new fragment are null, so the pair still matches.
			onFragmentChanged(BaseFragment.currMainTabFragment, tabFragment);
			break;
		case 1:
			showFragment(detailsFragment, true);
			break;
		case 2:
			if (castCrewFragment == null) {
				castCrewFragment = new CastCrewFragment();
			}
			showFragment(castCrewFragment, true);
			break;
		case 3:
			videosFragment = new YouTubeVideosFragment();
			showFragment(videosFragment, true);
			break;
		case 4:
			if (socialFragment == null) {
				socialFragment = new SocialFragment();
			}
			showFragment(socialFragment, true);
			break;
		case 5:
			drawerLayout.closeDrawer(drawerList);
			slidingDrawerHandle.openSlider();
			break;
		}
	}

	private void refreshCurrentFragment() {
		// Only home, TV, portal and recordings react to refresh. Recordings is replaced by a new
		// instance that slides in backward.
		Fragment current = getFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (current == homeFragment) {
			homeFragment.loadAirings();
		} else if (current == tvFragment) {
			tvFragment.clearAirings();
			tvFragment.loadGridDataItems();
		} else if (current == portalFragment) {
			portalFragment.onRefreshButtonClicked();
		} else if (current == recordingsFragment) {
			showFragment(recordingsFragment = new RecordingsFragment(), false);
		}
	}

	@Override
	public void onFragmentChanged(BaseFragment lastFragment, BaseFragment newFragment) {
		// Checked before the null case below. On a phone tabFragment is null, so a null new
		// fragment coming with the current main tab fragment means back from details. The main
		// menu adapter comes back and the last tab fragment, or home when there is none, slides in
		// backward.
		if (newFragment == tabFragment && lastFragment == BaseFragment.currMainTabFragment) {
			// back from a programme's details
			drawerList.setAdapter(mainMenuAdapter);
			if (!isPhoneLayout) {
				getFragmentManager().beginTransaction().replace(R.id.fragmentPlaceHolder, tabFragment).commit();
			}
			showFragment(lastFragment == null ? homeFragment : lastFragment, false);
		} else if (newFragment == null) {
			showFragment(lastFragment, true);
		} else {
			// A new HomeFragment instance replaces the kept one, so later home actions use it.
			if (newFragment instanceof HomeFragment) {
				homeFragment = (HomeFragment) newFragment;
			}
			showFragment(newFragment, false);
			if (newFragment == homeFragment && channelsReady) {
				// Pending transactions run first, so the home fragment is attached before it loads
				// airings.
				getFragmentManager().executePendingTransactions();
				homeFragment.loadAirings();
			}
		}
	}

	public void showRelatedUIForFragment(BaseFragment fragment) {
		// The tab header and the details tabs leave the title and the header controls unchanged.
		if (fragment == tabFragment || fragment instanceof DetailTabsFragment) {
			return;
		}
		if (fragment instanceof HomeFragment) {
			titleTextView.setText(R.string.label_home);
		} else if (fragment instanceof TVFragment) {
			titleTextView.setText(R.string.label_tv);
		} else if (fragment instanceof RecordingsFragment) {
			titleTextView.setText(R.string.label_recordings);
		} else if (fragment instanceof EPGFragment) {
			titleTextView.setText(R.string.label_epg);
		} else if (fragment instanceof PortalFragment) {
			titleTextView.setText(R.string.label_portal);
		} else if (fragment instanceof DetailsFragment || fragment instanceof CastCrewFragment
				|| fragment instanceof YouTubeVideosFragment || fragment instanceof SocialFragment) {
			// The details screens show the title of the chosen airing, or nothing when no airing
			// is set.
			titleTextView.setText(currentAiring == null ? "" : currentAiring.getProgram().getTitle());
		}
		// Hides the search view on every screen except the portal; nothing here makes it visible.
		if (!(fragment instanceof PortalFragment)) {
			portalSearchView.setVisibility(View.GONE);
		}
		tvSearchButton.setVisibility(fragment instanceof TVFragment ? View.VISIBLE : View.GONE);
		if (fragment instanceof HomeFragment || fragment instanceof TVFragment || fragment instanceof RecordingsFragment
				|| fragment instanceof EPGFragment || fragment instanceof PortalFragment) {
			// Checks the menu row that matches the fragment: home 0, TV 1, recordings 2, EPG 3,
			// portal 4.
			drawerList.setItemChecked(fragment instanceof HomeFragment ? 0 : fragment instanceof TVFragment ? 1
					: fragment instanceof RecordingsFragment ? 2 : fragment instanceof EPGFragment ? 3 : 4, true);
		}
	}

	@Override
	public void epgProgramClicked(VSAiring airing) {
		// Stores the airing statically for the details screens. On a phone the drawer switches to
		// the details menu; on a tablet the details tabs take the header slot. The details
		// fragment is made once and reused.
		currentAiring = airing;
		newAiringClicked = true;
		if (detailsFragment == null) {
			detailsFragment = new DetailsFragment();
		}
		if (isPhoneLayout) {
			drawerList.setAdapter(detailsMenuAdapter);
		} else {
			if (detailTabsFragment == null) {
				detailTabsFragment = new DetailTabsFragment();
			}
			getFragmentManager().beginTransaction().replace(R.id.fragmentPlaceHolder, detailTabsFragment).commit();
		}
		showFragment(detailsFragment, true);
	}

	public void initializeSocialButtons() {
		// Needs detailsFragment created with its buttons in place. Twitter opens the social screen
		// as details menu item 4 does. Facebook does the same but first sets it to start with
		// Facebook.
		detailsFragment.getTwitterButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailsMenuItemClicked(4);
			}
		});
		detailsFragment.getFacebookButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (socialFragment == null) {
					socialFragment = new SocialFragment();
				}
				socialFragment.setStartWithFacebook(true);
				showFragment(socialFragment, true);
			}
		});
	}

	public View getContentFragmentContainer() {
		return contentContainer;
	}

	public View getHomeScrollView() {
		return homeScrollView;
	}

	public SlidingDrawerHandle getSlidingDrawerHandle() {
		return slidingDrawerHandle;
	}

	public void handleLastUpdated(String lastUpdated) {
		// Null or empty clears the text; otherwise the localised label goes in front.
		lastUpdatedTextView.setText(lastUpdated == null || lastUpdated.length() == 0 ? ""
				: getString(R.string.last_updated) + " " + lastUpdated);
	}

	public void saveFavoriteChannels() {
		channelSourceHandler.saveFavoriteChannels();
	}

	/** Shows the TV's state (online, offline or demo) on the given images. */
	public void handleTVStatusImageView(ArrayList<ImageView> views) {
		TV tv = tvCommunicator.getTV();
		// No TV or demo mode shows the demo image before the online state is checked. The drawable
		// id is also stored as the view tag, so other code can read which state is shown.
		int image = tv == null || tv.isInDemoMode() ? R.drawable.tv_demo : tv.isOnline() ? R.drawable.tv_online : R.drawable.tv_offline;
		for (ImageView view : views) {
			view.setImageResource(image);
			view.setTag(image);
		}
	}

	/** The TV status images open the TV popup. */
	public void setPopupTVSearchListeners() {
		View.OnClickListener openPopup = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSearchPopupWindow.show(v, -1);
				tvSearchPopupWindow.displaySavedTV();
			}
		};
		tvStatusImageView.setOnClickListener(openPopup);
		// The details tabs' status image is wired only when that fragment and its image exist at
		// the time of the call.
		if (detailTabsFragment != null && detailTabsFragment.getTvStatusImageView() != null) {
			detailTabsFragment.getTvStatusImageView().setOnClickListener(openPopup);
		}
	}

	public void startTVDetection(int timeout) {
		// The listener is set before detection starts, so no TV found early is missed.
		tvCommunicator.setTVDetectionListener(this);
		tvCommunicator.startDetectTVs(timeout);
	}

	public void cancelMainActivityTasks() {
		tvCommunicator.stopDetectTvs(false);
		if (portalFragment != null && portalFragment.portalAppLoaderTask != null) {
			((android.os.AsyncTask<?, ?, ?>) portalFragment.portalAppLoaderTask).cancel(true);
		}
	}

	/** Shows the message for the TV's answer to an added record or reminder. */
	public void handleRecordRemindResult(String response) {
		int message;
		// A record success and a reminder success share one message. Any answer not listed, null
		// included, gets the generic error.
		if (AddRecordCommand.TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES.equals(response)
				|| AddRecordCommand.TV_RETURN_ADD_OR_DELETE_REMINDER_SUCCES.equals(response)) {
			message = R.string.record_remind_success_exp;
		} else if (AddRecordCommand.TV_RETURN_RECORD_ERROR.equals(response) || AddRecordCommand.TV_RETURN_RECORD_TIME_ERROR.equals(response)) {
			message = R.string.record_error_exp;
		} else if (AddRecordCommand.TV_RETURN_RECORD_INVALID_PARAMETER.equals(response)
				|| AddRecordCommand.TV_RETURN_REMINDER_INVALID_PARAMETER.equals(response)) {
			message = R.string.record_invalid_parameter_exp;
		} else if (AddRecordCommand.TV_RETURN_RECORD_CHANNEL_NOT_EXIST.equals(response)
				|| AddRecordCommand.TV_RETURN_REMINDER_CHANNEL_NOT_EXIST.equals(response)) {
			message = R.string.record_channel_not_exist_exp;
		} else if (AddRecordCommand.TV_RETURN_RECORD_USB_NO_SPACE.equals(response)) {
			message = R.string.usb_no_space_error;
		} else if (AddRecordCommand.TV_RETURN_RECORD_USB_NEEDS_FORMAT.equals(response)) {
			message = R.string.usb_need_format_error;
		} else if (AddRecordCommand.TV_RETURN_RECORD_MAX_TIME_EXCEEDED.equals(response)) {
			message = R.string.record_error_max_time_exceeded;
		} else if (AddRecordCommand.TV_RETURN_RECORD_ALREADY_SET.equals(response)) {
			message = R.string.record_error_already_set;
		} else if (AddRecordCommand.TV_RETURN_RECORD_CANNOT_ADDED.equals(response)) {
			message = R.string.record_error_can_not_added;
		} else if (AddRecordCommand.TV_RETURN_RECORD_CONFLICTING.equals(response)) {
			message = R.string.record_error_conflicting;
		} else if (AddRecordCommand.TV_RETURN_REMINDER_ERROR.equals(response) || AddRecordCommand.TV_RETURN_REMINDER_TIME_ERROR.equals(response)) {
			message = R.string.reminder_error_exp;
		} else if (AddRecordCommand.TV_RETURN_REMINDER_MAX_NUMBER_OF_TIMER_REACHED.equals(response)) {
			message = R.string.record_error_max_number_of_timer_reached;
		} else if (AddRecordCommand.TV_RETURN_REMINDER_CONFLICTING.equals(response)) {
			message = R.string.timer_error_conflicting;
		} else {
			message = R.string.record_remind_generic_error_exp;
		}
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void openKeyboard() {
		if (keyboardFragment == null) {
			keyboardFragment = new KeyboardFragment();
			getFragmentManager().beginTransaction().add(R.id.keyboardFragmentLayout, keyboardFragment).commit();
			getFragmentManager().executePendingTransactions();
		} else {
			keyboardFragment.handleKeyboardStatus();
		}
		keyboardFragment.isUserWriting = true;
		keyboardFragmentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void closeKeyboard(boolean forceClose) {
		if (keyboardFragment != null) {
			keyboardFragment.isUserWriting = false;
			if (forceClose && keyboardFragment.keyboardHandler != null) {
				keyboardFragment.keyboardHandler.handleClosed();
			}
		}
		keyboardFragmentLayout.setVisibility(View.GONE);
	}

	/** Asks the TV for its special portal apps, its portal URL and its state. */
	private void askTVState() {
		// Nothing is asked of an offline TV. Of the three answers, only the state is stored on the
		// TV; the other two are ignored.
		if (!tvCommunicator.getTV().isOnline()) {
			return;
		}
		new GetSpecialPortalAppsCommand() {
			@Override
			public void onResponseReady(String specialApps) {
			}

			@Override
			public void onFailure(BaseCommand.StatusCode status) {
			}
		}.sendToTV();
		new GetPortalUrlCommand() {
			@Override
			public void onResponseReady(String portalUrl) {
			}

			@Override
			public void onFailure(BaseCommand.StatusCode status) {
			}
		}.sendToTV();
		new GetStateCommand() {
			@Override
			public void onResponseReady(TV.TVState state) {
				tvCommunicator.getTV().setTvState(state);
			}

			@Override
			public void onFailure(BaseCommand.StatusCode status) {
			}
		}.sendToTV();
	}

	/** Loads the portal configuration of the TV off the UI thread; Portal is enabled when it allows. */
	private void loadPortalConfig() {
		final TV tv = tvCommunicator.getTV();
		// Skipped in demo mode or without a MAC address, because the configuration is looked up by
		// the TV's MAC address.
		if (tv.isInDemoMode() || tv.getMacAddress() == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lookup runs on a plain thread. The result is stored, even when null, and the
				// menu is changed only on the UI thread.
				final PortalConfig config = VSPortalServiceListParser.getInstance().getPortalConfig(tv.getMacAddress());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						portalConfig = config;
						if (config != null && config.isPortalEnable()) {
							mainMenuAdapter.enablePortal();
							mainMenuAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	// ChannelSourceListener

	@Override
	public void onPreGetActiveChannelList() {
	}

	@Override
	public void onGetActiveChannelListSuccess() {
	}

	@Override
	public void onGetActiveChannelListFailure() {
		// The dialog is posted to the UI thread, so it shows correctly whichever thread reports
		// the failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(CoreMainActivity.this).setTitle(R.string.get_channel_list_failed_title)
						.setMessage(R.string.get_channel_list_failed).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	@Override
	public void onChannelArrayPreParse() {
	}

	@Override
	public void onChannelArrayReady() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Enables the EPG and TV menu items, and lets onFragmentChanged reload home
				// airings.
				channelsReady = true;
				mainMenuAdapter.enableEPGAndTVMenus();
				mainMenuAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onNoChannelsOnTVAndNoSavedChannels() {
	}

	@Override
	public void onReadyToLoadHome() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Home loads its airings only while it is attached; another screen may have
				// replaced it.
				if (homeFragment.isAdded()) {
					homeFragment.loadAirings();
				}
			}
		});
	}

	@Override
	public void onTVChannelsCheckFinished(boolean areTVChannelsChanged) {
		// On a changed channel list the user is told and the whole channel source is set up again.
		// The dialog is shown directly, so this callback must arrive on the UI thread.
		if (areTVChannelsChanged) {
			new AlertDialog.Builder(this).setMessage(R.string.channel_list_has_changed).setPositiveButton(R.string.ok, null).show();
			channelSourceHandler.initializeChannelSource();
		}
	}

	// StatusListener

	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {
		// Any keyboard state other than CLOSED opens the keyboard.
		if (keyboardState == TV.KeyboardState.CLOSED) {
			closeKeyboard(false);
		} else {
			openKeyboard();
		}
	}

	@Override
	public void onChannelListChanged() {
		channelSourceHandler.getUpdatedActiveChannelList();
	}

	@Override
	public void onOpenBrowserStateChanged(boolean isOpen) {
		if (!isOpen) {
			touchpadLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTVShutDown() {
		// Only refreshes the status image from the TV's current state. The connection callbacks
		// below reuse it for the same purpose.
		ArrayList<ImageView> statusViews = new ArrayList<ImageView>();
		statusViews.add(tvStatusImageView);
		handleTVStatusImageView(statusViews);
	}

	@Override
	public void onRecordingListChanged() {
		if (recordingsFragment != null && recordingsFragment.isAdded()) {
			recordingsFragment.showRecordings();
		}
	}

	@Override
	public void onReminderListChanged() {
		onRecordingListChanged();
	}

	@Override
	public void onPortalStateChanged(boolean isOpen) {
	}

	@Override
	public void onFollowMeTVStopped() {
		// Acts only when follow-me TV is the content. It clicks the followMeButton view in code,
		// so its click handler runs as if the user had pressed it.
		if (getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FollowmeTVFragment) {
			findViewById(R.id.followMeButton).performClick();
		}
	}

	// ConnectionListener

	@Override
	public void onConnectionEstablished() {
		// A new connection refreshes the status image and asks the TV for its state again.
		onTVShutDown();
		askTVState();
	}

	@Override
	public void onConnectionProblemOccured(int reason) {
		onTVShutDown();
	}

	@Override
	public void onTouchpadConnectionEstablished() {
		touchpadSocketConnected = true;
		touchpadLayout.setVisibility(View.VISIBLE);
	}

	// TVDetectionListener: the TV popup's list

	@Override
	public int onTVFound(TV tv) {
		// Ignores TVs whose upper-cased name lacks the fixed string. The saved TV, matched by MAC
		// address ignoring case, has its popup entry updated; any other TV is added. Always
		// returns 0.
		if (!tv.getName().toUpperCase(Locale.ENGLISH).contains("HITACHI")) {
			return 0;
		}
		TV savedTV = VSSuperTVCommunicator.getSavedTV(this);
		if (savedTV != null && savedTV.getMacAddress().equalsIgnoreCase(tv.getMacAddress())) {
			tvSearchPopupWindow.updateSavedTV(tv);
		} else {
			tvSearchPopupWindow.addItem(tv);
		}
		return 0;
	}

	@Override
	public void onTvDetectionStopped(boolean reason) {
		// The popup's refresh button animates from the start of detection until it stops.
		tvSearchPopupWindow.animateRefreshButton(false);
	}

	@Override
	public void onTvDetectionStarted() {
		tvSearchPopupWindow.animateRefreshButton(true);
	}
}
