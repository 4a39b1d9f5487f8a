/*
 * Builds the JSON bodies the app posts to its server. Each body starts with putPre, which adds a
 * reqType object naming the request and, when asked, a context object holding the stored phone
 * number, password, IMEI and IMSI. The request's own fields then go under a Data or a where
 * object, depending on the request. The stored phone number and password are read from SPCfgs in
 * the constructor, and later only through initContext. Every JSONException is swallowed, so a
 * builder always returns an object, possibly without its field block.
 */
package com.wx.one.data;

import com.wx.one.util.SPCfgs;
import com.wx.one.util.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJson {
    /**
     * These starting values are replaced in the constructor by initContext with the stored phone
     * number and password.
     */
    private String phonenum = "13456789000";
    private String pwd = "PASSWORD_PLACEHOLDER";
    /**
     * IMEI and IMSI are read once when the instance is created and reused for every request it
     * builds.
     */
    private String imei = SystemUtils.getIMEI();
    private String imsi = SystemUtils.getIMSI();

    public RequestJson() {
        initContext();
    }

    /**
     * Public, so a caller can reload the stored phone number and password into an existing
     * builder. Requests built afterwards use the new values, and requests already built keep the
     * old ones.
     */
    public void initContext() {
        phonenum = SPCfgs.getUserPhone();
        pwd = SPCfgs.getUserPswd();
    }

    /**
     * Produces {phonenum, pwd, imei, imsi}. If any of these fields is null, its key is left out,
     * because Android's JSONObject.put removes the mapping for a null value.
     */
    private JSONObject getContext()
    {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("phonenum",phonenum);
            jobj.put("pwd",pwd );
            jobj.put("imei", imei);
            jobj.put("imsi", imsi);
        } catch (JSONException e) {
        }
        return jobj;
    }
    /**
     * Wraps the request name as {"rt": rt}, so the server reads the type at reqType.rt.
     */
    private JSONObject getReqType(String rt){
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("rt",rt);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * With preContext the object becomes {"context":{...},"reqType":{"rt":"GetCity"}}; without it,
     * only reqType is added. Builders call this before adding their own block.
     */
    private void putPre(JSONObject jobj,String rt,boolean preContext){
        try {
            if(preContext)
                jobj.put("context", getContext());
            jobj.put("reqType", getReqType(rt));
        } catch (JSONException e) {
        }
    }

    /**
     * 得到疫苗信息请求
     */
    public JSONObject buildGetVacdirReq(int provinceid,String provincename,int vacid){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetVacdir",true);
        try {
            JSONObject where = new JSONObject();
            where.put("provincename",provincename);
            where.put("vacid",vacid);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }
    /**
     * 登记或修改生长发育信息
     */
    public JSONObject buildRegOrEditHealthRecReq(int recid,int stageid,String stagestr,int babyid,double height,
                                                       double weight,double headlenth){
        // org.json throws JSONException for a NaN or infinite height, weight or headlenth. That
        // exception is swallowed here, so such a call returns the header without a Data block. The
        // phone number comes from the stored field, not from an argument.
        JSONObject jobj = new JSONObject();
        putPre(jobj,"RegHealthRec",true);
        try {
            JSONObject where = new JSONObject();
            where.put("recid",recid);
            where.put("phonenum",phonenum);
            where.put("stageid",stageid);
            where.put("stagestr",stagestr);
            where.put("babyid",babyid );
            where.put("height", height);
            where.put("weight", weight);
            where.put("headlenth", headlenth);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * The phone number comes from the stored field, not from the arguments. province_id,
     * province_name, city_id and city_name are sent as provinceid, provincename, cityid and
     * cityname.
     */
    public JSONObject buildEditUserInfoReq(String alias,String name,String sex,String idnum,
                                                       String birthday, int province_id, String province_name,
                                                       int city_id, String city_name)
    {
        JSONObject jobj = new JSONObject();
        putPre(jobj,"EditUserInfo",true);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("alias",alias);
            where.put("name",name);
            where.put("sex",sex);
            where.put("idnum",idnum);
            where.put("birthday",birthday);
            where.put("provinceid", province_id);
            where.put("provincename", province_name);
            where.put("cityid",city_id);
            where.put("cityname",city_name);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * Sent without the context block. The stored phone number goes inside Data instead.
     */
    public JSONObject buildGetBabyTokenReq(int babyid)
    {
        JSONObject jobj = new JSONObject();
        putPre(jobj, "GetBabyToken", false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("babyid",babyid);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }
    /**
     * app版本更新
     */
    public JSONObject buildAppUpdateReq(){
        JSONObject jobj = new JSONObject();
        // vertype is always sent as 2.
        putPre(jobj,"GetUPInfo",false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("vertype",2);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    public JSONObject buildAboutReq(){
        JSONObject jobj = new JSONObject();
        putPre(jobj , "GetSysInfo" , false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum" , phonenum);
            jobj.put("Data",where);
        }catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * 获取支付开通VIP的状态
     */
    public JSONObject buildGetMembershipReq(int babyid){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetMembership",false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("babyid",babyid );
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    /**
     * 支付开通VIP信息
     */
    public JSONObject buildPayVipReq(int babyid, String payment,String account,String ordernumber,
                                                       String amount,String begindate,String enddate){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"RegPay",true);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("babyid",babyid);
            where.put("payment",payment);
            where.put("account",account);
            where.put("ordernumber",ordernumber);
            where.put("amount",amount);
            where.put("begindate",begindate);
            where.put("enddate",enddate);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * 用户反馈信息
     */
    public JSONObject buildFeedBackReq(String feedback,String contactinfo){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"FeedBack",false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("feedback",feedback);
            where.put("contactinfo",contactinfo);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * The phonenum parameter shadows the field of the same name, so Data carries the number passed
     * in, not the stored one.
     */
    public JSONObject buildResetUserPWDReq(String phonenum){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"ResetUserPWD",false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * Shadows phonenum the same way as buildResetUserPWDReq, so the code is requested for the
     * number passed in.
     */
    public JSONObject buildGetSMCheckCodeReq(String phonenum){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"SMSCheck",false);
        try {
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * The body holds no conditions, only the context and reqType blocks.
     */
    public JSONObject buildProvinceReq() {
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetProvince",true);
        return jobj;
    }

    public JSONObject buildCityReq(String provincename) {
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetCity",true);
        try {
            JSONObject where = new JSONObject();
            where.put("provincename",provincename );
            // The location requests put their conditions under where, not Data. For province P
            // this gives {"where":{"provincename":P}}.
            jobj.put("where", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    public JSONObject buildDistrictReq(String provincename,String cityname) {
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetDistrict",true);
        try {
            JSONObject where = new JSONObject();
            where.put("provincename",provincename );
            where.put("cityname",cityname );
            jobj.put("where", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    public JSONObject buildHospitalReq(String provincename, String cityname, String districtname) {
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetHospital",true);
        try {
            JSONObject where = new JSONObject();
            where.put("provincename",provincename );
            where.put("cityname",cityname );
            where.put("districtname",districtname );
            jobj.put("where", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /**
     * 获取小孩信息
     * @param babyid 大于0时只取该小孩
     */
    public JSONObject buildBabyListReq(int babyid){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"GetBabyList",false);
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            // If babyid is 0 or below, the key is omitted and Data is just {"phonenum":...}. With
            // babyid 5, Data also carries "babyid":5.
            if(babyid > 0){
                where.put("babyid",babyid);
            }
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    /**
     * 增加或修改小孩信息
     */
    public JSONObject buildRegOrEditBabyReq(String usrname,int babyid,String name,String alias,
                                                      String sex,String birthday,int provinceid,String provincename,
                                                      int cityid,String cityname,int hospitalid,String hospitalname){
        // Only -1 selects RegBaby. Any other id, including 0, selects EditBaby, and babyid is sent
        // in Data either way.
        String reqType=babyid==-1?"RegBaby":"EditBaby";
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,reqType,true);
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("usrname",usrname);
            where.put("babyid",babyid);
            where.put("name",name);
            where.put("alias",alias);
            where.put("sex",sex);
            where.put("birthday",birthday);
            where.put("provinceid",provinceid);
            where.put("provincename",provincename);
            where.put("cityid",cityid);
            where.put("cityname",cityname);
            where.put("hospitalid",hospitalid);
            where.put("hospitalname",hospitalname);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    /**
     * 小孩图片请求
     */
    public JSONObject buildUPBabyPicReq(int babyid){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"UPBabyPic",false);
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("babyid",babyid);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    /**
     * count is fixed at 10. index, classid and title go under where, as in the location requests.
     */
    public JSONObject buildKBListReq(int index,int knwclassid,String title){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"GetKBList",true);
            JSONObject where = new JSONObject();
            where.put("index", index);
            where.put("count", 10);
            where.put("classid", knwclassid);
            where.put("title", title);
            jobj.put("where", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    /** 知识库分类列表 (ListClassApi)，没有条件 */
    public JSONObject buildListClassReq(){
        JSONObject jobj = new JSONObject();
        putPre(jobj,"GetListClass",true);
        return jobj;
    }

    /**
     * Unlike buildKBListReq, this puts listid under Data and adds the stored phone number.
     */
    public JSONObject buildKBDetailReq(String listid){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"GetKBListDetail",true);
            JSONObject where = new JSONObject();
            where.put("listid", listid);
            where.put("phonenum", phonenum);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    public JSONObject buildFindDoctorReq(int index,String doctorname,int doctorid){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"GetDoctorList",true);
            JSONObject where = new JSONObject();
            where.put("index", index);
            where.put("count", 10);
            // If doctorid is 0 or below, the search uses the name under doctorkey; a positive id
            // sends only doctorid. For example, (0, X, 0) sends doctorkey X, while (0, X, 7) sends
            // doctorid 7 and drops X.
            if(doctorid <= 0){
                where.put("doctorkey",doctorname);
            }else{
                where.put("doctorid",doctorid);
            }
            jobj.put("Data", where);
        } catch (JSONException e) {
        }
        return jobj;
    }

    public JSONObject buildDoctorDetailReq(int doctorid){
        JSONObject jobj = new JSONObject();
        try {
            putPre(jobj,"GetDoctorInfo",false);
            JSONObject where = new JSONObject();
            where.put("doctorid", doctorid);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

    public JSONObject buildJoinOrDisJoinDoctorReq(int babyid,int doctorid,String doctorname,boolean disJoin){
        JSONObject jobj = new JSONObject();
        try {
            // disJoin only switches the type to DisJoinDoctor. Both variants send the same Data
            // fields.
            String reqtype="JoinDoctor";
            if(disJoin){
                reqtype= "DisJoinDoctor";
            }
            putPre(jobj,reqtype,true);
            JSONObject where = new JSONObject();
            where.put("phonenum",phonenum);
            where.put("babyid",babyid);
            where.put("doctorid", doctorid);
            where.put("doctorname", doctorname);
            jobj.put("Data", where);
        } catch (JSONException e) {
        }

        return jobj;
    }

}
