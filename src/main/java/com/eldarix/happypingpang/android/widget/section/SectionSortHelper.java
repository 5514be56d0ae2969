/*
 * Groups items by their section string, keeping sections in first-appearance order and items in
 * input order. It also offers a comparator that orders items by section alphabetically.
 */
package com.eldarix.happypingpang.android.widget.section;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionSortHelper<T extends SectionListItem> {


	/**
	 * Rebuilds data in place and returns the same list. Example: sections B, A, B become B, B, A.
	 * An empty list comes back unchanged.
	 */
	public List<T> sortBySection(List<T> data) {

		Map<String, List<T>> sectionMap = new LinkedHashMap<String, List<T>>();
		int total = data.size();
		for (int i = 0; i < total; i++) {
			T obj = data.get(i);
			if (sectionMap.containsKey(obj.section)) {
				List<T> list = sectionMap.get(obj.section);
				list.add(obj);
			} else {
				List<T> list = new ArrayList<T>();
				list.add(obj);
				sectionMap.put(obj.section, list);
			}
		}
		Set<String> sec = sectionMap.keySet();
		Iterator<String> iterator = sec.iterator();

		// Cleared only after every item has been copied into the lists in sectionMap, so no item
		// is lost.
		data.clear();
		while (iterator.hasNext()) {
			String key = iterator.next();
			List<T> list = sectionMap.get(key);
			data.addAll(list);
		}
		return data;
	}

	/**
	 * An inner non-static class, so it is created through a helper instance.
	 */
	public class SectionComparator implements Comparator<T> {
		@Override
		public int compare(T lhs, T rhs) {
			String lhsSec = lhs.section;
			String rhsLet = rhs.section;
			if(lhsSec.equals(rhsLet)){
				return 0;
			}
			return lhsSec.compareTo(rhsLet);
		}
	}
}
