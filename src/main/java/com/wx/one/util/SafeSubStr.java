/*
 * Helpers for text taken from server JSON that extract substrings and format dates. substr returns
 * null for null input and falls back to "" when the source is too short. The date helpers build on
 * it, or on Calendar for today's date.
 */
package com.wx.one.util;

import java.util.Calendar;

import org.json.JSONObject;

/**从服务端的Json对象中的String提取子字符串 */
public final class SafeSubStr
{
	public static String substr(final String atextsrc,int abeginidx,int aendidx)
	{
		String atextretval=atextsrc;
		if( atextsrc != null )
		{
			final int asrctextlen=atextsrc.length();
			// The source must be longer than abeginidx and at least aendidx long: "abcdefghij"
			// (length 10) with 0..10 returns the whole string, while "abcdefg" returns "".
			if( asrctextlen > abeginidx && asrctextlen >= aendidx )
				atextretval=atextsrc.substring(abeginidx,aendidx);
			else atextretval="";
		}
		return atextretval;
	}/** 从yyyy-MM-dd HH:mm:ss 或yyyy-MM-dd格式中切割出yyyy-MM-dd */
	public static String dateToYMD(final String adate){return substr(adate, 0, 10);}
	public static String getFromTo(final JSONObject info)
	{
		String begindate = info.optString("begindate");
		String enddate =   info.optString("enddate");
		String ret = "";
		// Both values need more than 10 characters, such as a date with a time part; otherwise the
		// result stays "".
		if (begindate.length() > 10 && enddate.length() > 10)
			ret = begindate.substring(0, 10) + " - " + enddate.substring(0, 10);
		return ret;
	}/** 从int型数字生成 x年y月z日 */
	public  static String ymdToNYR(int year ,int month,int day){

		return (year+"年"+month+"月"+day+"日");
	}
	/** 默认显示的年月日 */
	public static String defaultNYR(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH从0开始
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return ymdToNYR(year,month,day);
	}/** 根据输入string得生成 x年y月z日 */
	public static String ymdToNYR(String ymd){
		String NYR;
		if(ymd!=null&&ymd.length()>0){
			String[] split = ymd.split("-");
			// Input that is not exactly three dash-separated parts, or that is null or empty,
			// falls back to today's date. Parts are copied as they are, so leading zeros remain.
			if(split.length==3){
				NYR = split[0]+"年"+split[1]+"月"+split[2]+"日";
			}else {
				NYR = defaultNYR();
			}
		}else {
			NYR = defaultNYR();
		}
		return NYR;
	}


}
