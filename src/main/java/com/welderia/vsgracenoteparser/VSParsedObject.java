package com.welderia.vsgracenoteparser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the objects read from the guide server's XML.
 */
public abstract class VSParsedObject {

	/**
	 * Reads the text of the current element and leaves the parser on its end tag.
	 */
	protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// With no text next, result stays "" and the parser stays where next() left it, e.g. on
		// the end tag of <a></a>.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Skips the current element with all its children and leaves the parser on its end tag.
	 */
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Starts at 1 for the current tag, so the loop ends on its matching end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
