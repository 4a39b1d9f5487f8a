package com.wx.one.util;

/**
 * 此类对APP所有的常量进行封装
 *
 */
public class ConstantValue {

    /**
     * 编码格式
     */
    public static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * 服务器地址，由系统属性 wx.server 设置
     */
    public static final String HOST = System.getProperty("wx.server", "203.0.113.10");

    /**
     * 用户模块的网络连接前缀
     */
    public static final String BaseUserURL = "http://" + HOST + ":8081/UserAPI/";
    /**
     * 宝宝模块的网络连接前缀
     */
    public static final String BaseBabyURL = "http://" + HOST + ":8082/BabyAPI/";
    /**
     * 医生模块的网络连接前缀
     */
    public static final String BaseDoctorURL = "http://" + HOST + ":8082/DoctorApi/";

}
