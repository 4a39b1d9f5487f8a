/*
 * Serializable holder for one forum post as listed: sixteen private fields with plain getters and
 * setters and no logic. They cover the post's counters, author fields, text, date and attached
 * pictures. The counters are plain ints that this class never changes, so the caller sets every
 * new value. Serializing a post also requires every PictureEntity in its list to be serializable,
 * or Java serialization fails.
 */
package com.wx.one.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleItemInfo implements Serializable {
	private int id;              //帖子的id
	private int status;          //状态
	private int community;       //帖子所在的分区
	private int hotnum;          //帖子的热度
	private int commentnum;      //跟帖的个数
	private int dianzan;         //点赞的个数
	private int viewnum;         //该贴被浏览的次数
	private String name;         //发贴人的昵称 
	private String facePic;      //发贴人的头像 
	private String content;      //帖子的内容信息               
	private String publishDate;  //帖子的发布日期
	/**
	 * The setter keeps the given list reference and the getter returns that same reference, so
	 * changes made through either are seen by this object; the list may be null.
	 */
	private List<PictureEntity> pictures; //帖子上的图片
	private String docsex;               //性别
	/**
	 * userid and username sit beside name and facePic, and nothing here links or checks them
	 * against each other.
	 */
	private int userid;
	private String username;
	/**
	 * favor is a plain int with no range check; it reads 0 until set.
	 */
	private int favor;
	
	
	public int getFavor() {
		return favor;
	}
	public void setFavor(int favor) {
		this.favor = favor;
	}
	public void setDocsex(String docsex) {
		this.docsex = docsex;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public void setCommunity(int community) {
		this.community = community;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFacePic(String facePic) {
		this.facePic = facePic;
	}
	public void setPictures(List<PictureEntity> pictures) {
		this.pictures = pictures;
	}
	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}
	public void setHotnum(int hotnum) {
		this.hotnum = hotnum;
	}
	public void setDianzan(int dianzan) {
		this.dianzan = dianzan;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}
	public String getDocsex() {
		return docsex;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public int getCommunity() {
		return community;
	}
	public String getContent() {
		return content;
	}
	public String getFacePic() {
		return facePic;
	}
	public List<PictureEntity> getPictures() {
		return pictures;
	}
	public int getViewnum() {
		return viewnum;
	}
	public int getHotnum() {
		return hotnum;
	}
	public int getDianzan() {
		return dianzan;
	}
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public int getStatus() {
		return status;
	}
	public int getCommentnum() {
		return commentnum;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
