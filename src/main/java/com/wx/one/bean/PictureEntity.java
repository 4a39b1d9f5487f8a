/*
 * Serializable wrapper around a single picture path string, null until setQnPicPath is called.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class PictureEntity implements Serializable {

    private String qnPicPath;

    public void setQnPicPath(String qnPicPath) {
        this.qnPicPath = qnPicPath;
    }

    public String getQnPicPath() {
        return qnPicPath;
    }
}
