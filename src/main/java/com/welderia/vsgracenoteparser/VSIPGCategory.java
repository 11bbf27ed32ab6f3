/*
 * Reads an IPGCATEGORY element into a two-level category, keeping each level's name and optional
 * numeric ID, and maps the level-one name to a display color. parseHeader fills only the names and
 * IDs; the two bitmaps change only through their setters.
 */
package com.welderia.vsgracenoteparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSIPGCategory extends VSParsedObject{
	private String ipgCategoryL1;
	private String ipgCategoryL2;
	private Bitmap l1CategortImage;
	private Bitmap l2CategoryImage;
	/**
	 * Each ID stays 0 when its level tag has no ID attribute.
	 */
	private int l1ID;
	private int l2ID;
	
	
	public String getIpgCategoryL1() {
		return ipgCategoryL1;
	}
	public void setIpgCategoryL1(String ipgCategoryL1) {
		this.ipgCategoryL1 = ipgCategoryL1;
	}
	public String getIpgCategoryL2() {
		return ipgCategoryL2;
	}
	public void setIpgCategoryL2(String ipgCategoryL2) {
		this.ipgCategoryL2 = ipgCategoryL2;
	}
	public Bitmap getL1CategortImage() {
		return l1CategortImage;
	}
	public void setL1CategortImage(Bitmap l1CategortImage) {
		this.l1CategortImage = l1CategortImage;
	}
	public Bitmap getL2CategoryImage() {
		return l2CategoryImage;
	}
	public void setL2CategoryImage(Bitmap l2CategoryImage) {
		this.l2CategoryImage = l2CategoryImage;
	}
	public int getL1ID() {
		return l1ID;
	}
	public void setL1ID(int l1id) {
		l1ID = l1id;
	}
	public int getL2ID() {
		return l2ID;
	}
	public void setL2ID(int l2id) {
		l2ID = l2id;
	}
	void parseHeader(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, null, "IPGCATEGORY");
		// The loop ends at IPGCATEGORY's own end tag and skips unknown children whole; if a level
		// tag appears twice, the later one wins.
		while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if(parser.getName().equals("IPGCATEGORY_L1"))
			{
				// A non-numeric ID makes Integer.parseInt throw NumberFormatException out of
				// parseHeader.
				if(parser.getAttributeValue(null, "ID")!=null)
				{
					this.l1ID = Integer.parseInt(parser.getAttributeValue(null, "ID"));
				}
				this.ipgCategoryL1 = this.readText(parser);
			}
			else if(parser.getName().equals("IPGCATEGORY_L2"))
			{
				String id = parser.getAttributeValue(null, "ID"); 
				if(id!=null)
				{
					this.l2ID =  Integer.parseInt(id);
				}
				this.ipgCategoryL2 = readText(parser);
			}
			else
			{
				skip(parser);
			}
		}
		
	}
	/**
	 * Matches the level-one name exactly and case-sensitively. For example, "Kids" gives
	 * rgb(255,130,156), while "kids", null or any unlisted name gives Color.BLACK. The level-two
	 * name never affects the color.
	 */
	public int getColor() {
		if("Entertainment".equals(ipgCategoryL1))
			return Color.rgb(241, 117, 36);
		else if("Kids".equals(ipgCategoryL1)) 
			return Color.rgb(255,130,156);
		else if ("Movie".equals(ipgCategoryL1))
			return Color.rgb(0,130,212);
		else if("Music".equals(ipgCategoryL1))
			return Color.rgb(201,41,64);
		else if("News / Info".equals(ipgCategoryL1))
			return Color.rgb(255,189,0);
		else if("Sports".equals(ipgCategoryL1))
			return Color.rgb(140, 138,63);
		else if("Topics / Documentary".equals(ipgCategoryL1))
			return Color.rgb(147, 39, 143);
		else if("TV Series".equals(ipgCategoryL1))
			return Color.rgb(128, 206, 224);
		else
			return Color.BLACK;
	}
}
