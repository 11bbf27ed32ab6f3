/*
 * Reads one CONTRIBUTION element, keeping the contribution type name, its numeric ID and the
 * character name, and skips any other child element whole.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSContribution extends VSParsedObject {
	private String characterName;
	private String contributionType;
	/**
	 * Stays 0 when the CONTRIBUTION_TYPE tag has no ID attribute.
	 */
	private int contributionTypeID;
	public String getContributionType() {
		return contributionType;
	}
	public void setContributionType(String contributionType) {
		this.contributionType = contributionType;
	}
	public String getCharacterName() {
		return characterName;
	}
	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}
	public int getContributionTypeID() {
		return contributionTypeID;
	}
	public void setContributionTypeID(int contributionTypeID) {
		this.contributionTypeID = contributionTypeID;
	}
	void parseHeader(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTION");
		// The loop ends at CONTRIBUTION's own end tag, since each child is consumed by readText or
		// skip; a repeated child overwrites the earlier value.
		while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if(parser.getName().equals("CONTRIBUTION_TYPE"))
			{
				// The ID attribute is optional. A present but non-numeric value makes
				// Integer.parseInt throw NumberFormatException, which this method does not catch.
				String id = parser.getAttributeValue(null, "ID");
				if(id!=null)
				{
					this.contributionTypeID = Integer.parseInt(id);
				}
				this.contributionType = this.readText(parser);
			}
			else if(parser.getName().equals("CHARACTER"))
			{
				this.characterName = this.readText(parser);
			}
			else
			{
				skip(parser);
			}
		}
	}

}
