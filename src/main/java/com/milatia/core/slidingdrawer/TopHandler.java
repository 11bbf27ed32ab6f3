package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

/**
 * Drives a drawer anchored to the top edge. When open the slider's top is 0. When closed its
 * bottom sits at handle.getHeight(), so only a strip of handle height stays visible.
 */
public class TopHandler extends AlignmentHandler {

	private float startY, lastY;
	private int sliderHeight;
	private int fractionScreenHeight;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			
			// A TranslateAnimation only moves the drawing, not the layout. The real layout is
			// therefore committed here, from the isClosed value set when the animation started.
			if(!isClosed){
				slider.layout(slider.getLeft(), 0 , slider.getRight(), sliderHeight);
			}else{
				slider.layout(slider.getLeft(), handle.getHeight() - sliderHeight , slider.getRight(), handle.getHeight());
			}
			
			// The animation is cleared after the new layout is set, so its translation is not
			// applied on top of the moved layout.
			slider.clearAnimation();
			// Touches are ignored until this flag drops.
			isAnimating = false;
		}

	};

	/**
	 * A constructor for the handler
	 * @param slider - the target view to slide around
	 * @param handle - the view used to know the starting position for actions like "Closing"
	 * @param defaultAnimDuration - a predefined duration for all animations
	 */
	public TopHandler(View slider, ImageButton handle, int defaultAnimDuration) {

		System.out.println("TOP SLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		// If the view has not been laid out yet, getHeight() returns 0, and then both values stay
		// 0. Integer division truncates the fraction.
		sliderHeight = slider.getHeight();
		fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;

	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {

		// Returning true consumes the touch, so drags cannot fight a running animation.
		if (isAnimating)// if the slider is already animating just cancel any
						// touch upon it
			return true;

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {

			System.out.println("ACTION_DOWN");
			startY = event.getY();// get the location where the touch event
									// started
			downSliderPos = slider.getTop();
			slider.bringToFront();
			return true;

		} else if (action == MotionEvent.ACTION_MOVE) {

			// the position the pointer of the finger is at the screen
			lastY = event.getY();
			// the new top position of the slider after the finger moved
			int offset = (int) (slider.getTop() + lastY - startY);

			// The bounds are strict, so a move that would reach fully open (0) or fully closed
			// leaves the slider where it was. For example, with height 500 and handle 80, the top
			// must stay strictly between -420 and 0.
			if (offset < 0 && offset > handle.getHeight() - sliderHeight)
				slider.layout(slider.getLeft(), offset,
						slider.getRight(), offset + sliderHeight);

			return false;

		} else if (action == MotionEvent.ACTION_UP) {

			upSliderPos = slider.getTop();

			// Zero movement counts as a tap and toggles the state.
			if (Math.abs(upSliderPos - downSliderPos) == 0) {// if the slider
																// didn't move
																// just treat
																// it as a tap
				if (isClosed) {
					openSlider();
				} else {
					closeSlider();
				}
				return true;
			} else {

				// A release within fractionScreenHeight of the closed position always closes,
				// whatever the current state.
				if (getRestDistancetoClose() < fractionScreenHeight) {// if the
																		// touch
																		// released
																		// very
																		// close
																		// to
																		// the
																		// closed
																		// state
																		// just
																		// close
																		// the
																		// drawer
					closeSlider();
				} else {// if the user released the slider somewhere along the
						// way then open or close it based on it's current state
					if (isClosed) {
						openSlider();
					} else
						closeSlider();
				}
			}
			return false;
		}

		return false;
	}

	@Override
	public void closeSlider() {

		// A negative delta moves the slider up. For example, bottom 300 and handle 80 give a
		// translation of -220.
		startAnimation(0.0F, 0.0F, 0.0F, -getRestDistancetoClose(), defaultAnimDuration);
		// This is set before the animation ends, because onAnimationEnd reads it to choose the
		// final layout.
		isClosed = true;
	}

	@Override
	public void openSlider() {

		startAnimation(0.0F, 0.0F, 0.0F, getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float xFrom, float xTo, float yFrom, float yTo,
			long duration) {

		animation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
		animation.setDuration(duration);
		// No fill is kept after the end; the layout call in onAnimationEnd holds the final
		// position instead.
		animation.setFillEnabled(false);

		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);

		slider.startAnimation(animation);
		isAnimating = true;

	}

	@Override
	public int getRestDistancetoOpen() {
		// For example, height 500 and bottom 300 give 200 pixels down to fully open.
		return Math.abs(sliderHeight - Math
				.abs(slider.getBottom()));
	}

	@Override
	public int getRestDistancetoClose() {

		return Math.abs(slider.getBottom() - handle.getHeight());
	}

	@Override
	public void setLayoutOpened(){
		
	}
	
	@Override
	public void setLayoutClosed(){
		
	}
	
}
