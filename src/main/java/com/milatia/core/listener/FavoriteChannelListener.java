/*
 * Callback receiving the channel whose favorite state has changed.
 */
package com.milatia.core.listener;

import com.welderia.vsgracenoteparser.VSChannel;

public interface FavoriteChannelListener {
	
	public void onFavoriteChannelChanged(VSChannel channel);

}
