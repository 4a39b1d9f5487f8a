package com.wx.one.data;

/**
 * 图片下载情况变化
 * 
 * @see WebImgCenter
 */
public interface IWebImgChange {
	/**
	 * 图片本地文件地址改变
	 * 
	 * @param url
	 * @param fp
	 */
	public void imgDownloaded(String url, String fp);
}
