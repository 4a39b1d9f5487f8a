/*
 * Holds one request's URL, POST body, request id and callback, and hands them to a new HttpTask
 * that runs the request off the UI thread.
 */
package com.wx.base;

public class HttpComponent {
    /**
     * 输出文件路径
     */
    protected String fp = null;
    protected String url;//下载链接地址

    private HttpTask httpTask;
    private String postBody;
    private String reqid = null;

    protected AsyncHttpResponse rsp;  //回调接口

    /**
     *
     * @param rsp: 回调函数;
     * @param rscurl: http.get请求地址;
     * @param postBody: http.post内容;
     * @param reqid: 请求id;
     */
    public HttpComponent(AsyncHttpResponse rsp, String rscurl, String postBody, String reqid){
        this.rsp = rsp;
        url = rscurl;
        this.postBody = postBody;
        this.reqid = reqid;
    }

    /**
     * 开始下载。
     */
    public void startDownload(){
        //下载的任务写在HttpTask类下
        httpTask = new HttpTask(rsp);
        // Slot order must match what HttpTask.doInBackground reads; the null path slot makes the
        // task return the response text instead of saving it to a file.
        String[] data = new String[4];
        data[0] = url;
        data[1] = null;
        data[2] = postBody;
        data[3] = reqid;
        httpTask.execute(data);//开始执行
    }
}
