/*
 * Fills a grid of airings; each cell shows the program title, a start-to-end time, a channel logo
 * and a program picture. Images are read from static caches in CoreMainActivity. On a cache miss,
 * a download task gets the target ImageView and runs on a shared thread pool. Cells are recycled
 * through a ViewHolder kept in the row tag, and text sizes are set once per inflated row from the
 * screen height. The airing list is held by reference, and addMoreAirings appends to it in place.
 */
package com.milatia.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatia.core.main.CoreMainActivity;
import com.milatia.core.operation.DownloadGracenoteImagesTask;
import com.milatia.core.operation.ImageThreadPoolExecutor;
import com.welderia.milatia.R;
import com.welderia.vsgracenoteparser.VSAiring;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TvGridAdapter extends BaseAdapter {
	/**
	 * Marks positions whose program image download has already been queued, so rebinding the same
	 * position does not queue it again.
	 */
	private HashMap<Integer, Boolean> downloadedPositions = new HashMap<Integer, Boolean>();
	
	private Context context;
	protected List<VSAiring> vsAiringList;

	public TvGridAdapter(Context context, List<VSAiring> vsAiringList) {
		super();
		this.context = context;
		this.vsAiringList = vsAiringList;
	}

	static class ViewHolder {
		TextView programName;
		TextView programTime;
		ImageView channelImage;
		ImageView programImage;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = new View(context);
			row = inflater.inflate(R.layout.fragment_tv_item, null);
			// Text size in pixels is the screen height divided by a multiplier read from a string
			// resource. For example, a height of 1080 and a multiplier of 40 give 27 px.
			float programNameDivMultiple = Float.parseFloat(context
					.getResources().getString(
							R.string.tv_airing_time_text_size_multiplier));
			float programTimeDivMultiple = Float.parseFloat(context
					.getResources().getString(
							R.string.tv_airing_time_text_size_multiplier));
			holder = new ViewHolder();

			holder.programName = (TextView) row
					.findViewById(R.id.tvgriditemprogramname);
			holder.programTime = (TextView) row
					.findViewById(R.id.tvgriditemprogramtime);
			holder.channelImage = (ImageView) row
					.findViewById(R.id.tvgriditemchannelimage);
			holder.programImage = (ImageView) row
					.findViewById(R.id.tvgriditemprogramimage);

			holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / programNameDivMultiple));
			holder.programTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CoreMainActivity.REAL_SCREEN_HEIGHT / programTimeDivMultiple));
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Clearing first stops a recycled cell from showing the previous airing's picture while
		// the new one loads.
		holder.programImage.setImageBitmap(null);		
		holder.programName.setText(vsAiringList.get(position).getProgram()
				.getTitle());
		holder.programTime.setText(DateUtil.getTimeFromDate(vsAiringList
				.get(position).getStartDate())
				+ " - "
				+ DateUtil.getTimeFromDate(vsAiringList.get(position)
						.getEndDate()));
		String channelID = vsAiringList.get(position).getOwnerChannel()
				.getGnID();
		// The channel logo comes from the cache by channel id, and a miss queues a download into
		// the logo view. An airing with no channel id skips this step.
		if (channelID != null) {
			//set channel images
			Bitmap channelImage = CoreMainActivity.channelImagesCache.get(channelID);
			if (channelImage != null) {
				holder.channelImage.setImageBitmap(channelImage);
			} else {
				DownloadGracenoteImagesTask imageTask = new DownloadGracenoteImagesTask(
						vsAiringList.get(position).getOwnerChannel(),
						holder.channelImage);
				ImageThreadPoolExecutor.getInstance().getThreadPool()
						.execute(imageTask);
			}
		}
		
		//set program images
		String programImgURL = vsAiringList.get(position).getProgram().getImgURL();
		String channelImgURL = vsAiringList.get(position).getOwnerChannel().getImgURL();
				
		// The program picture is preferred, with the channel picture as a fallback. The view is
		// tagged with the URL it is meant to show.
		if (programImgURL != null) {
			holder.programImage.setTag(programImgURL);
			Bitmap programImage = CoreMainActivity.programImagesCache
					.get(vsAiringList.get(position).getProgram().getGnID());
			// A download is queued only on a cache miss at a position not yet requested. Otherwise
			// the cached bitmap is set, which is null if the earlier download has not filled the
			// cache. For example, position 5 misses and queues a download; if it is rebound before
			// the cache fills, the cell is set blank.
			if (programImage == null && downloadedPositions.get(position) == null) {
				downloadedPositions.put(position, true);
				DownloadGracenoteImagesTask imageTask = new DownloadGracenoteImagesTask(
						vsAiringList.get(position).getProgram(),
						holder.programImage);
				ImageThreadPoolExecutor.getInstance().getThreadPool()
						.execute(imageTask);
			} else {
				holder.programImage.setImageBitmap(programImage);
			}
		} else if (channelImgURL != null) {
			holder.programImage.setTag(channelImgURL);
			Bitmap channelImage = CoreMainActivity.channelImagesCache
					.get(vsAiringList.get(position).getOwnerChannel().getGnID());
			// The channel fallback does not track positions, so each cache miss queues another
			// download.
			if (channelImage == null) {
				DownloadGracenoteImagesTask imageTask = new DownloadGracenoteImagesTask(
						vsAiringList.get(position).getOwnerChannel(),
						holder.programImage);
				ImageThreadPoolExecutor.getInstance().getThreadPool()
						.execute(imageTask);
			} else {
				holder.programImage.setImageBitmap(channelImage);
			}
		}
		return row;
	}

	@Override
	public int getCount() {
		return vsAiringList.size();
	}

	@Override
	public VSAiring getItem(int location) {
		return vsAiringList.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Downloads and decodes the URL on a background thread, then sets the bitmap on the UI thread.
	 * A null URL, a decode failure or any exception leaves the bitmap null, which clears the view.
	 */
	private void setImageAsync(final ImageView view, final String url) {
		new AsyncTask<Void, Void, Void>() {
			Bitmap thumbImage = null;

			protected Void doInBackground(Void... params) {
				if (url != null) {
					try {
						URL aURL = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) aURL
								.openConnection();
						InputStream is = conn.getInputStream();
						thumbImage = BitmapFactory.decodeStream(is);
						if (thumbImage == null) {
							Log.d("LoadImageOperation", "thumbImage is null");

						} else {
							Log.d("LoadImageOperation",
									"thumbImage is not null");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					thumbImage = null;
				}
				return null;
			}

			protected void onPostExecute(Void unused) {
				view.setImageBitmap(thumbImage);

			}
		}.execute();
	}
	
	/**
	 * The grid does not refresh from this call; the caller must call notifyDataSetChanged.
	 */
	public void addMoreAirings(ArrayList<VSAiring> vsAiringList){
		this.vsAiringList.addAll(vsAiringList);
	}
	
	public List<VSAiring> getVsAiringList() {
		return vsAiringList;
	}
}
