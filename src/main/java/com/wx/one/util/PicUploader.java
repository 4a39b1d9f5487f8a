/*
 * Uploads one baby's picture. uploadPic builds the request JSON and URL, then hands an
 * AsyncHttpTask to TaskEngine. The task reads the whole file in the background and posts it
 * Base64-encoded, with the request JSON in the lk query parameter. Back on the UI thread it either
 * parses the reply through procJsonString or reports code 0. All callers share one lazily created
 * instance.
 */
package com.wx.one.util;

import android.text.TextUtils;
import android.util.Base64;

import com.wx.base.FileUtil;
import com.wx.base.HttpCache;
import com.wx.base.HttpMethod;
import com.wx.base.JsonUtil;
import com.wx.one.data.RequestJson;
import com.wx.one.util.net.TaskEngine;
import com.wx.one.util.net.UITask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 上传图片
 */
public class PicUploader {
    private static PicUploader picUploader = null;
    /**
     * Overwritten by every uploadPic call, so procJsonString reports to whichever callback and
     * path were stored last.
     */
    private PicUploadResult picResult;
    private static String TAG = "PicUploader";
    private String picFilePath;

    private PicUploader() {
    }

    public static PicUploader getInstance() {
        if (picUploader == null) {
            picUploader = new PicUploader();
        }
        return picUploader;
    }

    public void uploadPic(String picFilePath, PicUploadResult picResult, int babyid) {
        this.picFilePath = picFilePath;
        this.picResult = picResult;
        RequestJson reqJsonBuilder = new RequestJson();
        JSONObject req = reqJsonBuilder.buildUPBabyPicReq(babyid);
        String url = HttpCache.getUrl(HttpCache.APITYPE.BabyPicApi);
        TaskEngine.getInstance().submit(new AsyncHttpTask(url, req.toString(), picFilePath));
    }

    /**
     * A reply that does not parse only shows a toast and never calls the callback. A parsed reply
     * passes its Result field (0 if absent) and shows its Message.
     */
    private void procJsonString(String jsonString) {
        JSONObject jobj = JsonUtil.parseJSONObject(jsonString);
        if (jobj == null) {
            Logger.i(TAG, "json格式错误");
            CommonUtils.showT("服务器返回数据格式错误1");
        } else {
            int rslt = jobj.optInt("Result");
            picResult.OnPicUploadResult(rslt,picFilePath);
            CommonUtils.showT(jobj.optString("Message"));
        }
    }

    private class AsyncHttpTask extends UITask {
        private final String mUrl;
        private final String jsonParams;
        private final String picFilePath;
        /**
         * Stays null unless the file was read in full and the post returned; runInUIThread treats
         * null as failure.
         */
        private String result;

        public AsyncHttpTask(String url, String jsonParams, String picFilePath) {
            this.mUrl = url;
            this.jsonParams = jsonParams;
            this.picFilePath = picFilePath;
        }

        @Override
        public void runInBackground() {
            try {
                // The request JSON goes URL-encoded into the query string, while the picture goes
                // in the body.
                String POST_URL = mUrl + "?lk=" + URLEncoder.encode(jsonParams, "UTF-8");
                File file = new File(picFilePath);
                InputStream is = new FileInputStream(file);
                int len = (int) file.length();
                byte[] buffer = new byte[len];
                // One read is expected to fill the whole buffer; when it returns fewer bytes,
                // nothing is sent.
                int actually = is.read(buffer);
                if (actually == len) {
                    Logger.i(TAG, "actually==len");
                    // Base64.DEFAULT breaks the encoded text into lines.
                    String postBody = Base64.encodeToString(buffer, Base64.DEFAULT);
                    result = HttpMethod.post(POST_URL, postBody);
                } else {
                    Logger.i(TAG, "actually!=len");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void runInUIThread() {
            if (!TextUtils.isEmpty(result)) {
                procJsonString(result);
            } else {
                // 文件读不全或上传失败：告诉调用方没有成功
                picResult.OnPicUploadResult(0, picFilePath);
            }
        }
    }

    public interface PicUploadResult {
        public void OnPicUploadResult(final int resultCode, String filePath);
    }

    public static void testUploadPic(PicUploadResult picResult) {
    }

    /**
     * Uploads a fixed test file for the current baby, after checking that the file exists.
     */
    public static void testUploadPic2(PicUploadResult picResult) {
        String picFilePath = "/storage/sdcard0/aaawx/p.jpg";
        if (!FileUtil.exists(picFilePath)) {
            CommonUtils.showT("文件不存在：" + picFilePath);
            return;
        }
        int babyid = SPCfgs.getCurBabyID();
        PicUploader.getInstance().uploadPic(picFilePath, picResult, babyid);
    }
}
