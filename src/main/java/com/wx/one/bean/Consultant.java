/*
 * Read-only view of one consultation entry built from a JSONObject. The constructor copies flat
 * keys into fields, with the doctor's keys prefixed "doctor-", and only getters follow, so values
 * are fixed once constructed. getId boxes the long id to meet Identifiable, and getServiceids
 * splits the stored comma string on each call.
 */
package com.wx.one.bean;

import com.wx.one.util.CommonUtils;

import org.json.JSONObject;

public class Consultant implements Identifiable   {

	private static final long serialVersionUID = 4723889163553502490L;
	
	private int no;
	private long id;
	private String content;
	private String time;
	private String sType;
	
	private int doctorid;//医生Id
	private String name;//医生名称
	private String title;//头衔
	private int ntype;
	private String skill;//擅长科目
	private String hospitaldept;//医院科室
	private String picpath;//头像
	private String serviceids;
	private int buynum;//购买量
	private double evaluate;//评价
	private int orderno;


    public Consultant(JSONObject consultant) {
        // A null JSONObject leaves every field at its default: 0 for numbers and null for strings.
        if (consultant != null) {

			this.id = consultant.optLong("id");
			this.no = consultant.optInt("no");
			this.content = CommonUtils.getJsonString(consultant, "content");
			this.time = CommonUtils.getJsonString(consultant, "time");
			this.sType = CommonUtils.getJsonString(consultant, "sType");

			this.doctorid = consultant.optInt("doctor-id");
			this.name = CommonUtils.getJsonString(consultant, "doctor-name");
			this.title = CommonUtils.getJsonString(consultant, "doctor-title");
			this.ntype = consultant.optInt("doctor-ntype");
			this.skill = CommonUtils.getJsonString(consultant, "doctor-skill");
			this.hospitaldept = CommonUtils.getJsonString(consultant, "doctor-hospitaldept");
			this.picpath = CommonUtils.getJsonString(consultant, "doctor-picpath");
			this.serviceids = CommonUtils.getJsonString(consultant, "doctor-serviceids");
			this.buynum = consultant.optInt("doctor-buynum", 0);
			// optDouble without a fallback returns NaN when the key is missing or not numeric, so
			// evaluate can be NaN, while the int fields fall back to 0.
			this.evaluate = consultant.optDouble("doctor-evaluate");

			// orderno falls back to -1 so that a missing key differs from order number 0; with a
			// null JSONObject, though, it stays 0.
			this.orderno = consultant.optInt("orderno", -1);
        }
    }

	public int getNo() {
		return no;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	@Override
	public Long getId() {
		return id ;
	}

	public String getsType() {
		return sType;
	}

	public int getDoctorid() {
		return doctorid;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getNtype() {
		return ntype;
	}

	public String getSkill() {
		return skill;
	}

	public String getHospitaldept() {
		return hospitaldept;
	}

	public String getPicpath() {
		return picpath;
	}

	// 逗号分隔的服务id，为空时返回null
	public String[] getServiceids() {
		// For example, "3,5" gives ["3","5"], and "3,,5" keeps an empty middle entry. String.split
		// drops a trailing empty entry, so "3,5," also gives ["3","5"].
		return !CommonUtils.isEmpty(serviceids)?serviceids.split(","):null;
	}

	public int getBuynum() {
		return buynum;
	}

	public double getEvaluate() {
		return evaluate;
	}

	public int getOrderno() {
		return orderno;
	}
}
