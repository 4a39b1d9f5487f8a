/*
 * AsyncTask that downloads a URL straight into a file on a worker thread and reports through
 * AsyncHttpResponse on the UI thread; the parameters are url, target path and an optional request
 * id.
 */
package com.wx.base;

import android.os.AsyncTask;

public class WebImgTask extends AsyncTask<String,Integer,String> {

    private AsyncHttpResponse delegate=null;
    private String urlStr = null;
    private String fp = null;
    private String reqid = null;

    public WebImgTask(AsyncHttpResponse delegate){
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {
        String rslt;
        try {
            // Both url and path are required; fewer parameters give "<fail>" and code 1.
            if(params!=null && params.length>1) {
                urlStr = params[0];
                fp = params[1];
                if (params.length >= 3) {
                    reqid = params[2];
                }

                boolean bok = HttpMethod.saveUrlAsFile(urlStr, fp);
                if (bok)
                    rslt = "<ok>";
                else
                    rslt = "<fail:saveUrlAsFile>";
            }else {
                rslt = "<fail>";
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            rslt = "<NON_NET_2>";
        }
        return rslt;
    }

    @Override
    protected void onPostExecute(String result) {
        //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
        // 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.

        int code=100;
        // "<fail:saveUrlAsFile>" is a marker of its own here, mapped to 1 like "<fail>"; "<ok>"
        // falls through to 100.
        if(result.equals("<NON_NET_1>"))
            code = 0;
        else if(result.equals("<NON_NET_2>"))
            code = 0;
        else if(result.equals("<fail>"))
            code = 1;
        else if(result.equals("<fail:saveUrlAsFile>"))
            code = 1;

        delegate.taskHttpFinish(result, code, urlStr, fp, reqid);
        super.onPostExecute(result);
    }

}
