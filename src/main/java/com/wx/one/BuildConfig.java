package com.wx.one;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
