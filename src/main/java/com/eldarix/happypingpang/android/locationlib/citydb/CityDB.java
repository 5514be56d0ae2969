/*
 * Runs read-only queries over the districts table and copies the rows into District, City or Zone
 * objects. Each call opens its own database through CityDBManager and closes it before returning.
 * Rows link upward through parent_code, and rows whose parent_code is the literal '1' are read as
 * provinces. Most methods print and swallow exceptions, so callers see -1, an empty or partial
 * list, a partly filled object or null instead of an exception. ifCodeValid gates several lookups
 * on a six-character code that is not the localized unknown text.
 */
package com.eldarix.happypingpang.android.locationlib.citydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarix.happypingpang.android.locationlib.util.District;
import com.eldarix.happypingpang.android.locationlib.util.UnKnownValue;
import com.eldarix.happypingpang.android.locationlib.util.Zone;

import java.util.ArrayList;
import java.util.List;

public class CityDB {

	/**
	 * 由城市名字获得城市的id
	 */
	public static long getCityCode(Context context, String cityName) {
		// Each call builds its own manager; the finally block closes the database even when the
		// query or the number parse throws.
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();
		Cursor c = null;
		try {
			// Matches rows named cityName whose code is six characters ending in "00" and whose
			// parent_code is six characters ending in "0000"; for example code 320500 with parent
			// 320000 matches, while code 320506 does not.
			String sql = "SELECT code FROM districts WHERE district = ? AND code LIKE '____00' AND parent_code LIKE '__0000';";
			c = database.rawQuery(sql, new String[]{cityName});
			// Exactly one match is required; a name that is missing or appears on two rows gives
			// -1.
			if (c != null && c.getCount() == 1) {
				c.moveToFirst();
				// The code text is parsed as a number; non-numeric text throws
				// NumberFormatException, which the catch turns into -1.
				return Long.valueOf(c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			cdbm.closeDatabase();
		}
		return -1;
	}

	/**
	 * 获取全部省份
	 * @param context
	 * @return
     */
	public static List<District> getAllProInfoStr(Context context) {
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();

		List<District> infoList = new ArrayList<District>();
		try {
			// Only rows whose parent_code is the literal '1' are read; no arguments are bound.
			String sql = "SELECT * FROM districts where parent_code = '1'";
			Cursor c = database.rawQuery(sql, null);
			// Each row becomes a new District with four columns copied; an exception mid-loop
			// leaves the list holding only the rows read before it.
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("district"));
				District district = new District();
				district.name = name;
				district.code = c.getString(c.getColumnIndex("code"));
				district.parent = c.getString(c.getColumnIndex("parent_code"));
				district.shortDistrict = c.getString(c.getColumnIndex("short"));
				infoList.add(district);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after the catch, so the database is closed on failure and the caller gets
		// an empty or partial list.
		cdbm.closeDatabase();
		return infoList;
	}

	/**
	 * 获取子类区域，城市或者行政单位
	 * @param context
	 * @param parentCode
	 * @return
     */
	public static List<District> getItemInfoByParentCode(Context context, String parentCode) {
		// Null, unknown-text or non-six-character codes return null before any database work, so
		// callers must tell null apart from an empty list.
		if (!ifCodeValid(context, parentCode)) {
			return null;
		}
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();

		List<District> infoList = new ArrayList<District>();
		try {
			// Direct children only; a code with no children yields an empty list.
			String sql = "select * from districts where parent_code = ?";
			Cursor c = database.rawQuery(sql, new String[]{parentCode});
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndex("district"));
				District district = new District();
				district.name = name;
				district.code = c.getString(c.getColumnIndex("code"));
				district.parent = c.getString(c.getColumnIndex("parent_code"));
				district.shortDistrict = c.getString(c.getColumnIndex("short"));
				infoList.add(district);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cdbm.closeDatabase();
		database.close();
		return infoList;
	}

	/**
	 * 通过code获取行政区域(省份、城市或者区域)
	 *
	 * @param context
	 * @param code
	 * @return
	 */
	public static District getItemInfoByCode(Context context, String code) {
		if (!ifCodeValid(context, code)) {
			return null;
		}
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();

		// Built before the query, so an unmatched code still returns a District whose fields are
		// all null.
		District district = new District();
		try {
			String sql = "select * from districts where code = ?";
			Cursor c = database.rawQuery(sql, new String[]{code});
			while (c.moveToNext()) {
				district.name = c.getString(c.getColumnIndex("district"));
				district.code = c.getString(c.getColumnIndex("code"));
				district.parent = c.getString(c.getColumnIndex("parent_code"));
				district.shortDistrict = c.getString(c.getColumnIndex("short"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cdbm.closeDatabase();
		database.close();
		return district;
	}


	/**
	 * 通过Code获取Zone
	 *
	 * @param context
	 * @param code
	 * @return
	 */
	public static Zone getZoneInfoByCode(Context context, String code) {
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();

		// Null only if the query throws before the Zone is created; otherwise the Zone is filled
		// as far as the parent chain resolved.
		Zone zone = null;
		try {
			String sqlArea = "select * from districts where code = ?";
			Cursor c = database.rawQuery(sqlArea, new String[]{code});
			zone = new Zone();
			District area = new District();
			while (c.moveToNext()) {
				area.name = c.getString(c.getColumnIndex("district"));
				area.code = c.getString(c.getColumnIndex("code"));
				area.parent = c.getString(c.getColumnIndex("parent_code"));
				area.shortDistrict = c.getString(c.getColumnIndex("short"));
			}
			// Walks upward one row per step: the area, the row its parent_code names, then that
			// row's parent, for example 320506 to 320500 to 320000. A step with no match stops the
			// walk and leaves the higher levels null.
			if (area.code != null) {
				zone.area = area;
				String sqlCity = "select * from districts where code = ?";
				Cursor cityCursor = database.rawQuery(sqlCity, new String[]{zone.area.parent});
				District city = new District();
				while (cityCursor.moveToNext()) {
					city.name = cityCursor.getString(cityCursor.getColumnIndex("district"));
					city.code = cityCursor.getString(cityCursor.getColumnIndex("code"));
					city.parent = cityCursor.getString(cityCursor.getColumnIndex("parent_code"));
					city.shortDistrict = cityCursor.getString(cityCursor.getColumnIndex("short"));
				}
				if (city.code != null) {
					zone.city = city;
					String sqlProvincial = "select * from districts where code = ?";
					Cursor provinceCursor = database.rawQuery(sqlProvincial, new String[]{zone.city.parent});
					District provincial = new District();
					while (provinceCursor.moveToNext()) {
						provincial.name = provinceCursor.getString(provinceCursor.getColumnIndex("district"));
						provincial.code = provinceCursor.getString(provinceCursor.getColumnIndex("code"));
						provincial.parent = provinceCursor.getString(provinceCursor.getColumnIndex("parent_code"));
						provincial.shortDistrict = provinceCursor.getString(provinceCursor.getColumnIndex("short"));
					}
					if (provincial.code != null) {
						zone.province = provincial;
						// Set only after all three levels resolve, so a non-null code marks a
						// complete Zone.
						zone.code = code;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cdbm.closeDatabase();
		database.close();
		return zone;
	}

	/**
	 * 依次从code2、code1、code中选取有效的code；尚未实现查询，始终返回null
	 *
	 * @param context
	 * @param
	 * @return
	 */
	public static Zone getZoneInfoByCode(Context context, String code, String code1, String code2) {
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();
		String realCode = null;
		// Tries code2, then code1, then code; realCode stays null when none passes ifCodeValid.
		if (ifCodeValid(context, code2)) {
			realCode = code2;
		} else if (ifCodeValid(context, code1)) {
			realCode = code1;
		} else if (ifCodeValid(context, code)) {
			realCode = code;
		}
		ifCodeValid(context, realCode);

		cdbm.closeDatabase();
		database.close();
		return null;
	}


	/**
	 * The null check comes first so length cannot throw, and ifUnknown also rejects an empty
	 * string. Example: "320500" passes, "32050" fails on length, and the localized unknown text
	 * fails whatever its length.
	 */
	public static boolean ifCodeValid(Context context, String code) {
		return code != null && !UnKnownValue.ifUnknown(context, code) && code.length() == 6;
	}

	/**
	 * get All cities
	 *
	 * @param context
	 * @return all cities, empty if there are none
	 */
	public static ArrayList<City> getAllCites(Context context) {
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();
		// Takes rows with parent_code '1' plus rows whose parent_code is six characters ending in
		// "0000", sorted by pinyin_short so entries sharing a first letter sit together.
		String sql = "SELECT * FROM districts "
				+ " where parent_code == '1' or parent_code like '__0000' ORDER BY pinyin_short;";
		ArrayList<City> cities = new ArrayList<City>();
		try {
			Cursor c = database.rawQuery(sql, null);
			while (c != null && c.moveToNext()) {
				City city = new City();
				city.name = c.getString(c.getColumnIndex("district"));
				city.code = c.getString(c.getColumnIndex("code"));
				city.parent = c.getString(c.getColumnIndex("parent_code"));
				city.pinyi = c.getString(c.getColumnIndex("pinyin_short"));
				city.shortDistrict = c.getString(c.getColumnIndex("short"));
				// A null or empty pinyin_short throws here, and the catch returns only the cities
				// added before that row.
				city.categoryLetter = city.pinyi.charAt(0) + "";
				cities.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cdbm.closeDatabase();
		return cities;
	}

	/**
	 * get city whose code is #code
	 *
	 * @param context
	 * @param code
	 * @return <tt>null</tt> nothing<br>
	 * else City exists
	 */
	public static City getCity(Context context, String code) {
		CityDBManager cdbm = new CityDBManager(context);
		cdbm.openDatabase();
		SQLiteDatabase database = cdbm.getDatabase();
		String sql = "SELECT * FROM districts "
				+ " where code = ?;";
		// Stays null when no row has this code; with duplicate codes the last row read wins.
		City city = null;
		try {
			Cursor c = database.rawQuery(sql, new String[]{code});
			while (c != null && c.moveToNext()) {
				city = new City();
				city.name = c.getString(c.getColumnIndex("district"));
				city.code = c.getString(c.getColumnIndex("code"));
				city.parent = c.getString(c.getColumnIndex("parent_code"));

				city.pinyi = c.getString(c.getColumnIndex("pinyin_short"));
				city.shortDistrict = c.getString(c.getColumnIndex("short"));
				// A null or empty pinyin_short throws after the City was created, so a partly
				// filled City with categoryLetter "#" is returned.
				city.categoryLetter = city.pinyi.charAt(0) + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cdbm.closeDatabase();
		return city;
	}
}
