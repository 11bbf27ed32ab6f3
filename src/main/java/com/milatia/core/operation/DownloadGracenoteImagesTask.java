/*
 * Downloads the image for a channel or program object on a background thread, decodes it to a
 * bitmap and caches it in the main activity's channel or program cache under the object's ID. It
 * can also show the bitmap in an ImageView. run first tries a download that checks the HTTP status
 * and unzips gzip bodies. If that throws an IOException, it retries once with a plain read. The
 * view is updated on the UI thread only when its tag is null or equals the image URL, so a view
 * tagged with another URL keeps its image.
 */
package com.milatia.core.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.milatia.core.main.CoreMainActivity;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSGNBase;
import com.welderia.vsgracenoteparser.VSProgram;
import com.welderia.vsgracenoteparser.exceptions.HTTPConnectionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadGracenoteImagesTask implements Runnable {

	/**
	 * Supplies the URL and cache key; its runtime type picks which cache receives the bitmap.
	 */
	private VSGNBase gnObject;
	/**
	 * Optional; when null the bitmap is only cached.
	 */
	private ImageView imageView = null;

	public DownloadGracenoteImagesTask(VSGNBase gnObject){
		this.gnObject = gnObject;
	}

	public DownloadGracenoteImagesTask(VSGNBase gnObject, ImageView imgView){
		this.gnObject = gnObject;
		this.imageView = imgView;
	}

	@Override
	public void run() {
		try {
			downloadWithHeader();
		} catch (IOException e) {
			// An IOException from the first attempt, such as a timeout or a bad gzip stream, leads
			// to this one retry; a second failure is only logged.
			try{
				downloadWithoutHeader();
			}
			catch(IOException e2){
				Log.d("Image Loading", "Second Exception");
			}
		}
	}

	private void downloadWithoutHeader() throws IOException
	{
		Log.d("Image Loading", "DownLoadWithoutHeader");
		HttpURLConnection conn = null;
		final String imageURL = gnObject.getImgURL();
		// A null URL returns without error, so nothing is cached and no retry follows.
		if (imageURL == null)
			return;

		try
		{
			URL url = new URL(imageURL);

			conn = (HttpURLConnection) url.openConnection();
			// Read timeout 10 s and connect timeout 15 s, both in milliseconds.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setUseCaches(false);
			conn.setDoInput(true);

			conn.connect();

			// Reads the body as is, without checking the status code or the content encoding.
			InputStream is  = new BufferedInputStream(conn.getInputStream());
			final Bitmap bitmap = BitmapFactory.decodeStream(is);
	        is.close();

			if(bitmap == null){
				// Error decoding the current image, don't cache it.
				Log.d("Image Loading", "DownLoadWithoutHeader success");
			}
			else{
				// Objects that are neither channels nor programs are not cached but are still
				// shown.
				if(gnObject instanceof VSChannel)
					CoreMainActivity.channelImagesCache.put(gnObject.getGnID(), bitmap);
				else if(gnObject instanceof VSProgram)
					CoreMainActivity.programImagesCache.put(gnObject.getGnID(), bitmap);

				if(imageView != null){
					// The view's context must be an Activity, or this cast throws.
					Activity activityImage = (Activity) imageView.getContext(); 
					activityImage.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A tag set to a different URL means the view now belongs to another
							// item, so the bitmap is dropped for it.
							if(imageView.getTag() != null){
								if (imageView.getTag().equals(imageURL)) {
									imageView.setImageBitmap(bitmap);
								}
							}
							else{
								imageView.setImageBitmap(bitmap);
							}
							
						}
					});
				}
			}
		}
		finally
		{
			// Disconnecting in finally releases the connection on success and on exception.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private void downloadWithHeader() throws IOException
	{
		HttpURLConnection conn = null;
		final String imageURL = gnObject.getImgURL();
		if (imageURL == null)
			return;

		try {
			URL url = new URL(imageURL);

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setUseCaches(false);
			conn.setDoInput(true);

			conn.connect();

			int response = conn.getResponseCode();
			// Any status other than 200 aborts before decoding.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new HTTPConnectionException(conn.getResponseCode());
			}
			InputStream is = null;
			// The body is unzipped only when the server reports gzip content encoding.
			if ("gzip".equals(conn.getContentEncoding()))
				is = new BufferedInputStream(new GZIPInputStream(
						conn.getInputStream()));
			else
				is = new BufferedInputStream(conn.getInputStream());

			final Bitmap bitmap = BitmapFactory.decodeStream(is);
	        is.close();

			if(bitmap == null){
				// Error decoding the current image, don't cache it.
			}
			else{
				// Same caching and display as the plain download path.
				if(gnObject instanceof VSChannel)
					CoreMainActivity.channelImagesCache.put(gnObject.getGnID(), bitmap);
				else if(gnObject instanceof VSProgram)
					CoreMainActivity.programImagesCache.put(gnObject.getGnID(), bitmap);

				if(imageView != null){
					Activity activityImage = (Activity) imageView.getContext(); 
					activityImage.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(imageView.getTag() != null){
								if (imageView.getTag().equals(imageURL)) {
									imageView.setImageBitmap(bitmap);
								}
							}
							else{
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

	}
}
