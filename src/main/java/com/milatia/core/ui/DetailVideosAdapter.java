/*
 * Feeds a list view with one row per video: the row shows the video's thumbnail and title, and
 * tapping the thumbnail opens PlayerActivity with the video's id. Rows are recycled through a
 * ViewHolder kept in the row's tag. A thumbnail missing from bitmapList starts a
 * LoadImageOperation on the image thread pool. That operation receives the row's ImageView and
 * reports back through onImageDownloaded, which fills the cache that later getView calls read.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.milatia.core.operation.LoadImageOperation;
import com.milatia.core.utils.youtube.PlayerActivity;
import com.milatia.core.utils.youtube.VideoItem;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailVideosAdapter extends BaseAdapter implements LoadImageOperation.OnImageDownloadedListener {

	/**
	 * Obtained through getInstance when the adapter is built, and visible to subclasses.
	 */
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected Mapper mapper = Mapper.getInstance();

	private List<VideoItem> trailerlist;
	private Context context;
	/**
	 * Caches thumbnails keyed by image id. getView looks them up by thumbnail URL, so a hit
	 * depends on the download reporting that URL as its id.
	 */
	private Map<String, Bitmap> bitmapList = new HashMap<String, Bitmap>();

	public DetailVideosAdapter(Context context, List<VideoItem> movieList) {
		super();
		this.trailerlist = movieList;
		this.context = context;

	}

	/**
	 * A null list counts as empty, so the list view shows no rows.
	 */
	@Override
	public int getCount() {
		if (trailerlist != null) {
			return trailerlist.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public VideoItem getItem(int i) {
		if (trailerlist != null) {
			return trailerlist.get(i);
		}
		return null;
	}

	static class ViewHolder {
		ImageView videoView;
		TextView title;
		TextView duration;
		TextView views;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Inflates a row and caches its child views in a ViewHolder only when there is no recycled
		// row to reuse. A recycled row brings its holder back through its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = new View(context);
			rowView = inflater.inflate(R.layout.fragment_videos_item, null);
			holder = new ViewHolder();

			holder.videoView = (ImageView) rowView.findViewById(R.id.detail_videos_video);
			holder.title = (TextView) rowView.findViewById(R.id.detail_videos_title);
			holder.duration = (TextView) rowView.findViewById(R.id.detail_videos_duration);
			holder.views = (TextView) rowView.findViewById(R.id.detail_videos_views);
			rowView.setTag(holder);
			convertView = rowView;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < trailerlist.size()) {
			final VideoItem movie = trailerlist.get(position);

			if (bitmapList.get(movie.getThumbnailURL()) == null) {

				ImageThreadPoolExecutor executor = ImageThreadPoolExecutor.getInstance();
				LoadImageOperation loadImageOperation = new LoadImageOperation(movie.getThumbnailURL(), holder.videoView, this);
				executor.getThreadPool().execute(loadImageOperation);

			} else {

				holder.videoView.setImageBitmap(bitmapList.get(movie.getThumbnailURL()));
			}
			// The listener calls getItem again at tap time, so it uses whatever entry the list
			// holds at this position when tapped.
			holder.videoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					Log.d("Found", "Click. Calling getStreamableMediaUlr");

					Intent getInfoIntent = new Intent(context, PlayerActivity.class);
					getInfoIntent.putExtra("VIDEO_ID", getItem(position).getId());
					context.startActivity(getInfoIntent);
				}
			});
			holder.title.setText(trailerlist.get(position).getTitle());
		}

		return convertView;
	}

	/**
	 * Stores each downloaded bitmap, so a later getView for the same key sets it directly instead
	 * of downloading again.
	 */
	@Override
	public void onImageDownloaded(String imageId, Bitmap bmp) {
		bitmapList.put(imageId, bmp);
	}

}
