package com.welderia.parser;

import android.util.Log;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML document from a URL into a DOM, and the text of elements.
 */
public class XMLParser {

	/** The document at the URL, or null when it cannot be read. */
	public Document getDomElement(String url) {
		try {
			// Returns null on any failure, whether network or parsing, so callers must check.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new URL(url).openStream());
		} catch (Exception e) {
			Log.e("XMLParser", "could not read " + url, e);
			return null;
		}
	}

	/** The text of the first child element with that tag, or "" when there is none. */
	public String getValue(Element item, String tagName) {
		// A null element gives "" so lookups can be chained.
		if (item == null) {
			return "";
		}
		// This searches all descendants in document order, and the first match wins.
		NodeList nodes = item.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		Node node = nodes.item(0);
		// Surrounding whitespace is removed.
		return node.getTextContent() == null ? "" : node.getTextContent().trim();
	}
}
