/*
 * Plain data holder for one recommended store or category, with getter and setter pairs over image
 * paths, display name, store id, class name and an image flag.
 */
package com.valderio.consult.model;

import java.util.List;

/**
 * 推荐的店铺或分类
 */
public class RecommendStoreModel {

	private String image;
	private String name;
	/**
	 * Store identifier kept as a string, like the storeId field of StoreModel.
	 */
	private String storeId;
	private String classname;
	private String imageZhangxiaohe;
	/**
	 * Its accessors are getIsImage and setIsImage; an object that never had it set reads false.
	 */
	private boolean isImage;
	private List recommendObjects;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getImageZhangxiaohe() {
		return imageZhangxiaohe;
	}

	public void setImageZhangxiaohe(String imageZhangxiaohe) {
		this.imageZhangxiaohe = imageZhangxiaohe;
	}

	public boolean getIsImage() {
		return isImage;
	}

	public void setIsImage(boolean isImage) {
		this.isImage = isImage;
	}

	public List getRecommendObjects() {
		return recommendObjects;
	}
}
