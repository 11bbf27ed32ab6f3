/*
 * Shows each channel as a row with its number, name, logo and a status line, and forwards taps to
 * a FavoriteChannelListener. Rows that are already favorites, or whose channel has no gnID, are
 * dimmed and ignore taps. Rows are recycled through a ViewHolder kept in the view tag. Text sizes
 * come from the real screen height divided by string-resource multipliers. Logos come from a
 * shared bitmap cache, or else from a download task run on a shared thread pool.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.listener.FavoriteChannelListener;
import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSChannel;

import java.util.List;

public class FavoriteChannelsListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Holds the channels already chosen as favorites. It is only read by favoritesContains, which
	 * matches them by service handle.
	 */
	private List<VSChannel> favorites;
	private List<VSChannel> channelList;
	/**
	 * Must be set with setFavoriteChangeListener before any tappable row is clicked, because
	 * onClick calls it with no null check.
	 */
	private FavoriteChannelListener favoriteChangeListener;
	private LayoutInflater inflater;

	public FavoriteChannelsListAdapter(Context ctx, List<VSChannel> channels, List<VSChannel> favorites) {
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		channelList = channels;
		this.favorites = favorites;
		this.ctx = ctx;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VSChannel channel = channelList.get(position);
		int channelNo = channel.getChannelNo();
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_home_favorites_list_item, null);
			holder = new ViewHolder();
			holder.favChannelNo=(TextView)convertView.findViewById(R.id.favChannelNoTextView);
			// Each multiplier is a divisor of the screen height. For example, a height of 1080 and
			// a multiplier of 30 give 36 px, and the int cast drops any fraction. Sizes are set
			// only when a row is first inflated, and recycled rows keep them.
			float favFontScale=Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_no_text_size_multiplier));
			holder.favChannelNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT/favFontScale));
			holder.favChannelName=(TextView)convertView.findViewById(R.id.favChannelNameTextView);
			favFontScale=Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_name_text_size_multiplier));
			holder.favChannelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT/favFontScale));
			holder.favChannelInfo=(TextView)convertView.findViewById(R.id.favInfoTextView);
			favFontScale=Float.parseFloat(ctx.getResources().getString(R.string.home_popup_channel_info_text_size_multiplier));
			holder.favChannelInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(CoreMainActivity.REAL_SCREEN_HEIGHT/favFontScale));		
			holder.favChannelImage=(ImageView)convertView.findViewById(R.id.favChannelImageView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Concatenating with an empty string turns the int channel number into text.
		holder.favChannelNo.setText(channelNo+"");
		holder.favChannelName.setText(channelList.get(position).getName());
		// Visibility is reset on every bind because a recycled convertView may still carry the
		// state of another channel.
		holder.favChannelInfo.setVisibility(View.VISIBLE);
		holder.favChannelImage.setVisibility(View.INVISIBLE);
		
		// Only channels with an image URL try to show a logo. Otherwise the drawable is cleared so
		// that a recycled row does not show the previous channel's logo.
		if(channelList.get(position).getImgURL()!=null){
			/*get image from views image cache*/
			Bitmap image=CoreMainActivity.channelImagesCache.get(channelList.get(position).getGnID());
			
			if(image!=null){
				holder.favChannelImage.setImageBitmap(image);
				holder.favChannelImage.setVisibility(View.VISIBLE);
			}else{
				
				// On a cache miss, the channel and its ImageView are handed to a
				// DownloadGracenoteImagesTask on the shared pool. The view is made visible at
				// once, before any image has arrived.
				ImageThreadPoolExecutor executor=ImageThreadPoolExecutor.getInstance();
				DownloadGracenoteImagesTask task = new DownloadGracenoteImagesTask(channelList.get(position), holder.favChannelImage);
				executor.getThreadPool().execute(task);
				holder.favChannelImage.setVisibility(View.VISIBLE);
			}
		}else{

			holder.favChannelImage.setImageDrawable(null);
		}
		
		// The order of the checks matters. A favorite with no gnID still shows the "already
		// favorite" text, and the last branch resets alpha to 1 for recycled rows.
		if (favoritesContains(channel)) {
			holder.favChannelInfo.setText(R.string.home_fav_already_fav);
			convertView.setAlpha(0.4f);
		} else if (channel.getGnID() == null || channel.getGnID().equalsIgnoreCase("")) {
			holder.favChannelInfo.setText(R.string.home_fav_no_epg_info);
			convertView.setAlpha(0.4f);
		} else {
			holder.favChannelInfo.setVisibility(View.GONE);
			convertView.setAlpha(1f);

		}

		// The click listener is replaced on every bind so that it captures this row's channel. It
		// uses the same condition as the dimming, so dimmed rows ignore taps.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!favoritesContains(channel) && channel.getGnID() != null && !channel.getGnID().equalsIgnoreCase(""))
					favoriteChangeListener.onFavoriteChannelChanged(channelList.get(position));
			}
		});

		return convertView;
	}

	private boolean favoritesContains(VSChannel channel) {
		for (VSChannel fav : favorites) {
			if (fav.getServiceHandle() == channel.getServiceHandle()) {
				return true;
			}
		}
		return false;
	}

	public void setFavoriteChangeListener(FavoriteChannelListener favoriteChangeListener) {
		this.favoriteChangeListener = favoriteChangeListener;
	}

	/**
	 * Only notifies the list view; the caller must already have changed the list the adapter
	 * holds.
	 */
	public void addItem() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public String getItem(int position) {

		// Returns the channel name, not the VSChannel itself.
		return channelList.get(position).getName();
	}

	public void setChannelList(List<VSChannel> cList) {
		// Does not refresh the list; call addItem afterwards to redraw.
		this.channelList = cList;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		TextView favChannelNo;
		TextView favChannelName;
		TextView favChannelInfo;
		ImageView favChannelImage;
	}

}
