/*
 * Holds one page of the guide grid: its identifier, its column and row, the airings loaded for it
 * as one list per channel row, the views built for them, and whether it has been drawn. The
 * controller creates it empty, swaps in the airing lists when they are loaded and passes it to the
 * drawer.
 */
package com.milatia.core.epg;

import com.milatia.core.ui.CustomProgramView;
import com.welderia.vsgracenoteparser.VSAiring;

import java.util.ArrayList;

/**
 * A page of the EPG grid: the airings of its channels (one list per channel row) and their views.
 */
public class EPGPage {
	private final EPGPageIdentifier identifier;
	private final int pageNumberX;
	private int pageNumberY;
	/**
	 * Starts empty rather than null, so a page read before its load finishes has no airings.
	 * setAiringList replaces the list object; it does not fill this one.
	 */
	private ArrayList<ArrayList<VSAiring>> airingList = new ArrayList<ArrayList<VSAiring>>();
	/**
	 * Final list that callers fill through the getter.
	 */
	private final ArrayList<CustomProgramView> programViewList = new ArrayList<CustomProgramView>();
	/**
	 * False until setDrawn. The controller paints the current program and time line only on pages
	 * marked drawn.
	 */
	private boolean drawn;

	public EPGPage(EPGPageIdentifier identifier, int pageNumberX, int pageNumberY) {
		this.identifier = identifier;
		this.pageNumberX = pageNumberX;
		this.pageNumberY = pageNumberY;
	}

	public EPGPageIdentifier getEPGPageIdentifier() {
		return identifier;
	}

	public int getPageNumberX() {
		return pageNumberX;
	}

	public int getPageNumberY() {
		return pageNumberY;
	}

	public void setPageNumberY(int pageNumberY) {
		this.pageNumberY = pageNumberY;
	}

	public ArrayList<ArrayList<VSAiring>> getAiringList() {
		return airingList;
	}

	public void setAiringList(ArrayList<ArrayList<VSAiring>> airingList) {
		this.airingList = airingList;
	}

	public ArrayList<CustomProgramView> getProgramViewList() {
		return programViewList;
	}

	public boolean isDrawn() {
		return drawn;
	}

	public void setDrawn(boolean drawn) {
		this.drawn = drawn;
	}
}
