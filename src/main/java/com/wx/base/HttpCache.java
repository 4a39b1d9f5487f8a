/*
 * Wraps a POST request in an optional file cache keyed by the MD5 of the request body.
 * startHttpRequest builds the URL for an API type and reports a cached reply at once when one
 * exists. It then always starts a network request whose completion comes back through a
 * per-request HttpCache copy. That copy's taskHttpFinish stores fresh content in the temp file and
 * tells the caller whether it changed, so a caching caller may get two callbacks for one request.
 */
package com.wx.base;

import com.wx.one.util.ConstantValue;

public class HttpCache implements AsyncHttpResponse {
    private HttpComponent httpCmpnt;
    private AsyncHttpResponse nextRsp;
    private String tmpDir = null;
    private String uniqueReqTag = null;
    private boolean writeCashe = false;

    public HttpCache() {
        tmpDir = SpecPath.getTmpDir();
    }

    public HttpCache(String tmpDir) {
        this.tmpDir = tmpDir;
    }

    public  static enum APITYPE{ UserApi, UserInfoApi, UserPicApi, UserCheckApi,
        GetProvinceApi, GetCityApi, GetDistrictApi, GetHospitalApi,
        SysInfoApi, SMSCheckApi, GetTokenApi, BabyApi, BabyPicApi,PayRecApi,
        JoinDoctorApi, VacApi, HealthApi, GetHealthStdApi, DoctorApi,
        ListClassApi, KBListApi, SysUPApi, NULL}

    public static String getUrl(APITYPE apitype) {
        String url = null;
        if (apitype == APITYPE.BabyApi || apitype == APITYPE.BabyPicApi || apitype == APITYPE.PayRecApi
                || apitype == APITYPE.JoinDoctorApi || apitype == APITYPE.VacApi || apitype == APITYPE.HealthApi
                || apitype == APITYPE.GetHealthStdApi) {
            url = "http://" + ConstantValue.HOST + ":8082/BabyAPI/" + apitype.toString() + ".ASPX";
        }else if (apitype == APITYPE.SysUPApi) {
            url = "http://" + ConstantValue.HOST + ":8082/SysUPDateApi/" + apitype.toString() + ".ASPX";
        }else if (apitype == APITYPE.DoctorApi) {
            url = "http://" + ConstantValue.HOST + ":8082/DoctorApi/" + apitype.toString() + ".ASPX";
        }else if (apitype == APITYPE.ListClassApi || apitype == APITYPE.KBListApi) {
            url = "http://" + ConstantValue.HOST + ":8083/KBListAPi/"+apitype.toString()+".ASPX";
        }else if (apitype == APITYPE.SMSCheckApi) {
            url = "http://" + ConstantValue.HOST + ":8081/IMApi/"+apitype.toString()+".ASPX";
        }else if (apitype == APITYPE.GetTokenApi) {
            url = "http://" + ConstantValue.HOST + ":8082/IMApi/"+apitype.toString()+".ASPX";
        }else {
            url = "http://" + ConstantValue.HOST + ":8081/UserAPI/"+apitype.toString()+".ASPX";
        }
        return url;
    }

    /**
     * Returns the URL at once; results arrive later on the callback. With caching on and a
     * non-empty body, a cached file produces an immediate code 100 callback, with the file path as
     * fp, before the network reply.
     */
    public String startHttpRequest(AsyncHttpResponse rsp, APITYPE apitype, String httpBody, boolean writeCashe, String reqid) {
        this.nextRsp = rsp;
        this.writeCashe = writeCashe;

        String url = getUrl(apitype);
        if (writeCashe && httpBody.length() > 0) {
            // The key depends on the body only, so equal bodies sent to different API types share
            // one cache file.
            uniqueReqTag = Md5.md5(httpBody);
            String fp = getTempFp();

            if (FileUtil.exists(fp)) {
                System.out.println("使用缓存数据: " + fp);
                String output = FileUtil.readText(fp, false);
                nextRsp.taskHttpFinish(output, 100,url, fp, reqid);
            } else {
                System.out.println("not exists: " + fp);
            }
        }
        // The reply goes to a copy holding this request's own tag, flag and callback, so that a later
        // request on this cache does not change them; a request without a body has no cache key.
        HttpCache req = new HttpCache(tmpDir);
        req.nextRsp = rsp;
        req.writeCashe = writeCashe && httpBody.length() > 0;
        req.uniqueReqTag = uniqueReqTag;
        httpCmpnt = new HttpComponent(req, url, httpBody, reqid);
        httpCmpnt.startDownload();
        return url;
    }

    /**
     * Depends on uniqueReqTag set by startHttpRequest; tmpDir must end with a slash, as the result
     * of SpecPath.getTmpDir does.
     */
    public String getTempFp() {
        return tmpDir + uniqueReqTag + ".tmp";
    }

    @Override
    public void taskHttpFinish(String output, int code, String url, String fp, String reqid) {
        // Only successful downloads on a caching request touch the file; codes 0 and 1 are
        // forwarded unchanged and leave any earlier cached copy in place.
        if (code == 100 && writeCashe) {
            String fpTmp = getTempFp();
            if (FileUtil.exists(fpTmp)) {
                String oldContent = FileUtil.readText(fpTmp, false);
                // only pass the content on again when the response differs from the cached copy
                if (oldContent == null || !oldContent.equals(output)) {
                    FileUtil.saveToFile(fpTmp, output);
                    nextRsp.taskHttpFinish(output, code, url, fp, reqid);
                } else {
                    // Code 2 tells the caller the network content matches the stored copy, which a
                    // caching caller was already given when the request started.
                    nextRsp.taskHttpFinish(output, 2, url, fp, reqid);
                }
            } else {
                FileUtil.saveToFile(fpTmp, output);
                nextRsp.taskHttpFinish(output, code, url, fp, reqid);
            }
        }else{
            nextRsp.taskHttpFinish(output, code, url, fp, reqid);
        }
    }
}
