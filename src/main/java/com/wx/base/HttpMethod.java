/*
 * Blocking HTTP helpers called from the background tasks: a GET returning text, a GET of raw bytes
 * up to a cap, a form-encoded UTF-8 POST that returns text or streams to a file, and a URL-to-file
 * copy. The file variants return a success flag or the markers "<ok>" and "<fail>", which HttpTask
 * maps to status codes. The text readers stop once the collected text reaches
 * MAX_DOWNLOAD_FILE_SIZE characters.
 */
package com.wx.base;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class HttpMethod {

     /**
      * Swallows every failure, including a bad URL or no network, and reports it only as false.
      */
     public static boolean saveUrlAsFile(String urlStr, String fp){
        boolean bok = false;
        if(fp == null || urlStr==null)
            return false;
         System.out.println("HttpMethod saveUrlAsFile urlStr=="+urlStr+" fp=="+fp);
        try {
            URL url = new URL(urlStr);
            InputStream is = url.openStream();
            bok = saveToFile(is, fp);
        } catch (Exception e){
        }
        return bok;
    }

    /**
     * Any existing file is deleted first so the download replaces it completely, then the stream
     * is copied in 1024-byte chunks until read returns -1; false means the file could not be
     * created or writing threw.
     */
    public static boolean saveToFile(InputStream is, String fp){
        try {
            File f = new File(fp);
            if(f.exists()){
                f.delete();
            }
            if(f.createNewFile()){
                OutputStream os = new FileOutputStream(f);
                byte[] data = new byte[1024];
                for(int n = is.read(data);n>=0; n = is.read(data)) {
                    os.write(data, 0, n);
                }
                is.close();
                os.close();
                return true;
            }
        } catch (Exception e){
        }
        return false;
    }

    /**
     * 发送GET请求
     *
     * @param urlStr
     * @return 下载的二进制对象
     * @throws IOException
     */
    public static byte[] getBytes(String urlStr, int maxLen) throws IOException{
        System.out.println("HttpMethod.getBytes urlStr=="+urlStr);
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();

        // Sized to maxLen; no read asks past the remaining room, so put does not overflow.
        ByteBuffer bbuf = ByteBuffer.allocate(maxLen);
        byte[] data = new byte[10240];
        int countLen = 0;
        for(int n = is.read(data, 0, countLen+1024>=maxLen?maxLen-countLen:1024);n>=0; n = is.read(data, 0, countLen+1024>=maxLen?maxLen-countLen:1024)) {
            if(n>0) {
                bbuf.put(data, 0, n);
                countLen += n;
                if(countLen>=maxLen) {
                    System.out.println("HttpMethod.getBytes  countLen=="+countLen+"  maxLen=="+maxLen);
                    break;
                }
            }
        }
        is.close();
        conn.disconnect();
        // Copies only the filled part of the backing array, so a short response gives a short
        // array.
        return Arrays.copyOf(bbuf.array(), countLen);
    }

    /**
     * //JSON的GET方式请求 API
     *
     * @param urlStr JSON URL地址
     * @return 字符串信息
     * @throws IOException
     */
    public static String get(String urlStr) throws IOException {
        StringBuffer content = new StringBuffer();

        URL url = new URL(urlStr);
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
        String line;
        int n = 0;
        while ((line = in.readLine())!=null) {
            if(n>0)
                content.append("\r\n");
            content.append(line);
            if(content.length()>=MAX_DOWNLOAD_FILE_SIZE)
                break;
            n++;
        }

        in.close();
        return content.toString();
    }

    /**
     * 向指定 URL 发送POST方法的请求
     * @param strURL: 发送请求的 URL
     * @param postBody: 请求参数，请求参数应该是 uname1=aValue&uname2=bValue 的形式。
     * @return 所代表远程资源的响应结果
     * @throws IOException
     */
	public static String post(String strURL, String postBody) throws IOException{
        // Sends the body and returns the response text rather than saving it.
        return post(strURL, postBody, null);
    }

    /**
     * 向指定 URL 发送POST方法的请求, 并将输出结果保存到文件
     * @param POST_URL: 发送请求的 URL
     * @param postBody: 请求参数，请求参数应该是 uname1=aValue&uname2=bValue 的形式。
     * @return 所代表远程资源的响应结果
     * @throws IOException
     */
    public static String post(String POST_URL, String postBody, String fp) throws IOException {
            // 将URL与参数拼接. 通过上面的步骤,我们已经取得了URLConnection对象, 下面需要向这个对象中写参数作为请求的提交，
            // 即建立输出流, getOutputStream()这个方法的默认实现会自动调用 connect()去打开连接,
            URL postUrl = new URL(POST_URL);
            // With fp null the reply is returned as text; otherwise it is streamed to fp and only
            // "<ok>" or "<fail>" is returned.
            HttpURLConnection connection = (HttpURLConnection)postUrl.openConnection();

            //POST请求
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // Declares a UTF-8 form body, matching the bytes written below and the key=value text
            // built by HttpPostBody.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(postBody.getBytes("UTF-8"));
            out.flush();  //缓冲数据
            out.close();  //关闭数据流

            if(fp==null){
                // An HTTP error status makes getInputStream throw an IOException, which reaches
                // the caller; HttpTask turns it into "<NON_NET_2>".
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                StringBuffer content = new StringBuffer();
                System.out.println("=============================");
                System.out.println("HttpMethod.post Contents of response begin");
                System.out.println("=============================");

                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                    // Each line is echoed to standard output and stored with a trailing "\r\n",
                    // so, unlike get, a non-empty result always ends with a line break.
                    content.append(line).append("\r\n");
                    if(content.length()>=MAX_DOWNLOAD_FILE_SIZE)
                        break;
                }
                System.out.println("=============================");
                System.out.println("HttpMethod.post Contents of response ends");
                System.out.println("=============================");
                reader.close();
                connection.disconnect();
                return content.toString();
            }else {
                try {
                    InputStream is = connection.getInputStream();
                    // Failure to open the response or to write the file is folded into "<fail>".
                    if(saveToFile(is, fp))
                        return "<ok>";
                } catch (Exception e){
                }
                return "<fail>";
            }
	}

    /**
     * Character cap on collected response text, checked after each appended line, so the result
     * can pass it by at most one line.
     */
    private final static int MAX_DOWNLOAD_FILE_SIZE = 2048000000;
}
