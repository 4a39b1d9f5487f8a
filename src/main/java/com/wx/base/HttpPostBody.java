/*
 * Builds a one-field form body "key=value" with the value URL-encoded as UTF-8; wx uses the key
 * "LK", so {"a":1} becomes "LK=%7B%22a%22%3A1%7D".
 */
package com.wx.base;

import java.net.URLEncoder;

public final class HttpPostBody {

    public static String wx(String json) {
        return buildBody("LK", json);
    }

    public static String buildBody(String key, String content) {
        StringBuffer postBody = new StringBuffer();
        try {
            postBody.append(key).append("=");
            postBody.append(URLEncoder.encode(content, "UTF-8"));
        } catch (Exception e) {
        }
        return postBody.toString();
    }

}
