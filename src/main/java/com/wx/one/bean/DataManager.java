/*
 * Process-wide singleton that fetches baby, vaccine and user data from the server and hands the
 * results to the local managers. Each request method builds a parameter map and calls
 * HttpUtil.sendRequest with a callback. The callback reads the payload key, parses it with
 * JsonParser and saves it; failures are ignored. The current baby id in AccountUtils ties the
 * calls together: the baby-list callback may set it, the vaccine calls need it above 0, and
 * clearCacheData resets it to 0.
 */
package com.wx.one.bean;

import android.text.TextUtils;

import com.wx.one.callback.HttpCallback;
import com.wx.one.callback.UserInfoCallback;
import com.wx.one.util.AccountUtils;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.BabyInfoManager;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;
import com.wx.one.util.JsonParser;
import com.wx.one.util.UserInfoManager;

import io.rong.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DataManager {
    public static final String TAG = "DataManager";
    private static DataManager instance;

    private DataManager() {

    }

    /**
     * Created lazily on the first call. The inner null check under the class lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resetting the current baby id to 0 makes the vaccine request skip until a baby list arrives,
     * and lets the next baby-list reply pick its first baby.
     */
    public void clearCacheData() {
        AccountUtils.setLoginAccount("");
        AccountUtils.setLoginToken("");
        BabyInfoManager.clearAll();
        UserInfoManager.setUserInfo(null);
        AccountUtils.setCurrentBabyId(0);
    }

    public void uploadVaccineList() {
        // Counts locally stored VaccineInfo rows for the current baby, passing the id as text for
        // the placeholder. For example, id 12 with no rows triggers a request, while id 12 with 5
        // rows sends nothing.
        int vacCount = DataSupport.where("babyid=?", AccountUtils.getCurrentBabyId() + "").count(VaccineInfo.class);
        if (vacCount <= 0) {
            sendGetVaccineListRequestToServer();
        }
    }

    public void sendGetVaccineListRequestToServer() {
        // Skips silently when offline or when no baby is current (id 0 or below).
        if (CommonUtils.isNetworkAvailable() && AccountUtils.getCurrentBabyId() > 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("babyid", AccountUtils.getCurrentBabyId());
            params.put("phonenum", AccountUtils.getPhoneNumber());
            HttpUtil.sendRequest(ApiUrls.VACCINE_URL + "GetBabyVacList", params, createVaccineListCallback());
        }
    }

    private HttpCallback createVaccineListCallback() {
        return new HttpCallback() {
            public void onSuccess(String result) {
                // This reply's payload sits under "Data", capitalised, unlike the "data" key read
                // by the other two callbacks. An empty or missing value saves nothing.
                String Data = JsonParser.getValue(result, "Data");
                if (!TextUtils.isEmpty(Data)) {
                    List<VaccineInfo> vaccineList = JsonParser.parseList(Data, VaccineInfo.class);
                    BabyInfoManager.saveVaccineList(vaccineList);
                }
            }

            public void onFailure(String error) {

            }
        };
    }

    /**
     * 从服务器获得宝宝列表
     */
    public void getBabyListServer() {
        if (CommonUtils.isNetworkAvailable()) { //有网情况下
            HashMap<String, Object> params = new HashMap<>();
            HttpUtil.sendRequest(ApiUrls.BABY_URL + "userAllBabies", params, createBabyListCallback());
        }
    }

    private HttpCallback createBabyListCallback() {
        return new HttpCallback() {
            public void onSuccess(String result) {

                String data = JsonParser.getValue(result, "data");
                if (!TextUtils.isEmpty(data)) {
                    List<BabyInfo> babyList = JsonParser.parseList(data, BabyInfo.class);
                    BabyInfoManager.saveBabyList(babyList);
                    if (CommonUtils.isNotEmpty(babyList)) {
                        // 如果当前没有默认的宝宝 就用第一个宝宝，并把当前宝宝发布出去
                        if (AccountUtils.getCurrentBabyId() <= 0) {
                            int id = babyList.get(0).getBabyid();
                            AccountUtils.setCurrentBabyId(id);
                        }
                        // Posts the current baby (the first one only when the current one is not in the list).
                        EventBus.getDefault().post(BabyInfoManager.getCurrentBaby());
                    }
                    // 把所有的baby的id写入到配置文件
                    writeIdsToConfig(babyList);
                }
            }

            public void onFailure(String error) {

            }
        };
    }

    /**
     * Builds a trailing-comma list of positive ids, e.g. ids 3, 0, 7 give "3,7,". If no id is
     * positive, the stored value is left unchanged.
     */
    final void writeIdsToConfig(List<BabyInfo> babyList) {
        String babyIds = "";
        for (BabyInfo b : babyList) {
            int id = b.getBabyid();
            if (id > 0) {
                babyIds = babyIds + id + ",";
            }
        }
        if (!babyIds.isEmpty()) {
            AccountUtils.setBabyIds(babyIds);
        }
    }

    /**
     * Unlike the vaccine and baby-list requests, this one has no network check. The phone number
     * goes under key phoneNumber rather than phonenum.
     */
    public void sendMyinfoRequestToServer(final UserInfoCallback listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", AccountUtils.getPhoneNumber());
        HttpUtil.sendRequest(ApiUrls.USER_URL + "getUserInfo", params, createUserInfoCallback(listener));
    }

    private HttpCallback createUserInfoCallback(final UserInfoCallback listener) {
        return new HttpCallback() {
            public void onSuccess(String result) {
                String data = JsonParser.getValue(result, "data");
                if (!TextUtils.isEmpty(data)) {
                    UserInfo info = JsonParser.parseObject(data, UserInfo.class);
                    UserInfoManager.setUserInfo(info);
                    // listener is called only after a non-empty reply has been stored. On failure
                    // or empty data it is never called, so callers must not wait on it.
                    listener.onEvent(info);
                }
            }

            public void onFailure(String error) {

            }
        };
    }

}
