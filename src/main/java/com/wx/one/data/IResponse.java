/*
 * Declares one callback receiving a URL string and a JSONObject.
 */
package com.wx.one.data;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface IResponse {
	public void httpResp(String url, JSONObject jobj);
}
