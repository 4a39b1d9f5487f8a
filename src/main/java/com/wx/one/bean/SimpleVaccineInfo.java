/*
 * Holds a short vaccine entry of seven fields whose names match fields of
 * VaccineEntity.VaccineInfo. Values come in through the constructor and can be changed later by
 * setters.
 */
package com.wx.one.bean;

public class SimpleVaccineInfo {
	private int ntype;
	private int vacid;
	private String vacname;
	private String numstr;
	private String electStr;
	private String freestr;
	private int nstatus;
	
	/**
	 * Arguments are stored as given, with no checks, so null strings are kept; with no no-argument
	 * constructor, every creator must supply all seven values.
	 */
	public SimpleVaccineInfo(int ntype,int vacid,String vacname,String numstr,String electStr,String freestr,int nstatus){
		this.ntype = ntype;
		this.vacid = vacid;
		this.vacname = vacname;
		this.numstr = numstr;
		this.electStr = electStr;
		this.freestr=freestr;
		this.nstatus = nstatus;
	}

	
	public int getNtype() {
		return ntype;
	}


	public void setNtype(int ntype) {
		this.ntype = ntype;
	}


	

	public int getVacid() {
		return vacid;
	}

	public void setVacid(int vacid) {
		this.vacid = vacid;
	}

	public int getNstatus() {
		return nstatus;
	}

	public void setNstatus(int nstatus) {
		this.nstatus = nstatus;
	}




	public String getVacname() {
		return vacname;
	}


	public void setVacname(String vacname) {
		this.vacname = vacname;
	}


	public String getNumstr() {
		return numstr;
	}


	public void setNumstr(String numstr) {
		this.numstr = numstr;
	}


	public String getElectStr() {
		return electStr;
	}


	public void setElectStr(String electStr) {
		this.electStr = electStr;
	}





	public String getFreestr() {
		return freestr;
	}


	public void setFreestr(String freestr) {
		this.freestr = freestr;
	}

}
