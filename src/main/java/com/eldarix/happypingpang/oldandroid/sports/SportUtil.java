/*
 * Static helpers that turn raw server values into display text, plus the shared image-loading
 * options for avatars. The time helpers expect different units: niceTime takes epoch seconds,
 * while the date formatters pass the value straight to Timestamp and so expect epoch milliseconds.
 */
package com.eldarix.happypingpang.oldandroid.sports;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.eldarix.happypingpang.oldandroid.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SportUtil {
	/**
	 * Avatar loaders share these options: images are cached in memory and on disk, the default
	 * male avatar is shown for an empty URL, and bitmaps decode as RGB_565, which uses half the
	 * memory of ARGB_8888.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.showImageForEmptyUri(R.drawable.avater_male)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	/**
	 * Returns null for empty URLs and for the server's placeholder images, so callers fall back to
	 * the empty-URI default.
	 */
	public static String filterUserAvatar(String url) {
		if (TextUtils.isEmpty(url) || url.endsWith("unknown-gender.png") || 
				url.endsWith("boy.gif") || url.endsWith("girl.gif"))
			return null;
		else
			return url;
	}

	/**
	 * Picks the largest unit whose threshold the elapsed seconds exceed, e.g. a delta of 7200
	 * passes the hour check and yields "2小时前". Any delta of 1 or less, including a time in the
	 * future, yields "1秒前".
	 */
	public static String niceTime(double time){
		double current = Calendar.getInstance().getTimeInMillis() / 1000;

		long delta = (long) (current - time);

		if (delta > 3600 * 24 * 365){
			return ((int) (delta / (3600 * 24 * 365))) + "年前";
		} else if (delta > 3600 * 24){
			return ((int) (delta / (3600 * 24))) + "天前";
		} else if (delta > 3600) {
			return ((int) (delta / (3600))) + "小时前";
		} else if (delta > 60) {
			return ((int) (delta / (60))) + "分前";
		} else if (delta > 1) {
			return delta + "秒前";
		}
		return "1秒前";
	}

	public static String nicePostTime(double time) {
		return niceTime(time) + "发起";
	}

	public static String toYYYYMMDD(double time) {
		Timestamp ts = new Timestamp((long)time);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(ts);
	}

	public static String toYYYYMMDDHHMM(double time) {
		Timestamp ts = new Timestamp((long)time);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(ts);
	}

	/**
	 * Integer division truncates, so 1999 becomes "1km".
	 */
	public static String niceDistance(int distance) {
		return distance < 1000 ? String.valueOf(distance) + "m" : String.valueOf(distance / 1000) + "km";
	}
}
