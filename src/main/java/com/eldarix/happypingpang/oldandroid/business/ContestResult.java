package com.eldarix.happypingpang.oldandroid.business;

import java.util.List;

/**
 * This class contains the entity of contest result.
 * 
 */
public class ContestResult {
	/**
	 * Package-private and never assigned here, so it starts as null.
	 */
	List<Opponent> opponents;
}
