/*
 * Adapter for the EPG's channel popup. Each row shows a channel's number, name and logo, taken
 * from the shared image cache or downloaded on the image thread pool. Tapping a row closes the
 * popup and scrolls the grid to the page row that holds the channel, keeping the current page
 * column.
 */
package com.milatia.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.epg.EPGPageDrawer;
import com.milatia.core.fragment.EPGFragment;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSChannel;

import java.util.ArrayList;

/**
 * Rows of the EPG's channel popup; a row moves the grid to its channel.
 */
public class ChannelsListAdapter extends BaseAdapter {
	private final EPGPageDrawer drawer;
	private final ArrayList<VSChannel> channels;

	public ChannelsListAdapter(EPGPageDrawer drawer, ArrayList<VSChannel> channels) {
		this.drawer = drawer;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public VSChannel getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row to reuse.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_epg_channels_list_item, parent, false);
		}
		final VSChannel channel = channels.get(position);
		((TextView) convertView.findViewById(R.id.channelNoTextView)).setText(Integer.toString(channel.getChannelNo()));
		((TextView) convertView.findViewById(R.id.channelNameTextView)).setText(channel.getName());
		ImageView logo = (ImageView) convertView.findViewById(R.id.channelImageView);
		// Clears the recycled row's old logo and tags the view with this channel's image URL
		// before any new image is set.
		logo.setImageDrawable(null);
		logo.setTag(channel.getImgURL());
		// A cached bitmap, keyed by getGnID(), is shown at once; otherwise a download is queued if
		// there is a URL, and a row with neither keeps no logo.
		if (channel.getGnID() != null && CoreMainActivity.channelImagesCache.get(channel.getGnID()) != null) {
			logo.setImageBitmap(CoreMainActivity.channelImagesCache.get(channel.getGnID()));
		} else if (channel.getImgURL() != null) {
			ImageThreadPoolExecutor.getInstance().getThreadPool().execute(new DownloadGracenoteImagesTask(channel, logo));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.getPopUpWindow().dismiss();
				// The page row comes from the channel's index in the full channel list. For
				// example, index 23 with 10 channels per page gives row 2.
				int row = ChannelSourceHandler.channelArray.getChannelList().indexOf(channel) / EPGFragment.CHANNELS_PER_PAGE;
				int x = drawer.getCurrentPageX() * EPGPageDrawer.epgScrollerWidth;
				int y = row * EPGPageDrawer.epgScrollerHeight;
				drawer.getVSEPGScroller().smoothScrollTo(x, y);
				// The listener is told at once rather than when the animation ends, and
				// notifyWhenDone is not set, so it is not told again.
				drawer.getVSEPGScroller().epgScrollViewListener.epgPageChanged(x, y);
			}
		});
		return convertView;
	}
}
