/*
 * Holds a consultation read by field name. It can also be built from a service order with of, so
 * the rating screen can show either. Being Serializable, it can be passed between screens.
 */
package com.wx.one.bean;

import com.wx.one.util.DateUtil2;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A consultation (consultDetail): who asked (name, sex) and when (epoch ms), the question and its
 * pictures, the number of replies, and who answers it (a system id or a doctor id, 0 when none).
 */
public class OnlineAdvisoryDetail implements Serializable {
    private int id;
    private int sysId;
    private int doctorId;
    private String name;
    private String sex;
    private long time;
    private String question;
    private int replyCount;
    private List<String> pictures;

    /** A service order as the rating screen shows it: its id, its description as the question, its date. */
    public static OnlineAdvisoryDetail of(ServiceInfo service) {
        OnlineAdvisoryDetail d = new OnlineAdvisoryDetail();
        // A null service gives an empty detail: ids 0, texts null and time 0. For any order, sysId
        // and replyCount stay 0 and pictures stays null.
        if (service != null) {
            d.id = service.getId();
            d.doctorId = service.getDocid();
            d.name = service.getBabyname();
            d.question = service.getDes();
            Date day = DateUtil2.parseDate(service.getYydate());
            // When parseDate yields no date from yydate, the current time is used, so the screen
            // always has a time to show.
            d.time = day != null ? day.getTime() : System.currentTimeMillis();
        }
        return d;
    }

    public int getId() {
        return id;
    }

    public int getSysId() {
        return sysId;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public long getTime() {
        return time;
    }

    public String getQuestion() {
        return question;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<String> getPictures() {
        return pictures;
    }
}
