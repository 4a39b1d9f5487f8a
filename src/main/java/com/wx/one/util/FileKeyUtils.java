package com.wx.one.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** Where the app's own photos go, and the names pictures are uploaded under. */
public class FileKeyUtils {
    /** Photos taken for an attachment: an album of their own in the camera folder, so the picker lists them too. */
    public static final String IMAGE_DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wxone").getPath();

    /** A new unique name for an upload (without extension), e.g. "img_20240105093012_3f9a1c2b". */
    public static String createFileKey() {
        return "img_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
