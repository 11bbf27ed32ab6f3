/*
 * A mutable holder for one media file. The constructor or the setters fill it and the getters read
 * it back. The selected flag is left out of the constructor, starts false, and changes only
 * through setSelected.
 */
package com.welderia.entity;

/**
 * A media file of the phone: its id, media store id, title, URI and media type.
 */
public class VSMedia {

    private long id;
    private String mediaId;
    /**
     * Unlike the other fields, title is protected, so subclasses can read and set it directly.
     */
    protected String title;
    private String uri;
    private String mediatype;
    private boolean selected;

    /**
     * Leaves every field null, zero or false for the setters to fill.
     */
    public VSMedia() {
    }

    public VSMedia(long id, String mediaId, String title, String uri, String mediatype) {
        this.id = id;
        this.mediaId = mediaId;
        this.title = title;
        this.uri = uri;
        this.mediatype = mediatype;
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
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
