/*
 * Response for a stadium detail call: the shared DTOBase fields plus the stadium in data, reached
 * through the getter and setter.
 */
package com.eldarix.happypingpang.oldandroid.sports.api;

import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.sports.bean.StadiumBean;

public class StadiumDetailResponse extends DTOBase {
	private StadiumBean data;

	public StadiumBean getData() {
		return data;
	}

	public void setData(StadiumBean data) {
		this.data = data;
	}

}
