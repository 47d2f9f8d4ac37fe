/*
 * A plain holder for one comment: its author, text and time, its images as cloud files, and its
 * replies as ReplayModel entries.
 */
package com.valderio.consult.model;

import com.avos.avoscloud.AVFile;

import java.util.ArrayList;

/**
 * 一条评论及其回复
 */
public class CommentModel {

	private String uid;
	private String uname;
	private String replyId;
	private String avatar;
	private String cTime;
	private String content;
	private boolean isAnonymity;
	/**
	 * Declared as AVFile, but setImages stores any list it is given, and elements are only checked
	 * when read as AVFile. This field and replay stay null until their setters are called.
	 */
	private ArrayList<AVFile> images;
	private ArrayList<ReplayModel> replay;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The boolean getter is named getIsAnonymity, so callers must use that name rather than an
	 * is-prefixed form.
	 */
	public boolean getIsAnonymity() {
		return isAnonymity;
	}

	public void setIsAnonymity(boolean isAnonymity) {
		this.isAnonymity = isAnonymity;
	}

	public ArrayList<AVFile> getImages() {
		return images;
	}

	/**
	 * 评论的图片是云端的文件；调用处有的按 ArrayList<String> 转型传入，故参数不带泛型
	 */
	@SuppressWarnings("unchecked")
	public void setImages(ArrayList images) {
		this.images = images;
	}

	public ArrayList<ReplayModel> getReplay() {
		return replay;
	}

	public void setReplay(ArrayList<ReplayModel> replay) {
		this.replay = replay;
	}
}
