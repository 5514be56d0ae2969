package com.eldarix.happypingpang.oldandroid.widget.section;

import java.util.Map;

public class SectionListItem {

    /* Section Param的形式是 "{<ViewID1>, Text1>, <ViewID2>, Text1>......."} */
    public Map<Integer, String> params;
    /**
     * SectionSortHelper groups items by equal values of this field.
     */
    public String section;
}
