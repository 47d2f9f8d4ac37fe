/*
 * A plain holder for the fields of one collect entry, with no validation. It is not Serializable,
 * so it cannot be passed as a Serializable Intent extra.
 */
package com.valderio.consult.model;

/**
 * 一条收藏
 */
public class CollectModel {

	private String name;
	private String info;
	private String storeId;
	private String shopId;
	private String logo;
	private String collectId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
}
