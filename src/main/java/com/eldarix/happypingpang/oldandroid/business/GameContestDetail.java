/*
 * Plain holder for a title and a des text, with no behavior.
 */
package com.eldarix.happypingpang.oldandroid.business;

public class GameContestDetail {
	public String title;
	public String des;
	
	public GameContestDetail() {
		
	}
}
