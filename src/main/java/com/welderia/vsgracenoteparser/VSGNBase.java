/*
 * Base for objects fetched from the remote guide service over HTTP. It builds the authenticated
 * QUERIES document and posts it, and subclasses supply the command, the response parsing in
 * tryParse and extra element rules in parseProperties. parse is the public entry point: it refuses
 * repeat parsing and calls tryParse at most twice. The client id is a constant, while the user id
 * is shared static state taken from default shared preferences or obtained by a REGISTER request
 * that stores it through setUserID. Date helpers convert between Date and minute-precision
 * timestamp text.
 */
package com.welderia.vsgracenoteparser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.welderia.parser.R;
import com.welderia.vsgracenoteparser.exceptions.HTTPConnectionException;
import com.welderia.vsgracenoteparser.exceptions.IDNotExistException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class VSGNBase extends VSParsedObject {

	private static final String clientID = "YOUR_CLIENT_ID";
	/**
	 * Shared by every instance for the life of the process; filled through setUserID or the
	 * synchronized getUserID.
	 */
	private static String userID;			
	/** Setting milatia.guide.url: the guide server's address (tests and the start point it at the stand-in). */
	private static final String serviceURL = System.getProperty("milatia.guide.url", "https://cYOUR_CLIENT_NUMBER.ipg.web.cddbp.net/webapi/xml/1.0/");
	/**
	 * Marker that postHTTPRequest splits an outgoing body on, so one string can carry several
	 * request documents.
	 */
	public static String splitCode = "VESTEK";
	
	protected String gnID;
	protected String imgURL;
	protected Bitmap imgData;
	/**
	 * True while a parse is running or after one has succeeded; see parse.
	 */
	protected boolean parsed;
	

	public String getGnID() {
		return gnID;
	}

	public void setGnID(String gnID) {
		this.gnID = gnID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}
	
	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	/**
	 * Reads the language code from the app's string resources. A null context is logged and gives
	 * null.
	 */
	public static String getLang(Context con) {

		if (con == null){
			Log.d("Gracenote","Error context null");
			return null;
		}
		String lang = con.getResources().getString(R.string.gracenote_lang); 
		return lang;
	}
	
	/**
	 * Lookup order is the in-memory value, then the userIDPref2 preference, then device
	 * registration. The value saved after registration is whatever registerDevice left in userID,
	 * so a failed registration leaves it null and null is returned.
	 */
	public static synchronized String getUserID(Context context)
	{
		if(userID==null || userID.length()<=0)
		{
			SharedPreferences appdata = PreferenceManager
				.getDefaultSharedPreferences(context);
			String tempUserID = appdata.getString("userIDPref2", "");
			if(tempUserID==null || tempUserID.length()<=0)
			{
				// Registration stores the new user id through setUserID
				VSChannelArray channels = new VSChannelArray(); 
				channels.registerDevice();
				SharedPreferences.Editor editor = appdata.edit();
				editor.putString("userIDPref2", userID);
				editor.commit();
			}
			else
			{
				VSGNBase.userID = tempUserID;
			}
		}
		return userID;
	}
	
	public static void setUserID(String userID)
	{
		VSGNBase.userID = userID;
	}
	

	/**
	 * Placeholders are filled in order with client id, user id, language, command, content and
	 * extended text. For a contributor this gives QUERY CMD="CONTRIBUTOR_FETCH" holding the GN_ID
	 * element followed by the OPTION element. The second getUserID call returns the value the
	 * first one cached.
	 */
	String calculateQuery(Context con, String content) throws IDNotExistException {

		if (clientID == null || getUserID(con) == null){
			throw new IDNotExistException();
		}

		String result = String
				.format(Locale.ENGLISH,
						"<QUERIES><COUNTRY>tur</COUNTRY><AUTH><CLIENT>%s</CLIENT><USER>%s</USER></AUTH><LANG>%s</LANG><QUERY CMD=\"%s\">"
								+ "%s%s</QUERY></QUERIES>",
						clientID, getUserID(con), getLang(con), getCommand(),
						content, getExtendedText());

		return result;
	}
	/**
	 * Option template with one %s that subclasses fill by formatting it, as VSContributer does
	 * with IMAGE.
	 */
	String getExtendedText() {
		return "<OPTION><PARAMETER>SELECT_EXTENDED</PARAMETER><VALUE>%s</VALUE></OPTION>";
	}

	/**
	 * Posts each marker-separated piece of xml as its own request and returns the bodies in the
	 * same order. For example, "aVESTEKb" makes two POSTs and yields the responses to "a" and "b".
	 * A non-200 status throws HTTPConnectionException, which ends the whole call and drops the
	 * results gathered so far.
	 */
	ArrayList<String> postHTTPRequest(String xml, String urlStr)
			throws IOException, MalformedURLException, ProtocolException {

		ArrayList<String> results = new ArrayList<String>();
		String[] xmls;
		if(xml.contains(VSGNBase.splitCode))
		{
			xmls = xml.split(VSGNBase.splitCode);
		}
		else
		{
			xmls = new String[1];
			xmls[0] = xml;
		}
		
		for (String eachXML : xmls) {
			OutputStreamWriter wr = null;
			BufferedReader rd = null;
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			try {
				System.gc();
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();

				conn.setReadTimeout(40000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setRequestProperty("Content-type", "text/xml");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(eachXML);
				wr.flush();
				wr.close();

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new HTTPConnectionException(conn.getResponseCode());
				else
					System.out.println("OK");
				// Gzip is requested above, but the body is decompressed only when the response
				// declares gzip encoding.
				if ("gzip".equals(conn.getContentEncoding())) {

					inputStream = new GZIPInputStream(conn.getInputStream());
				} else {
					inputStream = conn.getInputStream();
				}

				System.gc();
				rd = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder response = new StringBuilder();
				String line;
				// readLine drops line breaks, so the stored text is the body with its lines joined
				// together.
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}

				inputStream.close();
				inputStream = null;
				System.gc();
				results.add(response.toString());
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}

		return results;
	}

	abstract String getCommand();

	/**
	 * Handles the two elements common to all subclasses. GN_ID is taken only while gnID is null,
	 * so an id already set for the query is not overwritten by ids inside the response; URL is
	 * taken only when TYPE is IMAGE.
	 */
	boolean parseProperties(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if(parser.getName().equals("GN_ID") && this.gnID==null)
		{
			this.gnID = this.readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "GN_ID");
			return true;
		}
		else if(parser.getName().equals("URL") && "IMAGE".equals(parser.getAttributeValue(null, "TYPE")))
		{
			this.imgURL = readText(parser);
			parser.require(XmlPullParser.END_TAG, null, "URL");
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Parses text in the yyyy-MM-dd'T'HH:mm pattern, using UTC when fromUTC is true and the
	 * device's default time zone otherwise. Returns null when the text does not match.
	 */
	public static Date getDateFromUTCString(String utcString, boolean fromUTC) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		if(fromUTC)
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sdf.parse(utcString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Always formats in UTC to the minute, so seconds and milliseconds are dropped.
	 */
	public static String getUTCStringFromDate(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
	
	

	public static String getServiceURL() {
		return serviceURL;
	}

	/**
	 * The default does no lookup; subclasses override it to run one attempt.
	 */
	StatusCode tryParse(Context con) {
		return StatusCode.OTHER;
	}
	
	public StatusCode parse(Context con) 
	{ 
		if(!parsed)
		{
			// parsed is set before the attempts, so a call made meanwhile returns ALREADY_PARSED.
			// It ends true only on OK, so after a failure a later call tries again.
			parsed = true;
			// One retry when the first attempt fails
			StatusCode result = tryParse(con);
			if(result!= VSGNBase.StatusCode.OK)
			{
				result = tryParse(con);
			}
			if(result==VSGNBase.StatusCode.OK)
			{
				parsed = true;
			}
			else
			{
				parsed = false;
			}
			return result;
		}
		else
			return StatusCode.ALREADY_PARSED;
		
	}

	/**
	 * Sends REGISTER with only the client id, because no user id exists yet; on OK the USER text
	 * becomes the shared user id via setUserID. Responses are read like the subclass lookups: the
	 * first with a known status decides, otherwise the result is OTHER.
	 */
	public StatusCode registerDevice()
	{
		if(clientID!=null)
		{
			Log.d("Register", "registerDevice");
			String query = String.format(Locale.ENGLISH,"<QUERIES><QUERY CMD=\"REGISTER\"><CLIENT>%s</CLIENT></QUERY></QUERIES>",clientID);
			try {
				ArrayList<String> responses = postHTTPRequest(query, serviceURL);
				if(responses==null)
				{
					Log.w("VSGNBase registerDevice","response null");
					return StatusCode.CONNECTION_ERROR;
				}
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
						Log.i("VSGNBase registerDevice Status",status);
						if("OK".equals(status))
						{
							parser.nextTag();
							parser.require(XmlPullParser.START_TAG, null, "USER");
							String newID = this.readText(parser);
							VSGNBase.setUserID(newID);
							parser.require(XmlPullParser.END_TAG, null, "USER");
							Log.d("Register", "registerDevice successful");
							return StatusCode.OK;
						}
						else if("NO_MATCH".equals(status))
						{
							Log.w("VSGNBase registerDevice", "NO Match at Gracenote");
							return StatusCode.NO_MATCH;
						}
						else if("ERROR".equals(status))
						{
							Log.w("VSGNBase registerDevice", "Error at Gracenote");
							return StatusCode.GRACENOTE_ERROR;
						}
					}
					catch(XmlPullParserException ex)
					{
						ex.printStackTrace();
						Log.w("VSGNBase registerDevice", "XML Parsing Exception");
						return StatusCode.PARSING_NOT_POSSIBLE;
					}
					finally
					{
						reader.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.w("VSGNBase registerDevice", "HTTP Connection exception");
				return StatusCode.CONNECTION_ERROR;
			}
		}
		else
		{
			Log.w("VSGNBase registerDevice", "client id does not exist");
			return StatusCode.GNID_NOT_PRESENT;
		}
		return StatusCode.OTHER;
	}

	public static String getClientID() {
		return clientID;
	}

	/**
	 * Outcome of a lookup or registration; only OK means data was read.
	 */
	public enum StatusCode
	{
		OK,
		GRACENOTE_ERROR,
		NO_MATCH,
		CONNECTION_ERROR,
		PARSING_NOT_POSSIBLE,
		GNID_NOT_PRESENT,
		ALREADY_PARSED,
		DVBID_NOT_EXIST,
		INTERRUPTED,
		OTHER
	}
}
