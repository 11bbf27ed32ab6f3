/*
 * Moves a drawer view that slides in from the left edge, driven by touches on its handle button.
 * Dragging sets the slider's left margin directly. A release is either a click that toggles the
 * drawer or a snap to open or closed, decided against a fifth of the slider's width. Open and
 * close run an ease-out translate animation, after which the listener writes the matching left
 * margin and clears isAnimating, which blocks touch handling until then.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class LeftHandler extends AlignmentHandler {

	private float startX;
	private float lastX;
	private int sliderWidth;
	private int fractionScreenWidth;

	public LeftHandler(View slider, ImageButton handle, int defaultAnimDuration) {
		System.out.println("LEFTSLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderWidth = slider.getWidth();
		// Snap threshold: a 400 px wide slider gives 80. The width is read once, so the view must
		// be laid out first.
		this.fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
	}

	@Override
	public boolean setSliderPosition(MotionEvent motionEvent) {
		if (isAnimating)
			return true;
		final int action = motionEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			System.out.println("ACTION_DOWN");
			startX = motionEvent.getX();
			slider.bringToFront();
			downSliderPos = slider.getRight();
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			lastX = motionEvent.getX();
			// The new left margin is the current left edge moved by the drag offset since the
			// press. It is applied only while strictly between 0 and the closed margin, which is
			// handle width minus slider width.
			int newMargin = (int) (slider.getLeft() + lastX - startX);
			if ((newMargin < 0)
					&& (newMargin > handle.getWidth() - sliderWidth)) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
						.getLayoutParams();
				layoutParams.leftMargin = newMargin;
				slider.setLayoutParams(layoutParams);
			}
			return false;
		} else if (action == MotionEvent.ACTION_UP) {
			upSliderPos = slider.getRight();
			int xDiff = Math.abs(upSliderPos - downSliderPos);
			System.out.println("event getx : " + motionEvent.getX());
			// A release over the handle, with the right edge unmoved since the press, counts as a
			// click.
			if (motionEvent.getX() < handle.getWidth() && xDiff == 0 ) {
				// clicked.
				if (isClosed)
					openSlider();
				else {
					System.out.println("closing with click");
					closeSlider();
				}
				return true;

			} else {
				// When the left edge is at 0, the fully open place, a non-click release changes
				// nothing.
				if (slider.getLeft() != 0) {
					if (getRestDistancetoClose() < fractionScreenWidth) {
						closeSlider();
					} else {
						if (isClosed)
							openSlider();
						else {
							if (getRestDistancetoOpen() < fractionScreenWidth)
								openSlider();
							else
								closeSlider();
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void closeSlider() {
		startAnimation(0, -getRestDistancetoClose(), 0, 0, defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, getRestDistancetoOpen(), 0, 0, defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(duration);
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(
				ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.clearAnimation();
		slider.startAnimation(animation);
		isAnimating = true;
	}

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs((sliderWidth - (Math.abs(slider.getRight()))));
	}

	@Override
	public int getRestDistancetoClose() {
		// With slider 400 and handle 50, an open slider has its right edge at 400, giving 350 to
		// close. A closed slider has its right edge at 50, and getRestDistancetoOpen gives 400
		// minus 50, also 350.
		return Math.abs(slider.getRight() - handle.getWidth());
	}

	@Override
	public void setLayoutClosed() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();

		layoutParams.leftMargin = handle.getWidth() - sliderWidth;

		slider.setLayoutParams(layoutParams);

	}

	@Override
	public void setLayoutOpened() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();

		layoutParams.leftMargin = 0;

		slider.setLayoutParams(layoutParams);

	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (!isClosed)
				setLayoutOpened();
			else
				setLayoutClosed();

			slider.clearAnimation();
			isAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};
}
