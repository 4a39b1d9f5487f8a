/*
 * Builds and creates the app's storage folders, giving for example <storage>/aaawx/one/tmp/. The
 * base "aaawx/" goes under external storage when it is mounted, otherwise under the system root,
 * followed by dnhint and then "tmp/". Each level uses single-level mkdir, which works because each
 * method first creates its parent.
 */
package com.wx.base;

import android.os.Environment;

import java.io.File;

public class SpecPath {

  /**
   * Changing this changes the folder used by every later path call.
   */
  public  static  String  dnhint= "one";

/**保存临时文件的目录*/
public static String getTmpDir(){
  String dir = getMyRootDir();
    dir = dir + "tmp/";
  File f = new File(dir);
  if(!f.isDirectory()){
    f.mkdir();
  }
    return dir;
  }
  
  /**本应用的根目录*/
public static String getMyRootDir(){
  String dir = getSysRootDir();
  dir = dir + dnhint + "/";
  File f = new File(dir);
  if(!f.isDirectory()){
    f.mkdir();
  }
  return dir;
}
  
public static String getSysRootDir(){
  String dir = Environment.getRootDirectory().getPath();
  String state = Environment.getExternalStorageState();  
    if (Environment.MEDIA_MOUNTED.equals(state)) {   
      dir = Environment.getExternalStorageDirectory().getPath();
      } 
   dir = dir+"/aaawx/";
    File f = new File(dir);
    if(!f.isDirectory()){
      f.mkdir();
    }
  return dir;
}

}
