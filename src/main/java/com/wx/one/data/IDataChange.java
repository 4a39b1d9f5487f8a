package com.wx.one.data;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 数据变化回调
 */
public interface IDataChange {
	/**
	 * 数据刷新
	 * 
	 * @param list
	 */
	public void listChange(ArrayList<JSONObject> list);
}
