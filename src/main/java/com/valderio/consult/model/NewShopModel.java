/*
 * Plain data holder for one goods entry in a goods list; it adds main and detail category strings
 * and an int goods type to what NewShopFlashModel already carries.
 */
package com.valderio.consult.model;

/**
 * 一件商品，用于商品列表
 */
public class NewShopModel extends NewShopFlashModel {

	private String mainCate;
	private String detailCate;
	private int goodType;

	public String getMainCate() {
		return mainCate;
	}

	public void setMainCate(String mainCate) {
		this.mainCate = mainCate;
	}

	public String getDetailCate() {
		return detailCate;
	}

	public void setDetailCate(String detailCate) {
		this.detailCate = detailCate;
	}

	public int getGoodType() {
		return goodType;
	}

	public void setGoodType(int goodType) {
		this.goodType = goodType;
	}
}
