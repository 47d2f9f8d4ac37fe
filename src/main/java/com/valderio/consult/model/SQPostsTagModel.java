/*
 * Plain data holder for one community tag: image, name, object id and an int sort key, each behind
 * a getter and setter pair.
 */
package com.valderio.consult.model;

/**
 * 社区标签
 */
public class SQPostsTagModel {

	private String tagImage;
	private String tagName;
	private String tagObjectId;
	/**
	 * Sort key for ordering tags; it reads 0 until setTagSort is called.
	 */
	private int tagSort;

	public String getTagImage() {
		return tagImage;
	}

	public void setTagImage(String tagImage) {
		this.tagImage = tagImage;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagObjectId() {
		return tagObjectId;
	}

	public void setTagObjectId(String tagObjectId) {
		this.tagObjectId = tagObjectId;
	}

	public int getTagSort() {
		return tagSort;
	}

	public void setTagSort(int tagSort) {
		this.tagSort = tagSort;
	}
}
