/*
 * Plain data holder for one store in a letter-sorted store list, carrying name, image path, store
 * id and its sort letters.
 */
package com.valderio.consult.model;

/**
 * 一家店铺；sortLetters 为按拼音排序的首字母
 */
public class StoreModel {

	private String name;
	private String imagePath;
	private String storeId;
	/**
	 * Null until setSortLetters is called; nothing in this class derives it from name.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
