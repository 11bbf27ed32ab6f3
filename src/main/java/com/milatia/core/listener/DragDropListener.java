/*
 * Callbacks for a dragged item's drop and its changing position.
 */
package com.milatia.core.listener;

public interface DragDropListener {
	
	public void onItemDrop(int startingPosition, int endingPosition);
	
	public void onItemCoordChange(int endingPosition, int endingX);
	
}
