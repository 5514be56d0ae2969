package com.eldarix.happypingpang.oldandroid.widget.section;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * The section adapter NewPinnedHeaderListView takes: a SectionListAdapter over the rows of its
 * source adapter, each row a SectionListItem.
 */
public class NewSectionListAdapter<T extends BaseAdapter> extends SectionListAdapter<T> {

    public NewSectionListAdapter(Activity context, T linkedAdapter) {
        super(context, linkedAdapter);
    }
}
