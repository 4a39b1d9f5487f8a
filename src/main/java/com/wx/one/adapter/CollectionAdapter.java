/*
 * Adds nothing to KnowledgeAdapter, so collected KnowledgeItemInfo rows are drawn through their
 * toJson form.
 */
package com.wx.one.adapter;

import android.app.Activity;

import com.wx.one.bean.KnowledgeItemInfo;

import java.util.ArrayList;

/**
 * My collection: a row per collected article, as the knowledge lists show it.
 */
public class CollectionAdapter extends KnowledgeAdapter {

	public CollectionAdapter(Activity context, ArrayList<KnowledgeItemInfo> list) {
		super(context, list);
	}
}
