/*
 * Shows the details of one airing, taken from CoreMainActivity.currentAiring, and lets the user
 * tune the TV to it, record it or set a reminder. The layout and its views are built once in
 * onCreate. onCreateView refills them only when CoreMainActivity.newAiringClicked is set: it
 * clears the old content, loads images from caches or through a thread pool, enables buttons from
 * the TV state and the airing's times, and parses program and series details on a worker thread
 * before posting them back to the UI thread. On tablet layouts a child SocialFragment is attached
 * and refreshed for each airing, and its listener opens a dialog for writing a tweet. Remote key
 * presses and record and reminder requests reach the TV as command objects.
 */
package com.milatia.core.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.listener.TwitterTweetListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.ui.AiringCategoryUI;
import com.milatia.core.ui.DateUtil;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.AddRecordCommand;
import com.welderia.supertvcommunicator.AddReminderCommand;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSChannelFromTV;
import com.welderia.supertvcommunicator.VSRecordFromTV;
import com.welderia.supertvcommunicator.VSReminderFromTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;
import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.welderia.vsgracenoteparser.VSSeries;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DetailsFragment extends BaseFragment {

	private VSAiring currentAiring; // the airing to be shown
	/**
	 * Built from the airing's owner channel in onCreateView and used as the target channel of the
	 * record and reminder commands.
	 */
	private VSChannelFromTV channelFromTV;
	/**
	 * Rebuilt for each new airing by initializeTimedObjects, so record and reminder requests
	 * always carry the times of the airing on screen.
	 */
	private VSRecordFromTV recordTimedObject;
	private VSReminderFromTV remindTimedObject;
	private ImageView airingImageView, channelLogoImageView;
	private TextView titleTextView, categoryTextView, hourAndDateTextView, episodeTitleTextView, episodeSummaryTextView,
			seriesSynopsisTextView, seriesTitleTextView, airingStatusTextView, episodeNoAndTitleTextView;
	private Button watchNowButton, recordButton, remindMeButton;
	private View episodeAndSeriesInfoScrollView, facebookButton, twitterButton;
	/**
	 * Line cap for the episode summary on tablet layouts when a series synopsis is also shown; set
	 * from the screen height in onCreate.
	 */
	private int episodeInfoMaxLines;
	private LinearLayout detailsLayout;
	/**
	 * One listener serves all three bottom buttons and picks the action by comparing the clicked
	 * view's identity with each button field.
	 */
	private OnClickListener bottomButtonsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == watchNowButton)
				watchNowClicked();
			else if (v == recordButton)
				recordClicked();
			else if (v == remindMeButton)
				remindMeClicked();
		}
	};
	private SocialFragment socialFragment;
	/**
	 * Registered on the SocialFragment on tablet layouts; when the social panel opens its
	 * send-tweet window, this shows the compose dialog.
	 */
	private TwitterTweetListener twitterTweetListener = new TwitterTweetListener() {
		@Override
		public void onSendTweetWindowOpened() {
			showTwitterSendLayout();
		}
	};
	private Dialog tweetDialog;
	private ImageButton exitTweetLayoutImageButton, sendTweetImageButton;
	private EditText tweetText;
	private TextView tweetTextCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("DetailsFragment onCreate");

		// On a restore the method returns before inflating or looking up any view, so every view
		// field stays null on that path.
		if (savedInstanceState != null)
			return;
		// The layout is inflated here rather than in onCreateView, so the same view tree and its
		// references survive each time the view is recreated; onCreateView only returns and
		// refreshes it.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.currentAiring = CoreMainActivity.currentAiring;

		// details fragment view
		detailsLayout = (LinearLayout) inflater.inflate(R.layout.fragment_details, null);
		detailsLayout.setDrawingCacheEnabled(true);
		airingImageView = (ImageView) detailsLayout.findViewById(R.id.airingImageView);
		titleTextView = (TextView) detailsLayout.findViewById(R.id.title);
		categoryTextView = (TextView) detailsLayout.findViewById(R.id.category1TextView);
		hourAndDateTextView = (TextView) detailsLayout.findViewById(R.id.hourAndDate);
		channelLogoImageView = (ImageView) detailsLayout.findViewById(R.id.channelIcon);
		episodeTitleTextView = (TextView) detailsLayout.findViewById(R.id.episodeTitle);
		episodeSummaryTextView = (TextView) detailsLayout.findViewById(R.id.episodeInfo);
		// Tablet summaries scroll inside the TextView. On phones the text grows and the outer
		// scroll view scrolls instead.
		if (!CoreMainActivity.isPhoneLayout)
			episodeSummaryTextView.setMovementMethod(new ScrollingMovementMethod());
		seriesTitleTextView = (TextView) detailsLayout.findViewById(R.id.seriesTitle);
		seriesSynopsisTextView = (TextView) detailsLayout.findViewById(R.id.seriesInfo);
		if (!CoreMainActivity.isPhoneLayout)
			seriesSynopsisTextView.setMovementMethod(new ScrollingMovementMethod());
		episodeNoAndTitleTextView = (TextView) detailsLayout.findViewById(R.id.episodeNoAndTitle);
		airingStatusTextView = (TextView) detailsLayout.findViewById(R.id.airingStatus);
		episodeAndSeriesInfoScrollView = detailsLayout.findViewById(R.id.episodeAndSeriesInfoScrollView);

		// bottom three buttons
		watchNowButton = (Button) detailsLayout.findViewById(R.id.watchNowButton);
		watchNowButton.setOnClickListener(bottomButtonsClickListener);
		recordButton = (Button) detailsLayout.findViewById(R.id.recordButton);
		recordButton.setOnClickListener(bottomButtonsClickListener);
		remindMeButton = (Button) detailsLayout.findViewById(R.id.remindMeButton);
		remindMeButton.setOnClickListener(bottomButtonsClickListener);

		if (CoreMainActivity.isPhoneLayout) {
			twitterButton = detailsLayout.findViewById(R.id.twitterShortcut);
			facebookButton = detailsLayout.findViewById(R.id.facebookShortcut);
			// On phones the share shortcuts live in this layout, so their references are taken
			// before the activity sets up the social buttons.
			activity.initializeSocialButtons();
		}
		calculateEpisodeInfoMaxLines();
		// Widening the touch areas is posted to each button's parent, so it runs after layout,
		// when the hit rectangles have real sizes.
		delegateTouches();
		setTextSizes();
		// The SocialFragment is placed in this layout's container through the fragment manager;
		// the tweet listener is set right after the commit.
		if (!CoreMainActivity.isPhoneLayout) {
			socialFragment = new SocialFragment();
			fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.socialFragmentContainer, socialFragment);
			fragmentTransaction.commit();
			socialFragment.setTwitterTweetListener(twitterTweetListener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("DetailsFragment onCreateView");
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// Marks this fragment as the one on screen in the shared base-class field.
		currFragment = this;

		// The refill happens only when another screen has flagged a new airing; otherwise the
		// layout is returned with its earlier content. The flag is cleared first so a later view
		// recreation does not redo the work.
		if (CoreMainActivity.newAiringClicked) { // update UI
			CoreMainActivity.newAiringClicked = false;
			this.currentAiring = CoreMainActivity.currentAiring;

			// Old text, images and backgrounds from the previous airing are cleared before the new
			// values are filled in.
			resetData();
			// The social panel is refreshed only once it has a view. It clears the tweets,
			// searches for the program title, selects the search-tweets tab and reruns the
			// Facebook search.
			if (!CoreMainActivity.isPhoneLayout && socialFragment.getView() != null) {
				socialFragment.clearTweets();

				socialFragment.initializeSearch(currentAiring.getProgram().getTitle());
				socialFragment.checkTwitter();

				socialFragment.setSearchText(currentAiring.getProgram().getTitle());
				socialFragment.toggleSocialTabButtons(false, true); // Twitter
				socialFragment.toggleTwitterButtons(true, false, false); // SearchTwitter

				socialFragment.clearWebPage();
				socialFragment.getFacebookHandler().searchInFacebook();
			}

			titleTextView.setText(this.currentAiring.getProgram().getTitle());
			hourAndDateTextView.setText(findHourAndDate());
			categoryTextView.setText(findCategory());

			channelFromTV = this.currentAiring.getOwnerChannel().convertToChannelFromTV();

			// Must run before the buttons are toggled and clicked, because the record and reminder
			// commands read the timed objects built here.
			initializeTimedObjects();
			toggleBottomButtonsAndAiringStatus();

			// The channel logo comes from the bitmap cache keyed by the channel ID when present;
			// otherwise a pool task loads it into the logo view.
			if (currentAiring.getOwnerChannel().getImgURL() != null) {
				// for the channel logo in air life
				Bitmap logo = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
				if (logo != null) {
					channelLogoImageView.setImageBitmap(logo);
				} else {
					ImageThreadPoolExecutor pool = ImageThreadPoolExecutor.getInstance();
					DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
							this.currentAiring.getOwnerChannel(), channelLogoImageView);
					pool.getThreadPool().execute(task);
				}
			}
			String airingImg = currentAiring.getProgram().getImgURL();
			String channelLogo = currentAiring.getOwnerChannel().getImgURL();

			// The large image prefers the program image. When the program has no image URL, the
			// channel logo is used instead, from the cache or through a pool task aimed at the
			// same airing image view.
			if (airingImg != null) {

				Bitmap airing = CoreMainActivity.programImagesCache.get(currentAiring.getProgram().getGnID());
				if (airing == null) {
					ImageThreadPoolExecutor pool = ImageThreadPoolExecutor.getInstance();

					DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(currentAiring.getProgram(),
							airingImageView);
					pool.getThreadPool().execute(task);

				} else {
					airingImageView.setImageBitmap(airing);
				}
			} else {
				if (channelLogo != null) {// if we couldn't find the airing
											// image.
					// we get the channel image.

					Bitmap logo = CoreMainActivity.channelImagesCache.get(currentAiring.getOwnerChannel().getGnID());
					if (logo == null) {

						ImageThreadPoolExecutor pool = ImageThreadPoolExecutor.getInstance();

						DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(
								currentAiring.getOwnerChannel(), airingImageView);
						pool.getThreadPool().execute(task);

					}

					else {
						airingImageView.setImageBitmap(logo);
					}

				}
			}

			airingImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImageFullSize(airingImageView);
				}
			});

			// Returning true consumes every touch that reaches the layout's background, so it is
			// not passed on to the views behind this fragment.
			detailsLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}

			});

			// Started last, after the text and buttons are set. It fills the episode and series
			// fields asynchronously.
			loadProgramDetails();
		}
		return detailsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("DetailsFragment onActivityCreated");

	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("DetailsFragment onResume");

		if (socialFragment != null && !CoreMainActivity.isPhoneLayout) {
			// Drops focus from the social search box each time the fragment returns to the
			// foreground.
			socialFragment.clearSearchFocus();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.out.println("DetailsFragment onDestroyView");

		if (socialFragment != null && !CoreMainActivity.isPhoneLayout) {
			// airingImageView only provides a window token for hiding the soft keyboard when the
			// view is torn down.
			socialFragment.closeVirtualKeyboard(airingImageView);
		}

	}

	/**
	 * Set only in the phone layout; null on tablets.
	 */
	public View getTwitterButton() {
		return twitterButton;
	}

	public View getFacebookButton() {
		return facebookButton;
	}

	/**
	 * Scans the channel list for a service handle equal to the given channel's, compared with ==.
	 * It returns false when the list is empty or has no match.
	 */
	public boolean isCurrentChannelOnTV(VSChannel channel) {
		for (int i = 0; i < ChannelSourceHandler.channelArray.getChannelList().size(); i++) {
			VSChannel tvChannel = (VSChannel) ChannelSourceHandler.channelArray.getChannelList().get(i);
			if (channel.getServiceHandle() == tvChannel.getServiceHandle()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On phones the optional episode and series views are hidden with GONE until
	 * loadProgramDetails finds content for them. On tablets they stay visible but transparent,
	 * scrolled to the top, with scroll bars off and the summary capped at 15 lines.
	 */
	private void resetData() {
		airingImageView.setImageDrawable(null);
		channelLogoImageView.setImageDrawable(null);

		titleTextView.setText("");
		categoryTextView.setText("");
		hourAndDateTextView.setText("");
		episodeTitleTextView.setText("");
		if (CoreMainActivity.isPhoneLayout)
			episodeTitleTextView.setVisibility(View.GONE);
		else
			episodeTitleTextView.setBackgroundColor(Color.TRANSPARENT);
		episodeSummaryTextView.setText("");
		if (CoreMainActivity.isPhoneLayout)
			episodeSummaryTextView.setVisibility(View.GONE);
		else {
			episodeSummaryTextView.scrollTo(0, 0);
			episodeSummaryTextView.setVerticalScrollBarEnabled(false);
			episodeSummaryTextView.setBackgroundColor(Color.TRANSPARENT);
			episodeSummaryTextView.setMaxLines(15);
		}
		seriesTitleTextView.setText("");
		if (CoreMainActivity.isPhoneLayout)
			seriesTitleTextView.setVisibility(View.GONE);
		else
			seriesTitleTextView.setBackgroundColor(Color.TRANSPARENT);
		seriesSynopsisTextView.setText("");
		if (CoreMainActivity.isPhoneLayout)
			seriesSynopsisTextView.setVisibility(View.GONE);
		else {
			seriesSynopsisTextView.scrollTo(0, 0);
			seriesSynopsisTextView.setVerticalScrollBarEnabled(false);
			seriesSynopsisTextView.setBackgroundColor(Color.TRANSPARENT);
		}
		episodeNoAndTitleTextView.setText("");
		airingStatusTextView.setText("");
	}

	/**
	 * Builds start time, " - ", end time and " / ", then adds a "today" or "tomorrow" label or a
	 * full date from DateUtil. For an airing starting tomorrow the result ends with the tomorrow
	 * string resource.
	 */
	private String findHourAndDate() {
		String dateAndTime = DateUtil.getTimeFromDate(currentAiring.getStartDate()) + " - "
				+ DateUtil.getTimeFromDate(currentAiring.getEndDate()) + " / ";
		if (DateUtil.isToday(currentAiring.getStartDate())) {
			dateAndTime += getResources().getString(R.string.today);
		} else if (DateUtil.isTomorrow(currentAiring.getStartDate())) {
			dateAndTime += getResources().getString(R.string.tomorrow);
		} else {
			dateAndTime += DateUtil.getDateForDetails(currentAiring.getStartDate(), activity);
		}
		return dateAndTime;
	}

	private void initializeTimedObjects() {
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		inDateFormat.setTimeZone(timeZone);

		// The record and reminder objects get identical start, end and option values; only the
		// command that later sends them differs.
		recordTimedObject = new VSRecordFromTV();
		recordTimedObject.setStartDateTime(currentAiring.getStartDate());
		recordTimedObject.setEndDateTime(currentAiring.getEndDate());
		recordTimedObject.setPlayback("p");
		recordTimedObject.setRepeatOptions("o");
		recordTimedObject.setChange("a");

		remindTimedObject = new VSReminderFromTV();
		remindTimedObject.setStartDateTime(currentAiring.getStartDate());
		remindTimedObject.setEndDateTime(currentAiring.getEndDate());
		remindTimedObject.setPlayback("p");
		remindTimedObject.setRepeatOptions("o");
		remindTimedObject.setChange("a");
	}

	/**
	 * Each text size is the real screen height in pixels divided by a multiplier parsed from a
	 * string resource, then cut to an int. For example, a height of 720 and a multiplier of 24
	 * give 30 px. A resource that is not a number makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	private void setTextSizes() {
		float airingTitleMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_airing_title_text_size_multiplier));
		float categoryMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_category_text_size_multiplier));
		float hourAndDateMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_hour_and_date_text_size_multiplier));
		float episodeTitleMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_episode_title_text_size_multiplier));
		float episodeSummaryMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_episode_summary_text_size_multiplier));
		float seriesTitleMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_series_title_text_size_multiplier));
		float seriesSynopsisMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_series_synopsis_text_size_multiplier));
		float episodeNoAndTitleMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_episode_no_and_title_text_size_multiplier));
		float airingStatusMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_airing_status_text_size_multiplier));
		float bottomButtonsMultiplier = Float.parseFloat(activity.getResources().getString(
				R.string.details_bottom_buttons_text_size_multiplier));

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / airingTitleMultiplier));
		categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / categoryMultiplier));
		hourAndDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / hourAndDateMultiplier));
		episodeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeTitleMultiplier));
		episodeSummaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeSummaryMultiplier));
		seriesTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / seriesTitleMultiplier));
		seriesSynopsisTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / seriesSynopsisMultiplier));
		episodeNoAndTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / episodeNoAndTitleMultiplier));
		airingStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / airingStatusMultiplier));
		watchNowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsMultiplier));
		recordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsMultiplier));
		remindMeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (CoreMainActivity.REAL_SCREEN_HEIGHT / bottomButtonsMultiplier));
	}

	/**
	 * The cases are: TV offline disables all buttons and leaves the status text untouched; the
	 * airing has ended disables all and shows the ended label; the airing is running enables only
	 * watch now; the airing is in the future enables record and reminder. The comparisons are
	 * strict, so at an instant exactly equal to the start or end time no branch runs and the
	 * buttons keep their earlier state.
	 */
	private void toggleBottomButtonsAndAiringStatus() {
		Date currentDateAndTime = new Date();
		if (!tvCommunicator.getTV().isOnline()) {
			toggleBottomButtons(false, false, false);
		} else if (currentDateAndTime.compareTo(currentAiring.getEndDate()) > 0) {
			toggleBottomButtons(false, false, false);
			this.airingStatusTextView.setText(getResources().getString(R.string.details_airing_ended));

		} else if ((currentDateAndTime.compareTo(currentAiring.getStartDate()) > 0)
				&& (currentDateAndTime.compareTo(currentAiring.getEndDate()) < 0)) {
			toggleBottomButtons(true, false, false);
			this.airingStatusTextView.setText(getResources().getString(R.string.details_airing_continues));

		} else if (currentDateAndTime.compareTo(currentAiring.getStartDate()) < 0) {
			toggleBottomButtons(false, true, true);
			this.airingStatusTextView.setText("");
		}
	}

	/**
	 * Disabled buttons are drawn at 40% opacity. Record is further enabled only when the TV
	 * reports the "PVR" app as enabled, whatever the caller passes.
	 */
	private void toggleBottomButtons(boolean watchNowEnable, boolean recordEnable, boolean remindMeEnable) {
		watchNowButton.setEnabled(watchNowEnable);
		watchNowButton.setAlpha(watchNowEnable ? 1.0f : 0.4f);

		boolean playbackIsEnabledOnDevice = VSSuperTVCommunicator.getInstance().getTV().isAppEnabled("PVR");
		recordEnable &= playbackIsEnabledOnDevice;

		recordButton.setEnabled(recordEnable);
		recordButton.setAlpha(recordEnable ? 1.0f : 0.4f);
		remindMeButton.setEnabled(remindMeEnable);
		remindMeButton.setAlpha(remindMeEnable ? 1.0f : 0.4f);
	}

	/**
	 * The channel number is sent digit by digit as remote key commands, for example 105 becomes
	 * BUTTON_1, BUTTON_0, BUTTON_5 with a 300 ms sleep after each. When the TV is in PORTAL state,
	 * an exit key is sent first and the digits start 3000 ms later. Send failures are not acted
	 * on.
	 */
	private void watchNowClicked() {
		int timeToWait = 0;
		TV.TVState tvState = VSSuperTVCommunicator.getInstance().getTV().getTvState();
		System.out.println("watchNowClicked. TVState = " + tvState);
		if (tvState == TV.TVState.PORTAL) {
			timeToWait = 3000;

			new RemoteCommand("BUTTON_EXIT") {
				public void onFailure(BaseCommand.StatusCode errorCode) {
				};
			}.sendToTV();
		}

		// The Handler is bound to the looper of the thread that calls this method, so the digit
		// loop and its sleeps run on that thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				char[] chars = (currentAiring.getOwnerChannel().getChannelNo() + "").toCharArray();
				for (int i = 0; i < chars.length; i++) {
					String command = "BUTTON_" + chars[i];
					RemoteCommand rc = new RemoteCommand(command) {
						public void onFailure(BaseCommand.StatusCode errorCode) {
						};
					};
					rc.sendToTV();

					try {
						Thread.currentThread().sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, timeToWait);
	}

	/**
	 * Sends a reminder request for the current channel, labelled "title - channel name". The TV's
	 * response goes to the activity's shared record/remind result handler, and failures are not
	 * acted on.
	 */
	private void remindMeClicked() {
		AddReminderCommand arc = new AddReminderCommand(channelFromTV, currentAiring.getProgram().getTitle() + " - "
				+ channelFromTV.getName(), remindTimedObject) {
			public void onResponseReady(String response) {
				activity.handleRecordRemindResult(response);
			};

			public void onFailure(BaseCommand.StatusCode errorCode) {
			};
		};
		arc.sendToTV();
	}

	/**
	 * Same flow as remindMeClicked, but with an AddRecordCommand and the record timed object.
	 */
	private void recordClicked() {
		AddRecordCommand arc = new AddRecordCommand(channelFromTV, currentAiring.getProgram().getTitle() + " - "
				+ channelFromTV.getName(), recordTimedObject) {
			public void onResponseReady(String response) {
				activity.handleRecordRemindResult(response);
			};

			public void onFailure(BaseCommand.StatusCode errorCode) {
			};
		};
		arc.sendToTV();
	}

	/**
	 * Opens a full-screen popup with the bitmap now shown in the image view. It returns early when
	 * no image has loaded yet. A tap anywhere on the popup content dismisses it.
	 */
	private void showImageFullSize(ImageView airingImageView) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.fragment_details_airing_full_size, null);
		ImageView airingImage = (ImageView) container.findViewById(R.id.fullAiringImageView);
		// The cast expects a BitmapDrawable, which is what setImageBitmap installs.
		BitmapDrawable currImg = (BitmapDrawable) airingImageView.getDrawable();
		if (currImg == null)
			return;
		airingImage.setImageBitmap(currImg.getBitmap());
		final PopupWindow popUpWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable lets the focusable popup close on outside touches and the back
		// key.
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popUpWindow.isShowing()) {
					popUpWindow.dismiss();
				}
			}

		});
		popUpWindow.showAtLocation(airingImageView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Uses only the first category of the program: the level-one name, then a newline and the
	 * level-two name when present. With no categories the result is empty. With only a level-two
	 * name the result begins with the newline.
	 */
	private String findCategory() {
		String categoryAndSubCategory = "";
		if (currentAiring.getProgram().getCategories().size() != 0
				&& currentAiring.getProgram().getCategories().get(0) != null) {
			if (((VSIPGCategory) currentAiring.getProgram().getCategories().get(0)).getIpgCategoryL1() != null) {
				categoryAndSubCategory = AiringCategoryUI.getL1Category(activity,
						((VSIPGCategory) currentAiring.getProgram().getCategories().get(0)).getL1ID());

			}
			if (((VSIPGCategory) currentAiring.getProgram().getCategories().get(0)).getIpgCategoryL2() != null) {

				categoryAndSubCategory += "\n"
						+ AiringCategoryUI.getL2Category(activity,
								((VSIPGCategory) currentAiring.getProgram().getCategories().get(0)).getL2ID());
			}
		}
		return categoryAndSubCategory;
	}

	/**
	 * Program and series parsing runs on a new thread. The view updates are then posted to the UI
	 * thread, because views may only be changed there.
	 */
	public void loadProgramDetails() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentAiring.getProgram().parse(activity);
				final VSSeries series = currentAiring.getProgram().getSeries();
				if (series != null) {
					series.parse(activity);
				}

				// The cast-and-crew flag is reset after parsing finishes, before the UI update is
				// posted.
				CastCrewFragment.newCastCrewLoaded = false;

				// UPDATE UI ON MAIN THREAD
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentAiring.getProgram().getSubTitle() != null) {
							episodeTitleTextView.setText(currentAiring.getProgram().getSubTitle());
							episodeTitleTextView.setBackgroundColor(Color.rgb(242, 242, 242));
							if (CoreMainActivity.isPhoneLayout)
								episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));

							// An episode number of 0 means no episode prefix. For example, episode
							// 3 with subtitle Pilot gives the episode label, then "3 / ", then the
							// quoted "Pilot".
							if (currentAiring.getProgram().getEpisodeNum() != 0) {
								episodeNoAndTitleTextView.setText(getString(R.string.episode)
										+ currentAiring.getProgram().getEpisodeNum() + " / ");
							}
							episodeNoAndTitleTextView.append("\"" + currentAiring.getProgram().getSubTitle() + "\"");
						}
						if (currentAiring.getProgram().getSynopsis() != null) {
							episodeSummaryTextView.setText(currentAiring.getProgram().getSynopsis());
							if (CoreMainActivity.isPhoneLayout) {
								episodeSummaryTextView.setVisibility(View.VISIBLE);
								episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));
							} else {
								episodeSummaryTextView.setBackgroundColor(Color.rgb(242, 242, 242));
								episodeSummaryTextView.setVerticalScrollBarEnabled(true);
							}

						}
						// The series block needs seasons and a synopsis. On tablets it also lowers
						// the summary cap from 15 lines to episodeInfoMaxLines to leave room for
						// the series text.
						if (series != null && series.getSeasons() != null && series.getSynopsis() != null) {
							if (CoreMainActivity.isPhoneLayout) {
								seriesTitleTextView.setText(currentAiring.getProgram().getTitle());
								seriesTitleTextView.setVisibility(View.VISIBLE);
								seriesSynopsisTextView.setText(series.getSynopsis());
								seriesSynopsisTextView.setVisibility(View.VISIBLE);
								episodeAndSeriesInfoScrollView.setBackgroundColor(Color.rgb(242, 242, 242));
							} else {
								episodeSummaryTextView.setMaxLines(episodeInfoMaxLines);
								seriesTitleTextView.setText(currentAiring.getProgram().getTitle());
								seriesSynopsisTextView.setText(series.getSynopsis());
								seriesTitleTextView.setBackgroundColor(Color.rgb(242, 242, 242));
								seriesSynopsisTextView.setBackgroundColor(Color.rgb(242, 242, 242));
								seriesSynopsisTextView.setVerticalScrollBarEnabled(true);
							}

						}

					}

				});

			}
		}).start();
	}

	/**
	 * Buckets the screen height: below 570 px gives 4 lines, below 760 px gives 5, otherwise 6.
	 * For example, a height of 600 gives 5.
	 */
	private void calculateEpisodeInfoMaxLines() {
		if (CoreMainActivity.REAL_SCREEN_HEIGHT < 570) {
			episodeInfoMaxLines = 4;
		} else if (CoreMainActivity.REAL_SCREEN_HEIGHT < 760) {
			episodeInfoMaxLines = 5;
		} else {
			episodeInfoMaxLines = 6;
		}
	}

	/**
	 * Each button's hit rectangle is widened by 80 px on the left and on the right, so a 200 px
	 * wide button accepts touches across 360 px. A view keeps a single TouchDelegate, and setting
	 * one replaces any earlier one on that parent.
	 */
	private void delegateTouches() {
		final View remindMeButtonParent = (View) remindMeButton.getParent();
		remindMeButtonParent.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateTouchAreaRect = new Rect();
				remindMeButton.getHitRect(delegateTouchAreaRect);
				delegateTouchAreaRect.left -= 80;
				delegateTouchAreaRect.right += 80;
				remindMeButtonParent.setTouchDelegate(new TouchDelegate(delegateTouchAreaRect, remindMeButton));
			}
		});

		final View watchNowButtonParent = (View) watchNowButton.getParent();
		watchNowButtonParent.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateTouchAreaRect = new Rect();
				watchNowButton.getHitRect(delegateTouchAreaRect);
				delegateTouchAreaRect.left -= 80;
				delegateTouchAreaRect.right += 80;
				watchNowButtonParent.setTouchDelegate(new TouchDelegate(delegateTouchAreaRect, watchNowButton));
			}
		});

		final View recordButtonParent = (View) recordButton.getParent();
		recordButtonParent.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateTouchAreaRect = new Rect();
				recordButton.getHitRect(delegateTouchAreaRect);
				delegateTouchAreaRect.left -= 80;
				delegateTouchAreaRect.right += 80;
				recordButtonParent.setTouchDelegate(new TouchDelegate(delegateTouchAreaRect, recordButton));
			}
		});

	}

	/**
	 * Closes the compose dialog without sending and hides the soft keyboard.
	 */
	private OnClickListener exitTweetLayoutClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideTwitterSendLayout();
			socialFragment.closeVirtualKeyboard(tweetText);
		}
	};

	/**
	 * Passes the typed text to the SocialFragment to post, then closes the dialog and the
	 * keyboard.
	 */
	private OnClickListener sendTweetClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			socialFragment.sendTweet(tweetText.getText().toString());
			hideTwitterSendLayout();
			socialFragment.closeVirtualKeyboard(tweetText);
		}
	};

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Shows the characters left out of 140, so a 25-character text shows 115. The count
			// can go negative, and nothing here blocks longer text.
			String number = "" + (140 - tweetText.length());
			tweetTextCount.setText(number);

		}
	};

	/**
	 * Runs on the UI thread because the SocialFragment listener may call it from another thread. A
	 * fresh view and dialog are built each time. The text is prefilled with a message resource and
	 * the program title, and the counter is set to match.
	 */
	private void showTwitterSendLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.fragment_detail_twitter_page, null);

				exitTweetLayoutImageButton = (ImageButton) view.findViewById(R.id.exitTweetLayoutImageButton);
				exitTweetLayoutImageButton.setOnClickListener(exitTweetLayoutClicklistener);

				tweetText = (EditText) view.findViewById(R.id.tweetText);
				tweetText.addTextChangedListener(watcher);

				sendTweetImageButton = (ImageButton) view.findViewById(R.id.sendTweetImageButton);
				sendTweetImageButton.setOnClickListener(sendTweetClicklistener);

				tweetTextCount = (TextView) view.findViewById(R.id.tweetTextCount);
				tweetText.setText(activity.getResources().getString(R.string.twitter_tweet_msg2) + " "
						+ currentAiring.getProgram().getTitle());
				String number = "" + (140 - tweetText.length());
				tweetTextCount.setText(number);

				tweetDialog = new Dialog(activity);
				tweetDialog.setCanceledOnTouchOutside(true);
				tweetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				tweetDialog.setContentView(view);
				tweetDialog.show();
				// The window size is set after show() so it applies to the displayed window: 45%
				// of the screen width by 40% of the height, for example 576 by 320 px on 1280 by
				// 800.
				tweetDialog.getWindow().setLayout((int) (CoreMainActivity.REAL_SCREEN_WIDTH * .45f),
						(int) (CoreMainActivity.REAL_SCREEN_HEIGHT * .40f));
			}
		});
	}

	/**
	 * Clearing the text also fires the watcher, which resets the counter to 140 before the dialog
	 * is dismissed.
	 */
	private void hideTwitterSendLayout() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tweetText.setText("");
				tweetDialog.dismiss();
				socialFragment.closeVirtualKeyboard(tweetText);
			}
		});
	}

}
