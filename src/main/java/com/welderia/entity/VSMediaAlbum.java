package com.welderia.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Album entry holding an id, display name, artist and thumbnail bitmap; toString returns the
 * display name.
 */
public class VSMediaAlbum {

    private String albumId;
    private String albumName; // Name for display.
    private String artistName;

    private Bitmap thumbImage; // Image for thumbnails.
    
    
    public VSMediaAlbum(String albumId, String albumName, String artistName,
			Bitmap thumbImage) {
		super();
		this.albumId = albumId;
		this.albumName = albumName;
		this.artistName = artistName;
		this.thumbImage = thumbImage;
	}

	public VSMediaAlbum() {
    }

    /**
     * Returns the Media ID of the album.
     *
     * @return Media ID in String.
     *
     */
    public String getMediaId() {
        // The media id is stored in albumId.
        return albumId;
    }


    /**
     * Sets media id of the album.
     *
     * @param mediaId
     *            Media ID
     */
    public void setMediaId(String mediaId) {
        this.albumId = mediaId;
    }
    /**
     * Returns the title of the album.
     *
     * @return Title in String.
     *
     */
    public String getTitle() {
        return albumName;
    }


    public void setTitle(String title) {
        this.albumName = title;
    }
    
    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }
    
    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }

    /**
     * Returns Thumbnail for the album.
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
        // previous thumbnail is kept; if decoding yields null, the thumbnail becomes null.
        if (thumbURL != null) {
            try {
                URL url2 = new URL(thumbURL);
                HttpURLConnection connection = (HttpURLConnection) url2
                        .openConnection();

                InputStream input = connection.getInputStream();
                Bitmap thumbImage = BitmapFactory.decodeStream(input);
                this.thumbImage = thumbImage;
            } catch (Exception e) {
            }
        } else {
            // A null URL clears the thumbnail.
            thumbImage = null;
        }
    }
 
    @Override
    public String toString() {
        // Null when built with the no-argument constructor and no title has been set.
        return albumName;
    }
}
