/*
 * File-system helpers for the app's cache and files directories: locating directories, creating
 * and recursively deleting them, copying files and reading or writing UTF-8 text. Directory
 * lookups go through MyApp.getContext() or a passed Context, and the upload path is fixed once
 * when the class loads. Most methods return null or false instead of throwing on missing
 * arguments, while the write and read methods and copy let IOException escape.
 */
package com.wx.one.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.wx.one.MyApp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileHelper {
  /**
   * 获取磁盘缓存目录
   *
   * @param uniqueName
   * @return
   */
  public static File getDiskCacheDir(String uniqueName) {
    // Prefers the external cache dir when storage is mounted or not removable and that dir exists;
    // otherwise it uses the internal cache. The returned File is not created.
    final String cachePath;
    Context mContext = MyApp.getContext();
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) {
      if (mContext.getExternalCacheDir() != null) {
        cachePath = mContext.getExternalCacheDir().getPath();
      } else {
        cachePath = mContext.getCacheDir().getPath();
      }
    } else {
      cachePath = mContext.getCacheDir().getPath();
    }

    return new File(cachePath + File.separator + uniqueName);
  }

  private static final String TAG = "FileHelper";

  /**
   * 图片剪切后保存地址
   */
  public static final String IMG_UPLOAD_PICTRUE_PATH = getDiskCacheDir("wx")
      + File.separator + "upload" + File.separator;

  private FileHelper() {

  }

  public static boolean createDir(File osDir) {
    if (osDir == null) {
      return false;
    }
    // An existing path returns true even when it is a file, and its permissions are left
    // untouched.
    if (osDir.exists())
      return true;

    boolean flag = osDir.mkdirs();
    // Grants read, write and execute to everyone (ownerOnly false) whether or not mkdirs
    // succeeded; the returned flag is mkdirs' result.
    osDir.setReadable(true, false);
    osDir.setExecutable(true, false);
    osDir.setWritable(true, false);
    return flag;
  }

  /**
   * 创建文件目录
   *
   * @param context
   *          上下文
   * @param path
   *          文件目录名称
   * @return {@link File} 基目录
   */
  public static File getDirPath(Context context, String path) {
    // Only builds the path under internal files storage; the directory itself is not created.
    File obaseDir = context.getFilesDir();
    File dirPath = null;
    if (obaseDir == null) {
      dirPath = null;
    } else {
      dirPath = new File(obaseDir.getAbsolutePath() + File.separator + path);
      Logger.d(TAG, "getDirPath: " + dirPath.getAbsolutePath());
    }
    return dirPath;
  }

  public static File getSdPath(Context context, String path) {
    File obaseDir = null;
    if (context != null) {
      // Returns null for a null context; otherwise whatever getExternalFilesDir gives.
      obaseDir = context.getExternalFilesDir(path);
    }
    return obaseDir;
  }

  /**
   * 拷贝文件
   *
   * @param src
   * @param dsc
   * @return
   */
  public static boolean copyFile(File src, File dsc) {
    boolean flag = false;
    if (src == null || dsc == null)
      return flag;
    if (!dsc.getParentFile().exists()) {
      dsc.getParentFile().mkdirs();
    }

    InputStream in = null;
    OutputStream os = null;
    try {
      in = new FileInputStream(src);
      // An empty source counts as failure: nothing is written and the destination is not created.
      if (in.available() > 0) {
        os = new FileOutputStream(dsc);
        byte[] buffer = new byte[1024];
        int size = -1;
        while ((size = in.read(buffer)) > 0) {
          os.write(buffer, 0, size);
        }
        flag = true;
      } else {
        flag = false;
      }
    } catch (Exception e) {
      // Open or copy errors are logged and leave flag false; a failing close also turns a finished
      // copy into false.
      Logger.e(TAG, "" + e);
    } finally {
      if (in != null)
        try {
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
          flag = false;
        }
      if (os != null)
        try {
          os.close();
        } catch (Exception e) {
          e.printStackTrace();
          flag = false;
        }
    }
    return flag;
  }

  /**
   * 删除文件或者文件夹
   *
   * @param file
   */
  public static void deleteFileOrDir(File file) {
    if (file == null)
      return;
    // Depth-first: contents are deleted before their folder. Delete results are ignored, so a
    // partly deleted tree gives no signal.
    if (file.isFile()) { // 是文件
      file.delete();
    } else if (file.isDirectory()) {
      File[] files = file.listFiles();
      if (files == null || files.length == 0)
        file.delete();
      else {
        for (int i = 0; i < files.length; i++) {
          FileHelper.deleteFileOrDir(files[i]);
        }
        file.delete(); // 如要保留文件夹，只删除文件，请注释这行
      }
    }
  }

  /**
   * 存储字符串到文件中
   *
   * @throws IOException
   *
   */
  public static File writeToFile(String content, File file)
      throws IOException {
    byte[] buf = null;
    // Empty or null content and a null file both return null without touching disk.
    if (!TextUtils.isEmpty(content) && file != null) {
      buf = content.getBytes(Charset.forName("UTF-8"));
    } else {
      return null;
    }
    return writeFile(buf, file);
  }

  /**
   * 存储字符串到文件中
   *
   * @throws IOException
   *
   */
  public static File writeToFile(String content, String filepath)
      throws IOException {
    byte[] buf = null;
    if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(filepath)) {
      buf = content.getBytes(Charset.forName("UTF-8"));
    } else {
      return null;
    }
    return writeFile(buf, new File(filepath));
  }

  /**
   * 存储字节数组到文件中
   *
   * @throws IOException
   *
   */
  public static File writeFile(byte[] b, File file)
      throws IOException {
    if (b != null && file != null) {
      if (!file.getParentFile().exists())
        file.getParentFile().mkdirs();
      // FileOutputStream truncates, so an existing file is replaced, not appended to.
      FileOutputStream fstream = new FileOutputStream(file);
      BufferedOutputStream stream = new BufferedOutputStream(fstream);
      stream.write(b);
      stream.close();
    } else {
      return null;
    }
    return file;
  }

  /**
   * 从文件中读取字符串
   *
   */
  public static String loadFromFile(File file) throws IOException {
    // Returns null when the file is missing; file itself must not be null.
    if (!file.exists()) {
      return null;
    }

    String s;
    FileReader reader = null;
    BufferedReader bufferReader = null;
    try {
      reader = new FileReader(file);
      bufferReader = new BufferedReader(reader);
      StringBuilder stringBuild = new StringBuilder();
      // readLine drops line terminators, so the lines come back joined with no newlines between
      // them.
      while ((s = bufferReader.readLine()) != null) {
        stringBuild.append(s);
      }
      return stringBuild.toString();
    } finally {

      if (bufferReader != null)
        try {
          bufferReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      if (reader != null)
        try {
          reader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
  }

  /**
   * Unlike copyFile, this copies empty files, does not create parent directories and lets
   * IOException propagate.
   */
  public static void copy(File src, File dst) throws IOException {
    InputStream in = new FileInputStream(src);
    OutputStream out = new FileOutputStream(dst);
    // Transfer bytes from in to out
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
  }
}
