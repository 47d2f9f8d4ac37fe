/*
 * Plain data holder for one reply under a comment: the reply text and the sender name in
 * from_name, each with a getter and setter.
 */
package com.valderio.consult.model;

/**
 * 评论下的一条回复
 */
public class ReplayModel {

	private String content;
	private String from_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
}
