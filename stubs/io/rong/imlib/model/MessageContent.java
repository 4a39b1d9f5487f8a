// Stand-in for the RongCloud IM library's io.rong.imlib.model.MessageContent: what a message carries.
package io.rong.imlib.model;

public abstract class MessageContent {
}
