/*
 * Response wrapper whose payload is a list of DTOTeam, matching the sample response where data is
 * an array of objects with id and name. The list is stored and returned by reference and is null
 * until set.
 */
package com.eldarix.happypingpang.android.business.dto;

import java.util.List;

//        {
//        "meta": {
//        "status": 200,
//        "code": 0,
//        "message": ""
//        },
//        "data": [
//        {
//        "id": 300,
//        "name": ""
//        },
//          {...}
//        ]
//        }
public class ResultGetTeamList extends DTOBase {

	private List<DTOTeam> data;

	/**
	 * 数据
	 */
	public List<DTOTeam> getData() {
		return data;
	}

	/**
	 * 数据
	 */
	public void setData(List<DTOTeam> data) {
		this.data = data;
	}


}
