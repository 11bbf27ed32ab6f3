/*
 * Loads the list of portal applications and video search results from remote services.
 * getApplicationsFromUrl reads a JSON document with OkHttp, and parseApplicationFile turns its
 * appData entries into VSApplication objects. getApplications instead runs XML through a SAX
 * reader that uses this object as its content handler; startElement, characters and endElement
 * build one VSApplication per Applications element. getSearchResults reads a JSON array through
 * getJSONFromUrl and maps each element and its Items to search result and video objects. Both
 * application paths replace the shared applications field, which holds the result of the latest
 * call.
 */
package com.welderia.parser;

import android.util.Log;

import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VSPortalParser extends DefaultHandler {

	private VSApplication vs;
	List<VSApplication> applications;

	private static final String TAG_NAME = "Name";
	private static final String TAG_FIRST_ITEM_INDEX = "FirstItemIndex";
	private static final String TAG_ID = "Id";
	private static final String TAG_IS_SEARCH_ACTIVE = "IsSearchActive";
	private static final String TAG_IS_VIDEO = "IsVideo";
	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_DURAION = "Duration";
	private static final String TAG_IMAGE_URL = "ImgUrl";
	private static final String TAG_IS_PICTURE = "IsPicture";
	private static final String TAG_TITLE = "Title";
	private static final String TAG_URL = "Url";
	private static final String TAG_RATING = "Rating";
	private static final String TAG_SERIES_NO = "Series_no";

	String elementValue = null;
	/**
	 * True between an opening tag and the next closing tag, so text after a closing tag and before
	 * the next opening tag is not buffered.
	 */
	Boolean elementOn = false;

	SAXParserFactory saxPF = SAXParserFactory.newInstance();
	SAXParser saxP;
	XMLReader xmlR;
	StringBuffer stringBuffer;

	public VSPortalParser() {
		try {
			// Namespace awareness makes the reader pass local names, which startElement and
			// endElement compare through s1.
			saxPF.setNamespaceAware(true);
			saxP = saxPF.newSAXParser();
			xmlR = saxP.getXMLReader();
			disableExternalEntities(xmlR);
			stringBuffer = new StringBuffer();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		xmlR.setContentHandler(this);
	}

	// Best effort: readers that do not know these features are left as they are
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
	}

	/**
	 * Returns the parsed list, an empty list when appData is empty, or null when the request, the
	 * JSON parsing or the appData lookup fails.
	 */
	public List<VSApplication> getApplicationsFromUrl(String url) {

		OkHttpClient client = new OkHttpClient();
		String responseData = null;

		try {
			Request request = new Request.Builder()
					.url(url)
					.header("Accept", "application/json")
					.header("Accept-Encoding", "utf-8")
					.build();

			Response response = client.newCall(request).execute();
			responseData = response.body().string();

			JSONObject data = new JSONObject(responseData);
			boolean appParseStatus = parseApplicationFile(data);

			if (appParseStatus) {
				return applications;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	private boolean parseApplicationFile(JSONObject data) {
		applications = new ArrayList<VSApplication>();

		try {
			JSONArray appArray = data.getJSONArray("appData");

			for (int i = 0; i < appArray.length(); i++) {
				JSONObject app = appArray.getJSONObject(i);

				// An entry that lacks url, logo, id or name, or has a wrong type, is dropped
				// silently and the rest are kept.
				try {
					String url = app.getString("url");
					String logoUrl = app.getString("logo");
					int id = (int) app.getLong("id");
					String name = app.getString("name");

					applications.add(new VSApplication(id, name, url, logoUrl, null));
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public List<VSApplication> getApplications(String contextUrl) {

		// The context path is appended to the service base URL as is.
		String appUrl = VSPortalServiceListParser.getInstance().getApplicationServiceUrl() + contextUrl;

		Log.d("Portal Parser", appUrl);

		applications = new ArrayList<VSApplication>();

		try {
			// An InputSource built from a string takes it as a system id, so the reader opens and
			// fetches the URL itself.
			InputSource inStream = new InputSource(appUrl);
			xmlR.parse(inStream);
		} catch (IOException e) {
			System.out.println("parser3");
			e.printStackTrace();
		} catch (SAXException e) {
			// A SAX failure is retried up to twice, the last time with the same InputSource; an
			// IOException is not retried. The list is not cleared between attempts, so entries
			// from a partly parsed attempt remain.
			System.out.println("parser4");
			e.printStackTrace();
			InputSource inStream = new InputSource(appUrl);
			try {
				xmlR.parse(inStream);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
				try {
					xmlR.parse(inStream);
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (SAXException e2) {
					e2.printStackTrace();
				}
			}
		}
		return applications;
	}

	@Override
	public void startElement(String s, String s1, String elementName, Attributes attributes) throws SAXException {

		elementOn = true;
		// Each opening tag clears the buffer and each closing tag turns buffering off, so an
		// element with children ends with an empty value.
		stringBuffer.setLength(0);

		// An Applications element starts a new VSApplication, which the name, id, logo_url and url
		// elements after it fill in.
		if (s1.equals("Applications")) {
			vs = new VSApplication();
		}

	}

	@Override
	public void endElement(String s, String s1, String element) throws SAXException {

		elementOn = false;

		elementValue = stringBuffer.toString();
		stringBuffer.setLength(0);
		// Names are matched case-insensitively, except EntitySetName. A non-numeric id throws
		// NumberFormatException, which getApplications does not catch.
		if (s1.equalsIgnoreCase("name")) {
			vs.setName(elementValue);
		} else if (s1.equalsIgnoreCase("id")) {
			vs.setId(Integer.parseInt(elementValue));
		} else if (s1.equalsIgnoreCase("logo_url")) {

			// The text arrives already unescaped, and this escapes it again: "a?x=1&y=2" is stored
			// as "a?x=1&amp;y=2".
			elementValue = elementValue.replace("&", "&amp;");
			vs.setLogoUrl(elementValue);

		} else if (s1.equalsIgnoreCase("url")) {

			elementValue = elementValue.replace("&", "&amp;");
			vs.setUrl(elementValue);
		}
		else if (s1.equalsIgnoreCase("Applications")) {
			// Closing Applications adds the filled object, which stays the current target until
			// the next Applications element opens.
			applications.add(vs);

		} else if (s1.equals("EntitySetName")) {
			// Switches the TV's new UI flag by entity set name; any other name leaves it
			// unchanged.
			if (elementValue.equals("Applications")) {
				VSSuperTVCommunicator.getInstance().getTV().setNewUIEnabled(false);
			} else if (elementValue.equals("PortalApplication")) {
				VSSuperTVCommunicator.getInstance().getTV().setNewUIEnabled(true);
			}
		}

	}

	@Override
	public void characters(char[] ac, int i, int j) throws SAXException {

		// Text of one element may arrive in several calls, so it is accumulated.
		if (elementOn) {
			String str = new String(ac, i, j);
			stringBuffer.append(str);
		}

	}

	public ArrayList<VSPortalSearchResult> getSearchResults(String searchWord) {

		// searchWord is appended as given. A failed request, or a body that is not a JSON array,
		// yields an empty list.
		String videoSearchURL = VSPortalServiceListParser.getInstance().getVideoSearchServiceUrl() + searchWord;
		ArrayList<VSPortalSearchResult> searchResults = new ArrayList<VSPortalSearchResult>();
		JSONObject json = null;
		JSONArray jArrayResults = getJSONFromUrl(videoSearchURL);
		for (int i = 0; i < jArrayResults.length(); i++) {
			try {
				json = jArrayResults.getJSONObject(i);
				// An element that is not a JSON object is skipped.
				searchResults.add(getVSPortalSearchResult(json));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return searchResults;
	}

	private VSPortalSearchResult getVSPortalSearchResult(JSONObject json) {
		VSPortalSearchResult searchResult = new VSPortalSearchResult();
		try {
			// Fields are read in order, and the first missing or mistyped key stops the rest, but
			// the partly filled result is still returned.
			searchResult.setFirstItemIndex(json.getInt(TAG_FIRST_ITEM_INDEX));
			searchResult.setName(json.getString(TAG_NAME));
			searchResult.setResultId(json.getString(TAG_ID));
			searchResult.setSearchActive(json.getBoolean(TAG_IS_SEARCH_ACTIVE));
			searchResult.setVideo(json.getBoolean(TAG_IS_VIDEO));
			JSONArray jsArrayItems = json.getJSONArray("Items");
			searchResult.setItemsArray(getVSPortalVideoObjects(jsArrayItems));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchResult;
	}

	private ArrayList<VSPortalVideoObject> getVSPortalVideoObjects(JSONArray jsArray) {

		ArrayList<VSPortalVideoObject> videoObjects = new ArrayList<VSPortalVideoObject>();
		for (int i = 0; i < jsArray.length(); i++) {
			VSPortalVideoObject videoObject = new VSPortalVideoObject();
			// A video with any missing key is left out entirely.
			try {
				JSONObject jsObject = jsArray.getJSONObject(i);
				videoObject.setVideoDescription(jsObject.getString(TAG_DESCRIPTION));
				videoObject.setVideoDuration(jsObject.getString(TAG_DURAION));
				videoObject.setVideoId(jsObject.getString(TAG_ID));
				videoObject.setVideoImgUrl(jsObject.getString(TAG_IMAGE_URL));
				videoObject.setVideoIsPicture(jsObject.getString(TAG_IS_PICTURE));
				videoObject.setVideoRating(jsObject.getString(TAG_RATING));
				videoObject.setVideoSeriesNo(jsObject.getString(TAG_SERIES_NO));
				videoObject.setVideoTitle(jsObject.getString(TAG_TITLE));
				String videoUrl = jsObject.getString(TAG_URL);
				// Escaped the same way as the URLs in endElement.
				videoUrl = videoUrl.replace("&", "&amp;");
				videoObject.setVideoUrl(videoUrl);

				videoObjects.add(videoObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return videoObjects;
	}

	private JSONArray getJSONFromUrl(String url) {
		InputStream is = null;
		JSONArray jArray = null;
		String json = "";

		// Making HTTP request
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the request failed, is is null and the reader throws. The error is logged and json
		// stays empty, which then parses to an empty array.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			is.close();
			json = builder.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		// try parse the string to a JSON array
		try {
			// The body must be a top-level JSON array; an object or empty text falls back to an
			// empty array.
			jArray = new JSONArray(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			jArray = new JSONArray();
		}
		return jArray;
	}

}
