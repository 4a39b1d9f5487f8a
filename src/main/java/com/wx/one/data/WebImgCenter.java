/*
 * Downloads web images into temp files named by the MD5 of their URL and tells a registered
 * receiver when a download is done. getURLimage returns the file path at once and, if needed,
 * stores the receiver under a new request id before starting a WebImgTask. When that task
 * finishes, it calls taskHttpFinish with the same id.
 */
package com.wx.one.data;

import com.wx.base.AsyncHttpResponse;
import com.wx.base.FileUtil;
import com.wx.base.Md5;
import com.wx.base.SpecPath;
import com.wx.base.WebImgTask;
import com.wx.one.util.Logger;

import java.util.HashMap;

public class WebImgCenter implements AsyncHttpResponse{
	
	private static WebImgCenter myself = null;
	private static final String TAG = "WebImgCenter";
	private WebImgCenter(){
		tmpDir = SpecPath.getTmpDir();
	}
	public static WebImgCenter getInstance() {
		if (myself == null)
			myself = new WebImgCenter();
		return myself;
	}
	private int nReqID = 0;
	private String tmpDir = null;
	private WebImgTask httpTask;
	public String getTempFp(String uniqueReqTag){
		return tmpDir + uniqueReqTag + ".tmp";
	}
	/**
	 * Ids are an incrementing counter as text, e.g. "1", "2", so each download gets its own map
	 * key.
	 */
	public String newReqID(){
		nReqID++;
		return nReqID+"";
	}

	private HashMap<String, IWebImgChange> urlQueryToTargetView = new HashMap<String, IWebImgChange>();
	public String getURLimage(String url, IWebImgChange imgChange,boolean directRtnFp) {
		String uniqueReqTag = Md5.md5(url);
		String fp = getTempFp(uniqueReqTag);
		// With directRtnFp true the path is returned even if no file exists and no download
		// starts.
		if (!directRtnFp && !FileUtil.exists(fp)) {
			String reqid = newReqID();
			urlQueryToTargetView.put(reqid, imgChange);
			httpTask = new WebImgTask(this);
			httpTask.execute(url, fp, reqid);
		}
    	return fp;
	}
	@Override
	public void taskHttpFinish(String output, int code,String url, String fp,String reqid) {
		// Only code 100 notifies the receiver; the map entry is dropped either way.
		if (code == 100) {
			Logger.i(TAG, output);
			// remove both looks up and unregisters the receiver, so each id is notified at most
			// once.
			IWebImgChange proc = urlQueryToTargetView.remove(reqid);
			if(proc == null){
				Logger.i(TAG, "无接收者");
				return;
			}
			proc.imgDownloaded(url,fp);
		} else {
			urlQueryToTargetView.remove(reqid);
		}
	}

}
