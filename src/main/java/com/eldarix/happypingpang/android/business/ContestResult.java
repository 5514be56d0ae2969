/*
 * Holds a package-private list of Opponent entries with no further behavior.
 */
package com.eldarix.happypingpang.android.business;

import java.util.List;

public class ContestResult {
	
	List<Opponent> opponents;

}
