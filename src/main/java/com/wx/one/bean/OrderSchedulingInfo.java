/*
 * Holds a day and its nested slot list, read by field name from the reply. ScheduleDayAdapter
 * shows weekday and dat, and ScheduleTimeAdapter shows the slots.
 */
package com.wx.one.bean;

import java.util.List;

/** One bookable day of a vaccination point (hospitalSchedule): its weekday, date and the free slots. */
public class OrderSchedulingInfo {
    private String weekday;
    private String dat;
    /**
     * Null when the reply has no schedule for the day, because Gson leaves missing fields at null.
     */
    private List<SchedulingToday> schedule;

    public String getWeekday() {
        return weekday;
    }

    public String getDat() {
        return dat;
    }

    public List<SchedulingToday> getSchedule() {
        return schedule;
    }

    /** One free slot of the day: morning or afternoon (pMaM), from beginTime to endTime ("08:30"). */
    public static class SchedulingToday {
        private String beginTime;
        private String endTime;
        private String pMaM;

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getpMaM() {
            return pMaM;
        }
    }
}
