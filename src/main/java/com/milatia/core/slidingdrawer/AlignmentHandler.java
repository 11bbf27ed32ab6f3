package com.milatia.core.slidingdrawer;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

/**
 * Base for one drawer edge. Subclasses move a slider view by its layout margins, and they keep
 * isClosed and isAnimating in step with the slide animation that is running.
 */
public abstract class AlignmentHandler {
	public boolean isClosed = false;
	public int defaultAnimDuration;
	protected int upSliderPos, downSliderPos;
	protected TranslateAnimation animation;
	protected View slider;
	protected ImageButton handle;
	/**
	 * Divisor for the snap threshold. A release within one fifth of the slider's size from an end
	 * snaps to that end; a 500 px slider gives 100 px.
	 */
	protected int fractionOfScreenTreshold = 5;
	/**
	 * While true, subclasses consume touches without moving the slider.
	 */
	public boolean isAnimating = false;
	
	/**
     * Sets slider position according to given motion events.
     * 
     * @param event
     *            Motion event(Down,Move,Up...)
     * @return returns true if consumes the event.
     */
	public abstract boolean setSliderPosition(MotionEvent event);
	/**
	 * Closes the slider and keeps close flag as true.
	 */
	public abstract void closeSlider();
	/**
	 * Opens the drawer slider, sets position accorting the position of handle.
	 */
	public abstract void openSlider();
	
	/**
	 * Returns the rest distance to be scrolled for opening the slider.
	 * @return Returns the rest distance to be scrolled.
	 */
	public abstract int getRestDistancetoOpen();
	
	/**
	 * Returns the rest distance to be scrolled for closing the slider.
	 * @return Returns the rest distance to be scrolled.
	 */
	public abstract int getRestDistancetoClose();
	
	/**
	 * Sets closed position without animation for garantee. 
	 */
	public abstract void setLayoutClosed();
	/**
	 * Sets opened position without animation for garantee. 
	 */
	public abstract void setLayoutOpened();
}
