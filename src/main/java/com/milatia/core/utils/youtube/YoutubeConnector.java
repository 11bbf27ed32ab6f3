/*
 * Builds a YouTube Data API search request for videos, reads the whole JSON reply as text, and
 * turns each entry of its items array into a VideoItem holding the video id, title and default
 * thumbnail URL. The Context given to the constructor is not kept. search blocks on network I/O,
 * so it must be called off the main thread.
 */
package com.milatia.core.utils.youtube;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches videos on the YouTube search service.
 */
public class YoutubeConnector {
	/** Setting milatia.youtube.url: the YouTube Data API's address. */
	public static final String SEARCH_URL = System.getProperty("milatia.youtube.url", "https://www.googleapis.com/youtube/v3/") + "search";
	public static final String KEY = "YOUR_API_KEY";
	private static final long MAX_RESULTS = 25;

	public YoutubeConnector(Context context) {
	}

	/** The videos the service finds for the words, or null when it cannot be asked. */
	public List<VideoItem> search(String query) {
		// appendQueryParameter encodes each value, so a query of "cat videos" is sent as
		// q=cat%20videos; maxResults 25 caps the list length.
		String url = Uri.parse(SEARCH_URL).buildUpon().appendQueryParameter("part", "snippet")
				.appendQueryParameter("type", "video").appendQueryParameter("maxResults", Long.toString(MAX_RESULTS))
				.appendQueryParameter("key", KEY).appendQueryParameter("q", query).build().toString();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			// A reply without an items array, or any entry missing id.videoId, snippet.title or
			// thumbnails.default.url, throws JSONException, and the whole search then returns null
			// rather than a partial list.
			JSONArray items = new JSONObject(body.toString()).getJSONArray("items");
			List<VideoItem> videos = new ArrayList<VideoItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject snippet = item.getJSONObject("snippet");
				videos.add(new VideoItem(item.getJSONObject("id").getString("videoId"), snippet.getString("title"),
						snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url")));
			}
			return videos;
		} catch (Exception e) {
			Log.e("YoutubeConnector", "search failed", e);
			// Failure is marked by null, while an empty items array gives an empty list, so
			// callers must tell the two apart.
			return null;
		}
	}
}
