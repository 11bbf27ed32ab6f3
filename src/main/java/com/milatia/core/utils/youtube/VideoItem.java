package com.milatia.core.utils.youtube;

/**
 * A video found on YouTube: its id, title and thumbnail.
 */
public class VideoItem {
	/**
	 * These come from the search result's id.videoId, snippet title and default thumbnail URL.
	 */
	private final String id;
	private final String title;
	private final String thumbnailURL;

	public VideoItem(String id, String title, String thumbnailURL) {
		this.id = id;
		this.title = title;
		this.thumbnailURL = thumbnailURL;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}
}
