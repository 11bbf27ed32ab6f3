/*
 * Holds one season record and fills it from a SEASON element of a pull-parsed reply. parseHeader
 * walks the element's children and passes each to parseProperties. That method handles base-class
 * properties first, then the season number, episodes, genres and the parent series, and skips the
 * rest. Nested AV_WORK and SERIES elements are parsed into new objects by their own parseHeader.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSSeason extends VSBaseWork {

    private VSSeries series;
    private int seasonNum;
    private ArrayList<String> genres = new ArrayList<>(4);
    private ArrayList<VSAVWork> episodes = new ArrayList<>();

    public VSSeason() {
    }

    public VSSeries getSeries() {
        return series;
    }

    public void setSeries(VSSeries series) {
        this.series = series;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public ArrayList<VSAVWork> getEpisodes() {
        return episodes;
    }

    void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "SEASON");
        // Stops at the closing SEASON tag, because each child is consumed fully by parseProperties
        // or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (!parseProperties(parser)) {
                    skip(parser);
                }
            }
        }
    }

    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (super.parseProperties(parser)) {
            return true;
        }
        if (parser.getName().equals("SEASON_NUM")) {
            seasonNum = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
            return true;
        }
        // Every AV_WORK is appended, so episodes follow document order; genres likewise keep
        // duplicates.
        if (parser.getName().equals("AV_WORK")) {
            VSAVWork work = new VSAVWork();
            work.parseHeader(parser);
            episodes.add(work);
            return true;
        }
        // A nested SERIES becomes a new VSSeries, not a link back to any series that is parsing
        // this season. Repeated SERIES elements replace it, so the last one wins.
        if (parser.getName().equals("SERIES")) {
            VSSeries series = new VSSeries();
            series.parseHeader(parser);
            this.series = series;
            return true;
        }
        if (parser.getName().equals("GENRE")) {
            String txt = readText(parser);
            genres.add(txt);
            parser.require(XmlPullParser.END_TAG, null, "GENRE");
            return true;
        }
        return false;
    }

    @Override
    protected String getCommand() {
        return "SEASON_FETCH";
    }

    @Override
    protected String getExtendedText() {
        return "";
    }
}
