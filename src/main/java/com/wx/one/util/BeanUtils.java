/*
 * Builds ClientRequest objects for server calls from a request type, an optional data map and an
 * optional client context. The context map always carries the IMEI and IMSI from SystemUtils, plus
 * phonenum and pwd read from SPUtils at call time, so each request uses the latest stored values.
 * The rt key goes into the reqType map only when rt is non-empty. Data is attached only when it
 * has entries; otherwise those fields stay unset.
 */
package com.wx.one.util;

import android.text.TextUtils;

import com.wx.one.bean.ClientRequest;

import java.util.HashMap;

/**
 * GSON模型生成的JavaBean工具类 用于构建无参和有参参数的JavaBean
 *
 *         包含有参数和无参数列表的两个方法，可根据情况使用。
 *
 */
public class BeanUtils {

    /**
     * data must not be null, since its size() is read; an empty map leaves the request without
     * data.
     */
    public static ClientRequest getParams(String rt, HashMap<String, Object> data) {
        ClientRequest clientRequest = new ClientRequest();
        HashMap<String, Object> context = new HashMap<>();
        context.put("imei", SystemUtils.getIMEI());
        context.put("imsi", SystemUtils.getIMSI());
        context.put("phonenum", SPUtils.getString("phonenum"));
        context.put("pwd", SPUtils.getString("pwd"));
        HashMap<String, Object> reqType = new HashMap<>();
        if (!TextUtils.isEmpty(rt))
            reqType.put("rt", rt);
        clientRequest.setContext(context);
        if (data.size() != 0)
            clientRequest.setData(data);
        clientRequest.setReqType(reqType);
        return clientRequest;
    }

    public static ClientRequest getParams(String rt, HashMap<String, Object> data, boolean context) {
        ClientRequest clientRequest = new ClientRequest();
        HashMap<String, Object> reqType = new HashMap<>();
        if (!TextUtils.isEmpty(rt))
            reqType.put("rt", rt);
        // With context false the request carries no context map at all, not an empty one.
        if (context) {
            HashMap<String, Object> clientContext = new HashMap<>();
            clientContext.put("imei", SystemUtils.getIMEI());
            clientContext.put("imsi", SystemUtils.getIMSI());
            clientContext.put("phonenum", SPUtils.getString("phonenum"));
            clientContext.put("pwd", SPUtils.getString("pwd"));
            clientRequest.setContext(clientContext);
        }
        if (data.size() != 0)
            clientRequest.setData(data);
        clientRequest.setReqType(reqType);
        return clientRequest;
    }

    /**
     * Same as the two-argument form with no data: the data field is never set.
     */
    public static ClientRequest getParams(String rt) {
        ClientRequest clientRequest = new ClientRequest();
        HashMap<String, Object> context = new HashMap<>();
        context.put("imei", SystemUtils.getIMEI());
        context.put("imsi", SystemUtils.getIMSI());
        context.put("phonenum", SPUtils.getString("phonenum"));
        context.put("pwd", SPUtils.getString("pwd"));
        HashMap<String, Object> reqType = new HashMap<>();
        if (!TextUtils.isEmpty(rt))
            reqType.put("rt", rt);
        clientRequest.setContext(context);
        clientRequest.setReqType(reqType);
        return clientRequest;
    }

}
