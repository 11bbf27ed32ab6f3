/*
 * Mutable holder for one tweet as shown in a list: its id, a title line, the text (kept in
 * tweets), author name and "@"-prefixed screen name, a relative time string and a decoded profile
 * bitmap. Media fields and the date are set only through the full constructor or setters.
 * setThumbURL downloads and decodes an image synchronously, so calling it blocks the calling
 * thread for the length of the network round trip. The mediatype field has two pairs of accessors
 * that differ only in capitalization and share the same storage.
 */
package com.milatia.core.utils.twitter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;

public class TwitterUser {
	private long id;
	private String mediaId;
	private String title;
	private String URI;
	private String tweets;
	private String mediatype;
	private String name;
	private String screenName;
	private String relativeTime;
	/**
	 * Holds the decoded image rather than its URL, so each instance keeps the full bitmap in
	 * memory.
	 */
	private Bitmap thumbImage;
	/**
	 * java.sql.Date, not the java.util.Date used by TwitterUtils.
	 */
	private Date date;

	/**
	 * Leaves name, screenName and relativeTime null until their setters are called.
	 */
	public TwitterUser(long id, String mediaId, String title, String URI,
			String tweets, String mediatype, Bitmap thumbImage, Date date) {
		super();
		this.id = id;
		this.mediaId = mediaId;
		this.title = title;
		this.URI = URI;
		this.tweets = tweets;
		this.mediatype = mediatype;
		this.thumbImage = thumbImage;
		this.date = date;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public Bitmap getThumbImage() {
		return thumbImage;
	}

	/**
	 * Takes a URL string despite writing a Bitmap; it opens an HTTP connection and decodes the
	 * response body directly into thumbImage.
	 */
	public void setThumbURL(String thumbImage) {
		if (thumbImage != null) {
			try {
				URL thumbnail_url = new URL(thumbImage);
				HttpURLConnection conn = (HttpURLConnection) thumbnail_url
						.openConnection();
				InputStream thumbIs = conn.getInputStream();
				// BitmapFactory.decodeStream returns null when the data cannot be decoded, which
				// clears any previous image.
				this.thumbImage = BitmapFactory.decodeStream(thumbIs);
			} catch (Exception e) {
			}
		} else {
			// A null URL clears the image explicitly.
			this.thumbImage = null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(String relativeTime) {
		this.relativeTime = relativeTime;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Used by TwitterUtils.convertStatusesToTwitterUser, which then fills every displayed field
	 * through the setters.
	 */
	public TwitterUser() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getURI() {
		return URI;
	}

	public void setURI(String uRI) {
		URI = uRI;
	}

	public String getTweets() {
		return tweets;
	}

	public void setTweets(String tweets) {
		this.tweets = tweets;
	}

	/**
	 * Same field as getMediatype; the two spellings are interchangeable.
	 */
	public String getMediaType() {
		return mediatype;
	}

	public void setMediaType(String mediatype) {
		this.mediatype = mediatype;
	}

}
