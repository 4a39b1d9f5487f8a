/*
 * Typed getters and setters over SPUtils for app settings, login details and per-baby data. Simple
 * values sit under fixed keys, and per-baby entries build their key from a prefix plus the baby
 * id. JSON records are saved as strings and read back as an empty JSONObject when nothing parses.
 * getNextBabyID and getHospital combine several stored values.
 */
package com.wx.one.util;

import android.text.TextUtils;

import com.wx.base.JsonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录程序配置项，存放到 sharedpreferences 中
 */
public class SPCfgs {
    private static final String AppVersion = "app_version";
    private static final String UserPhoneKey = "phonenum";
    private static final String UserPswdKey = "pwd";
    private static final String BabyIDKey = "babyid";
    private static final String ALLBabyIDSKey = "all_baby_ids";

    private static final String DefJiezhongd = "jiezhongdian";

    private static final String UserInfo = "user_info";
    private static final String Location = "location";
    /**
     * These prefixes are completed with a baby id; baby 7 uses baby_info_7 and baby_stage_7.
     */
    private static final String BabyInfoKeyPre = "baby_info_";
    private static final String BabyStageKeyPre = "baby_stage_";

    public static String getAppVersion() {
        return SPUtils.getString(AppVersion);
    }

    public static void setAppVersion(String ver) {
        SPUtils.saveString(AppVersion, ver);
    }

    /**
     * Stored as one comma-separated string; NumUtil.parseIntArr drops entries that are
     * non-positive or fail to parse.
     */
    public static int[] getAllBabyIDS() {
        String ids = SPUtils.getString(ALLBabyIDSKey);
        return NumUtil.parseIntArr(ids);
    }

    public static void setAllBabyIDS(String ids) {
        SPUtils.saveString(ALLBabyIDSKey, ids);
    }

    /**
     * Cycles through the stored id list. With ids 3,5,8, baby 5 gives 8 and baby 8 wraps to 3. An
     * id not in the list gives 0, and an empty list returns babyid unchanged. If an id appears
     * twice, its last occurrence decides.
     */
    public static int getNextBabyID(int babyid) {
        int[] ids = getAllBabyIDS();
        if (ids.length > 0) {
            int next = 0;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == babyid) {
                    if (i + 1 >= ids.length) {
                        next = ids[0];
                    } else {
                        next = ids[i + 1];
                    }
                }
            }
            babyid = next;
        }
        return babyid;
    }

    public static int getCurBabyID() {
        return SPUtils.getInt(BabyIDKey);
    }

    public static void setCurBabyID(int babyid) {
        SPUtils.saveInt(BabyIDKey, babyid);
    }

    /**
     * Defaults to -1 when no stage was saved for that baby.
     */
    public static int getCurStageID(int babyid) {
        return SPUtils.getInt(BabyStageKeyPre + babyid, -1);
    }

    public static void setCurStageID(int babyid, int stageid) {
        SPUtils.saveInt(BabyStageKeyPre + babyid, stageid);
    }

    public static JSONObject getGroupUpRec(int babyid, int stageid) {
        // Growth records reuse the stage prefix with a stage suffix. Baby 7, stage 2 is stored at
        // baby_stage_7_2, next to that baby's stage id key baby_stage_7.
        String jsonString = SPUtils.getString(BabyStageKeyPre + babyid + "_" + stageid);
        JSONObject object = JsonUtil.parseJSONObject(jsonString);
        return object == null ? new JSONObject() : object;
    }

    /**
     * Each call replaces the whole record with just height and weight.
     */
    public static void setGroupUpRec(int babyid, int stageid, double height, double weight) {
        JSONObject info = new JSONObject();
        try {
            info.put("height", height);
            info.put("weight", weight);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        SPUtils.saveString(BabyStageKeyPre + babyid + "_" + stageid, info.toString());

    }

    public static JSONObject getLocation() {
        String jsonString = SPUtils.getString(Location);
        JSONObject object = JsonUtil.parseJSONObject(jsonString);
        return object == null ? new JSONObject() : object;
    }

    public static void setLocation(JSONObject info) {
        SPUtils.saveString(Location, info.toString());
    }
    public static JSONObject getBabyInfo(int babyid) {
        String jsonString = SPUtils.getString(BabyInfoKeyPre + babyid);
        JSONObject object = JsonUtil.parseJSONObject(jsonString);
        return object == null ? new JSONObject() : object;
    }

    public static void setBabyInfo(int babyid, JSONObject info) {
        SPUtils.saveString(BabyInfoKeyPre + babyid, info.toString());
    }
    /**
     * The path is derived from the id alone; setBabyPhoto copies a chosen file to this same path.
     */
    public static String getBabyPhoto(int babyid) {
        return FileHelper.IMG_UPLOAD_PICTRUE_PATH + "baby_photo_" + babyid +".jpg";
    }

    public static void setBabyPhoto(int babyid, String picFilePath) {
        String dst = getBabyPhoto(babyid);
        FileHelper.copyFile(new File(picFilePath),new File(dst));
    }

    public static JSONObject getUserInfo() {
        String jsonString = SPUtils.getString(UserInfo);
        JSONObject object = JsonUtil.parseJSONObject(jsonString);
        return object == null ? new JSONObject() : object;
    }

    public static void setUserInfo(JSONObject info) {
        SPUtils.saveString(UserInfo, info.toString());
    }

    public static String getUserPhone() {
        return SPUtils.getString(UserPhoneKey);
    }

    public static void setUserPhone(String phonenum) {
        SPUtils.saveString(UserPhoneKey, phonenum);
    }

    public static String getUserPswd() {
        return SPUtils.getString(UserPswdKey);
    }

    public static void setUserPswd(String pwd) {
        SPUtils.saveString(UserPswdKey, pwd);
    }

    /**
     * A null or empty argument falls back to the current baby's stored hospitalname, which is an
     * empty string if the stored info lacks it.
     */
    public static String getHospital(String hospital) {
        if (TextUtils.isEmpty(hospital)) {
            int babyid = SPCfgs.getCurBabyID();
            hospital = SPCfgs.getBabyInfo(babyid).optString("hospitalname");
        }
        return hospital;
    }

    public static String getDefJiezhongd_deprecated() {
        return SPUtils.getString(DefJiezhongd);
    }

    public static void setDefJiezhongd_deprecated(String jzd) {
        SPUtils.saveString(DefJiezhongd, jzd);
    }
}
