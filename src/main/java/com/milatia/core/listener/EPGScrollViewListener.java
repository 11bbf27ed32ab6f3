/*
 * Callbacks for EPG page changes and for scrolling of the EPG and channel views.
 */
package com.milatia.core.listener;

import android.view.View;

public interface EPGScrollViewListener {

    void epgPageChanged(int page, int dir);
    
    void onEPGScrollerChanged(View scrollView, int x, int y, int oldX, int oldY);
    
    void onChannelScrollerChanged(View scrollView, int x, int y, int oldX, int oldY);
}
