/*
 * Typed model for the cloud class SQPostsTag, exposing the tag's name field.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 帖子标签JavaBean
 */
@AVClassName("SQPostsTag")
public class SQPostsTagModel extends AVObject {

	public SQPostsTagModel() {
		super();
	}

	// 获取标签名称的方法
	public String getName() {
		return getString("name");
	}
}
