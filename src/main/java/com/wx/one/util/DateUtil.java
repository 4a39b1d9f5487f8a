/*
 * Date helpers that parse and format yyyy-MM-dd and yyyy-MM-dd HH:mm:ss strings and count days
 * between dates. Formatters are built fresh on each call rather than shared.
 */
package com.wx.one.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具包
 * 
 */
public class DateUtil {

    /**
     * Returns whole days from now to etddate, or 0 for null. parseYMD keeps the current time of
     * day, so only the date part differs. Integer division truncates toward zero, and past dates
     * give negative counts.
     */
    public static int getDaysToETD(String etddate) {
        int days = 0;
        if (etddate != null) {

            Calendar cldToday = Calendar.getInstance();

            Calendar cldEtd = parseYMD(etddate);

            days = (int) ((cldEtd.getTime().getTime() - cldToday.getTime()
            .getTime()) / 1000 / 3600 / 24);
        }
        return days;
    }

    /**
     * 根据 yyyy-mm-dd 返回生日
     * 
     * @param birthday
     * @return
     */
    public static Calendar parseYMD(String birthday) {
        // Starts from now, so a null or malformed string yields the current date, and the time of
        // day is kept either way.
        Calendar cldBirth = Calendar.getInstance();
        if (birthday != null) {
            String[] arr = birthday.split(" ")[0].split("-");
            if (arr.length == 3) {
                int year = Integer.parseInt(arr[0]);
                // Calendar months are zero-based, so a month field of 03 becomes 2.
                int month = Integer.parseInt(arr[1]) - 1;
                int day = Integer.parseInt(arr[2]);
                cldBirth.set(year, month, day);
            }
        }
        return cldBirth;
    }

    /**
     * 根据 yyyy-mm-dd HH:mm:ss 来解析日期
     * 
     * @param dt
     * @return
     */
    public static Date parseDate(String dt) {
        // The full pattern needs the time part, so a day-only string fails to parse; null, short
        // and unparsable input all return the epoch, Date(0).
        if (dt != null && dt.length() >= 10)
            try {
                return getDateFormat().parse(dt);
            } catch (Exception e) {
            }
        return new Date(0);
    }

    /**
     * 返回 yyyy-MM-dd HH:mm:ss 的日期格式化
     * 
     * @return
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }
    
    /**
     * 返回 yyyy-MM-dd 的日期格式化
     * 
     * @return
     */
    public static SimpleDateFormat getDateYMDFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * 返回当前yyyy-MM-dd HH:mm:ss 格式的时间
     * 
     * @return
     */
    public static String getTodayStr() {
        return getDateFormat().format(new Date());
    }
    
    public static String getTodayYMD() {
    	return getDateYMDFormat().format(new Date());
    }

    
    /**
     * 返回远离当前时间N年的 yyyy-MM-dd 格式的时间
     * 
     * @return
     */
    public static String afterNYear(int year) {
    	
    	Date tmp = new Date();
    	
    	long oneday = 24 * 60 * 60 * 1000;
    	// Counts each year as 365 days of 86,400,000 ms, ignoring leap days; a negative year gives
    	// a past date.
    	long afterOneYear = tmp.getTime() + year * 365 * oneday;
    	tmp.setTime(afterOneYear);
    	
    	return getDateYMDFormat().format(tmp);
    }

    /**
     * text 从 start 到 end 的部分，超出长度时取到末尾；null 返回 ""
     */
    public static String safeSubstring(String text, int start, int end) {
        if (text == null || start >= text.length()) {
            return "";
        }
        // Clamps end to the length, e.g. text abcdef with start 2 and end 10 gives cdef.
        return text.substring(start, Math.min(end, text.length()));
    }

    /**
     * 日期选择框的初始日期 yyyy-MM-dd；没有日期时为今天
     */
    public static String toPickerDate(String text) {
        String day = DateUtil2.formatDate(text);
        return day.isEmpty() ? getTodayYMD() : day;
    }

}
