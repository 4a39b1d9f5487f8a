/*
 * Fetches the province, city, district and hospital lists, serving each level from a file cache
 * when one exists and otherwise posting a JSON request to the server. Each startGet method checks
 * the network, points the shared cacheFp at the file for its level, and then either parses the
 * cached text at once or submits an AsyncHttpTask. The task reads the response body in the
 * background. On the UI thread it restores the cache path it captured and passes the text to
 * procJsonString. procJsonString delivers the rows through IDataChange.listChange and saves
 * network replies to the cache.
 */
package com.wx.one.data;

import android.content.Context;
import android.text.TextUtils;

import com.wx.base.HttpCache;
import com.wx.base.JsonUtil;
import com.wx.one.R;
import com.wx.one.inter.NetCallBack;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.FileHelper;
import com.wx.one.util.Logger;
import com.wx.one.util.NetUtils;
import com.wx.one.util.Path;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取省、市、区县及医院信息，若之前访问过，则从缓存中取数据 <br>
 * 取到数据后通过listChange(serverList)给出通知
 */
public class LocInfoGetter {
    private static String TAG = "ProvinceGetter";

    private Context mContext;
    private IDataChange dataProc;
    /**
     * Path of the cache file for the latest request. Every startGet call and every finished task
     * reassign it, and procJsonString writes to it.
     */
    private String cacheFp;

    public LocInfoGetter(Context context, IDataChange dataProc) {
        this.mContext = context;
        this.dataProc = dataProc;
    }

    /**
     * 向服务器请求省信息
     */
    public void startGetProvince() {
        // With no network even a cached level is not loaded: the method only shows a toast, and
        // listChange is not called.
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showT(R.string.common_network);
        } else {
            // Province data always uses the single file province.tmp in the locinfo cache
            // directory.
            cacheFp = getCachePath("province");
            try {
                // A cache hit is parsed synchronously, so listChange fires before this method
                // returns and no request is sent.
                String json = FileHelper.loadFromFile(new File(cacheFp));
                if (!TextUtils.isEmpty(json)) {
                    Logger.d(TAG, "Load from cache.");
                    procJsonString(json, false);
                    return;
                } else {
                    // An empty or missing cache file is deleted and the request below is sent. An
                    // IOException while reading also falls through to that request.
                    FileHelper.deleteFileOrDir(new File(cacheFp));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestJson reqJsonBuilder = new RequestJson();
            JSONObject req = reqJsonBuilder.buildProvinceReq();
            String url = HttpCache.getUrl(HttpCache.APITYPE.GetProvinceApi);
            TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
        }
    }

    /**
     * 向服务器请求某省市信息
     */
    public void startGetCity(String provincename) {
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showT(R.string.common_network);
        } else {
            // City lists are cached per province, e.g. province P gives the file P.tmp.
            cacheFp = getCachePath(provincename);
            try {
                String json = FileHelper.loadFromFile(new File(cacheFp));
                if (!TextUtils.isEmpty(json)) {
                    Logger.d(TAG, "Load from cache.");
                    procJsonString(json, false);
                    return;
                } else {
                    FileHelper.deleteFileOrDir(new File(cacheFp));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestJson reqJsonBuilder = new RequestJson();
            JSONObject req = reqJsonBuilder.buildCityReq(provincename);
            String url = HttpCache.getUrl(HttpCache.APITYPE.GetCityApi);
            TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
        }
    }

    /**
     * 向服务器请求某城市区县信息
     */
    public void startGetDistrict(String provincename, String cityname) {
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showT(R.string.common_network);
        } else {
            // Names are joined with '-', so province P and city C give P-C.tmp.
            cacheFp = getCachePath(provincename + "-" + cityname);
            try {
                String json = FileHelper.loadFromFile(new File(cacheFp));
                if (!TextUtils.isEmpty(json)) {
                    Logger.d(TAG, "Load from cache.");
                    procJsonString(json, false);
                    return;
                } else {
                    FileHelper.deleteFileOrDir(new File(cacheFp));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestJson reqJsonBuilder = new RequestJson();
            JSONObject req = reqJsonBuilder.buildDistrictReq(provincename, cityname);
            String url = HttpCache.getUrl(HttpCache.APITYPE.GetDistrictApi);
            TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
        }
    }

    /**
     * 向服务器请求某地区医院信息
     */
    public void startGetHospital(String provincename, String cityname, String districtname) {
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            CommonUtils.showT(R.string.common_network);
        } else {
            // Hospital lists are keyed by all three names, e.g. P-C-D.tmp.
            cacheFp = getCachePath(provincename + "-" + cityname + "-" + districtname);
            try {
                String json = FileHelper.loadFromFile(new File(cacheFp));
                if (!TextUtils.isEmpty(json)) {
                    Logger.d(TAG, "Load from cache.");
                    procJsonString(json, false);
                    return;
                } else {
                    FileHelper.deleteFileOrDir(new File(cacheFp));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            RequestJson reqJsonBuilder = new RequestJson();
            JSONObject req = reqJsonBuilder.buildHospitalReq(provincename, cityname, districtname);
            String url = HttpCache.getUrl(HttpCache.APITYPE.GetHospitalApi);
            TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString()));
        }
    }

    private String getCachePath(String filename) {
        return Path.getCachePath("locinfo", filename + ".tmp");
    }

    /**
     * Each failure is reported as a toast: unparsable text, a missing Data array, or an empty
     * list. listChange runs only when the list has rows. Only then, and only with writeCache set,
     * is the raw text saved to cacheFp, so error replies and empty results are never cached.
     */
    private void procJsonString(String json, boolean writeCache) {
        JSONObject jobj = JsonUtil.parseJSONObject(json);
        if (jobj == null) {
            Logger.i(TAG, "json格式错误");
            CommonUtils.showT("服务器返回数据格式错误1");
        } else {
            JSONArray jsonArray = jobj.optJSONArray("Data");
            if (jsonArray == null) {
                CommonUtils.showT("服务器返回数据格式错误2");
            } else {
                ArrayList<JSONObject> serverList = JsonUtil.toList(jsonArray);
                if (serverList==null || serverList.size()<=0) {
                    CommonUtils.showT("没找到结果");
                } else {
                    dataProc.listChange(serverList);
                    if(writeCache){
                        try {
                            // The write comes after listChange, so a failed write is only logged
                            // and the caller has already received its data.
                            FileHelper.writeToFile(json, cacheFp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries one request: it posts jsonParams to mUrl off the UI thread and parses the reply on
     * the UI thread.
     */
    private class AsyncHttpTask extends UITask {
        private final String jsonParams;
        private final String mUrl;
        // the cache file of this request: a later request moves the getter's cacheFp on
        private final String cacheFp = LocInfoGetter.this.cacheFp;
        /**
         * Only onSuccess sets this. It stays null when reading the entity throws.
         */
        private String result;

        public AsyncHttpTask(String url, String jsonParams) {
            this.mUrl = url;
            this.jsonParams = jsonParams;
        }

        @Override
        public void runInBackground() {
            NetUtils.loadHttpData(mUrl, jsonParams, new NetCallBack() {
                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        result = EntityUtils.toString(response.getEntity());
                        Logger.i(TAG, "Result:" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String fail) {
                    // A failure only shows the message. result is not set, so runInUIThread parses
                    // nothing and listChange is not called.
                    CommonUtils.showT(fail);
                }
            });
        }

        @Override
        public void runInUIThread() {
            if (!TextUtils.isEmpty(result)) {
                // Points the getter's cacheFp back at this task's file before parsing. This way
                // the reply is cached under the key it was requested for, even if another startGet
                // call ran in between.
                LocInfoGetter.this.cacheFp = cacheFp;
                procJsonString(result, true);
            }
        }
    }

}
