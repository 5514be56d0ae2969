/*
 * Orders section list items by ascending match id, comparing with < and > instead of subtracting,
 * so large ids cannot overflow the result.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import com.eldarix.happypingpang.oldandroid.business.Match;
import com.eldarix.happypingpang.oldandroid.business.SectionMatchListItem;

import java.util.Comparator;

public class MatchComparator implements Comparator<SectionMatchListItem> {

    @Override
    public int compare(SectionMatchListItem lhs, SectionMatchListItem rhs) {
        Match a = lhs.match;
        Match b = rhs.match;
        return a.id > b.id ? 1 : (a.id < b.id ? -1 : 0);
    }

}
