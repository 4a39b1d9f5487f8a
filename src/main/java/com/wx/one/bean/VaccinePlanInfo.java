/*
 * Nests a vaccination schedule in two levels. Each plan has an age label, a period string and a
 * list of months, and each VaccineMonth holds an expected injection date and the VaccineInfo doses
 * due then.
 */
package com.wx.one.bean;

import java.util.List;

public class VaccinePlanInfo {
    private String AgeName;

    public String getAgeName() {
        return AgeName;
    }

    public void setAgeName(String ageName) {
        AgeName = ageName;
    }

    public List<VaccineMonth> getDateList() {
        return DateList;
    }

    public void setDateList(List<VaccineMonth> dateList) {
        DateList = dateList;
    }

    public String getDatePeriod() {
        return DatePeriod;
    }

    public void setDatePeriod(String datePeriod) {
        DatePeriod = datePeriod;
    }

    private List<VaccineMonth> DateList;
    private String DatePeriod;

    /**
     * VaccineMonth is an inner class, not a static one, so each instance belongs to an enclosing
     * VaccinePlanInfo and is created through one.
     */
    public class VaccineMonth {
        private String ExpectedInjectDate;

        public String getExpectedInjectDate() {
            return ExpectedInjectDate;
        }

        public void setExpectedInjectDate(String expectedInjectDate) {
            ExpectedInjectDate = expectedInjectDate;
        }

        public List<VaccineInfo> getVacList() {
            return VacList;
        }

        public void setVacList(List<VaccineInfo> vacList) {
            VacList = vacList;
        }

        private List<VaccineInfo> VacList;
    }
}
