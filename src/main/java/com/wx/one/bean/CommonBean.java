/*
 * Gson fills the private fields by name, matching the reply's capitalised Result and Message keys.
 */
package com.wx.one.bean;

/**
 * The plain reply of a legacy request: Result 1 is success, Message says why not.
 */
public class CommonBean {
	private int Result;
	private String Message;

	public int getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}
}
