/*
 * Asks the TV to start follow-TV when the view is created, unless the arguments set isOpen to
 * false, and shows a spinner until the answer arrives. It then plays the returned stream URL in
 * the video view, or shows an error text. The eco button flips a local flag, marks the button and
 * sends the matching eco-mode command. When the view is destroyed after a stream was started,
 * playback stops and the TV is told to stop follow-TV.
 */
package com.milatia.core.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.EnableEcoModeCommand;
import com.welderia.supertvcommunicator.StartFollowTVCommand;
import com.welderia.supertvcommunicator.StopFollowTVCommand;

/**
 * Follow-me TV: starts follow-TV on the TV, plays the stream it returns, toggles the TV's eco mode,
 * and stops follow-TV when it closes.
 */
public class FollowmeTVFragment extends BaseFragment {

	/**
	 * Set only after the TV returns a stream URL, and cleared when the view is destroyed.
	 */
	public boolean isFollowTVActive;
	private boolean ecoMode;
	private VideoView videoView;
	private TextView statusTextView;
	private ProgressBar loadingProgressBar;
	private ImageButton ecoModeImageButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_follow_me, container, false);
		videoView = (VideoView) view.findViewById(R.id.startfollowtv);
		statusTextView = (TextView) view.findViewById(R.id.startfollowtvtext);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.startfollowtvloading);
		ecoModeImageButton = (ImageButton) view.findViewById(R.id.ecoModeImageButton);
		ecoModeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and the button change before the command is sent, and the command
				// carries the new value. A failed command is ignored.
				toggleEcoModeButton(!ecoMode);
				new EnableEcoModeCommand(ecoMode ? EnableEcoModeCommand.EcoModeParameterEnum.ECO
						: EnableEcoModeCommand.EcoModeParameterEnum.OFF) {
					@Override
					public void onFailure(BaseCommand.StatusCode status) {
					}
				}.sendToTV();
			}
		});
		// Registers this fragment in BaseFragment's shared currFragment field.
		currFragment = this;
		// With no arguments follow-TV starts by default; only an explicit isOpen of false skips
		// it.
		if (getArguments() == null || getArguments().getBoolean("isOpen", true)) {
			startFollowTV();
		}
		return view;
	}

	private void startFollowTV() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		new StartFollowTVCommand() {
			@Override
			protected void onResponseReady(StartFollowTVResponse response) {
				loadingProgressBar.setVisibility(View.GONE);
				// A response without a stream URL is handled like a failure: the error text is
				// shown and follow-TV is not marked active, so onDestroyView will not stop it.
				if (response != null && response.streamUrl != null) {
					isFollowTVActive = true;
					statusTextView.setText(response.streamUrl);
					videoView.setVideoURI(Uri.parse(response.streamUrl));
					videoView.start();
				} else {
					statusTextView.setText(R.string.start_follow_tv_error_web);
				}
			}

			@Override
			public void onFailure(BaseCommand.StatusCode status) {
				loadingProgressBar.setVisibility(View.GONE);
				statusTextView.setText(R.string.start_follow_tv_error_web);
			}
		}.sendToTV();
	}

	/**
	 * The null check lets callers set the flag before the view exists. In that case only the flag
	 * changes.
	 */
	public void toggleEcoModeButton(boolean on) {
		ecoMode = on;
		if (ecoModeImageButton != null) {
			ecoModeImageButton.setSelected(on);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A stop is sent only for a start that succeeded. The flag is cleared first, so a second
		// call does nothing.
		if (isFollowTVActive) {
			isFollowTVActive = false;
			videoView.stopPlayback();
			new StopFollowTVCommand() {
				@Override
				public void onFailure(BaseCommand.StatusCode status) {
				}
			}.sendToTV();
		}
	}
}
