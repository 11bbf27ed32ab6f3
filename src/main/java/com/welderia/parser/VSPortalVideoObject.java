/*
 * Carries the details of one portal video, each held as a String. This includes duration, rating,
 * series number and the picture flag, so nothing is parsed or range-checked here, and callers
 * convert these values themselves. The nine-argument constructor fills every field in its
 * parameter order, while the empty constructor leaves all fields null for the setters.
 */
package com.welderia.parser;

public class VSPortalVideoObject
{
	private String videoId;
	private String videoTitle;
	private String videoDescription;
	private String videoDuration;
	private String videoImgUrl;
	private String videoRating;
	private String videoSeriesNo;
	/**
	 * Kept as text rather than a boolean; whatever string is set comes back unchanged from its
	 * getter.
	 */
	private String videoIsPicture;
	private String videoUrl;
	public VSPortalVideoObject(){}
	/**
	 * Every argument is a positional String, so swapping two of them, such as title and
	 * description, still compiles; keep call sites in this exact order.
	 */
	public VSPortalVideoObject (	
	 String videoId,String videoTitle,String videoDescription,String videoDuration,
	 String videoImgUrl,String videoRating,String videoSeriesNo,
	 String videoIsPicture,String videoUrl)
	{
		this.videoId=videoId;
		this.videoTitle=videoTitle;
		this.videoDescription=videoDescription;
		this.videoDuration=videoDuration;
		this.videoImgUrl=videoImgUrl;
		this.videoRating=videoRating;
		this.videoSeriesNo=videoSeriesNo;
		this.videoIsPicture=videoIsPicture;
		this.videoUrl=videoUrl;
	}
	public String getVideoId() {
		return videoId;
	}
	public String getVideoTitle() {
		return videoTitle;
	}
	public String getVideoDescription() {
		return videoDescription;
	}
	public String getVideoDuration() {
		return videoDuration;
	}
	public String getVideoImgUrl() {
		return videoImgUrl;
	}
	public String getVideoRating() {
		return videoRating;
	}
	public String getVideoSeriesNo() {
		return videoSeriesNo;
	}
	public String getVideoIsPicture() {
		return videoIsPicture;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}
	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}
	public void setVideoImgUrl(String videoImgUrl) {
		this.videoImgUrl = videoImgUrl;
	}
	public void setVideoRating(String videoRating) {
		this.videoRating = videoRating;
	}
	public void setVideoSeriesNo(String videoSeriesNo) {
		this.videoSeriesNo = videoSeriesNo;
	}
	public void setVideoIsPicture(String videoIsPicture) {
		this.videoIsPicture = videoIsPicture;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	
	 
	
	
}
