/*
 * An ordered list of buttons: the order of addMenuItem calls gives each button's index in click
 * callbacks. getMenuItems returns the live list itself.
 */
package com.wx.one.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons a list row reveals when swiped to the left. */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
