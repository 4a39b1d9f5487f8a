/*
 * A read-only reply filled by field name from the server's JSON, with no setters. picpath is a
 * second address, kept apart from the reply's picture.
 */
package com.wx.one.bean;

/**
 * One reply in a consultation thread (consultReplyList): who wrote it, when (epoch ms), its text and
 * its picture address ("" when none).
 */
public class OnlineReply {
    private int id;
    private String name;
    private String picpath;
    private String content;
    private String picture;
    private long time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public long getTime() {
        return time;
    }
}
