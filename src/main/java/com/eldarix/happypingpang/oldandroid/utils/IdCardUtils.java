package com.eldarix.happypingpang.oldandroid.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a mainland resident ID card number: 18 characters (17 digits and a check character, 0-9
 * or X, computed with the ISO 7064 MOD 11-2 weights) or the old 15-digit form. Both need a known
 * province code and a real birth date not in the future.
 */
public class IdCardUtils {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	public static boolean validateCard(String card) {
		if (card == null) {
			return false;
		}
		String id = card.trim().toUpperCase();
		if (id.length() == 18) {
			return validate18(id);
		} else if (id.length() == 15) {
			return id.matches("\\d{15}") && validProvince(id) && validBirth("19" + id.substring(6, 12));
		}
		return false;
	}

	private static boolean validate18(String id) {
		if (!id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		if (!validProvince(id) || !validBirth(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11] == id.charAt(17);
	}

	private static boolean validProvince(String id) {
		return PROVINCES.contains("," + id.substring(0, 2) + ",");
	}

	/**
	 * yyyyMMdd must be a real date, after 1900 and not after today.
	 */
	private static boolean validBirth(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(yyyyMMdd);
			return !birth.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
