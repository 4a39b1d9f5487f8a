/*
 * Builds every server address from ConstantValue.HOST. The page host adds port 8081, and the call
 * base adds the http scheme and the /V2/ path. Almost every named constant equals BASE_URL, so
 * callers append a method name to whichever name suits their area, and changing BASE_URL moves all
 * calls at once. CONSENT_PAGE_URL and WEATHER_URL already include their method name. The page
 * constants are pieces without /V2/: HOSTWEB_NO and its aliases have no scheme, and
 * HOSTWEBDEBUDGING has no port.
 */
package com.wx.one.util;

/**
 * Server addresses of the newer calls. A request goes to a base below plus the method name, e.g.
 * URL_LOGIN + "login"; the server tells the calls apart by that last path segment, so every base is
 * the same address, built from the server setting ConstantValue.HOST.
 */
public class ApiUrls {
    public static final String HEAD = "http://";
    /** Host and port of the server's web pages. */
    public static final String HOSTWEB_NO = ConstantValue.HOST + ":8081";
    public static final String HOSTWEBAGREEMENT = HOSTWEB_NO;
    /** The page host without a port (callers append one). */
    public static final String HOSTWEBDEBUDGING = HEAD + ConstantValue.HOST;
    /**
     * WEB_URL_PREFIX + WEB_URL_BASE gives the same string as HEAD + HOSTWEB_NO.
     */
    public static final String WEB_URL_PREFIX = HEAD;
    public static final String WEB_URL_BASE = HOSTWEB_NO;

    /** The one base of the calls. */
    public static final String BASE_URL = HEAD + HOSTWEB_NO + "/V2/";

    // account and user
    public static final String URL_LOGIN = BASE_URL;
    public static final String URL_USER = BASE_URL;
    public static final String URL_SIGN_IN = BASE_URL;
    public static final String USER_URL = BASE_URL;
    public static final String USER_API = BASE_URL;
    public static final String USER_INFO_URL = BASE_URL;
    public static final String USER_SERVICE_URL = BASE_URL;
    public static final String MEMBER_SERVICE_URL = BASE_URL;
    public static final String FAMILY_BASE = BASE_URL;
    // babies
    public static final String URL_BABY = BASE_URL;
    public static final String URL_EPI = BASE_URL;
    public static final String BABY_URL = BASE_URL;
    public static final String BABY_BASE = BASE_URL;
    public static final String PICTURE_API = BASE_URL;
    // upload tokens
    public static final String TOKEN_API = BASE_URL;
    public static final String TOKEN_BASE_URL = BASE_URL;
    public static final String UPLOAD_TOKEN_URL = BASE_URL;
    public static final String QINIU_API = BASE_URL;
    public static final String COMMON_API = BASE_URL;
    public static final String COMMON_URL = BASE_URL;
    // vaccines, bookings, growth
    public static final String VACCINE_URL = BASE_URL;
    public static final String VACCINE_BASE = BASE_URL;
    public static final String SCHEDULE_URL = BASE_URL;
    public static final String QUERY_BASE_URL = BASE_URL;
    public static final String AGREEMENT_API = BASE_URL;
    /**
     * A complete address: appending another method name would produce a path the server does not
     * expect.
     */
    public static final String CONSENT_PAGE_URL = BASE_URL + "InformedConsent";
    public static final String GROWTH_API = BASE_URL;
    /**
     * Also complete, like CONSENT_PAGE_URL.
     */
    public static final String WEATHER_URL = BASE_URL + "GetWeather";
    // hospitals and doctors
    public static final String HOSPITAL_API = BASE_URL;
    public static final String HOSPITAL_BASE_URL = BASE_URL;
    public static final String DEPARTMENT_API = BASE_URL;
    public static final String DEPARTMENT_BASE_URL = BASE_URL;
    public static final String DOCTOR_API = BASE_URL;
    public static final String DOCTOR_BASE = BASE_URL;
    public static final String DOCTOR_BASE_URL = BASE_URL;
    public static final String DOCTOR_SERVICE_URL = BASE_URL;
    public static final String SIGN_DOCTOR_BASE = BASE_URL;
    // services, consultations, payment
    public static final String SERVICE_API = BASE_URL;
    public static final String SERVICE_BASE = BASE_URL;
    public static final String serviceBaseUrl = BASE_URL;
    public static final String evaluationBaseUrl = BASE_URL;
    public static final String consultBaseUrl = BASE_URL;
    public static final String CONSULT_URL = BASE_URL;
    public static final String CONSULT_BASE_URL = BASE_URL;
    public static final String WXPAY_BASE = BASE_URL;
    // knowledge, posts, messages
    public static final String newsBaseUrl = BASE_URL;
    public static final String COLLECT_API = BASE_URL;
    public static final String COLLECT_SERVICE_URL = BASE_URL;
    public static final String NOTE_API = BASE_URL;
    public static final String MESSAGE_CENTER_URL = BASE_URL;
    public static final String USER_MESSAGE_URL = BASE_URL;
    // points, wallet, coupons, tasks
    public static final String ACCOUNT_URL = BASE_URL;
    public static final String ACCOUNT_SERVICE_URL = BASE_URL;
    public static final String WALLET_BASE = BASE_URL;
    public static final String COUPON_BASE = BASE_URL;
    public static final String TASK_URL = BASE_URL;
    // system
    public static final String UPDATE_URL = BASE_URL;
    public static final String FEEDBACK_BASE = BASE_URL;
    public static final String SURVEY_URL = BASE_URL;
    public static final String SHARE_URL = BASE_URL;
}
