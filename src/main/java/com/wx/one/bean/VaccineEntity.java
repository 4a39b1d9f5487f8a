/*
 * Holds one reply envelope, a message, an integer result code and a list of vaccine records, plus
 * the record type VaccineInfo. Both classes only store and return values: no setter checks or
 * converts anything, dates stay as text, and several records pair a number with a text form that
 * nothing here keeps in step.
 */
package com.wx.one.bean;

import java.io.Serializable;
import java.util.List;

public class VaccineEntity {

	private String Message;
	/**
	 * Message stays null and Result 0 until their setters are called.
	 */
	private int Result;

	/**
	 * Null until setData is called; getData returns this list itself, not a copy, so changes made
	 * through it show here.
	 */
	private List<VaccineInfo> Data;

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public List<VaccineInfo> getData() {
		return Data;
	}

	/**
	 * Keeps the caller's list object, so later changes the caller makes to it are seen through
	 * getData.
	 */
	public void setData(List<VaccineInfo> data) {
		Data = data;
	}

	/**
	 * Static nested class, so an instance holds no reference to the (non-serializable) envelope.
	 */
	public static class VaccineInfo implements Serializable {

		/**
		 * Fixed at 1L, so Java serialization treats saved records as matching this class while the
		 * value is kept; changing a field's type can still make reading an older record fail.
		 */
		private static final long serialVersionUID = 1L;

		private int id;
		private int babyid;
		/**
		 * A long, so it holds values beyond the int limit of 2,147,483,647, such as an 11-digit
		 * number.
		 */
		private long phonenum;
		private int ntype;
		private int vacid;
		private int srl;
		/**
		 * num and numstr are set separately; the text is not derived from the number.
		 */
		private int num;
		private String numstr;
		/**
		 * The date fields here are plain strings; no format is checked or parsed.
		 */
		private String begindate;
		private String enddate;
		private String etddate;
		private int chiocenum;
		private String actdate;
		/**
		 * hospitalid and hospitalname, like provinceid/provincename, elect/electStr and
		 * free/freestr, are independent fields with no check that they agree.
		 */
		private int hospitalid;
		private String hospitalname;
		private int agelistid;
		private String agestr;
		private int elect;
		private String electStr;
		private int free;
		private String freestr;
		private int provinceid;
		private String provincename;
		private String createdate;
		private String modifydate;
		private String vacname;
		private String intro;
		/**
		 * Unset int fields default to 0 and unset strings to null.
		 */
		private int nstatus;

		public String getActdate() {
			return actdate;
		}

		public void setActdate(String actdate) {
			this.actdate = actdate;
		}

		public int getAgelistid() {
			return agelistid;
		}

		public void setAgelistid(int agelistid) {
			this.agelistid = agelistid;
		}

		public String getAgestr() {
			return agestr;
		}

		public void setAgestr(String agestr) {
			this.agestr = agestr;
		}

		public int getBabyid() {
			return babyid;
		}

		public void setBabyid(int babyid) {
			this.babyid = babyid;
		}

		public String getBegindate() {
			return begindate;
		}

		public void setBegindate(String begindate) {
			this.begindate = begindate;
		}

		public int getChiocenum() {
			return chiocenum;
		}

		public void setChiocenum(int chiocenum) {
			this.chiocenum = chiocenum;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

		public int getElect() {
			return elect;
		}

		public void setElect(int elect) {
			this.elect = elect;
		}

		public String getElectStr() {
			return electStr;
		}

		public void setElectStr(String electStr) {
			this.electStr = electStr;
		}

		public String getEnddate() {
			return enddate;
		}

		public void setEnddate(String enddate) {
			this.enddate = enddate;
		}

		public String getEtddate() {
			return etddate;
		}

		public void setEtddate(String etddate) {
			this.etddate = etddate;
		}

		public int getFree() {
			return free;
		}

		public void setFree(int free) {
			this.free = free;
		}

		public String getFreestr() {
			return freestr;
		}

		public void setFreestr(String freestr) {
			this.freestr = freestr;
		}

		public int getHospitalid() {
			return hospitalid;
		}

		public void setHospitalid(int hospitalid) {
			this.hospitalid = hospitalid;
		}

		public String getHospitalname() {
			return hospitalname;
		}

		public void setHospitalname(String hospitalname) {
			this.hospitalname = hospitalname;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public String getModifydate() {
			return modifydate;
		}

		public void setModifydate(String modifydate) {
			this.modifydate = modifydate;
		}

		public int getNstatus() {
			return nstatus;
		}

		public void setNstatus(int nstatus) {
			this.nstatus = nstatus;
		}

		public int getNtype() {
			return ntype;
		}

		public void setNtype(int ntype) {
			this.ntype = ntype;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public String getNumstr() {
			return numstr;
		}

		public void setNumstr(String numstr) {
			this.numstr = numstr;
		}

		public long getPhonenum() {
			return phonenum;
		}

		public void setPhonenum(long phonenum) {
			this.phonenum = phonenum;
		}

		public int getProvinceid() {
			return provinceid;
		}

		public void setProvinceid(int provinceid) {
			this.provinceid = provinceid;
		}

		public String getProvincename() {
			return provincename;
		}

		public void setProvincename(String provincename) {
			this.provincename = provincename;
		}

		public int getSrl() {
			return srl;
		}

		public void setSrl(int srl) {
			this.srl = srl;
		}

		public int getVacid() {
			return vacid;
		}

		public void setVacid(int vacid) {
			this.vacid = vacid;
		}

		public String getVacname() {
			return vacname;
		}

		public void setVacname(String vacname) {
			this.vacname = vacname;
		}
	}
}
