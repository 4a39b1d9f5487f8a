/*
 * Turns query strings into server requests and routes the replies back to whoever asked.
 * getJobjList parses a query such as rt=GetKBList&classid=3&index=1, builds the matching JSON
 * body, stores the caller's IDataChange under a fresh request id and starts the request through
 * HttpCache with itself as handler. taskHttpFinish finds the receiver by that id, turns the
 * reply's Data array into a list of JSONObjects and calls listChange. The map and counter are
 * shared by all requests on the single instance.
 */
package com.wx.one.data;

import com.wx.base.AsyncHttpResponse;
import com.wx.base.HttpCache;
import com.wx.base.HttpPostBody;
import com.wx.base.JsonUtil;
import com.wx.one.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据中心
 */
public class DataCenter implements AsyncHttpResponse {
	private HttpCache httpCache;
	private RequestJson reqJsonBuilder;
	private static final String TAG = "DataCenter";
	private static DataCenter myself = null;
	/**
	 * Maps request id to the receiver waiting for it; entries leave in taskHttpFinish.
	 */
	private HashMap<String, IDataChange> urlQueryToTargetView;
	/**
	 * Counts requests made; newReqID turns it into the next id, so the first id is "1".
	 */
	private int nReqID;

	private DataCenter() {
		reqJsonBuilder = new RequestJson();
		urlQueryToTargetView = new HashMap<String, IDataChange>();
		nReqID = 0;
	}

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static DataCenter getInstance() {
		if (myself == null) {
			myself = new DataCenter();
		}

		return myself;
	}

	public String newReqID() {
		nReqID++;
		return "" + nReqID;
	}

	/**
	 * Chooses the request by the rt value, ignoring case; an unknown or missing rt builds nothing,
	 * stores no receiver and returns null.
	 */
	public String getJobjList(String query, IDataChange dataProc) {
		JSONObject qr = parseQuery(query);
		String rt = qr.optString("rt");
		reqJsonBuilder.initContext();
		if (rt.equalsIgnoreCase("GetListClass")) {
			JSONObject req = reqJsonBuilder.buildListClassReq();
			httpCache = new HttpCache();
			String reqid = newReqID();
			urlQueryToTargetView.put(reqid, dataProc);
			String s = httpCache.startHttpRequest(this, HttpCache.APITYPE.ListClassApi,
					HttpPostBody.wx(req.toString()), true, reqid);
			Logger.i(TAG, s);
			return s;
		} else if (rt.equalsIgnoreCase("GetKBList")) {
			String classid = qr.optString("classid");
			String index = qr.optString("index");
			// Both values are parsed as decimal ints; a missing key gives "", and parseInt then
			// throws NumberFormatException before any receiver is stored.
			int page = Integer.parseInt(index);
			int knwclassid = Integer.parseInt(classid);
			JSONObject req = reqJsonBuilder
					.buildKBListReq(page, knwclassid, "");
			HttpCache.APITYPE apitype = HttpCache.APITYPE.KBListApi;
			httpCache = new HttpCache();
			String httpBody = HttpPostBody.wx(req.toString());
			Logger.i(TAG, "getJobjList() GetKBList knwclassid=" + knwclassid);
			String reqid = newReqID();
			urlQueryToTargetView.put(reqid, dataProc);
			String s = httpCache.startHttpRequest(this, apitype, httpBody,
					true, reqid);
			Logger.i(TAG, s);
			return s;
		} else if (rt.equalsIgnoreCase("GetKBListDetail")) {
			String listid = qr.optString("listid");
			JSONObject req = reqJsonBuilder.buildKBDetailReq(listid);
			Logger.i(TAG, req.toString());
			HttpCache.APITYPE apitype = HttpCache.APITYPE.KBListApi;
			httpCache = new HttpCache();
			String httpBody = HttpPostBody.wx(req.toString());
			Logger.i(TAG, "getJobjList() GetKBListDetail listid=" + listid);
			String reqid = newReqID();
			urlQueryToTargetView.put(reqid, dataProc);
			String s = httpCache.startHttpRequest(this, apitype, httpBody,
					true, reqid);
			Logger.i(TAG, s);
			return s;
		}
		return null;
	}

	@Override
	public void taskHttpFinish(String output, int code, String url,
			String htmlCache, String reqid) {
		// Only code 100 delivers data; if its reply has no parseable JSON or no Data array nothing
		// is delivered, though a server reply's receiver has already been removed.
		if (code == 100) {
			// The cached copy (htmlCache set) comes first; the server's reply ends the request, as does
			// its failure or an unchanged reply (code 2), and drops the receiver.
			IDataChange proc = htmlCache == null ? urlQueryToTargetView.remove(reqid) : urlQueryToTargetView.get(reqid);
			if (proc == null) {
				Logger.i(TAG, "无接收者");
				return;
			}

			JSONObject jobj = JsonUtil.parseJSONObject(output);
			if (jobj == null) {
				Logger.i(TAG, "json格式错误");
				return;
			}

			JSONArray arr = jobj.optJSONArray("Data");
			if (arr == null) {
				Logger.i(TAG, "Data==null");
				return;
			}
			ArrayList<JSONObject> serverList = JsonUtil.toList(arr);
			proc.listChange(serverList);

		} else {
			urlQueryToTargetView.remove(reqid);
		}
	}

	/**
	 * Splits on & and then on =, keeping only pieces with exactly one =; for example
	 * a=1&flag&b=x=y&a=2 gives {"a":"2"}, since a later duplicate key replaces the earlier one and
	 * flag and b=x=y are skipped. Null or empty input gives an empty object.
	 */
	public JSONObject parseQuery(String s) {
		String[] ss;
		JSONObject jobj = new JSONObject();
		if (s == null || s.isEmpty()) {
			return jobj;
		}
		ss = s.split("&");
		for (String str : ss) {
			try {
				String ps[] = str.split("=");
				if (ps.length == 2)
					jobj.put(ps[0], ps[1]);
			} catch (JSONException e) {
			}
		}
		return jobj;
	}
}
