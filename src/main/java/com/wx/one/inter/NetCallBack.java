package com.wx.one.inter;

import org.apache.http.HttpResponse;

/**
 * 整个APP网络 统一回调接口
 * 
 */
public interface NetCallBack {
	/**
	 * HTTP请求成功后的回调函数 返回数据为HttpResponse类型 可用于下载文件
	 * 
	 * @param resp
	 */
	public void onSuccess(HttpResponse resp);

	/**
	 * 网络请求失败的统一回调函数
	 * 
	 * @param msg
	 *            失败消息
	 */
	public void onFailure(String msg);

}
