/*
 * A grid of square application boxes, four per row, each holding a logo and a name. onMeasure and
 * onLayout place box i in column i % 4 and row i / 4. The grid takes every touch: a tap without
 * movement goes to the item click listener, and a drag past the touch slop moves the box with the
 * finger. When the drag is dropped, the box is moved to the index under the finger and the
 * rearrange listener is called.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderia.parser.VSApplication;

import java.util.ArrayList;

/**
 * The grid of the portal's application boxes: a tap reports the box as an item click, and a box
 * dragged onto another place moves there and reports the move to the rearrange listener.
 */
public class DraggableGridView extends ViewGroup {
	private static final int COLUMNS = 4;

	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private final int touchSlop;
	/**
	 * Index of the box being touched, or -1 when no gesture is active.
	 */
	private int touched = -1;
	private boolean dragging;
	private float downX, downY;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		onRearrangeListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** Replaces the boxes with one per application: its logo and name. */
	public void createApplicationBoxes(ArrayList<VSApplication> applications, Context context) {
		removeAllViews();
		for (VSApplication application : applications) {
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			ImageView logo = new ImageView(context);
			box.addView(logo, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			TextView name = new TextView(context);
			name.setText(application.getName());
			name.setGravity(Gravity.CENTER);
			box.addView(name);
			addView(box);
			if (application.getLogoUrl() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(application.getLogoUrl(), logo);
			}
		}
	}

	private int cellSize() {
		return getWidth() / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Rows are rounded up: 9 boxes make 3 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cell, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int left = i % COLUMNS * cell;
			int top = i / COLUMNS * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	/** The index of the box under the point, or -1. */
	private int indexAt(float x, float y) {
		int cell = cellSize();
		// Returns -1 before layout (cell 0) and for points left of, above or right of the grid.
		if (cell == 0 || x < 0 || y < 0 || x >= cell * COLUMNS) {
			return -1;
		}
		// Example: cell 200, point (450, 250) gives row 1, column 2, so index 6. Indexes past the
		// last box give -1.
		int index = (int) (y / cell) * COLUMNS + (int) (x / cell);
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the boxes, so the boxes themselves never see one.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = indexAt(event.getX(), event.getY());
			dragging = false;
			downX = event.getX();
			downY = event.getY();
			// Returning false on empty space means the rest of that gesture is not delivered here.
			return touched != -1;
		case MotionEvent.ACTION_MOVE:
			if (touched != -1) {
				// Once the slop is passed, the gesture stays a drag, even if the finger comes
				// back.
				dragging |= Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
				getChildAt(touched).setTranslationX(event.getX() - downX);
				getChildAt(touched).setTranslationY(event.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touched == -1) {
				return false;
			}
			View box = getChildAt(touched);
			box.setTranslationX(0);
			box.setTranslationY(0);
			if (dragging) {
				int target = indexAt(event.getX(), event.getY());
				if (target == -1) {
					// A drop outside the boxes moves the box to the last place.
					target = getChildCount() - 1;
				}
				if (target != touched) {
					// The target is an index in the list after removal: with 4 boxes, moving 0 to
					// 2 gives [1, 2, 0, 3].
					removeViewAt(touched);
					addView(box, target);
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(touched, target);
					}
				}
			} else if (onItemClickListener != null) {
				// There is no AdapterView, so the parent is null and the id equals the position.
				onItemClickListener.onItemClick(null, box, touched, touched);
			}
			touched = -1;
			return true;
		default:
			// On cancel or any other action, the box snaps back and the gesture ends with no move
			// or click.
			if (touched != -1) {
				getChildAt(touched).setTranslationX(0);
				getChildAt(touched).setTranslationY(0);
			}
			touched = -1;
			return false;
		}
	}
}
