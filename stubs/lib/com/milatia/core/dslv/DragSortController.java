/*
 * Stand-in for the drag-sort-listview library's DragSortController (not served): the touch
 * listener of a DragSortListView. A touch that starts on a row's drag handle and ends over another
 * row drops the first row there; a tap on a row's remove view removes that row.
 */
package com.milatia.core.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {
	private final DragSortListView listView;
	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragPosition = AdapterView.INVALID_POSITION;
	private int removePosition = AdapterView.INVALID_POSITION;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	/**
	 * Ignored here; in the library it picks whether a drag starts on down, drag or long press.
	 */
	public void setDragInitMode(int mode) {
	}

	/**
	 * Ignored here; the library chooses click or fling removal by it.
	 */
	public void setRemoveMode(int mode) {
	}

	/** The position of the row whose view with this id is under the point, or INVALID_POSITION. */
	private int rowWithViewAt(int id, int x, int y) {
		int position = listView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			return position;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		View target = row == null ? null : row.findViewById(id);
		if (target == null) {
			return AdapterView.INVALID_POSITION;
		}
		Rect bounds = new Rect();
		target.getHitRect(bounds);
		bounds.offset(row.getLeft(), row.getTop());
		return bounds.contains(x, y) ? position : AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = sortEnabled && listView.isDragEnabled() ? rowWithViewAt(dragHandleId, x, y) : AdapterView.INVALID_POSITION;
			removePosition = removeEnabled ? rowWithViewAt(clickRemoveId, x, y) : AdapterView.INVALID_POSITION;
			return dragPosition != AdapterView.INVALID_POSITION;
		case MotionEvent.ACTION_MOVE:
			return dragPosition != AdapterView.INVALID_POSITION;
		case MotionEvent.ACTION_UP:
			int from = dragPosition;
			dragPosition = AdapterView.INVALID_POSITION;
			if (from != AdapterView.INVALID_POSITION) {
				int to = listView.pointToPosition(x, y);
				if (to == AdapterView.INVALID_POSITION) {
					to = y < 0 ? listView.getFirstVisiblePosition() : listView.getLastVisiblePosition();
				}
				listView.drop(from, to);
				return true;
			}
			if (removePosition != AdapterView.INVALID_POSITION && removePosition == rowWithViewAt(clickRemoveId, x, y)) {
				listView.removeItem(removePosition);
				removePosition = AdapterView.INVALID_POSITION;
				return true;
			}
			return false;
		default:
			dragPosition = AdapterView.INVALID_POSITION;
			removePosition = AdapterView.INVALID_POSITION;
			return false;
		}
	}
}
