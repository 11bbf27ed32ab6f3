package com.milatia.core.ui;

/**
 * Both indices are positions in the same adapter, before and after the move.
 */
public interface OnRearrangeListener {

	/**
	 * Interface called when an adapter items rearrenge its position withing the adapter
	 * @param oldIndex old index in adapter 
	 * @param newIndex new index after rearrange
	 */
	public abstract void onRearrange (int oldIndex, int newIndex);
}
