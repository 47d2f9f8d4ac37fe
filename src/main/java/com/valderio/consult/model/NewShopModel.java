package com.valderio.consult.model;

/**
 * 一件商品，用于商品列表
 */
public class NewShopModel {

	private String shopBanner;
	private String shopName;
	private String shopPrice;
	private String shopId;
	private String storeId;
	private String mainCate;
	private String detailCate;
	private int goodType;

	public String getShopBanner() {
		return shopBanner;
	}

	public void setShopBanner(String shopBanner) {
		this.shopBanner = shopBanner;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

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
