/*
 * Downloads an image from a URL on the calling thread and decodes it. The bitmap goes to an
 * optional listener and then to an optional ImageView, set on the UI thread. A null URL does
 * nothing. Any exception is logged and swallowed, and the connection is always disconnected.
 */
package com.milatia.core.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class LoadImageOperation implements Runnable {
	private ImageView imageView;
	private String imageURL;
	private OnImageDownloadedListener onImageDonwloadedListener;
	
	public LoadImageOperation(String imageURL, 
			ImageView imageView, OnImageDownloadedListener onImageDonwloadedListener){
		this.imageURL = imageURL;
		this.imageView = imageView;
		this.onImageDonwloadedListener = onImageDonwloadedListener;
	}
	
	@Override
	public void run() {
		if(imageURL != null){
		
			HttpURLConnection conn = null;
			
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
	
				InputStream is = null;
				if ("gzip".equals(conn.getContentEncoding()))
					is = new BufferedInputStream(new GZIPInputStream(
							conn.getInputStream()));
				else
					is = new BufferedInputStream(conn.getInputStream());
	
				// Null when the data cannot be decoded; the listener and the view then receive
				// null.
				final Bitmap bitmap = BitmapFactory.decodeStream(is);
		        
				if(onImageDonwloadedListener != null){
					// Called on the worker thread, before the stream is closed.
					onImageDonwloadedListener.onImageDownloaded(imageURL, bitmap);
				}
				is.close();
				
				if(imageView != null){
					// The view's context must be an Activity, or this cast throws.
					Activity activityImage = (Activity) imageView.getContext(); 
					activityImage.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Set without any tag check, so the latest download to finish wins.
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			} 
			catch (Exception e) {
				Log.d("Image Loading", "Image Loading Exception");
				e.printStackTrace();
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
	
	/**
	 * Receives the source URL and the decoded bitmap, which may be null.
	 */
	public interface OnImageDownloadedListener{
		public void onImageDownloaded(String Url, Bitmap bitmap);
	}

}
