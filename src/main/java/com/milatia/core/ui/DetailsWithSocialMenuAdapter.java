/*
 * Supplies six square menu tiles with the same sizing as the five-tile details menu. A social tile
 * sits at position 4, which moves the remote tile to position 5.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.milatia.R;

public class DetailsWithSocialMenuAdapter extends BaseAdapter {

	private Context context;

	public DetailsWithSocialMenuAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new tile, ignoring convertView. Its sides are REAL_SCREEN_HEIGHT / 7,
	 * truncated, so a height of 1920 gives 274 pixels.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		CheckableMenuItem menu = (CheckableMenuItem) inflater.inflate(R.layout.activity_main_menu_item, parent, false);

		int itemSize = (CoreMainActivity.REAL_SCREEN_HEIGHT / 7);
		menu.getLayoutParams().height = itemSize;
		menu.getLayoutParams().width = itemSize;

		switch (position) {

		case 0:
			menu.setBackgroundResource(R.drawable.details_menu_back);
			break;

		case 1:
			menu.setBackgroundResource(R.drawable.details_menu_details);
			break;

		case 2:
			menu.setBackgroundResource(R.drawable.details_menu_cast);
			break;

		case 3:
			menu.setBackgroundResource(R.drawable.details_menu_videos);
			break;

		case 4:
			menu.setBackgroundResource(R.drawable.details_menu_social);
			break;

		case 5:
			menu.setBackgroundResource(R.drawable.main_menu_remote);
			break;
		}

		return menu;
	}

	/**
	 * Six, matching cases 0 to 5 in getView.
	 */
	@Override
	public int getCount() {
		return 6;
	}

	/**
	 * There are no item objects: getItem returns null and every id is 0, so callers go by
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
