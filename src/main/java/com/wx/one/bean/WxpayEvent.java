/*
 * Immutable event that carries one payment result status, set once in the constructor and read by
 * subscribers.
 */
package com.wx.one.bean;

/**
 * The WeChat app's answer to a payment (posted by wxapi.WXPayEntryActivity): status 0 paid, -1
 * failed, -2 cancelled.
 */
public class WxpayEvent {
    private final int status;

    public WxpayEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
