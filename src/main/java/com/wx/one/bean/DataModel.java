/*
 * Keeps one process-wide instance whose fields outlive the screens that set them, so one screen
 * stores a value and the next reads it through getInstance. Nothing is cleared automatically, and
 * a value stays until a screen overwrites it. The region text is not cached but is read from the
 * assets on every call to initJsonAreaData.
 */
package com.wx.one.bean;

import com.wx.one.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What screens hand each other in memory: the photos picked for the screen that opened the picker
 * (and which one is shown), that screen's class, the booking schedules, the region data.
 */
public class DataModel {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DataModel INSTANCE = new DataModel();

    private ArrayList<String> mCurrentPhotoList = new ArrayList<String>();
    private int currentPicPos;
    private Class<?> currentActivity;
    private List<?> orderSchedulingInfos;

    private DataModel() {
    }

    public static DataModel getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> getmCurrentPhotoList() {
        return mCurrentPhotoList;
    }

    public void setmCurrentPhotoList(ArrayList<String> photos) {
        // A null list is replaced by an empty one, so the getter never returns null. The list
        // itself is shared, not copied. Both setters end up here.
        mCurrentPhotoList = photos != null ? photos : new ArrayList<String>();
    }

    public void setCurrentPhotoList(ArrayList<String> photos) {
        setmCurrentPhotoList(photos);
    }

    public int getCurrentPicPos() {
        return currentPicPos;
    }

    public void setCurrentPicPos(int position) {
        currentPicPos = position;
    }

    /** The screen the photo picker returns to. */
    public Class<?> getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Class<?> activityClass) {
        currentActivity = activityClass;
    }

    /** The hospital's booking schedules, as the booking screens pass them on. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getOrderSchedulingInfos() {
        // The caller picks T and the cast is unchecked, so a wrong T only fails with a
        // ClassCastException where an element is read. Returns null until a list has been set.
        return (List<T>) orderSchedulingInfos;
    }

    public void setOrderSchedulingInfos(List<?> infos) {
        orderSchedulingInfos = infos;
    }

    /** The regions (provinces, their cities and districts) of assets/area.json as JSON text; "" when it can't be read. */
    public String initJsonAreaData() {
        // try-with-resources closes the asset stream on every path, including a failed read.
        try (InputStream in = MyApp.getContext().getAssets().open("area.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until read reports the end of the stream, then decodes all the
            // bytes as UTF-8 at once. This way multibyte characters split across chunks are not
            // broken.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
