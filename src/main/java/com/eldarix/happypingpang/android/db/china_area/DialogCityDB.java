/*
 * Reads a bundled table of Chinese districts through DialogCityDBManager. Each lookup creates a
 * manager, opens the database, runs rawQuery, and maps the district, code, parent and short
 * columns into District objects. It then closes the database before returning. ifCodeValid accepts
 * a code only when it has six characters and UnKnownValue does not mark it unknown.
 * getZoneInfoByCode walks parent codes upward from a district to its city and then its province.
 */
package com.eldarix.happypingpang.android.db.china_area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldarix.happypingpang.android.business.District;
import com.eldarix.happypingpang.android.business.UnKnownValue;
import com.eldarix.happypingpang.android.business.Zone;
import com.eldarix.happypingpang.android.utils.Loger;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义城市控件的数据库查询类
 * 
 */
public class DialogCityDB {

	/**
	 * Shared by all static methods; every call replaces both with a freshly opened manager and
	 * database.
	 */
	private static SQLiteDatabase db;
	private static DialogCityDBManager dbm;
	private static Loger log = new Loger(DialogCityDB.class.getSimpleName());
	
	
	/**
	 * 获取全国各省份
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<District> getAllProInfoStr(Context mContext) {
		dbm = new DialogCityDBManager(mContext);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<District> provinceList = new ArrayList<District>();
		try {
			// Provinces are the rows whose parent is '1'. The result is an empty list, not null,
			// when the query fails.
			String sql = "SELECT * FROM districts where parent = '1'";
			Cursor cursor = db.rawQuery(sql, null);
			log.output("cursor:" + cursor.getCount());
			// Counts rows only for the log line after the loop.
			int i =0;
			while (cursor.moveToNext()) {
				i+=1;
				String pro = cursor.getString(cursor
						.getColumnIndex("district"));// 获得省
				District province = new District();
				province.district = pro;
				province.code = cursor.getString(cursor.getColumnIndex("code"));
				province.parent = cursor.getString(cursor.getColumnIndex("parent"));
				province.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				provinceList.add(province);
			}
			log.output("i:"+i);
		} catch (Exception e) {
			log.output("提取所有省份信息异常",e);
		}
		dbm.closeDatabase();
		return provinceList;
	}

	
	/**
	 * 根据 上级地区代码 parentCode 获取 下级地区
	 * 
	 * @param mContext
	 * @param parentCode
	 *            上级地区代码
	 * @return
	 */
	public static List<District> getItemInfoByParentCode(Context mContext,
			String parentCode) {
		// Stays null when parentCode fails ifCodeValid. Callers therefore get null for a bad code
		// and an empty list for a valid code with no children.
		List<District> districtList = null;
		if (ifCodeValid(parentCode)) {
			dbm = new DialogCityDBManager(mContext);
			dbm.openDatabase();
			db = dbm.getDatabase();

			districtList = new ArrayList<District>();
			try {
				String sql = "select * from districts where parent = ?";
				Cursor cursor = db.rawQuery(sql, new String[] { parentCode });
				while (cursor.moveToNext()) {
					String pro = cursor.getString(cursor
							.getColumnIndex("district"));
					District area = new District();
					area.district = pro;
					area.code = cursor.getString(cursor.getColumnIndex("code"));
					area.parent = cursor.getString(cursor.getColumnIndex("parent"));
					area.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
					districtList.add(area);
				}
			} catch (Exception e) {
				log.output("区域代码 parentCode = "+parentCode,e);
			}
			dbm.closeDatabase();
			db.close();
		}
		return districtList;
	}

	
	
	/**
	 * 根据自身代码获取 区域
	 * 
	 * @param mContext
	 * @param code 地区代码
	 * @return
	 */
	public static District getItemInfoByCode(Context mContext,
			String code) {
		// Null for an invalid code. For a valid code with no matching row, the result is a
		// District whose fields are all null.
		District dis = null;
		if (ifCodeValid(code)) {
			dbm = new DialogCityDBManager(mContext);
			dbm.openDatabase();
			db = dbm.getDatabase();

			dis = new District();
			try {
				String sql = "select * from districts where code = ?";
				Cursor cursor = db.rawQuery(sql, new String[] { code });
				// If several rows share the code, the last row's values win.
				while (cursor.moveToNext()) {
					String pro = cursor.getString(cursor
							.getColumnIndex("district"));
					dis.district = pro;
					dis.code = cursor.getString(cursor.getColumnIndex("code"));
					dis.parent = cursor.getString(cursor.getColumnIndex("parent"));
					dis.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				}
			} catch (Exception e) {
				log.output("区域代码 code = "+code,e);
			}
			dbm.closeDatabase();
			db.close();
		}
		return dis;
	}
	
	
	
	/**
	 * 根据区域代码获取对应 省 市 区（县）级地区
	 * 
	 * @param mContext
	 * @param code 地区代码
	 * @return
	 */
	public static Zone getZoneInfoByCode(Context mContext,
			String code) {
		// A Zone is returned even when nothing matched; z stays null only if the query throws
		// before the Zone is created.
		Zone z = null;
		dbm = new DialogCityDBManager(mContext);
		dbm.openDatabase();
		db = dbm.getDatabase();

		try {
			String sql = "select * from districts where code = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { code });
			z = new Zone();
			District area = new District();
			while (cursor.moveToNext()) {// 获得地区
				area.district = cursor.getString(cursor
						.getColumnIndex("district"));
				area.code = cursor.getString(cursor.getColumnIndex("code"));
				area.parent = cursor.getString(cursor.getColumnIndex("parent"));
				area.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
			}
			
			// Each level is filled only when the level below was found. For a county code, area is
			// the county row, city is the row whose code equals the county's parent, and province
			// is the row whose code equals the city's parent. z.code is set only when all three
			// lookups succeed.
			if(area.code != null){
				z.area = area;
				
				sql = "select * from districts where code = ?";
				cursor = db.rawQuery(sql, new String[] { z.area.parent });
				District city = new District();
				while (cursor.moveToNext()) {//获得城市
					city.district = cursor.getString(cursor
							.getColumnIndex("district"));
					city.code = cursor.getString(cursor.getColumnIndex("code"));
					city.parent = cursor.getString(cursor.getColumnIndex("parent"));
					city.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
				}
				
				if(city.code != null){
					z.city = city;
					
					sql = "select * from districts where code = ?";
					cursor = db.rawQuery(sql, new String[] { z.city.parent });
					District province = new District();
					while (cursor.moveToNext()) {//获取省份
						province.district = cursor.getString(cursor
								.getColumnIndex("district"));
						province.code = cursor.getString(cursor.getColumnIndex("code"));
						province.parent = cursor.getString(cursor.getColumnIndex("parent"));
						province.shortDistrict = cursor.getString(cursor.getColumnIndex("short"));
					}
					if(province.code != null){
						z.province = province;
						
						z.code = code;
					}
				}
				
			}
			
		} catch (Exception e) {
			log.output("提取指定地区异常，地区码：："+code,e);
		}
		
		dbm.closeDatabase();
		db.close();
		return z;
	}

	
	/**
	 * 根据省、市、区代码选取区域代码，目前不做查询，始终返回 null
	 * @param mContext
	 * @param provinceCode 省份
	 * @param cityCode 城市
	 * @param zoneCode 区，主要用于县级市
	 * @return null
	 */
	public static Zone getZoneInfoByCode(Context mContext,
			String provinceCode, String cityCode, String zoneCode) {
		dbm = new DialogCityDBManager(mContext);
		dbm.openDatabase();
		db = dbm.getDatabase();

		String zoneCodes = null;
		if(ifCodeValid(zoneCode)){
			zoneCodes = zoneCode;
		}else if(!ifCodeValid(cityCode)){
			zoneCodes = cityCode;
		}else if(!ifCodeValid(provinceCode)){
			zoneCodes = provinceCode;
		}
		
		if(ifCodeValid(zoneCodes)){
			
		}
		dbm.closeDatabase();
		db.close();
		return null;
	}
	
	
	/**
	 * Example: a six-character code passes unless UnKnownValue.ifUnknown flags it; null or a
	 * five-character code fails.
	 */
	public static boolean ifCodeValid(String code){
		if(code != null && !UnKnownValue.ifUnknown(code) && code.length() == 6){
			return true;
		}
		return false;
	}
	
	
	
}
