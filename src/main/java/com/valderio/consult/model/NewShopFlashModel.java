/*
 * Plain mutable holder for a shop item, with String fields and one boolean flag. Each accessor
 * stores or returns the value unchanged.
 */
package com.valderio.consult.model;

public class NewShopFlashModel {
	private String shopId;
	private String shopBanner;
	private String shopName;
	/**
	 * Prices are Strings and stay null until set.
	 */
	private String shopsellPrice;
	private String shopPrice;
	private String storeId;
	/**
	 * Primitive flag, so it defaults to false rather than null. The setter drops the is prefix,
	 * following the isX/setX bean pattern.
	 */
	private boolean isRunActivity;

	public boolean isRunActivity() {
		return isRunActivity;
	}

	public void setRunActivity(boolean isRunActivity) {
		this.isRunActivity = isRunActivity;
	}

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

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getShopsellPrice() {
		return shopsellPrice;
	}

	public void setShopsellPrice(String shopsellPrice) {
		this.shopsellPrice=shopsellPrice;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
