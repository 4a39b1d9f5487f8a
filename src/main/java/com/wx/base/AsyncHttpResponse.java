/*
 * Callback through which download tasks and the cache layer report a finished request: result
 * text, status code, URL, file path and request id.
 */
package com.wx.base;

public interface AsyncHttpResponse {
    /**
     *
     * @param result 下载的文件或网页内容.
     * @param code:
     *      100: 下载成功;
     *      0: 无网络链接;
     *      1: 网址未连接到webpage;
     *      2: 与缓存内容相同（HttpCache 已交过缓存的内容）;
     * @param urlStr: 下载的url
     * @param fp: 存储到硬盘的目标路径.
     * @param reqid:  请求id，以标识具体请求。
    */
    void taskHttpFinish(String result,  int code,  String urlStr,  String fp,   String reqid);
}
