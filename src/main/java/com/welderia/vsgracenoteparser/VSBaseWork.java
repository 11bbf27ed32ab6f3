/*
 * Shared parsing for work types. After VSGNBase gets first claim on a tag, this code fills the
 * title, production type and synopsis text and collects contributors. Subclasses call this
 * parseProperties before their own checks, and a false return tells the caller to skip the
 * element.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class VSBaseWork extends VSGNBase {
    protected String title;
    protected String epgProductionType;
    protected String synopsis;
    /**
     * Grows by one entry per CONTRIBUTOR element, in document order.
     */
    protected CopyOnWriteArrayList<VSContributer> contributers = new CopyOnWriteArrayList<VSContributer>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEpgProductionType() {
        return epgProductionType;
    }

    public void setEpgProductionType(String epgProductionType) {
        this.epgProductionType = epgProductionType;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public CopyOnWriteArrayList<VSContributer> getContributers() {
        return contributers;
    }

    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (super.parseProperties(parser))
            return true;

        // The null guard keeps only the first TITLE; later TITLE tags fall through to false and
        // are skipped by the caller. The same holds for the next two fields.
        if (title == null && parser.getName().equals("TITLE")) {
            title = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "TITLE");
            return true;
        } else if (epgProductionType == null && parser.getName().equals("EPGPRODUCTION_TYPE")) {
            epgProductionType = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "EPGPRODUCTION_TYPE");
            return true;
        } else if (synopsis == null && parser.getName().equals("SYNOPSIS")) {
            synopsis = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, "SYNOPSIS");
            return true;
        } else if (parser.getName().equals("CONTRIBUTOR")) {
            VSContributer contributer = new VSContributer();
            // The contributor parses its own element before it is added to the list.
            contributer.parseHeader(parser);
            contributers.add(contributer);
            return true;
        }

        return false;
    }
}
