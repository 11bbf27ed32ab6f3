/*
 * Moves a drawer view that slides up from the bottom of its parent, driven by touches on its
 * handle button. A press records state and brings the slider to the front. A release either
 * toggles the drawer as a click or snaps it open or closed by comparing the remaining distances
 * with a fifth of the slider's height. Open and close run an ease-out translate animation. Its
 * listener then writes the final margins and clears isAnimating, which until then makes touches be
 * consumed without effect.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welderia.milatia.R;

public class BottomHandler extends AlignmentHandler {

	private float startY;
	private float lastY;
	private int xDiff;
	private int parentHeight, sliderHeight, openBottomMargin, openTopMargin,
			closedTopMargin, closedBottomMargin;

	public BottomHandler(View slider, ImageButton handle, int defaultAnimDuration) {
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderHeight = slider.getHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		// The margins found at construction are taken as the closed layout and are restored by
		// setLayoutClosed.
		this.closedBottomMargin = layoutParams.bottomMargin;
		this.closedTopMargin = layoutParams.topMargin;
		// A fifth of the slider's height is the snap threshold, so a 500 px slider gives 100.
		// Sizes are read once here, so the view must already be laid out.
		this.fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;
		this.parentHeight = ((View)slider.getParent()).getHeight();
	}

	private int fractionScreenHeight;

	@Override
	public boolean setSliderPosition(MotionEvent motionEvent) {
		if (isAnimating)
			return true;
		final int action = motionEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			xDiff = 0;
			System.out.println("ACTION_DOWN");
			startY = motionEvent.getY();
			downSliderPos = slider.getTop();
			slider.bringToFront();
			handle.setPressed(true);
			// Returning true on the press is what makes Android send the rest of the gesture to
			// this view.
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			return false;
		} else if (action == MotionEvent.ACTION_UP) {
			handle.setPressed(false);

			if (motionEvent.getX() > 0 && xDiff < 8) {
				// clicked.
				if (isClosed)
					openSlider();
				else
					closeSlider();
				return true;

			} else {
				
				// A release with the slider's bottom on the parent's bottom, the fully open place,
				// changes nothing.
				if(slider.getBottom()==parentHeight){
					return false;
				}
				
				// Snap rule: within the threshold of the closed place it closes. Otherwise a
				// closed drawer opens, and an open one stays open only if within the threshold of
				// the open place, else it closes.
				if (getRestDistancetoClose() < fractionScreenHeight) {
					System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenHeight);
					closeSlider();
				} else {
					System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenHeight);
					if (isClosed)
						openSlider();
					else {
						if (getRestDistancetoOpen() < fractionScreenHeight) {
							System.out.println("getRestDistancetoopen: "+getRestDistancetoOpen()+"fraction width : "+fractionScreenHeight);
							System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenHeight);
							openSlider();
						}
						else
							closeSlider();
					}
				}

			}
		} else if (action == MotionEvent.ACTION_CANCEL)
			handle.setPressed(false);
		return false;
	}

	@Override
	public void closeSlider() {
		handle.setImageResource(R.drawable.remote_tabs_up);
		startAnimation(0, 0, 0, getRestDistancetoClose(), defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		handle.setImageResource(R.drawable.remote_tabs_down);
		// A negative y delta moves the slider up by the gap left below its bottom edge.
		startAnimation(0, 0, 0, -getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(duration);
		// With fill disabled the view jumps back when the animation ends, so the listener must set
		// the matching margins.
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(
				ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.startAnimation(animation);
		isAnimating = true;
	}

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs(parentHeight - slider.getBottom());
	}

	@Override
	public int getRestDistancetoClose() {
		// This is the gap between the current top and the closed top, which is parent height minus
		// handle height: parent 1000, handle 60 and top 400 give 540.
		return Math.abs( (parentHeight - slider.getTop()) - handle.getHeight());
	}

	@Override
	public void setLayoutClosed() {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();

		layoutParams.topMargin = closedTopMargin;
		layoutParams.bottomMargin = closedBottomMargin;

		slider.setLayoutParams(layoutParams);

	}

	@Override
	public void setLayoutOpened() {

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();

		layoutParams.topMargin = 0;
		layoutParams.bottomMargin = 0;

		slider.setLayoutParams(layoutParams);

	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			System.out.println("isclosed : " + isClosed);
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
