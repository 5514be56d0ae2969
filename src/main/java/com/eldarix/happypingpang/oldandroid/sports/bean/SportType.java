/*
 * Integer sport codes and two lookups that turn a code into a text label. Apart from OTHER (0) and
 * ALL (-1), the codes are distinct powers of two from 1 to 128.
 */
package com.eldarix.happypingpang.oldandroid.sports.bean;

public class SportType {
	public static final String TAG = "SportType";
	/**
	 * 其它运动
	 */
	public static final int OTHER=0;
	/**
	 * 乒乓球
	 */
	public static final int PINGPONG=1;
	/**
	 * 平板运动
	 */
	public static final int PLANK=2;
	/**
	 * 自行车
	 */
	public static final int BIKE=4;
	/**
	 * 羽毛球
	 */
	public static final int BADMINTON=8;
	/**
	 * 健身
	 */
	public static final int FITNESS=128;
	/**
	 * 游泳
	 */
	public static final int SWIMMING=64;
	/**
	 * 跑步
	 */
	public static final int RUNNING=32;
	/**
	 * 走路
	 */
	public static final int WALK=16;
	/**
	 * 全部
	 */
	public static final int ALL=-1;
	
	/**
	 * A null code yields "all", while codes with no case here, such as ALL, FITNESS or SWIMMING,
	 * yield an empty string.
	 */
	public static String getSportSignString(Integer s){
		if(s==null) return "all";
		switch (s) {
		case OTHER:
			return "other";
		case PINGPONG:
			return "pinpong";
		case PLANK:
			return "plank";
		case BIKE:
			return "bike";
		case BADMINTON:
			return "badminton";
		case WALK:
			return "walk";
		case RUNNING:
			return "running";
		default:
			return "";
		 }
	}
	
	/**
	 * Takes a primitive int, so ALL is matched by its own case; FITNESS and SWIMMING fall to the
	 * default empty string.
	 */
	public static String getSportChineseString(int s){
		switch (s) {
		case ALL:
			return "全部";
		case OTHER:
			return "其它";
		case PINGPONG:
			return "乒乓球";
		case PLANK:
			return "PLANK";
		case BIKE:
			return "自行车";
		case BADMINTON:
			return "羽毛球";
		case WALK:
			return "徒步";
		case RUNNING:
			return "跑步";
		default:
			return "";
		 }
	}
}
