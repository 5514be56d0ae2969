/*
 * Plain holder for a title and a des string.
 */
package com.eldarix.happypingpang.android.business;

public class GameContestDetail {
	public String title;
	public String des;
}
