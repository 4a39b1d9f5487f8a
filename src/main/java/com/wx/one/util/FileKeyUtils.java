/*
 * Generates random names for uploaded pictures and holds the two folders where new photos are
 * saved. It also reads a whole stream into text. The UUID-based names never repeat in practice, so
 * uploads don't overwrite each other.
 */
package com.wx.one.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keys of uploaded pictures in the picture store, and reading a stream as text.
 */
public class FileKeyUtils {
    /** Photos taken with the camera for a consultation. */
    public static final String PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "wx/photos").getAbsolutePath();
    /** Photos taken for an attachment: an album of their own in the camera folder, so the picker lists them too. */
    public static final String IMAGE_DIR = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "wxone").getPath();

    /** A new, unique key for an uploaded JPEG picture. */
    public static String generateKey() {
        // Gives "img_" plus the UUID's 32 hex digits without dashes, plus ".jpg".
        return "img_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
    }

    public static String createKey() {
        return generateKey();
    }

    public static String generateFileKey() {
        return createFileKey();
    }

    /** A new unique name for an upload, without extension. */
    public static String createFileKey() {
        return "img_" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readStream(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops when read returns 0 or -1; the try closes the stream even when a read fails.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split between two buffers stays
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
