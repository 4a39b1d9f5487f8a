/*
 * Serializable catalogue entry for one vaccine: names and alias, type, per-province availability,
 * dose count, price, schedule, cautions, contraindications, side effects and timestamps. All
 * members are plain accessors with no validation or derived values. Each getter returns exactly
 * what the matching setter last stored, with ints at 0, the price at 0.0 and strings at null
 * before any set.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class VaccineLibraryInfo implements Serializable {
    private String alias; /* 别名*/
    private int id; /* ID */
    private String attention; /* 注意事项*/
    /**
     * The yes-or-no facts isbaby, elect, free and isreplace are int flags rather than booleans, so
     * a caller tests them against the codes the data uses; the class itself never interprets them.
     */
    private int isbaby; /* 是否适合宝宝*/
    private int elect; /* 是否可选*/
    private int free; /* 是否免费*/
    private int isreplace; /* 是否可替换*/
    /**
     * Type exists twice, as the String vactype and the int ntype; they are set independently and
     * nothing keeps them consistent.
     */
    private String vactype; /*疫苗类型*/
    private int nflag;
    private String immpro; /* 免疫程序*/
    private String taboo; /* 禁忌*/
    /**
     * electStr and freestr below carry text forms beside the int flags elect and free; each pair
     * is set separately.
     */
    private String electStr; /* 选择信息*/
    private int ntype;/* 疫苗类型*/
    private String intro; /* 疫苗简介*/
    /**
     * Province id and name are separate fields with no lookup between them, so both must be set
     * for a complete entry.
     */
    private int provinceid; /* 省份id*/
    private String name; /* 疫苗名称*/
    private String effect; /* 副作用*/
    /**
     * Creation and modification dates are kept as unparsed Strings, so ordering entries by date
     * needs parsing outside this class.
     */
    private String createdate; /* 创建日期*/
    /**
     * The dose count is an int with no range check; it reads 0 both when unset and when set to 0.
     */
    private int vacnum; /* 疫苗剂数*/
    /**
     * The price is a double, so sums of several prices can pick up binary rounding error; for
     * example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double nprice; /* 疫苗价格*/
    private String prevent; /* 预防*/
    private String persistance; /*耐久性 */
    private String provincename; /*省份名称*/
    private String modifydate; /* 修改日期*/
    /**
     * chiocenum has no comment and no logic here; it is only stored and returned.
     */
    private int chiocenum;
    private String freestr;

    public void setFreestr(String freestr) {
        this.freestr = freestr;
    }

    public void setPersistance(String persistance) {
        this.persistance = persistance;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setProvinceid(int provinceid) {
        this.provinceid = provinceid;
    }

    public void setElect(int elect) {
        this.elect = elect;
    }

    public void setVacnum(int vacnum) {
        this.vacnum = vacnum;
    }

    public void setNprice(double nprice) {
        this.nprice = nprice;
    }

    public void setPrevent(String prevent) {
        this.prevent = prevent;
    }

    public void setModifydate(String modifydate) {
        this.modifydate = modifydate;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public void setChiocenum(int chiocenum) {
        this.chiocenum = chiocenum;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setElectStr(String electStr) {
        this.electStr = electStr;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setVactype(String vactype) {
        this.vactype = vactype;
    }

    public void setNflag(int nflag) {
        this.nflag = nflag;
    }

    public void setImmpro(String immpro) {
        this.immpro = immpro;
    }

    public void setTaboo(String taboo) {
        this.taboo = taboo;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setIsbaby(int isbaby) {
        this.isbaby = isbaby;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setIsreplace(int isreplace) {
        this.isreplace = isreplace;
    }

    public String getFreestr() {
        return freestr;
    }

    public String getPersistance() {
        return persistance;
    }

    public String getCreatedate() {
        return createdate;
    }

    public int getProvinceid() {
        return provinceid;
    }

    public int getElect() {
        return elect;
    }

    public int getVacnum() {
        return vacnum;
    }

    public double getNprice() {
        return nprice;
    }

    public String getPrevent() {
        return prevent;
    }

    public String getModifydate() {
        return modifydate;
    }

    public String getProvincename() {
        return provincename;
    }

    public int getChiocenum() {
        return chiocenum;
    }

    public String getIntro() {
        return intro;
    }

    public String getElectStr() {
        return electStr;
    }

    public String getAlias() {
        return alias;
    }

    public int getId() {
        return id;
    }

    public int getFree() {
        return free;
    }

    public String getVactype() {
        return vactype;
    }

    public int getNflag() {
        return nflag;
    }

    public String getImmpro() {
        return immpro;
    }

    public String getTaboo() {
        return taboo;
    }

    public int getNtype() {
        return ntype;
    }

    public int getIsbaby() {
        return isbaby;
    }

    public String getEffect() {
        return effect;
    }

    public String getName() {
        return name;
    }

    public String getAttention() {
        return attention;
    }

    public int getIsreplace() {
        return isreplace;
    }
}
