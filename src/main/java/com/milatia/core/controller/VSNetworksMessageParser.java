/*
 * Pulls the name attribute of each network start tag out of an XML document with a pull parser and
 * returns the names in document order.
 */
package com.milatia.core.controller;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the network names of a networks document: {@code <networks><network name='demo-eu'/>...</networks>}.
 */
public class VSNetworksMessageParser {

    /**
     * On any exception the stack trace is printed and the names read so far are returned. A bad
     * document therefore yields a short or empty list, never null.
     */
    public ArrayList<String> getActiveNetworksList(StringReader reader) {
        ArrayList<String> networks = new ArrayList<String>();
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(reader);
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                // Tag and attribute names are compared case-insensitively, so NETWORK and Name
                // also match. A network tag with several name attributes adds each one.
                if (event == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("network")) {
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                        if (xpp.getAttributeName(i).equalsIgnoreCase("name")) {
                            networks.add(xpp.getAttributeValue(i));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networks;
    }
}
