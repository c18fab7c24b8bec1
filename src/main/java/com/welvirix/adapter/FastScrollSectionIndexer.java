/*
 * The constructor turns the counts into each section's first row, and both lookups read that
 * table: by index for a section, and by a forward scan for a row.
 */
package com.welvirix.adapter;

import android.widget.SectionIndexer;

/**
 * Section indexer over a list made of consecutive sections: sections[i] labels the section that
 * holds counts[i] rows. For example counts {3, 2} puts section 0 at rows 0-2 and section 1 at 3-4.
 */
public class FastScrollSectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public FastScrollSectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		// counts must have at least as many entries as sections; any extra counts are ignored.
		mPositions = new int[sections.length];
		int position = 0;
		for (int i = 0; i < sections.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	/** Total number of rows in all sections. */
	public int getmCount() {
		return mCount;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** The first row of a section; -1 for no such section. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** The section holding a row; -1 for a row outside the list. */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int section = 0;
		// A section with count 0 shares its start with the next one, and the scan moves past it.
		// For example, counts {2, 0, 1} give starts {0, 2, 2}, and row 2 maps to section 2.
		while (section + 1 < mPositions.length && mPositions[section + 1] <= position) {
			section++;
		}
		return section;
	}
}
