/*
 * Callback receiving the search result item that was clicked.
 */
package com.milatia.core.listener;

import com.welderia.parser.VSPortalVideoObject;

public interface SearchItemClickListener {

    public void onSearchedItemClicked(VSPortalVideoObject item);

}
