/*
 * Callbacks the picker activity fires on song add, removal and pause.
 */
package com.milatia.core.dlna;

import com.welderia.entity.VSMediaItem;

public interface MusicItemListener {

	public void onMusicItemAdd(VSMediaItem item);
	public void onMusicItemRemove(VSMediaItem item);
	public void onPickerPaused();
	
}
