// Stand-in for AigeStudio DatePicker's cn.aigestudio.datepicker.bizs.calendars.DPCManager (the library
// is not served): the shared set of days that get a decorated background.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DPCManager {
    private static final DPCManager INSTANCE = new DPCManager();
    private final Set<String> decorBG = new HashSet<>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** Days ("yyyy-MM-dd", anything after the day ignored) whose background the picker's decor draws. */
    public void setDecorBG(List<String> days) {
        decorBG.clear();
        if (days != null) for (String d : days) if (d != null && d.length() >= 10) decorBG.add(d.substring(0, 10));
    }

    public boolean isDecorBG(String day) {
        return decorBG.contains(day);
    }

    public void clearDecor_cache_bg() {
        decorBG.clear();
    }
}
