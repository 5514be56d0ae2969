/*
 * Groups items by section while keeping their order. Sections appear in the order first seen, and
 * items keep their relative order within each. For sections B, A, B the result is B, B, A.
 */
package com.eldarix.happypingpang.oldandroid.widget.section;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionSortHelper<T extends SectionListItem> {

    public class SectionComparator implements Comparator<T> {
        @Override
        public int compare(T lhs, T rhs) {
            return lhs.section.compareTo(rhs.section);
        }
    }

    public List<T> sortBySection(List<T> list) {
        // The LinkedHashMap keeps the first-seen section order, and a null section forms its own
        // group.
        Map<String, List<T>> map = new LinkedHashMap<>();
        int length = list.size();
        for (int i = 0; i < length; ++i) {
            T temp = list.get(i);
            if (map.containsKey(temp.section)) {
                List<T> tempList = map.get(temp.section);
                tempList.add(temp);
            } else {
                List<T> tempList = new ArrayList<>();
                tempList.add(temp);
                map.put(temp.section, tempList);
            }
        }

        Iterator<String> iterator = map.keySet().iterator();
        // The given list is emptied and refilled in place, so it must be modifiable. The same list
        // object is returned.
        list.clear();
        while (iterator.hasNext()) {
            String key = iterator.next();
            list.addAll(map.get(key));
        }
        return list;
    }
}
