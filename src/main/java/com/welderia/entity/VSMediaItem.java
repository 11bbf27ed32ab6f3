package com.welderia.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class contains information about a Media.
 *
 */
public class VSMediaItem extends VSMedia {

    private String duration;

    private Bitmap thumbImage; // Image for thumbnails.
    /**
     * Size is kept as text, as read from the media store.
     */
    private String size;
    private String localPath;

    public VSMediaItem() {
        super();
    }

    /**
     * Defaults until the caller sets them: empty local path, size "0", and null MIME type and
     * location.
     */
    public VSMediaItem(long id, String itemId, String title, String url, String type, String duration, Bitmap thumbImage) {
        super(id, itemId, title, url, type);
        this.duration = duration;
        this.thumbImage = thumbImage;
        this.localPath = "";
        this.size = "0";
        this.mimeType = null;
        this.location = null;
    }

    private String mimeType;
    private String location;

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Returns Thumbnail for the media item.
     *
     * @return Bitmap for the thumbnail.
     *
     */
    public Bitmap getThumbImage() {
        return this.thumbImage;
    }

    /**
     * Loads the thumbnail from the given URL.
     *
     * @param thumbURL
     *            URL of the thumbnail.
     */
    public void setThumbURL(String thumbURL) {
        // Opens and reads the URL on the calling thread. If opening or reading throws, the
        // previous thumbnail is kept; if decoding yields null, the thumbnail becomes null. A null
        // URL clears it.
        if (thumbURL != null) {
            try {
                URL url2 = new URL(thumbURL);
                HttpURLConnection connection = (HttpURLConnection) url2.openConnection();

                InputStream input = connection.getInputStream();
                Bitmap thumbImage = BitmapFactory.decodeStream(input);
                this.thumbImage = thumbImage;
            } catch (Exception e) {
            }
        } else {
            thumbImage = null;
        }
    }

    /**
     * Returns the Media time length in String representation.
     *
     * @return Time length in String.
     *
     */
    public String getDuration() {
        // Local items carry ModelUtil.toTimeString output, and images carry "00:00:00".
        return duration;
    }

    /**
     * Sets duration of the media.
     *
     * @param duration
     *            Time length in String representation
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Returns the title held by the superclass.
        return title;
    }

}
