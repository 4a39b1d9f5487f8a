/*
 * Builds a file path under the app's private files directory, creating the directory on demand,
 * and falls back to SpecPath's temp directory when it cannot be created.
 */
package com.wx.one.util;

import android.content.Context;

import com.wx.base.SpecPath;
import com.wx.one.MyApp;

import java.io.File;

public class Path {
    private static Context mContext = MyApp.getContext();

    public static String getCachePath(String subdir, String filename) {
        String dir = mContext.getFilesDir() + File.separator + subdir
                + File.separator;

        // A null or empty subdir puts the file straight into the files directory. This replaces
        // the earlier concatenation, which would have put the text "null" into the path.
        if (subdir == null || subdir.isEmpty()) {
            dir = mContext.getFilesDir() + File.separator;
        }

        File f = new File(dir);
        // mkdirs returns false when the directory already exists, hence the isDirectory check.
        if (f.mkdirs() || f.isDirectory()) {
            return dir + filename;
        } else {
            dir = SpecPath.getTmpDir() + subdir + File.separator;
            if (subdir == null || subdir.isEmpty()) {
                dir = SpecPath.getTmpDir();
            }
            File tmpDir = new File(dir);
            if (tmpDir.mkdirs() || tmpDir.isDirectory()) {
                return dir + filename;
            } else {
                return dir + filename;
            }
        }
    }
}
