/*
 * Holds one image url, which can be read but has no setter.
 */
package com.obbevik.item;

/**
 * 表情图片
 */
public class FaceItem {
	private String url;

	public String getUrl() {
		return url;
	}
}
