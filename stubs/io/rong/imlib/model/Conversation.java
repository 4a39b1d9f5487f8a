// Stand-in for the RongCloud IM library's io.rong.imlib.model.Conversation (an IM service that can't be had).
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE
    }
}
