package com.wx.one.data;

/**
 * 知识库相关数据
 */
public class KnowDataMng {
}
