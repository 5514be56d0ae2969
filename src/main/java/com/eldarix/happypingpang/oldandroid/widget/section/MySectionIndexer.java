package com.eldarix.happypingpang.oldandroid.widget.section;

import android.widget.SectionIndexer;

/**
 * Section index over runs of rows: section i holds counts[i] rows and starts where section i-1
 * ends. Sections [A,B,C] with counts [2,3,1] start at rows 0, 2 and 5.
 */
public class MySectionIndexer implements SectionIndexer {

    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null || sections.length != counts.length) {
            throw new IllegalArgumentException("sections and counts must have the same length");
        }
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * The first row of the section, or -1 for a section outside the index.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * The section holding the row, or -1 for a row outside the index.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        // The last section starting at or before the row.
        int low = 0;
        int high = mPositions.length - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (mPositions[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }
}
