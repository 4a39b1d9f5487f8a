/*
 * Carries one integer status code that receivers compare against the codes they handle.
 */
package com.wx.one.bean;

/**
 * An EventBus notice between screens; status says what happened (11: the gold balance changed).
 */
public class CommonEvent {
	private final int status;

	public CommonEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
