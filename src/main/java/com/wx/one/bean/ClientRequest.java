/*
 * Holds the three maps of a request envelope. Gson writes them under the field names, so the data
 * map goes out as "Data" with a capital letter.
 */
package com.wx.one.bean;

import java.util.HashMap;

/**
 * The legacy request envelope, serialised by Gson under these field names.
 */
public class ClientRequest {
	private HashMap<String, Object> context;
	private HashMap<String, Object> reqType;
	private HashMap<String, Object> Data;

	public void setContext(HashMap<String, Object> context) {
		this.context = context;
	}

	public void setReqType(HashMap<String, Object> reqType) {
		this.reqType = reqType;
	}

	public void setData(HashMap<String, Object> data) {
		this.Data = data;
	}
}
