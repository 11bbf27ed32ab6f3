/*
 * Stand-in for the drag-sort-listview library's DragSortListView (not served): a ListView that
 * reports a drag started on a row's drag handle as DropListener.drop(from, to) and a click on a
 * row's remove view as RemoveListener.remove(which). The members EditTVChannelsActivity calls.
 */
package com.milatia.core.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignored here, unlike the library, which keeps the controller to draw the floating row.
	 */
	public void setFloatViewManager(DragSortController controller) {
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	void drop(int from, int to) {
		if (dropListener != null) {
			dropListener.drop(from, to);
		}
	}

	void removeItem(int which) {
		if (removeListener != null) {
			removeListener.remove(which);
		}
	}

	/** Moves the checked states of the rows along with a row moved from one position to another. */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray states = getCheckedItemPositions();
		if (states == null) {
			return;
		}
		boolean moved = states.get(from);
		int step = from < to ? 1 : -1;
		for (int position = from; position != to; position += step) {
			setItemChecked(position, states.get(position + step));
		}
		setItemChecked(to, moved);
	}
}
