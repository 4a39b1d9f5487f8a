/*
 * Holds one rating and comment left on a doctor, built from a JSONObject and storable as a LitePal
 * row; its fields can only be read after construction.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;
import com.wx.one.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 医生评论类
 */
public class DoctorComment extends DataSupport implements Serializable {
    /**
     * Gson fills this field from the key "name", as the JSONObject constructor reads it.
     */
    @SerializedName("name")
    private String name;//评论人
    /**
     * A double, so fractional ratings are kept as given.
     */
    private double evaluate;//评价
    private String evacontent;//评价内容
    private String evaluatetime;//评价时间

    /**
     * With a null argument all fields keep Java defaults, so evaluate is 0 there, but -1 when the
     * object exists without an "evaluate" key.
     */
    public DoctorComment(JSONObject comment) {
        if (comment != null) {
            name = CommonUtils.getString(comment, "name");
            evaluate = comment.optDouble("evaluate", -1);
            evacontent = CommonUtils.getString(comment, "evacontent");
            evaluatetime = CommonUtils.getString(comment, "evaluatetime");
        }
    }

    public String getName() {
        return name;
    }

    public double getEvaluate() {
        return evaluate;
    }

    public String getEvacontent() {
        return evacontent;
    }

    public String getEvaluatetime() {
        return evaluatetime;
    }
}
