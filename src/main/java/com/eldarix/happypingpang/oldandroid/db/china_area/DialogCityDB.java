/*
 * Static lookups in the bundled region table "districts". Each row has a name, a six-character
 * code, a parent code and a short name. Every method creates a fresh DialogCityDBManager, opens it
 * (which copies the bundled file on first use), runs its query and closes it. The static db and
 * dbm fields are reassigned on each call and hold only the latest handles. Rows link child to
 * parent through the parent column, and the single-code getZoneInfoByCode follows that column
 * upward from area to city to province. ifCodeValid guards the code-based lookups.
 */
package com.eldarix.happypingpang.oldandroid.db.china_area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarix.happypingpang.oldandroid.business.District;
import com.eldarix.happypingpang.oldandroid.business.UnKnownValue;
import com.eldarix.happypingpang.oldandroid.business.Zone;
import com.eldarix.happypingpang.oldandroid.utils.Loger;

import java.util.ArrayList;
import java.util.List;

public class DialogCityDB {

	private static SQLiteDatabase db;
	
	private static DialogCityDBManager dbm;
	
	private static Loger log = new Loger(DialogCityDB.class.getSimpleName());
	
	/**
	 * 根据城市获取citycode
	 * @param context
	 * @param city
	 * @return
	 */
	public static long getCityCode(final Context context, String city) {
		dbm = new DialogCityDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();
		
		// Stays -1 when no row matches, when more than one matches, or when the query fails.
		long citycode = -1;
		
		try {
			// Matches only rows whose code is six characters ending in "00" and whose parent ends
			// in "0000". For example, code "110100" with parent "110000" passes, while code
			// "110101" does not.
			Cursor cursor = db.rawQuery("SELECT code FROM districts WHERE " +
					"district = ? AND code LIKE '____00' AND parent LIKE '__0000';",
					new String[]{city});
			// Exactly one match is required, so two rows with the same name give -1.
			if(cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				citycode = Long.valueOf(cursor.getString(0));
			}
		} catch(Exception e) {
			log.output("获取citycode异常！", e);
		}
		
		dbm.closeDatabase();
		
		return citycode;
	}
	
	/**
	 * 获得所有的省份信息
	 * @param context
	 * @return
	 */
	public static List<District> getAllProInfoStr(final Context context) {
		dbm = new DialogCityDBManager(context);

		dbm.openDatabase();
		db = dbm.getDatabase();

		List<District> list = new ArrayList<District>();

		try {
			Cursor cursor = db.rawQuery(
					"SELECT * FROM districts where parent = '1'", null);
			log.output("cursor:" + cursor.getCount());
			int icount = 0;
			while (cursor.moveToNext()) {
				icount++;
				String proinfo = cursor.getString(cursor
						.getColumnIndex("district"));
				District temp = new District();
				temp.district = proinfo;
				temp.code = cursor.getString(cursor.getColumnIndex("code"));
				temp.parent = cursor.getString(cursor.getColumnIndex("parent"));
				temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				list.add(temp);
			}
			log.output("i:" + icount);
		} catch (Exception e) {
			log.output("提取所有省份信息异常", e);
		}
		dbm.closeDatabase();
		return list;
	}

	/**
	 * 获得指定省份下的城市信息
	 * @param context
	 * @param parentCode - 区域Code
	 * @return
	 */
	public static List<District> getItemInfoByParentCode(final Context context,
			String parentCode) {
		// An invalid code returns null rather than an empty list, so callers must check for null.
		if (ifCodeValid(parentCode)) {
			dbm = new DialogCityDBManager(context);
			dbm.openDatabase();
			db = dbm.getDatabase();

			List<District> list = new ArrayList<District>();

			try {
				Cursor cursor = db.rawQuery(
						"select * from districts where parent = ?",
						new String[] { parentCode });
				while (cursor.moveToNext()) {
					String cityinfo = cursor.getString(cursor
							.getColumnIndex("district"));
					District temp = new District();
					temp.district = cityinfo;
					temp.code = cursor.getString(cursor.getColumnIndex("code"));
					temp.parent = cursor.getString(cursor
							.getColumnIndex("parent"));
					temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
					list.add(temp);
				}
			} catch (Exception e) {
				log.output("区域代码 parentCode = " + parentCode, e);
			}
			dbm.closeDatabase();
			db.close();
			return list;
		} else {
			// 如果code无效，不调用DB

			return null;
		}
	}
	
	public static District getItemInfoByCode(final Context context,
			String code) {
		if (ifCodeValid(code)) {
			dbm = new DialogCityDBManager(context);
			dbm.openDatabase();
			db = dbm.getDatabase();

			District temp = new District();

			try {
				Cursor cursor = db.rawQuery(
						"select * from districts where code = ?",
						new String[] { code });
				// If several rows share the code, the last one read wins; if none match, an empty
				// District with null fields is still returned.
				while (cursor.moveToNext()) {
					temp.district = cursor.getString(cursor
							.getColumnIndex("district"));
					temp.code = cursor.getString(cursor.getColumnIndex("code"));
					temp.parent = cursor.getString(cursor
							.getColumnIndex("parent"));
					temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				}
			} catch (Exception e) {
				log.output("区域代码 code = " + code, e);
			}
			dbm.closeDatabase();
			db.close();
			return temp;
		} else {
			// 如果code无效，不调用DB

			return null;
		}
	}

	/**
	 * 通过代码获取area(区域实体)
	 * @param context
	 * @param code - 区域代码
	 * @return
	 */
	public static Zone getZoneInfoByCode(final Context context, String code) {
		dbm = new DialogCityDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();

		// Stays null only if the query throws before the Zone is created; otherwise a Zone is
		// returned, which may be only partly filled.
		Zone zone = null;
		try {
			Cursor cursor = db.rawQuery(
					"select * from districts where code = ?",
					new String[] { code });
			zone = new Zone();
			District temp = new District();
			while (cursor.moveToNext()) {
				temp.district = cursor.getString(cursor
						.getColumnIndex("district"));
				temp.code = cursor.getString(cursor.getColumnIndex("code"));
				temp.parent = cursor.getString(cursor.getColumnIndex("parent"));
				temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
			}
			// A null code means no row was found, so the Zone is returned with none of its fields
			// set.
			if (temp.code != null) {
				// 当前请求code为有效code
				zone.area = temp;

				// The area's parent code is looked up as the city.
				cursor = db.rawQuery("select * from districts where code = ?",
						new String[] { zone.area.parent });
				temp = new District();
				while (cursor.moveToNext()) {
					temp.district = cursor.getString(cursor
							.getColumnIndex("district"));
					temp.code = cursor.getString(cursor.getColumnIndex("code"));
					temp.parent = cursor
							.getString(cursor.getColumnIndex("parent"));
					temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				}
				if (temp.code != null) {
					// 为有效city
					zone.city = temp;
					
					cursor = db.rawQuery(
							"select * from districts where code = ?",
							new String[] { zone.city.parent });
					temp = new District();
					while (cursor.moveToNext()) {
						temp.district = cursor.getString(cursor
								.getColumnIndex("district"));
						temp.code = cursor.getString(cursor.getColumnIndex("code"));
						temp.parent = cursor.getString(cursor.getColumnIndex("parent"));
						temp.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
					}
					// zone.code is set only when all three levels resolve. For example, "110101"
					// resolves to parent "110100", whose parent is "110000". Callers can test
					// zone.code to know the chain is complete.
					if (temp.code != null) {
						// 为有效province
						zone.province = temp;
						zone.code = code;
					}
				}
			}
		} catch (Exception e) {
			log.output("提取指定地区异常，地区码：：" + code, e);
		}

		dbm.closeDatabase();
		db.close();
		return zone;
	}

	/**
	 * area基本信息获取方法，始终返回null
	 * @param context
	 * @param district - 区域名
	 * @param shortDistrict - 区域短名称
	 * @param parentCode - 上级区域Code
	 * @return
	 */
	public static Zone getZoneInfoByCode(final Context context,
			String district, String shortDistrict, String parentCode) {
		dbm = new DialogCityDBManager(context);
		dbm.openDatabase();
		db = dbm.getDatabase();

		String code = null;
		
		if(ifCodeValid(parentCode)) {
			code = parentCode;
		} else if(ifCodeValid(shortDistrict)) {
			code = shortDistrict;
		} else if(ifCodeValid(district)) {
		}
		
		if(ifCodeValid(code)) {
		}
		
		
		dbm.closeDatabase();
		db.close();
		return null;
	}

	/**
	 * 验证code的有效性，避免传入空值和未知量（编码为UnKnownValue中定义）
	 * @param code
	 * @return
	 */
	public static boolean ifCodeValid(String code) {
		// The null test comes first, so ifUnknown never receives null; "12345" fails on length
		// alone.
		return code != null && !UnKnownValue.ifUnknown(code) && code.length() == 6;
	}

}
