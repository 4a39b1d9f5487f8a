/*
 * Stores the signed-in account in settings through PrefUtil: phone, token, user and doctor ids,
 * the current baby and the list of all baby ids. Many methods are aliases that call one setter or
 * getter, so every name reads and writes the same key. getSyncBabyId is the only method with
 * logic; it cycles through the stored baby ids.
 */
package com.wx.one.util;

/**
 * The signed-in account: phone number, session token, user and doctor ids, the current baby and the
 * ids of all babies. Kept in the settings under the keys the older screens use for the same things
 * (phonenum, babyid, all_baby_ids), so both see one account.
 */
public class AccountUtils {
    /**
     * The key strings are what connects this class to screens that read settings directly, so
     * renaming one splits the account's data.
     */
    private static final String PHONE = "phonenum";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String USER_ID = "userid";
    private static final String DOC_ID = "docid";
    private static final String BABY_ID = "babyid";
    private static final String BABY_IDS = "all_baby_ids";

    /** The phone number the account logs in with. */
    public static void setLoginAccount(String phone) {
        PrefUtil.putString(PHONE, phone);
    }

    /**
     * Alias of setLoginAccount; it writes the same key.
     */
    public static void savePhoneNum(String phone) {
        setLoginAccount(phone);
    }

    public static String getPhoneNum() {
        return PrefUtil.getString(PHONE);
    }

    /**
     * getPhoneNumber and getPhone below both delegate to getPhoneNum.
     */
    public static String getPhoneNumber() {
        return getPhoneNum();
    }

    public static String getPhone() {
        return getPhoneNum();
    }

    /** The session token the server gave at login; HttpUtil sends it with every call. "" when logged out. */
    public static void setLoginToken(String token) {
        PrefUtil.putString(LOGIN_TOKEN, token);
    }

    public static String getLoginToken() {
        return PrefUtil.getString(LOGIN_TOKEN);
    }

    /**
     * Alias of getLoginToken.
     */
    public static String getToken() {
        return getLoginToken();
    }

    /** The user's id as the server gives it ("" when logged out). */
    public static void setUserId(String userId) {
        PrefUtil.putString(USER_ID, userId);
    }

    public static String getUserId() {
        return PrefUtil.getString(USER_ID);
    }

    /** The user's own doctor id when the user is a doctor, else 0. */
    public static void setDocId(int docId) {
        PrefUtil.putInt(DOC_ID, docId);
    }

    public static int getDocId() {
        return PrefUtil.getInt(DOC_ID);
    }

    /** The current baby; 0 when none is chosen. */
    public static void setCurrentBabyId(int babyId) {
        PrefUtil.putInt(BABY_ID, babyId);
    }

    public static int getCurrentBabyId() {
        return PrefUtil.getInt(BABY_ID);
    }

    /**
     * setBabyId, saveBabyId and getBabyId all go through the current-baby key.
     */
    public static void setBabyId(int babyId) {
        setCurrentBabyId(babyId);
    }

    public static void saveBabyId(int babyId) {
        setCurrentBabyId(babyId);
    }

    public static int getBabyId() {
        return getCurrentBabyId();
    }

    /** The ids of all the account's babies, e.g. "12,5,". */
    public static void setBabyIds(String babyIds) {
        PrefUtil.putString(BABY_IDS, babyIds);
    }

    /** The baby after babyId in the stored ids (after the last comes the first); 0 when there are none. */
    public static int getSyncBabyId(int babyId) {
        // If the ids parse to {12, 5}, babyId 12 gives 5 and babyId 5 gives 12, since (1 + 1) % 2
        // is 0. An id not in the list gives 12, and a single stored id returns itself.
        int[] ids = NumUtil.parseIntArr(PrefUtil.getString(BABY_IDS));
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == babyId) {
                return ids[(i + 1) % ids.length];
            }
        }
        // An empty list returns 0, so the modulo above never divides by zero.
        return ids.length > 0 ? ids[0] : 0;
    }
}
