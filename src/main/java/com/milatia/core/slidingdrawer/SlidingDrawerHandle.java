package com.milatia.core.slidingdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.welderia.milatia.R;

/**
 * Handle button that owns the drawer. Touches go to the handler chosen by the XML alignment
 * attribute.
 */
public class SlidingDrawerHandle extends ImageButton {

	private int defaultAnimDuration;
	private View parent;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private boolean isEnabled = true;
	private boolean isAnimating = false;
	private AlignmentHandler alignmentHandler;
	private Alignment align;

	/**
	 * SlidingDraweHandle view constructor.
	 * 
	 * @param context
	 *            application context.
	 * @param attrs
	 *            attribute set passed from inflating.
	 */
	public SlidingDrawerHandle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingDrawerHandle);

		// Index 1 is the alignment code and index 0 is the duration, with a default of 500 ms.
		this.align = Alignment.getAlignment(a.getInteger(1, 0));
		defaultAnimDuration = a.getInteger(0, 500);

		fadeInAnimation = AnimationUtils
				.loadAnimation(getContext(), R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		fadeInAnimation.setAnimationListener(fadeAnimListener);
		fadeOutAnimation.setAnimationListener(fadeAnimListener);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		// The handler is built only once. It waits for a focus change because the handlers read
		// view sizes in their constructors.
		if (alignmentHandler != null) {
			super.onWindowFocusChanged(hasWindowFocus);
			return;
		}

		// Until setSlideView runs, parent is null and the constructors throw. In that case the
		// super call is skipped as well.
		try {
			switch (align) {
			case LEFT:
				alignmentHandler = new LeftHandler(parent, this, defaultAnimDuration);
				break;
			case RIGHT:
				alignmentHandler = new RightHandler(parent, this, defaultAnimDuration);
				break;
			case TOP:
				alignmentHandler = new TopHandler(parent, this, defaultAnimDuration);
				break;
			case BOTTOM:
				alignmentHandler = new BottomHandler(parent, this, defaultAnimDuration);
				// Only the bottom drawer starts marked closed. The others start with isClosed
				// false.
				alignmentHandler.isClosed = true;
				break;

			}
			super.onWindowFocusChanged(hasWindowFocus);
		} catch (NullPointerException nullPointer) {
			// handler stays unset until the next focus change
		}
	}

	/**
	 * Sets parent draweable view.
	 * 
	 * @param parent
	 *            Parent(Sliding View) to be drawered ...
	 */
	public void setSlideView(View parent) {
		this.parent = parent;
	}

	/** Attribute constants. */
	public enum Alignment {
		LEFT, RIGHT, TOP, BOTTOM;
		/**
		 * Returns Enum value according to given integer.
		 * 
		 * @param i
		 *            index representing enum eleman.
		 * @return Returns enum eleman.
		 */
		static Alignment getAlignment(int i) {
			// Codes 2 and 3 map to BOTTOM and TOP, which is not the enum order. Any other code
			// falls back to LEFT.
			switch (i) {
			case 0:
				return Alignment.LEFT;
			case 1:
				return Alignment.RIGHT;
			case 2:
				return Alignment.BOTTOM;
			case 3:
				return Alignment.TOP;
			}
			return Alignment.LEFT;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Touches are refused while a fade runs.
		if(isAnimating)
			return false;
		
		// Needs a handler already built on a focus change.
		return alignmentHandler.setSliderPosition(motionEvent);
		
	}

	/**
	 * Checks Sliding View open state.
	 * 
	 * @return Returns true if Sliding is view is opened.
	 */
	public boolean isOpen() {
		return !alignmentHandler.isClosed;
	}

	/**
	 * Opens sliding view without any other event.
	 */
	public void openSlider() {
		if (alignmentHandler != null)
			alignmentHandler.openSlider();
	}

	/**
	 * Closes sliding view without any other event.
	 */
	public void closeSlider() {
		// Close is skipped when already closed. Open has no such check.
		if (alignmentHandler != null && !alignmentHandler.isClosed)
			alignmentHandler.closeSlider();
	}

	/**
	 * Fade in ...
	 */
	public void setEnable() {
		isEnabled = true;
		// Any animation on the slide view is cleared before the fade starts.
		parent.clearAnimation();
		parent.startAnimation(fadeInAnimation);
		isAnimating = true;
	}
	
	public boolean isAnimating(){
		return alignmentHandler.isAnimating || isAnimating;
	}

	/**
	 * Fade out ...
	 */
	public void setDisable() {
		isEnabled = false;
		parent.clearAnimation();
		parent.startAnimation(fadeOutAnimation);
		isAnimating = true;

	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	private Animation.AnimationListener fadeAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Visibility changes only when the fade ends. INVISIBLE keeps the view's layout space.
			if (isEnabled)
				parent.setVisibility(View.VISIBLE);
			else
				parent.setVisibility(View.INVISIBLE);

			parent.clearAnimation();
			isAnimating = false;
		}
	};
}
