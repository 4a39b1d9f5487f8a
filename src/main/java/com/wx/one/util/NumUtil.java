/*
 * Number parsing that never throws: malformed text gives -1, and null or empty text gives 0.
 */
package com.wx.one.util;

import java.util.ArrayList;

public class NumUtil {
    /**
     * Splits on commas and keeps only positive values, so "3,,x,-2,7" becomes [3, 7]. A space
     * after a comma makes that entry fail to parse, and it is dropped. Null or empty input gives
     * an empty array.
     */
    public static int[] parseIntArr(String ids) {
        if (ids == null || ids.isEmpty()) {
            return new int[0];
        }
        String[] strarr = ids.split(",");
        ArrayList<Integer> narr = new ArrayList<Integer>();
        for (String u : strarr) {
            if (u == null || u.isEmpty()) {
                continue;
            }
            int n = parseInt(u);
            if (n > 0) {
                narr.add(n);
            }
        }
        if (narr.isEmpty()) {
            return new int[0];
        } else {
            int len = narr.size();
            int[] rslt = new int[len];
            for (int i = 0; i < len; i++) {
                rslt[i] = narr.get(i);
            }
            return rslt;
        }
    }
    public static int parseInt(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (Exception ex) {
        }
        return -1;
    }
    public static long parseLong(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (Exception ex) {
        }
        return -1;
    }
}
