/*
 * Typed form of a profile reply in a Result/Message/Data envelope, read only through getters.
 * Callers check getResult before taking element 0 of getData.
 */
package com.wx.one.bean;

import java.util.List;

/**
 * GetUserInfo 的返回：Result 为 1 表示成功，Message 是说明，Data 中第一个元素是用户信息。
 * 字段名与返回的 JSON 键一致，按名字映射时不能改名。
 */
public class UserInfoEntity {

	private int Result;
	private String Message;
	private List<UserInfo> Data;

	public int getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}

	/**
	 * Stays null if the reply has no Data key, since nothing else assigns this field.
	 */
	public List<UserInfo> getData() {
		return Data;
	}

	/**
	 * 用户资料
	 */
	public static class UserInfo {
		private String name;
		private String sex;
		private String idnum;
		private String phonenum;
		/**
		 * Unlike com.wx.one.bean.UserInfo, this nested type has province and city ids besides
		 * their names, and no user id, district or token.
		 */
		private int provinceid;
		private int cityid;
		private String provincename;
		private String cityname;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getIdnum() {
			return idnum;
		}

		public String getPhonenum() {
			return phonenum;
		}

		public int getProvinceid() {
			return provinceid;
		}

		public int getCityid() {
			return cityid;
		}

		public String getProvincename() {
			return provincename;
		}

		public String getCityname() {
			return cityname;
		}
	}
}
