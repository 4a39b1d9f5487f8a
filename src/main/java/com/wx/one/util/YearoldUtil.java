/*
 * Turns a birthday string into an age label. It parses the birthday with DateUtil.parseYMD and
 * counts whole calendar months up to today. It then counts the days left after adding those months
 * and picks the label from the years, months and days. The hour, minute and second parts are only
 * logged.
 */
package com.wx.one.util;

import java.util.Calendar;

public class YearoldUtil {

    public static String getYearoldFromBirthday(String birthday){
        String yearold = "";
        // Null or empty input returns "" without parsing.
        if(birthday == null || birthday.isEmpty()){
            return yearold;
        }
        Calendar cldToday = Calendar.getInstance();
        Calendar cldBirth = DateUtil.parseYMD(birthday);
        // 逐级换算，diff依次表示秒、分、时
        long diff = (cldToday.getTime().getTime() - cldBirth.getTime().getTime()) / 1000L;
        long diffSeconds = diff >= 60L ? diff % 60L : diff;   // 相差秒数
        diff /= 60L;
        long diffMinutes = diff >= 60L ? diff % 60L : diff;   // 相差分钟数
        diff /= 60L;
        long diffHours = diff >= 24L ? diff % 24L : diff;     // 相差小时数
        // 月、年按日历算：今天的日子还没到生日的日子，这个月就不算满
        long diffMonths = (cldToday.get(Calendar.YEAR) - cldBirth.get(Calendar.YEAR)) * 12L
                + cldToday.get(Calendar.MONTH) - cldBirth.get(Calendar.MONTH)
                - (cldToday.get(Calendar.DAY_OF_MONTH) < cldBirth.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
        // Moving the birth date forward by the whole months leaves the remainder as days; rounding
        // absorbs shifts of a few hours, such as daylight saving changes.
        cldBirth.add(Calendar.MONTH, (int) diffMonths);
        long diffDays = Math.round((cldToday.getTimeInMillis() - cldBirth.getTimeInMillis()) / 86400000.0); // 满月后的天数
        long diffYears = diffMonths / 12L;                    // 相差年数
        diffMonths %= 12L;                                    // 相差月数

        Logger.i(birthday+"对应的当前年龄：" + diffYears + "岁" + diffMonths + "月" + diffDays + "天 " + diffHours + ":" + diffMinutes + ":" + diffSeconds);
        // Days appear only under one year: 14 months and 3 days gives "1岁2月", 12 months gives
        // "1周岁", 5 months and 0 days gives "5月", and 0 months gives only days.
        if (diffYears > 0) {
            if (diffMonths == 0) {
                yearold = diffYears+"周岁";
            } else {
                yearold = diffYears+"岁"+diffMonths+"月";
            }
        } else if (diffMonths > 0) {
            if (diffDays == 0) {
                yearold = diffMonths+"月";
            } else {
                yearold = diffMonths+"月"+diffDays+"天";
            }
        } else {
            yearold = diffDays+"天";
        }

        return yearold;
    }
}
