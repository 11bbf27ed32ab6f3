package com.milatia.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A drawer menu row that shows whether it is the checked item of its list.
 */
public class CheckableMenuItem extends LinearLayout implements Checkable {
	/**
	 * Added to the drawable state so that a selector background can show the checked row.
	 */
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
	private boolean checked;

	public CheckableMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshes the drawable state only on a real change.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/** The menus set each row's image; the stand-in images carry no word, so the row shows the string named as its image. */
	@Override
	public void setBackgroundResource(int image) {
		// The first child must be a TextView, and a string must exist with the image's entry name
		// in the image's package.
		super.setBackgroundResource(image);
		Resources resources = getResources();
		((TextView) getChildAt(0)).setText(resources.getIdentifier(resources.getResourceEntryName(image), "string", resources.getResourcePackageName(image)));
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot, because mergeDrawableStates needs room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
