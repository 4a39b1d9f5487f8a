/*
 * Builds one doctor profile from a JSON object in its constructor; afterwards only the collected
 * flag can change, through setCollected. Extends LitePal's DataSupport and is Serializable.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;
import com.wx.one.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NewDoctorInfo extends DataSupport implements Serializable {
	@SerializedName("id")
	private int id;
	private String name;
	private String title;
	private String hospitaldept;
	private String hospitalname;
	private double evaluate;
	private String focusvalue;
	private String skill;
	private String intro;
	private String picpath;
	private boolean isCollected; /* 是否被收藏了*/

	public NewDoctorInfo(JSONObject object) {
		// A null object leaves every field at its Java default: 0, null, 0.0 and false.
		if (object != null) {
			// optInt yields 0 when the key is absent or not a number.
			id = object.optInt("id");
			name = CommonUtils.getString(object, "name");
			title = CommonUtils.getString(object, "title");
			hospitaldept = CommonUtils.getString(object, "hospitaldept");
			hospitalname = CommonUtils.getString(object, "hospitalname");
			// optDouble yields NaN, not 0, when evaluate is absent or not numeric, so display code
			// sees NaN for such profiles.
			evaluate = object.optDouble("evaluate");
			focusvalue = CommonUtils.getString(object, "focusvalue");
			skill = CommonUtils.getString(object, "skill");
			intro = CommonUtils.getString(object, "intro");
			picpath = CommonUtils.getString(object, "picpath");
			// Any positive isfocus counts as collected: 1 or 2 gives true, while 0, a negative
			// value or a missing key gives false.
			isCollected = object.optInt("isfocus") > 0;
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getHospitaldept() {
		return hospitaldept;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public double getEvaluate() {
		return evaluate;
	}

	public String getFocusvalue() {
		return focusvalue;
	}

	public String getSkill() {
		return skill;
	}

	public String getIntro() {
		return intro;
	}

	public String getPicpath() {
		return picpath;
	}

	public boolean isCollected() {
		return isCollected;
	}

	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
}
