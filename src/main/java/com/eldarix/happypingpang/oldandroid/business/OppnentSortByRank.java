/*
 * Orders opponents by their rank field, ascending, so lower ranks sort first and equal ranks
 * compare as zero.
 */
package com.eldarix.happypingpang.oldandroid.business;

import java.util.Comparator;

public class OppnentSortByRank implements Comparator<Opponent> {

	@Override
	public int compare(Opponent lhs, Opponent rhs) {
		if (lhs.rank > rhs.rank)
			return 1;
		else if (lhs.rank < rhs.rank)
			return -1;
		else
			return 0;
	}

}
