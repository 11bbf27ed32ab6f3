/*
 * Moves a drawer view that slides in from the right edge of its parent, driven by touches on its
 * handle button. Dragging rewrites both horizontal margins. A release is either a click that
 * toggles the drawer or a snap to open or closed, decided against a fifth of the slider's width.
 * Open and close run an ease-out translate animation, and its listener then writes the final
 * margins and clears isAnimating, which makes touches be consumed without effect meanwhile.
 */
package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class RightHandler extends AlignmentHandler {

	private float startX;

	private float lastX;
	private int parentWidth, sliderWidth;
	
	public RightHandler(View slider, ImageButton handle, int defaultAnimDuration) {
		System.out.println("RIGHTSLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		this.sliderWidth = slider.getWidth();
		this.fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
		// Parent and slider sizes are read once, so both must be laid out before construction.
		this.parentWidth = ((View)slider.getParent()).getWidth();
	}
	private int fractionScreenWidth;



	@Override
	public boolean setSliderPosition(MotionEvent motionEvent) {
		if(isAnimating)
			return true;
		final int action = motionEvent.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			System.out.println("ACTION_DOWN");
			startX = motionEvent.getX();
			downSliderPos = slider.getRight();
			slider.bringToFront();
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			lastX = motionEvent.getX();
			int newMargin = (int)(slider.getLeft() + lastX - startX);
			// Drags are applied only while the left edge stays strictly between the open place,
			// parentWidth - sliderWidth, and the closed place, parentWidth - handle width. With
			// parent 1080, slider 400 and handle 50, that range is 681 to 1029.
			if( newMargin > parentWidth - sliderWidth){
				
				
				if(newMargin<parentWidth-handle.getWidth()){
					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
							.getLayoutParams();
					// The right margin is chosen so that left margin, width and right margin add
					// up to the parent width.
					layoutParams.rightMargin = parentWidth - newMargin - sliderWidth;
					layoutParams.leftMargin = newMargin;
					slider.setLayoutParams(layoutParams);
				}
				
				
			}


			return false;
		} else if (action == MotionEvent.ACTION_UP){
			upSliderPos = slider.getRight();
			int xDiff = Math.abs(upSliderPos - downSliderPos);
			// A release with the right edge unmoved since the press counts as a click.
			if (motionEvent.getX() > 0  && xDiff==0 ) {
				// clicked.
				System.out.println("clickkk");
				if (isClosed)
					openSlider();
				else
					closeSlider();
				return true;
				
			} else {
				// A non-click release with the right edge on the parent's right edge, the fully
				// open place, changes nothing.
				if(slider.getRight()==parentWidth)
					return false;
				
	
				if(getRestDistancetoClose()<fractionScreenWidth){
					System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenWidth);
					closeSlider();
				}else{
					System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenWidth);
					if(isClosed)
						openSlider();
					else{
						if(getRestDistancetoOpen()<fractionScreenWidth){
							System.out.println("getRestDistancetoopen: "+getRestDistancetoOpen()+"fraction width : "+fractionScreenWidth);
							System.out.println("getRestDistancetoClose: "+getRestDistancetoClose()+"fraction width : "+fractionScreenWidth);
							openSlider();
						}
						else
							closeSlider();
					}
				}
				
			}
		}
		return false;
	}




	@Override
	public void closeSlider() {
		startAnimation(0, getRestDistancetoClose(), 0, 0, defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, -getRestDistancetoOpen(), 0, 0, defaultAnimDuration);
		isClosed = false;
	}


	
	
	private void startAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration)
	{
		animation = new TranslateAnimation(fromXDelta,toXDelta,fromYDelta,toYDelta);
		animation.setDuration( duration );
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.startAnimation(animation);
		isAnimating = true;
	}
	

	@Override
	public void setLayoutClosed() {
		

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		
		layoutParams.leftMargin = parentWidth - handle.getWidth();
		// The negative right margin lets the slider extend past the parent's right edge, so only
		// the handle's width stays inside.
		layoutParams.rightMargin = - (sliderWidth - handle.getWidth());


		slider.setLayoutParams(layoutParams);
		
	}
	
	
	@Override
	public int getRestDistancetoOpen(){
		return Math.abs(parentWidth - (slider.getRight()));
	}
	
	@Override
	public int getRestDistancetoClose(){
		// With the example sizes, an open slider has its left edge at 680, giving 350 to close. A
		// closed slider has its right edge at 1430, so getRestDistancetoOpen gives 350, animated
		// as a move of -350.
		return Math.abs((parentWidth - slider.getLeft()) - handle.getWidth());
	}
	
	@Override
	public void setLayoutOpened() {
		

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		
		layoutParams.leftMargin = parentWidth-sliderWidth;
		layoutParams.rightMargin = 0;


		slider.setLayoutParams(layoutParams);
		
	}
	
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			if(!isClosed)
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
