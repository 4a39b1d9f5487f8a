/*
 * Holds one shared constant string naming a request method.
 */
package com.wx.one.bean;

public class FixValue {
	/**
	 * 方法标识
	 */
	public static final String METHOD_GETGROUPlIST = "GetBabyHealthRec";//获取宝贝生长日志
}
