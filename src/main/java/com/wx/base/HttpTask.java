/*
 * AsyncTask that runs one HTTP request on a worker thread and reports to the callback on the UI
 * thread. doInBackground reads url, file path, POST body and request id from the parameter array.
 * It chooses POST or GET and text or file output, and turns the outcome into result text or a
 * marker string. onPostExecute maps those markers to the status codes of AsyncHttpResponse, using
 * the fields that doInBackground filled.
 */
package com.wx.base;

import android.os.AsyncTask;

public class HttpTask extends AsyncTask<String,Integer,String> {

    private AsyncHttpResponse delegate=null;
    private String urlStr = null;
    private String fp = null;
    private String reqid = null;

    public HttpTask(AsyncHttpResponse delegate){
        this.delegate = delegate;
    }

    @Override
    protected  void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String rslt;
        try {
            if(params!=null && params.length>0) {
                urlStr = params[0];
                if (params.length >= 2) {
                    fp = params[1];
                }
                String httpPostBody = null;
                if (params.length >= 3) {
                    httpPostBody = params[2];
                }
                if (params.length >= 4) {
                    reqid = params[3];
                }
                // A path and a body give a POST saved to the file, a path alone a GET saved to the
                // file, a body alone a POST returning text, and neither a GET returning text.
                if (fp != null && !fp.isEmpty()) {
                    if (httpPostBody != null && !httpPostBody.isEmpty()) {
                        rslt = HttpMethod.post(urlStr, httpPostBody, fp);
                    } else {
                        boolean bok = HttpMethod.saveUrlAsFile(urlStr, fp);
                        if (bok)
                            rslt = "<ok>";
                        else
                            rslt = "<NON_NET_1>";
                    }
                }else {
                    if (httpPostBody != null && !httpPostBody.isEmpty()) {
                        rslt = HttpMethod.post(urlStr, httpPostBody);
                    } else {
                        rslt = HttpMethod.get(urlStr);
                    }

                    // An empty text reply is treated like a failed request and later reported as
                    // code 1.
                    if (rslt == null || rslt.isEmpty()) {
                        rslt = "<fail>";
                    }
                }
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
        // Both network markers give 0 and "<fail>" gives 1; anything else, "<ok>" and real content
        // included, counts as success 100 and is passed on as result.
        if(result.equals("<NON_NET_1>"))
            code = 0;
        else if(result.equals("<NON_NET_2>"))
            code = 0;
        else if(result.equals("<fail>"))
            code = 1;

        delegate.taskHttpFinish(result, code, urlStr, fp, reqid);
        super.onPostExecute(result);
    }

}
