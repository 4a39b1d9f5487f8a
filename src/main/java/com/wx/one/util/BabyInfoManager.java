/*
 * Caches babies and vaccine doses in LitePal tables. Saving babies replaces the whole table.
 * Saving doses replaces only the plans of the babies that appear in the list. The writers are
 * synchronized on the class so they do not interleave with each other, but the readers are not.
 * The current baby is chosen by the id kept in AccountUtils.
 */
package com.wx.one.util;

import com.wx.one.bean.BabyInfo;
import com.wx.one.bean.VaccineInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * The account's babies and the current baby's vaccine plan as last read from the server, kept in the
 * app's database (LitePal tables BabyInfo and VaccineInfo).
 */
public class BabyInfoManager {

    /** Replaces the stored babies with the list. */
    public static synchronized void saveBabyList(List<BabyInfo> babies) {
        // Deleting first means an empty list leaves no babies stored.
        DataSupport.deleteAll(BabyInfo.class);
        for (BabyInfo b : babies) {
            b.save();
        }
    }

    public static List<BabyInfo> getBabyList() {
        return DataSupport.findAll(BabyInfo.class);
    }

    /** The current baby (AccountUtils.getCurrentBabyId()), else the first stored one; null when none is stored. */
    public static BabyInfo getCurrentBaby() {
        List<BabyInfo> babies = getBabyList();
        int id = AccountUtils.getCurrentBabyId();
        for (BabyInfo b : babies) {
            // If no stored baby matches the id, including the 0 that means none is chosen, the
            // first stored baby is returned below.
            if (b.getBabyid() == id) {
                return b;
            }
        }
        return babies.isEmpty() ? null : babies.get(0);
    }

    public static BabyInfo getCurrentBabyInfo() {
        return getCurrentBaby();
    }

    public static BabyInfo getBabyInfo() {
        return getCurrentBaby();
    }

    /**
     * Replaces the stored plan of each baby in the list with the list's doses (a dose without a baby id
     * belongs to the current baby).
     */
    public static synchronized void saveVaccineList(List<VaccineInfo> vaccines) {
        for (VaccineInfo v : vaccines) {
            // Ids are filled in before grouping, so doses without an id are grouped under the
            // current baby.
            if (v.getBabyid() <= 0) {
                v.setBabyid(AccountUtils.getCurrentBabyId());
            }
        }
        Set<Integer> babies = new HashSet<>();
        for (VaccineInfo v : vaccines) {
            // Set.add is true only for the first dose of each baby, so each baby's old rows are
            // deleted once. All deletes finish before any save, so new doses are never removed.
            if (babies.add(v.getBabyid())) {
                // Plans of babies absent from the list stay in the table.
                DataSupport.deleteAll(VaccineInfo.class, "babyid = ?", String.valueOf(v.getBabyid()));
            }
        }
        for (VaccineInfo v : vaccines) {
            v.save();
        }
    }

    /** Forgets the stored babies and vaccine plans (logout). */
    public static synchronized void clearAll() {
        DataSupport.deleteAll(BabyInfo.class);
        DataSupport.deleteAll(VaccineInfo.class);
    }
}
