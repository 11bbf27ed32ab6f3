/*
 * Supplies a fixed vertical menu of seven square tiles, each one seventh of the real screen
 * height. The TV, EPG and portal tiles are dimmed and disabled until enabled. The enable methods
 * do not refresh the list, so they should be called before it is drawn.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;

public class MainMenuAdapter extends BaseAdapter {

	private Context context;
	private boolean epgEnabled = false;
	private boolean portalEnabled = false;

	public void enableEPGAndTVMenus() {
		epgEnabled = true;
	}

	
	public void enablePortal() {
		portalEnabled = true;
	}
	
	public MainMenuAdapter(Context context) {
		
		this.context = context;
	}

	@Override
	public int getCount() {
		// Must match the switch cases 0 to 6 in getView.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no state carries
		// over between tiles.
		LayoutInflater myLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CheckableMenuItem item = (CheckableMenuItem) myLayoutInflater.inflate(R.layout.activity_main_menu_item, parent,
				false);
		
		int fourth7=CoreMainActivity.REAL_SCREEN_HEIGHT/7;
		int fullHeight = CoreMainActivity.REAL_SCREEN_HEIGHT;
		item.getLayoutParams().height = fourth7;
		item.getLayoutParams().width = fourth7;

		// This is the remainder left by integer division. For example, 1080/7 gives 154, and 154*7
		// is 1078, so the last tile grows by 2 px and the tiles fill the full height.
		int diff = fullHeight-(item.getLayoutParams().height*7);
		switch (position) {
		case 0:
			item.setBackgroundResource(R.drawable.main_menu_home);
			break;
		case 1:
			item.setBackgroundResource(R.drawable.main_menu_tv);
			if (!epgEnabled) {
				item.setAlpha(0.4f);
			}
			break;
		case 2:
			item.setBackgroundResource(R.drawable.main_menu_recordings);
			break;
		case 3:
			item.setBackgroundResource(R.drawable.main_menu_epg);
			if (!epgEnabled) {
				item.setAlpha(0.4f);
			}
			break;
		case 4:
			item.setBackgroundResource(R.drawable.main_menu_portal);
			if (!portalEnabled) {
				item.setAlpha(0.4f);
			}
			break;
		case 5:
			item.setBackgroundResource(R.drawable.main_menu_settings);
			break;
		case 6:
			item.setBackgroundResource(R.drawable.main_menu_remote);
			item.getLayoutParams().height+=diff;
			break;
		}
		return item;
	}

	@Override
	public boolean isEnabled(int position) {
		// Mirrors the dimming in getView: positions 1 and 3 depend on the EPG flag, and position 4
		// depends on the portal flag.
		if ((position == 1 || position == 3) && !epgEnabled) {
			return false;
		}
		
		if(position==4 && !portalEnabled)
			return false;
		
		return super.isEnabled(position);
	}

}
