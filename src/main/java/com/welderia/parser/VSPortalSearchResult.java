/*
 * Holds one portal search result as a plain bean: an id, a name, the index of its first item, its
 * list of video items, and two flags. It is filled either all at once by the six-argument
 * constructor or field by field through the setters, with no checks of its own.
 */
package com.welderia.parser;

import java.util.ArrayList;

public class VSPortalSearchResult {
	private String resultId;
	private String name;
	private int firstItemIndex;
	private ArrayList<VSPortalVideoObject> itemsArray;
	private boolean isSearchActive;
	private boolean isVideo;
	
	/**
	 * Leaves the strings and the list null, the index at zero and both flags false until the
	 * setters run.
	 */
	public VSPortalSearchResult(){}
	
	public VSPortalSearchResult(String resultId,String name,int firstItemIndex,ArrayList<VSPortalVideoObject> itemsArray,boolean isSearchActive,boolean isVideo){
		this.resultId=resultId;
		this.name=name;
		this.firstItemIndex=firstItemIndex;
		// The list is kept as the same reference the caller passed, so later changes to that list
		// show through getItemsArray.
		this.itemsArray=itemsArray;
		this.isSearchActive=isSearchActive;
		this.isVideo=isVideo;
	}
	
	public String getResultId(){
		return resultId;
	}
	
	public String getName(){
		return name;
	}
	public int getFirstItemIndex(){
		return firstItemIndex;
	}
	
	public ArrayList<VSPortalVideoObject> getItemsArray(){
		return itemsArray;
	}
	
	public boolean isSearchActive(){
		return isSearchActive;
	}
	
	public boolean isVideo(){
		return isVideo;
	}
	
	
	
	public void setResultId(String resultId){
		this.resultId=resultId;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setFirstItemIndex(int firstItemIndex){
		this.firstItemIndex=firstItemIndex;
	}
	
	public void setItemsArray(ArrayList<VSPortalVideoObject> itemsArray){
		this.itemsArray=itemsArray;
	}
	
	public void setSearchActive(boolean isSearchActive){
		this.isSearchActive=isSearchActive;
	}
	
	public void setVideo(boolean isVideo){
		this.isVideo=isVideo;
	}
}
