/*
 * Downloads an XML list of portal services from a configurable address, parses it with a SAX
 * handler into PortalService entries, and keeps a name-to-URL map for looking up individual
 * service endpoints. One shared instance is built lazily, and building it runs the download and
 * parse, so the first getInstance call does network I/O. The handler callbacks share elementOn and
 * a text buffer: text inside elements is gathered, then trimmed on each closing tag and assigned
 * to the current service by tag name. Portal configuration is fetched separately as a DOM document
 * from the mapped config service URL with the MAC appended.
 */
package com.welderia.parser;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VSPortalServiceListParser extends DefaultHandler {
	// =========================================================== Fields
	private static VSPortalServiceListParser serviceListParserInstance;

	/** Setting milatia.portal.url: the address of the portal service list. */
	public static final String GET_SERVICE_LIST_URL = System.getProperty("milatia.portal.url", "https://service.tvservices.example/mobile/webservice.asmx/GetMobileServiceDetails");
	private SAXParser saxP;
	private XMLReader xmlR;
	private String elementValue = null;
	private Boolean elementOn = false;

	private PortalService portalService;
	private StringBuffer stringBuffer;

	/**
	 * Replaced with a new list at the start of each parse; endElement appends to it.
	 */
	private ArrayList<PortalService> portalServiceList = null;

	/**
	 * Keyed by service name; if two services share a name, the one parsed later overwrites the
	 * earlier URL.
	 */
	private HashMap<String, String> mappedServiceUrl = new HashMap<String, String>();

	private SAXParserFactory saxPF = SAXParserFactory.newInstance();

	private VSPortalServiceListParser() {
		try {
			saxPF.setNamespaceAware(true);
			saxP = saxPF.newSAXParser();
			xmlR = saxP.getXMLReader();

			stringBuffer = new StringBuffer();

			// Do not resolve external entities from the downloaded document
			try {
				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// The handler must be registered before the parse below, because the constructor parses at
		// once.
		xmlR.setContentHandler(this);

		parseServiceList(GET_SERVICE_LIST_URL);

		// Each parsed service's name and URL go into the lookup map used by the getters.
		for (PortalService ps : portalServiceList) {
			mappedServiceUrl.put(ps.getName(), ps.getUrl());
		}
	}

	// ======================================================= Public Methods
	public static VSPortalServiceListParser getInstance() {
		// An empty map also triggers a rebuild, so a failed or empty download is retried on the
		// next call.
		if (serviceListParserInstance == null || serviceListParserInstance.mappedServiceUrl.isEmpty())
			serviceListParserInstance = new VSPortalServiceListParser();

		return serviceListParserInstance;
	}
	 public void reset(){
		 // Only drops the shared reference; the next getInstance call downloads and parses again.
		 serviceListParserInstance = null;
	 }
	public PortalConfig getPortalConfig(String mac) {
		return parsePortalConfig(mac);
	}

	// ====================================================== Private Methods
	private ArrayList<PortalService> parseServiceList(String url){
		portalServiceList = new ArrayList<PortalService>();
		try {
			InputSource insource = new InputSource(url);
			xmlR.parse(insource);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			
			// A SAXException leads to a second attempt, and another to a third; an IOException
			// ends parsing with no retry.
			Log.d("VSPARSER","Sax parser get Exception. It will try to parse one more time.");
			InputSource insource = new InputSource(url);
			try {
				xmlR.parse(insource);
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
				Log.d("VSPARSER","Sax parser get Exception. It will try to parse one more time.");
				try {
					xmlR.parse(insource);
				} catch (IOException e2) {
					e2.printStackTrace();
				}catch (SAXException e2) {
					e2.printStackTrace();
				}
			}
		} 
		return portalServiceList;

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elementOn = true;
		// The local name is compared because the parser is namespace aware, so prefixed tags still
		// match.
		if (localName.equals("Service")) {
			portalService = new PortalService();

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		elementOn = false;

		// The buffer holds the text seen since the last element began, e.g. "<Name> Foo </Name>"
		// yields "Foo"; clearing it keeps text from leaking into the next element.
		elementValue = stringBuffer.toString().trim();
		stringBuffer.setLength(0);

		if (localName.equalsIgnoreCase("Name")) {
			portalService.setName(elementValue);
		} else if (localName.equalsIgnoreCase("Id")) {
			// The Id text must be a plain integer, or Integer.parseInt throws
			// NumberFormatException.
			portalService.setId(Integer.parseInt(elementValue));
		}
		else if (localName.equalsIgnoreCase("Url")) {
			// Escape ampersands in the service URL
			elementValue = elementValue.replace("&", "&amp;");
			// For example "a?x=1&y=2" is stored as "a?x=1&amp;y=2".
			portalService.setUrl(elementValue);
		} else if (localName.equalsIgnoreCase("Service")) {
			// The service is added only when its closing tag is reached, after its Name, Id and
			// Url have been set.
			portalServiceList.add(portalService);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text arriving after an end tag and before the next start tag is dropped, since elementOn
		// is false then.
		if (elementOn) {
			stringBuffer.append(new String(ch, start, length));
		}
	}

	private PortalConfig parsePortalConfig(String mac) {
		PortalConfig portalConfig = new PortalConfig();

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(getPortalConfigServiceUrl() + mac);
		String url =getPortalConfigServiceUrl() + mac;
		System.out.println("getPortalConfigServiceUrl()+mac  : "+url);

		// Without a document, the returned config keeps its default values and is not marked
		// CONNECTED.
		if (doc == null) {
			return portalConfig;
		}

		NodeList nl = doc.getElementsByTagName("Config");

		// Only the first Config element is read.
		Element rootElement = (Element) (nl.item(0));
		String isSearchActive = parser.getValue(rootElement, "IsSearchActive");
		String isVestekPortal = parser.getValue(rootElement, "IsVestekPortal");

		portalConfig.setPortalSearchEnable(isSearchActive);
		portalConfig.setPortalEnable(isVestekPortal);
		// Marked connected only after the document was received and its values read.
		portalConfig.connectionStatus = PortalConfig.PortalConfigStatus.CONNECTED;
		Log.d("Portal Configuration Service", "setIsSearchActive : "+isSearchActive);
		Log.d("Portal Configuration Service", "setIsVestekPortal : "+isVestekPortal);
		return portalConfig;
	}

	public String getApplicationServiceUrl() {
		System.out.println("getApplicationServiceUrl");
		// Like the other getters, returns null when the service list had no entry with this name.
		String url = mappedServiceUrl.get("PortalApplicationService");
		System.out.println("portal url = "+url);
		Log.d("Portal Configuration Service", "portal url = "+url);
		return url;
	}

	public String getVideoSearchServiceUrl() {
		return mappedServiceUrl.get("PortalVideoSearchService");
	}

	public String getMarketServiceUrl() {
		return mappedServiceUrl.get("WelderiaMarketService");
	}

	public String getSatelliteServiceUrl() {
		return mappedServiceUrl.get("SatelliteChannelService");
	}

	public String getChannelDetailsServiceUrl() {
		return mappedServiceUrl.get("ChannelDetailsService");
	}

	public String getPortalConfigServiceUrl() {
		return mappedServiceUrl.get("PortalConfigService");
	}

}
