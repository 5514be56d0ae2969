package com.eldarix.happypingpang.oldandroid.adapter;

import com.eldarix.happypingpang.oldandroid.business.District;
import com.eldarix.happypingpang.oldandroid.widget.wheelview.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over districts (provinces, cities or areas), showing each district's name.
 */
public class DistrictWheelAdapter implements WheelAdapter {

	private List<District> items;

	public DistrictWheelAdapter(List<District> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		District district = getItemObject(index);
		return district == null ? null : district.district;
	}

	/**
	 * The district at index, or null when index is out of range.
	 */
	public District getItemObject(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return items.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String name = getItem(i);
			if (name != null) {
				max = Math.max(max, name.length());
			}
		}
		return max;
	}
}
