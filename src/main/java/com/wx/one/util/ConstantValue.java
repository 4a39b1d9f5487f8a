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
     * 用户模块的网络连接前缀
     */
    public static final String BaseUserURL = "http://203.0.113.10:8081/UserAPI/";
    /**
     * 宝宝模块的网络连接前缀
     */
    public static final String BaseBabyURL = "http://203.0.113.10:8082/BabyAPI/";
    /**
     * 医生模块的网络连接前缀
     */
    public static final String BaseDoctorURL = "http://203.0.113.10:8082/DoctorApi/";

}
