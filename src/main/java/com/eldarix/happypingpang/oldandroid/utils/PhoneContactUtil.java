/*
 * Collects mobile numbers from the device contacts and from the SIM phonebook, grouped by display
 * name. Each public call clears the static cache, fills it from both sources through the two query
 * helpers, then flattens it. Results therefore follow HashMap order, not query order. Each
 * instance holds one name and its set of numbers.
 */
package com.eldarix.happypingpang.oldandroid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhoneContactUtil {

	/**
	 * Maps display name to entry and is shared by all calls, so equal names from either source
	 * merge into one entry.
	 */
	private static Map<String, PhoneContactUtil> cache = new HashMap<String, PhoneContactUtil>();

	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME,
		Phone.NUMBER
	};

	public static List<PhoneContactUtil> getContacts(Context context) {
		cache.clear();

    	List<PhoneContactUtil> usersContacts = new ArrayList<PhoneContactUtil>();
    	getPhoneContacts(context);
    	getSimContacts(context);
    	for (Map.Entry<String, PhoneContactUtil> entry : cache.entrySet()) {
    		usersContacts.add(entry.getValue());
		}
        return usersContacts;
	}

	public static boolean isMobile(String mobile){
		// Accepts exactly 11 characters starting with "1": "12345678901" passes, while
		// "+8612345678901" (14 characters) fails.
		return !TextUtils.isEmpty(mobile) && mobile.length() == 11 && mobile.startsWith("1");
	}

	/**
	 * Numbers are deduplicated only per name, so a number saved under two names appears twice.
	 */
	public static List<String> getPhones(Context context) {
		cache.clear();
    	getPhoneContacts(context);
    	getSimContacts(context);
    	List<String> numbers = new ArrayList<String>();
    	for (Map.Entry<String, PhoneContactUtil> entry : cache.entrySet()) {
    		numbers.addAll(entry.getValue().numbers);
		}
        return numbers;
	}

    private static void getPhoneContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        if(phoneCursor != null){
            while(phoneCursor.moveToNext()){
                // Column indexes follow PHONES_PROJECTION: 0 is the display name and 1 is the
                // number. Spaces are removed before the check, so "123 4567 8901" is accepted,
                // while hyphens leave the length wrong and the number is skipped.
                String phoneNumber = phoneCursor.isNull(1) ? "" : phoneCursor.getString(1).replace(" ", "");
                if (TextUtils.isEmpty(phoneNumber) || !isMobile(phoneNumber)) {// 排除空号码和非手机号码
                	continue;
				}
                String contactName = phoneCursor.getString(0);
                if (cache.containsKey(contactName)) {
        			PhoneContactUtil user = cache.get(contactName);
        			user.numbers.add(phoneNumber);
				} else {
					PhoneContactUtil user = new PhoneContactUtil();
					user.name = contactName;
					user.numbers.add(phoneNumber);
					cache.put(contactName, user);
				}
            }
            phoneCursor.close();
        }
    }

    private static void getSimContacts(Context context) {
    	Uri uri = Uri.parse("content://icc/adn");
        ContentResolver resolver = context.getContentResolver();
        // A null cursor skips this source.
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);
        if(phoneCursor != null){
            while(phoneCursor.moveToNext()){
            	String phoneNumber = phoneCursor.isNull(1) ? "" : phoneCursor.getString(1).replace(" ", "");
            	if (TextUtils.isEmpty(phoneNumber) || !isMobile(phoneNumber)) {// 排除空号码和非手机号码
                	continue;
				}

                //得到联系人名称
                String contactName = phoneCursor.getString(0);
                if (cache.containsKey(contactName)) {
        			PhoneContactUtil user = cache.get(contactName);
        			user.numbers.add(phoneNumber);
				} else {
					PhoneContactUtil user = new PhoneContactUtil();
					user.name = contactName;
					user.numbers.add(phoneNumber);
					cache.put(contactName, user);
				}
            }
            phoneCursor.close();
        }
    }

    public String name;
    /**
     * A set, so a number listed twice under one name is kept once.
     */
    public Set<String> numbers = new HashSet<String>();
}
