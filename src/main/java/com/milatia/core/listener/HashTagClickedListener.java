/*
 * Callback receiving the text of a clicked hashtag.
 */
package com.milatia.core.listener;

public interface HashTagClickedListener {

    public void onHashTagClicked(String hashTag);

}
