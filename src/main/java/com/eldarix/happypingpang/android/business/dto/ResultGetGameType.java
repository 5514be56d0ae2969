package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

//        {
//   "meta": {
//    "status": 200,
//    "code": 0,
//    "message": ""
//  	},
//   "data": [
//   {
//   "id": 活动Id,
//   "name": 活动名称
//  },
//   {...}
//   ]
//  }
public class ResultGetGameType extends DTOBase {

	/**
	 * The data is a bare array, as in the sample above, so it maps to a list of game types rather
	 * than an object.
	 */
	private List<DTOGameType> data;

	/**
	 * 数据
	 * @return
	 */
	public List<DTOGameType> getData() {
		return data;
	}

	/**
	 * 数据
	 * @param data
	 */
	public void setData(List<DTOGameType> data) {
		this.data = data;
	}


}
