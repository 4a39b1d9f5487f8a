package com.wx.one.util;

import com.wx.one.MyApp;

import java.io.File;
import java.util.UUID;

/**
 * Where photos taken for upload are kept, and the keys uploaded pictures are stored under.
 */
public class FileKeyUtils {
    private static final File BASE = MyApp.getContext().getExternalFilesDir(null) != null
            ? MyApp.getContext().getExternalFilesDir(null) : MyApp.getContext().getFilesDir();
    /** Photos taken with the camera for the picture lists. */
    public static final String IMAGE_DIR = new File(BASE, "wx/images").getAbsolutePath();
    /** Photos taken or cropped for a single picture. */
    public static final String PHOTO_DIR = new File(BASE, "wx/photos").getAbsolutePath();

    /** A new unique key (without extension) for an uploaded picture. */
    public static String createKey() {
        return "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    public static String generateFileKey() {
        return createKey();
    }
}
