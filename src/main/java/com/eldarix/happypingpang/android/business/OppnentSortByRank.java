/*
 * Comparator ordering opponents by ascending rank using explicit comparisons, returning 0 for
 * equal ranks.
 */
package com.eldarix.happypingpang.android.business;

import java.util.Comparator;

public class OppnentSortByRank implements Comparator<Opponent>{
    public int compare(Opponent object1, Opponent object2) {
    	if (object1.rank > object2.rank)
    		return 1;
    	if (object1.rank < object2.rank)
    		return -1;
        return 0;
    }
}
