/*
 * Narrows a list of airings to those matching a selected L1 category ID and a search text. The
 * matches are kept in the parent's vsAiringList. Set the category and the text first, then call
 * filterArray with the full source list to rebuild the shown items.
 */
package com.milatia.core.ui;

import android.content.Context;

import com.welderia.vsgracenoteparser.VSAiring;
import com.welderia.vsgracenoteparser.VSIPGCategory;
import com.welderia.vsgracenoteparser.VSProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilteredTVGridAdapter extends TvGridAdapter {
	public static final int ALL_CATEGORY = -1;
	private int categoryID = ALL_CATEGORY;
	private String text = "";

	public FilteredTVGridAdapter(Context context, List<VSAiring> items) {
		// Passes a synchronized copy of items to the parent, not the caller's own list.
		super(context, Collections.synchronizedList(new ArrayList<VSAiring>(items)));
	}

	public int getCategory() {
		return categoryID;
	}

	public void setCategory(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Clears and refills the shown list, keeping an airing only if it passes both tests. It does
	 * not call notifyDataSetChanged itself.
	 */
	public void filterArray(List<VSAiring> items) {
		vsAiringList.clear();
		for (int i = 0; i < items.size(); i++) {
			VSAiring item = items.get(i);

			if (hasSelectedL1Category(item.getProgram()) && containsSelectedText(item)) {
				vsAiringList.add(item);
			}
		}
	}

	/**
	 * Matches if any of the program's categories has the selected L1 ID. A program with no
	 * categories is excluded unless ALL_CATEGORY is selected.
	 */
	private boolean hasSelectedL1Category(VSProgram vsProgram) {
		if (categoryID == ALL_CATEGORY) {
			return true;
		}

		List<VSIPGCategory> categories = vsProgram.getCategories();
		if (categories.size() == 0) {
			return false;
		} else {
			for (VSIPGCategory category : categories) {
				if (category.getL1ID() == categoryID) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Performs a case-insensitive substring match on the program title or the owner channel's
	 * name, so "news" matches "Evening News".
	 */
	private boolean containsSelectedText(VSAiring item) {
		if ("".equals(text)) {
			return true;
		}

		VSProgram vsProgram = item.getProgram();
		String selTextLow = text.toLowerCase();
		String programTitle = vsProgram.getTitle().toLowerCase();
		String channelName = item.getOwnerChannel().getName().toLowerCase();
		return programTitle.contains(selTextLow) || channelName.contains(selTextLow);
	}
}
