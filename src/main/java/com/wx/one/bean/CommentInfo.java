/*
 * Plain holder for one comment: five fields with getters and setters and no logic. It does not
 * implement Serializable, so it cannot go where Java serialization is required.
 */
package com.wx.one.bean;

public class CommentInfo {
	/**
	 * commentdate is stored as text, not as a parsed date.
	 */
	private String commentdate;
	private int docid;
	private String docname;  //评论人的名字
	private String content;
	private String facePic;
	
	
	public void setCommentdate(String commentdate) {
		this.commentdate = commentdate;
	}
	public void setDocid(int docid) {
		this.docid = docid;
	}
	public void setDocname(String docname) {
		this.docname = docname;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFacePic(String facePic) {
		this.facePic = facePic;
	}
	public String getCommentdate() {
		return commentdate;
	}
	public int getDocid() {
		return docid;
	}
	public String getDocname() {
		return docname;
	}
	public String getContent() {
		return content;
	}
	public String getFacePic() {
		return facePic;
	}
	
}
