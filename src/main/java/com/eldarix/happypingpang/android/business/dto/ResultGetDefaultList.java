package com.eldarix.happypingpang.android.business.dto;

/*
 
 {
 meta: {
 status: 200, //*请求是否正常
 code: '0',
 message: "", //*请求信息
 },
 data: {
 channels: [], //推荐频道
 hot: [], //最新热贴
 list: [] // 第一页 帖子列表 默认
 }
 }
 * */
public class ResultGetDefaultList extends DTOBase {

	/**
	 * Maps the data object from the sample above: channels, hot and the first page list.
	 */
	private DTOTribune data;

	/**
	 * 数据
	 */
	public DTOTribune getData() {
		return data;
	}
	
	/**
	 * 数据
	 * @param data
	 */
	public void setData(DTOTribune data) {
		this.data = data;
	}
	
	
}
