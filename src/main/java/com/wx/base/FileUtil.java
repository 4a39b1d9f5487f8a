/*
 * Static file helpers used by the cache and download code. They parse extensions from paths, check
 * size and existence, write bytes or strings after creating the file, read text line by line with
 * trimming and optional indent, and create nested directories. Text is read as UTF-8 by default.
 * Failures are printed and turned into false, empty or null results rather than thrown.
 */
package com.wx.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;

public final class FileUtil {
    /**
     * Charset used by the readText overloads that take none; it is public and mutable, so a change
     * affects every later default read.
     */
    public static String DEF_CHARSET = "utf-8";

    /**
     * 返回*含*点号的扩展名;
     * @param fp
     * @return 包括点号的扩展名
     */
    public static String getExt(String fp){
        return getExt(fp, true);
    }

    /**
     * 返回*不*含点号的扩展名;
     * @param fp
     * @return 不包括点号的扩展名
     */
    public static String getExtense(String fp){
        return getExt(fp, false);
    }

    /**
     *
     * @param fp : 文件路径
     * @param blep: 返回结果是否含点号
     * @return 文件扩展名
     */
    public static String getExt(String fp, boolean blep){
        String rslt = "";
        if(fp==null || fp.isEmpty())
            return rslt;

        // Only the part after the last slash is searched, so a dot in a directory name is ignored;
        // the slash itself stays in the cut string.
        int n = fp.lastIndexOf('/');
        if(n>0)
            fp = fp.substring(n);

        // A dot at index 0 gives no extension, so ".cfg" gives "", but because the slash is kept
        // "dir/.cfg" gives ".cfg"; "a/b.tar.gz" gives ".gz", or "gz" when blep is false.
        n = fp.lastIndexOf('.');
        if(n>0)
            rslt = blep ? fp.substring(n) : fp.substring(n+1);
        return rslt;
    }

    /**
     * Returns 0 for a missing path or a directory, so 0 does not tell an empty file from an absent
     * one.
     */
    public static long getFileSizes(String fp){
        long s = 0;
        File f = new File(fp);
        if (f.isFile()) {
            s = f.length();
        }
        return s;
    }

    /**
     * 判断文件是否存在
     * @param fp fp
     * @return true—存在
     */
    public static boolean exists(String fp){
        File f = new File(fp);
        // Directories count as absent here; HttpCache and ImgViewUtil use this to test for a
        // cached or downloaded file.
        return f.exists() && f.isFile();
    }


    /**
     * 删除单个文件
     * @param fp 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean delete(String fp) {
        File f= new File(fp);
        return f.delete();
    }

    /**
     * 将字符串保存到文件
     * @param fp fp
     * @param data
     * @return
     */
    public static boolean saveToFile(String fp, String data){
        // Encodes with the platform default charset, not DEF_CHARSET, so text read back through
        // readText comes out unchanged only when the platform default is also UTF-8.
        return saveToFile(fp, data.getBytes());
    }


    /**
     * Creates the file if needed, then replaces its whole content; returns false when creation
     * reports failure or anything throws, for example when the parent directory does not exist.
     */
    public static boolean saveToFile(String fp, byte[] data){
        try {
            File f = new File(fp);
            boolean bok = true;
            if(!f.exists()){
                bok = f.createNewFile();
                System.out.println("Tools.appendToFile创建新文件 fp=="+fp);
            }
            if(bok){
                OutputStream os = new FileOutputStream(f);
                os.write(data);
                os.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean appendToFile(String fp, byte[] data){
        try {
            File f = new File(fp);
            boolean bok = true;
            if(!f.exists()){
                bok = f.createNewFile();
                System.out.println("Tools.appendToFile创建新文件 fp=="+fp);
            }
            if(bok){
                // The true flag opens in append mode, so data goes after the existing bytes
                // instead of replacing them.
                OutputStream os = new FileOutputStream(f, true);
                os.write(data);
                os.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String readText (String fp, boolean textIndent){
        return readText(fp, DEF_CHARSET, textIndent);
    }

    /**
     * Returns "" when the file cannot be opened, but null when the charset name is not supported,
     * because the inner overload returns null in that case.
     */
    public static String readText (String fp, String charset, boolean textIndent){
        String s="";
        try {
            InputStream inputstream = new FileInputStream(fp);

            s = readText(inputstream, charset, textIndent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    public static String readText (InputStream inputstream, boolean textIndent){
        return readText(inputstream, DEF_CHARSET, textIndent);
    }

    public static String readText (InputStream inputstream, String charset, boolean textIndent){
        String rslt = null;
        try {
            // An unsupported charset name makes this constructor throw, so the result stays null.
            InputStreamReader isr = new InputStreamReader(inputstream, charset);
            rslt = readText(isr, textIndent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rslt;
    }

    public static String formatText(String content, boolean textIndent) {
        StringReader sr = new StringReader(content);
        return readText(sr, textIndent);
    }

    /**
     * Every line, the last included, is trimmed and ended with "\r\n", so line breaks are
     * normalised; empty input gives "", and if reading fails midway the lines read so far are
     * returned.
     */
    public static String readText(Reader reader, boolean textIndent){
        StringBuffer sb =new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                if(textIndent) {
                    // Two full-width spaces act as a paragraph indent for Chinese text.
                    sb.append("　　");
                }
                sb.append(line.trim()).append("\r\n");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Prints a file line by line to standard output, decoded with the platform default charset.
     */
    public static void ReadData_test_a(String fp){
        try {
            FileReader read = new FileReader(fp);
            BufferedReader br = new BufferedReader(read);
            String row;
            while ((row = br.readLine()) != null) {
                System.out.println(row);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Spreads numeric ids over nested two-digit directories under dir, which must exist and end
     * with a slash. The decimal id is left-padded to an even length and every pair except the last
     * becomes a level: 12345 becomes "012345" and the result is dir + "01/23/". Ids of one or two
     * digits return dir unchanged.
     */
    public static String checkSubDir(String dir, int id){
        File f = new File(dir);
        if(f.isDirectory()){
            String str = ""+id;
            String subd;
            int len = str.length();
            if(len>2){
                if(len%2==1){
                    str = "0" + str;
                    len++;
                }
                int i = 0;
                do {
                    subd = str.substring(i, i +2);
                    // Each call creates the level if missing and returns the extended path, which
                    // the next pass builds on.
                    dir = checkSubDir(dir, subd);
                    i+=2;
                }while (i<len-2);
            }
        }
        return dir;
    }

    /**
     * 检查子目录结构，不存在的目录自动生成;
     * @param dir 父目录
     * @param subd 子目录(可以带层级)
     * @return 包含子目录的整个路径
     */
    public static String checkSubDir(String dir, String subd){
        // subd is appended straight onto dir, so dir must already end with a slash; a trailing
        // slash is added to subd when missing so the result can be extended again.
        if(subd==null || subd.isEmpty()){
            return dir;
        }
        if(subd.endsWith("/")){
            dir += subd;
        }else {
            dir += subd+"/";
        }
        File f = new File(dir);
        if (!f.isDirectory()) {
            // mkdirs creates all missing levels; its result is ignored, so the path is returned
            // even if creation failed.
            f.mkdirs();
        }
        return dir;
    }

    /**
     * Creates the missing parent directories of a file path before it is written and logs whether
     * mkdirs succeeded; a path with no parent part does nothing.
     */
    public static void checkDir(File file){
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            boolean blep = parent.mkdirs();
            System.out.println("FileUtil.checkDir创建目录："+parent.getAbsolutePath()+" "+(blep?"成功":"失败"));
        }
    }

    public static void checkDir(String fp){
        File file = new File(fp);
        checkDir(file);
    }

    /**
     * Hand test that creates the parent directories for a sample Windows path.
     */
    public static void main(String[] args) {
        String filePath = "D:\\t\\annow\\";
        String relpath = "x\\yy\\zzz\\1.doc";
        File file = new File(filePath+relpath);
        checkDir(file);
    }

}
