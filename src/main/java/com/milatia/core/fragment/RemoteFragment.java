/*
 * Builds the remote-control screen and turns its button presses into commands for the connected
 * TV. onCreateView inflates the layout, looks up every tag in mapper.buttonList and gives each
 * found button the shared click listener, while volume and arrow buttons also get long-press
 * repeat through a Timer-driven Task that the touch listener stops. The click listener dispatches
 * on the pressed view's tag: a few tags open activities, toggle the follow-me panel, open the
 * keyboard or drive the TV browser, and every other tag is sent to the TV as a RemoteCommand named
 * by that tag. The start and end timestamps are shared between the click and touch listeners.
 */
package com.milatia.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.milatia.core.listener.FragmentChangedListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.main.MediaActivity;
import com.milatia.core.slidingdrawer.SlidingDrawerHandle;
import com.milatia.core.ui.LongClickRepeatPeriod;
import com.milatia.core.voice.VoiceRecognitionActivity;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteFragment extends BaseFragment {

    View contentLayout;
    private View dlnaButton;
    private ImageView followMeButton;
    LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();
    private View keyboardButton;
    private ImageView voiceButton;
    private View okShortCutButton;
    private View openBrowserButton;
    private ViewGroup remoteLinearLayout;

    /**
     * Uptime in milliseconds taken just before a generic command is sent; with end it brackets the
     * last send so the touch listener can consume events that fall inside that window.
     */
    private long start;
    private long end;
    /**
     * Follow-me press counter; together with isFirstClickFinished it alternates between opening
     * and closing the follow-me panel and returns to 0 after each close.
     */
    int click = 0;
    Boolean isFirstClickFinished = false;
    private FragmentChangedListener fragmentChangedListener;
    FollowmeTVFragment followmeTVFragment;

    // For long-press fast repeat support.
    private Task arrowButtonTask = new Task();
    /**
     * A java.util.Timer cannot be rescheduled once cancelled, so each long press creates a new one
     * instead of reusing this instance.
     */
    private Timer arrowTaskTimer = new Timer();


    // For long-press fast repeat support.
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Stops any repeat still running from an earlier press, so only one button repeats at
            // a time.
            cancelAllTasks();
            // A cancelled TimerTask cannot be scheduled again, so a fresh Task is needed for every
            // long press.
            arrowButtonTask = new Task();
            arrowButtonTask.longPressedButtonTag = v.getTag().toString();
            int longClickperiod = LongClickRepeatPeriod.getInstance().getLongClickperiod();

            // Volume tags (BUTTON_VOL_UP, BUTTON_VOL_DOWN_2, and so on) override the shared period
            // with a fixed 150 ms repeat; arrow buttons keep the configured period.
            if (arrowButtonTask.longPressedButtonTag.contains("BUTTON_VOL")) {
                longClickperiod = 150;
            }
            arrowTaskTimer = new Timer();

            // A first delay of 0 sends the command at once; after that it repeats every
            // longClickperiod ms on the timer's own thread until cancelled.
            arrowTaskTimer.schedule(arrowButtonTask, 0, longClickperiod);

            return true;
        }

    };

    // Stops the long-press repeat when the touch ends.
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // The repeat is stopped before the time checks below, so it ends even when this
                // event is consumed.
                arrowButtonTask.cancel();
                arrowTaskTimer.cancel();
            }
            // Event times and start/end both use the uptime clock, so they can be compared
            // directly. When start < end, for example start=1000 and end=1040, an event at 1020 is
            // consumed (true) and one at 1050 passes on. When both are still 0 or are equal,
            // neither branch matches and the event is passed on.
            if (start > end) {
                if (start < motionEvent.getEventTime()) {
                    return true;
                }
            } else if (start < end) {
                if (motionEvent.getEventTime() < end) {
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        System.out.println("RemoteFragment onCreate");

        // On restore from saved state the listener is left unset; the follow-me handler assigns it
        // from activity when it is still null.
        if (icicle != null) {
            return;
        }
        fragmentChangedListener = activity;
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        System.out.println("RemoteFragment onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("RemoteFragment onCreateView");

        boolean followMeTVEnabled = getResources().getBoolean(R.bool.enableFollowMeTV);
        activity.getWindow().getDecorView().setSystemUiVisibility(1);

        remoteLinearLayout = (ViewGroup) inflater.inflate(R.layout.fragment_remote, container,
                false);
        // Attach all buttons with their corresponding callbacks
        for (String buttonTag : mapper.buttonList) {

            // A tag in the list that has no matching view in this layout is skipped.
            View remoteButton = remoteLinearLayout.findViewWithTag(buttonTag);
            if (remoteButton != null) {
                remoteButton.setOnClickListener(remoteOnClickListener);

                // When the TV reports 3D as active, the BUTTON_FAV image is swapped for the 3D
                // icon; the cast assumes that button is an ImageView.
                if (tvCommunicator.getTV() != null && tvCommunicator.getTV().is3DActive()) {
                    if (remoteButton.getTag().toString()
                            .equalsIgnoreCase("BUTTON_FAV")) {
                        ((ImageView) remoteButton).setImageResource(R.drawable.remote_3d);
                    }
                }

				// Only these eight tags, compared ignoring case, get press-and-hold repeat; all
				// other buttons react to single clicks only.
				if (remoteButton.getTag().toString()
						.equalsIgnoreCase("BUTTON_VOL_UP")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_VOL_DOWN")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_VOL_UP_2")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_VOL_DOWN_2")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_UP")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_LEFT")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_RIGHT")
						|| remoteButton.getTag().toString()
								.equalsIgnoreCase("BUTTON_DOWN")) {
					remoteButton.setOnLongClickListener(longClickListener);
					remoteButton.setOnTouchListener(onTouchListener);
				}
			}
		}

        // These buttons are found by id but dispatched by tag in remoteOnClickListener, so their
        // layout tags must match the strings checked there, such as BUTTON_VOICE or BUTTON_DLNA.
        voiceButton = (ImageView) remoteLinearLayout.findViewById(R.id.voiceButton);
        voiceButton.setOnClickListener(remoteOnClickListener);

        followMeButton = (ImageView) remoteLinearLayout.findViewById(R.id.followMeButton);
        followMeButton.setOnClickListener(remoteOnClickListener);

        // GONE also removes the follow-me button's space from the layout, not only its image.
        if (!followMeTVEnabled) {
            disableFollowMeTV();
        }

        dlnaButton = remoteLinearLayout.findViewById(R.id.dlnaButton);
        dlnaButton.setOnClickListener(remoteOnClickListener);

        keyboardButton = remoteLinearLayout.findViewById(R.id.keyboardButton);
        keyboardButton.setOnClickListener(remoteOnClickListener);

        View portalButton = remoteLinearLayout.findViewById(R.id.portalButton);
        TV tv = VSSuperTVCommunicator.getInstance().getTV();
        // The portal button is dimmed and disabled on TVs for which isQui() is true.
        if (tv != null && tv.isQui()) {
            portalButton.setEnabled(false);
            portalButton.setAlpha(0.4f);
        }
        okShortCutButton = remoteLinearLayout.findViewById(R.id.okShortcutButton);
        okShortCutButton.setOnClickListener(remoteOnClickListener);

        // Disable "Open Browser" button when there is no TV or the TV is in demo mode.
        openBrowserButton = remoteLinearLayout.findViewById(R.id.openBrowserButton);
        tv = tvCommunicator.getTV();
        // The click listener is attached only when a TV existed and was not in demo mode when the
        // view was created.
        if (tv == null || tv.isInDemoMode()) {
            openBrowserButton.setAlpha(0.3f);
            openBrowserButton.setEnabled(false);
        }
        else {
            openBrowserButton.setOnClickListener(remoteOnClickListener);
        }

        return remoteLinearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("RemoteFragment onResume");
        // Clears the selected state set when the voice activity was launched, so the button looks
        // idle again on return.
        if ( voiceButton != null ) {
            voiceButton.setSelected(false);
        }
    }

    private View.OnClickListener remoteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SlidingDrawerHandle slidingDrawerHandle = activity.getSlidingDrawerHandle();
            // Clicks that arrive while the sliding drawer is animating are dropped.
            if (slidingDrawerHandle != null && slidingDrawerHandle.isAnimating()) {
                return;
            }

            // The tag must be a String; it is both the dispatch key below and the command name
            // sent to the TV for unmatched buttons.
            String remoteCommand = (String) (v.getTag());
            System.out.println("remoteCommand = " + remoteCommand);

            if (remoteCommand.equalsIgnoreCase("BUTTON_VOICE")) {
                Log.d("REMOTE FRAGMENT-IF","remoteCommand  :"+remoteCommand);
                voiceButton.setSelected(true);
                Intent intent = new Intent(activity.getApplicationContext(),
                        VoiceRecognitionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            } else if (remoteCommand.equalsIgnoreCase("BUTTON_DLNA")) {

                Intent intent = new Intent(activity.getApplicationContext(),
                        MediaActivity.class);
                startActivity(intent);

            } else if (remoteCommand.equalsIgnoreCase("BUTTON_FOLLOW_ME")) {
                // Presses are ignored until the main activity reports that its animation has
                // finished.
                if (!CoreMainActivity.animationFinished) {
                    return;
                }
                click++;
                if (fragmentChangedListener == null) {
                    fragmentChangedListener = activity;
                }
                // Trace: click goes from 0 to 1 with isFirstClickFinished false, so the panel
                // opens. The next press makes click 2 with the flag true, so the panel closes and
                // the counter resets. The fragment is created once and reused, and only its isOpen
                // argument is changed.
                if (click == 1 && !isFirstClickFinished) {
                    if (followmeTVFragment == null) {
                        followmeTVFragment = new FollowmeTVFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("isOpen", true);
                        followmeTVFragment.setArguments(data);
                    } else {
                        followmeTVFragment.getArguments().putBoolean("isOpen", true);
                    }
                    currFragment = followmeTVFragment;
                    fragmentChangedListener.onFragmentChanged(followmeTVFragment, null);
                    isFirstClickFinished = true;
                    followMeButton.setImageResource(R.drawable.icon_follow_me_tv_on_v2);

                } else if (click == 2 && isFirstClickFinished) {
                    followmeTVFragment.getArguments().putBoolean("isOpen", false);
                    // Closing switches from the follow-me fragment to a newly created
                    // HomeFragment.
                    fragmentChangedListener.onFragmentChanged(followmeTVFragment, new HomeFragment());
                    isFirstClickFinished = false;
                    click = 0;
                    followMeButton.setImageResource(R.drawable.icon_follow_me_tv_v2);
                }
            } else if (remoteCommand.equalsIgnoreCase("BUTTON_OK_SHORTCUT")) {
                // The shortcut sends the plain BUTTON_OK command and ignores any failure.
                RemoteCommand command = new RemoteCommand("BUTTON_OK") {

                    @Override
                    public void onFailure(StatusCode errorCode) {

                    }

                };
                command.sendToTV();

            } else if (remoteCommand.equalsIgnoreCase("BUTTON_KEYBOARD")) {
                activity.openKeyboard();
            } else if (remoteCommand.equalsIgnoreCase("BUTTON_OPEN_BROWSER")) {

                // getTV() is called without a null check here. The listener is attached only when
                // a TV was present in onCreateView.
                if ( tvCommunicator.getTV().isOnline() && !tvCommunicator.getTV().isInDemoMode() ) {

                    if (tvCommunicator.getTV().isAppEnabled("OpenBrowser")) {

                        TV.OpenBrowserState browserState = tvCommunicator.getTV()
                                .getOpenBrowserState();
                        // CLOSED sets the shared default URL and asks the TV to open it; both
                        // response callbacks are left empty.
                        if (browserState == TV.OpenBrowserState.CLOSED) {
                            PortalFragment.recentUrl = "browser://open"; /* Default URL. */
                            System.out.println("Touchpad. Calling setBrowserURL in Remote.");
                            SetBrowserURLCommand setBrowserURLCommand = new SetBrowserURLCommand(PortalFragment.recentUrl)
                            {
                                @Override
                                public void onFailure(StatusCode errorCode) {
                                }
                                @Override
                                public void onResponseReady(String response) {
                                }
                            };
                            setBrowserURLCommand.sendToTV();
                        } else if (browserState == TV.OpenBrowserState.OPEN && activity.touchpadSocketConnected && activity.touchpadLayout.getVisibility() != View.VISIBLE ) {
                            System.out.println("1");
                            //OpenBrowser launched, and touchpad connection live, but touchpad closed: launch touchpad.
                            activity.touchpadLayout.setVisibility(View.VISIBLE);
                        } else if (browserState == TV.OpenBrowserState.OPEN && !activity.touchpadSocketConnected ) {
                            System.out.println("2");
                            VSSuperTVCommunicator.getInstance().createTouchpadConnection();
                        }
                        else {
                            System.out.println("OpenBrowser is already being shown on TV. Touchpad is already being displayed.");
                        }
                    }
                    else {
                        System.out.println("OpenBrowser is not supported.");
                        showOpenBrowserNotEnabled();
                    }
                }
                else {
                    //TV is offline or in demo mode.
                    Toast.makeText(getActivity(), getString(R.string.message_wifiError), Toast.LENGTH_SHORT).show();
                }
            }
            else {

                // start is recorded before the send and end after it, giving onTouch the window
                // used to decide whether to consume events.
                start = SystemClock.uptimeMillis();
                RemoteCommand command = new RemoteCommand(remoteCommand) {

                    @Override
                    public void onFailure(StatusCode errorCode) {
                        System.out.println("onFailure");
                    }

                };
                command.sendToTV();
                end = SystemClock.uptimeMillis();
                // After any generic command, an active follow-me panel on an MB90TV gets
                // toggleEcoModeButton(false).
                if(followmeTVFragment != null && followmeTVFragment.isFollowTVActive && (VSSuperTVCommunicator.getInstance().getTV() instanceof MB90TV)) {
                    followmeTVFragment.toggleEcoModeButton(false);
                }
            }
        }
    };

    /**
     * Repeats one command for a long press; a single instance fires until the touch ends or
     * cancelAllTasks runs.
     */
    private class Task extends TimerTask {

        String longPressedButtonTag = null;

        /**
         * Runs on the Timer's background thread, not the UI thread. A null tag sends nothing, and
         * send failures are ignored.
         */
        public void run() {

            if (longPressedButtonTag != null) {
                RemoteCommand command = new RemoteCommand(longPressedButtonTag) {

                    @Override
                    public void onFailure(StatusCode errorCode) {

                    }

                };
                command.sendToTV();
            }

        }
    }

    private void showOpenBrowserNotEnabled() {
        // The toast is centred on screen instead of using the default bottom position.
        Toast toast = Toast.makeText(activity, getResources().getString(R.string.open_browser_not_supported),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void cancelAllTasks() {
        // Both fields are set on construction and reassigned on each long press; the null checks
        // only guard the cancel calls.
        if (arrowButtonTask != null) {
            arrowButtonTask.cancel();
        }

        if (arrowTaskTimer != null) {
            arrowTaskTimer.cancel();
        }
    }

    private void disableFollowMeTV() {
        followMeButton.setVisibility(View.GONE);
    }
}
