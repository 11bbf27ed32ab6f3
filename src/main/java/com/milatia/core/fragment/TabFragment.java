package com.milatia.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welderia.milatia.R;

/**
 * The tablet's tab header: Home, TV, EPG, Recordings and Settings switch the main screen's content
 * as the drawer menu does on a phone.
 */
public class TabFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		int[] buttons = {R.id.homeButton, R.id.tvButton, R.id.recordingsButton, R.id.epgButton, R.id.settingsButton};
		// These are main-menu positions for the buttons in order and must match
		// mainMenuItemClicked: recordings is 2, the EPG is 3, and 4 (portal) has no button.
		final int[] menuItems = {0, 1, 2, 3, 5};
		for (int i = 0; i < buttons.length; i++) {
			final int menuItem = menuItems[i];
			view.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.mainMenuItemClicked(menuItem);
				}
			});
		}
		return view;
	}
}
