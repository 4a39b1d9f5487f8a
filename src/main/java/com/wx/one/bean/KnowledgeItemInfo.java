/*
 * Holds one list item. The int constructor makes a bare item carrying only an id, which is enough
 * for an uncollect notice.
 */
package com.wx.one.bean;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pushed news item or a collected article as the lists show it; ids is its id. Also posted on the
 * EventBus when an article is uncollected, so the collection list drops it.
 */
public class KnowledgeItemInfo {
	private int ids;
	private String title;
	private String summary;
	private String picpath;

	public KnowledgeItemInfo(int ids) {
		this.ids = ids;
	}

	public int getIds() {
		return ids;
	}

	/** The item as a list row reads it (title, summary, picpath). */
	public JSONObject toJson() {
		try {
			// Gson leaves out null fields by default, so a bare item's JSON has only ids. If the
			// text cannot be parsed, the result is an empty object.
			return new JSONObject(new Gson().toJson(this));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
