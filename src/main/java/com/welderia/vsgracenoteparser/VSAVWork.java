/*
 * Parses an AV_WORK element of a pull-parser stream into one audiovisual work: its original
 * release date, season and episode numbers, episode count, nested series and season objects, and a
 * list of genres. parseHeader walks the element's children and hands each start tag to
 * parseProperties. That method first lets the VSBaseWork chain claim the tag and otherwise matches
 * the work-specific tags. Unclaimed tags are skipped, so the loop ends on the AV_WORK closing tag.
 */
package com.welderia.vsgracenoteparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VSAVWork extends VSBaseWork {

    private String releaseDate;
    private int episodeCount;
    private int episodeNum;
    private int seasonNum;

    private VSSeries series;
    private VSSeason season;
    /**
     * Filled in document order by GENRE elements; a repeated genre is kept as a separate entry.
     */
    private ArrayList<String> genres = new ArrayList<>(4);

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public int getSeasonNum() {
        return seasonNum;
    }

    public void setSeasonNum(int seasonNum) {
        this.seasonNum = seasonNum;
    }

    public VSSeries getSeries() {
        return series;
    }

    public void setSeries(VSSeries series) {
        this.series = series;
    }

    public VSSeason getSeason() {
        return season;
    }

    public void setSeason(VSSeason season) {
        this.season = season;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    @Override
    protected String getCommand() {
        return "AV_WORK_FETCH";
    }

    @Override
    protected String getExtendedText() {
        // The parent's extended text serves as a format pattern, and this image type list is
        // substituted into its placeholder.
        return String.format(Locale.ENGLISH, super.getExtendedText(), "IMAGE,CONTRIBUTOR_IMAGE");
    }

    void parseHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "AV_WORK");
        // Each claimed child ends on its own closing tag and unclaimed ones go to skip, so the
        // loop stops at the AV_WORK closing tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (!parseProperties(parser)) {
                skip(parser);
            }
        }
    }

    @Override
    boolean parseProperties(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Base properties win: a tag the parent recognises never reaches the work-specific checks
        // below.
        if (super.parseProperties(parser))
            return true;

        if (parser.getName().equals("DATE")) {
            String attrValue = parser.getAttributeValue(null, "TYPE");
            // A DATE with any other TYPE, or none, leaves this branch without returning, so the
            // method returns false and the caller skips it.
            if ("ORIGINALRELEASE".equals(attrValue)) {
                releaseDate = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "DATE");
                return true;
            }
        } else if (parser.getName().equals("SEASON_NUM")) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and that
            // propagates out of the whole parse.
            seasonNum = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "SEASON_NUM");
            return true;
        } else if (parser.getName().equals("EPISODE_CNT")) {
            episodeCount = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "EPISODE_CNT");
            return true;
        } else if (parser.getName().equals("EPISODE_NUM")) {
            episodeNum = Integer.parseInt(readText(parser));
            parser.require(XmlPullParser.END_TAG, null, "EPISODE_NUM");
            return true;
        } else if (parser.getName().equals("SEASON")) {
            // The nested object reads the SEASON element before the field is replaced, so a later
            // SEASON element overwrites an earlier one.
            VSSeason season = new VSSeason();
            season.parseHeader(parser);
            this.season = season;
            return true;
        } else if (parser.getName().equals("SERIES")) {
            VSSeries series = new VSSeries();
            series.parseHeader(parser);
            this.series = series;
            return true;
        } else if (parser.getName().equals("GENRE")) {
            String genre = readText(parser);
            genres.add(genre);
            parser.require(XmlPullParser.END_TAG, null, "GENRE");
            return true;
        }

        return false;
    }
}
