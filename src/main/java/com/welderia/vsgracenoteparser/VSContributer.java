/*
 * Holds one contributor's profile fetched from the remote guide service by its GN_ID, with the
 * contributor types, program contributions and works listed for it. tryParse builds a
 * CONTRIBUTOR_FETCH query through the inherited calculateQuery, posts it with postHTTPRequest and
 * reads each response until one reports a known status. parseHeader reads the same CONTRIBUTOR
 * element when it sits inside a larger response. Both routes pass every child start tag to
 * parseProperties. That method tries the inherited GN_ID and image URL rules first and returns
 * false for anything it does not handle, so the caller skips that subtree.
 */
package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSContributer extends VSGNBase {
	private String name;
	private String birthDate;
	private String birthPlace;
	private String biography;
	/**
	 * The three lists are filled only by parseProperties and never cleared here, so each parse
	 * appends to what is already there; the getters return the live lists.
	 */
	private ArrayList<VSAVWork> works = new ArrayList<VSAVWork>();
	/**
	 * The 5 is only a starting capacity; any number of types can be added.
	 */
	private ArrayList<String> contributorTypes = new ArrayList<String>(5);
	private ArrayList<VSContribution> contributionsToProgram = new ArrayList<VSContribution>();
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	public String getBirthPlace() {
		return birthPlace;
	}
	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}
	public String getBiography() {
		return biography;
	}
	public void setBiography(String bibliography) {
		this.biography = bibliography;
	}
	public ArrayList<VSAVWork> getWorks() {
		return works;
	}
	public ArrayList<String> getContributorTypes() {
		return contributorTypes;
	}
	public ArrayList<VSContribution> getContributionsToProgram() {
		return contributionsToProgram;
	}
	
	/**
	 * Expects the parser on a CONTRIBUTOR start tag. The loop stops at CONTRIBUTOR's own end tag
	 * because each child is fully consumed by parseProperties or skip before next() is called
	 * again.
	 */
	void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTOR");
		while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if(!parseProperties(parser))
            {
            	skip(parser);
            }
		}
	}
	/**
	 * Returns true after consuming the current element up to its end tag, and false to leave it
	 * for the caller to skip. The base class gets first claim, so GN_ID is taken there only while
	 * gnID is still null; once gnID is set, a GN_ID element fails every branch here and is
	 * skipped.
	 */
	@Override
	boolean parseProperties(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if(super.parseProperties(parser))
		{
			return true;
		}
		else if(parser.getName().equals("NAME"))
		{
			this.name = this.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "NAME");
			return true;
		}
		else if(parser.getName().equals("DATE") && "BIRTH".equals(parser.getAttributeValue(null, "TYPE")))
		{
			this.birthDate = this.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "DATE");
			return true;
		}
		else if(parser.getName().equals("PLACE") && "BIRTH".equals(parser.getAttributeValue(null, "TYPE")))
		{
			this.birthPlace = this.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "PLACE");
			return true;
		}
		else if(parser.getName().equals("BIOGRAPHY"))
		{
			this.biography = this.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "BIOGRAPHY");
			return true;
		}
		else if(parser.getName().equals("CONTRIBUTOR_TYPE"))
		{
			// Each CONTRIBUTOR_TYPE tag adds one entry, so repeated tags keep all values in
			// document order.
			String type = this.readText(parser);
			this.contributorTypes.add(type);
			parser.require(XmlPullParser.END_TAG, null, "CONTRIBUTOR_TYPE");
			return true;
		}
		else if(parser.getName().equals("CONTRIBUTION"))
		{
			// VSContribution.parseHeader consumes the whole CONTRIBUTION element itself, so no
			// end-tag check is done here.
			VSContribution contribution = new VSContribution();
			contribution.parseHeader(parser);
			contributionsToProgram.add(contribution);
			return true;
		}
		else if(parser.getName().equals("MEDIAGRAPHY"))
		{
			// Walks MEDIAGRAPHY's children until its own end tag. Each AV_WORK becomes a VSAVWork
			// in document order, and any other child is skipped whole.
			while (parser.next() != XmlPullParser.END_TAG) {
	            if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            if(parser.getName().equals("AV_WORK"))
	            {
	            	VSAVWork work  = new VSAVWork();
	    			work.parseHeader(parser);
	    			this.works.add(work);
	            }
	            else{
	            	skip(parser);
	            }
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	String getCommand() {
		return "CONTRIBUTOR_FETCH";
	}
	@Override
	protected String getExtendedText() {
		// Fills the single %s in the base option template with IMAGE, so the query asks for
		// extended image data.
		return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE");
	}

	@Override
	StatusCode tryParse(Context con) {
		// Without a GN_ID there is nothing to query, so no request is sent.
		if(this.gnID!=null)
		{
			String query = String.format(Locale.ENGLISH, "<GN_ID>%s</GN_ID>", this.gnID);
			try {
				// calculateQuery wraps the GN_ID element in the authenticated QUERIES document,
				// and it throws IDNotExistException before any request when no user id can be
				// obtained.
				ArrayList<String> responses = postHTTPRequest(calculateQuery(con,query), VSGNBase.getServiceURL());
				if(responses==null)
				{
					return StatusCode.CONNECTION_ERROR;
				}
				// Responses are checked in order. The first one with status OK, NO_MATCH or ERROR
				// decides the result, and a response with any other status falls through to the
				// next.
				for (String response : responses) {
					StringReader reader = new StringReader(response);
					try
					{
						XmlPullParser parser = Xml.newPullParser();
						parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
						parser.setInput(reader);
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, null, "RESPONSES");
						parser.nextTag();
						parser.require(XmlPullParser.START_TAG, null, "RESPONSE");
						String status = parser.getAttributeValue(null, "STATUS");
						Log.i("Contributer Status",status);
						if("OK".equals(status))
						{
							// On OK the next tag must be CONTRIBUTOR, and its children go through
							// parseProperties just as in parseHeader. A different tag makes
							// require throw XmlPullParserException, which is reported as
							// PARSING_NOT_POSSIBLE.
							parser.nextTag();
							parser.require(XmlPullParser.START_TAG, null, "CONTRIBUTOR");
							while (parser.next() != XmlPullParser.END_TAG) {
					            if (parser.getEventType() != XmlPullParser.START_TAG) {
					                continue;
					            }
					            if(!parseProperties(parser))
					            {
					            	skip(parser);
					            }
							}
							return StatusCode.OK;
						}
						else if("NO_MATCH".equals(status))
						{
							Log.w("Series", "NO Match at Gracenote");
							return StatusCode.NO_MATCH;
						}
						else if("ERROR".equals(status))
						{
							Log.w("Series", "Error at Gracenote");
							return StatusCode.GRACENOTE_ERROR;
						}
					}
					catch(XmlPullParserException ex)
					{
						ex.printStackTrace();
						Log.w("Series", "XML Parsing Exception");
						return StatusCode.PARSING_NOT_POSSIBLE;
					}
					finally
					{
						// Runs on every path, including the returns inside the try.
						reader.close();
					}
				}
				
			} catch (IDNotExistException e) {
				e.printStackTrace();
				Log.w("Series tryParse", "User id or client id does not exist");
				return StatusCode.OTHER;
			} catch (IOException e) {
				e.printStackTrace();
				Log.w("Series tryParse", "HTTP Connection exception");
				return StatusCode.CONNECTION_ERROR;
			}
		}
		else
		{
			return StatusCode.GNID_NOT_PRESENT;
		}
		
		// Reached when the response list is empty or no response carried one of the three known
		// statuses.
		return StatusCode.OTHER;
	}

}
