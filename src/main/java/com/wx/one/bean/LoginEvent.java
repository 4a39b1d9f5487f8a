/*
 * Carries one message string with the event, set once in the constructor and never changed.
 */
package com.wx.one.bean;

/**
 * Posted on the EventBus when the user logs out or a screen needs a login; MainActivity then clears
 * the account and opens the SMS login screen.
 */
public class LoginEvent {
    private final String message;

    public LoginEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
