/*
 * Plain data holder for one home-page banner: an image, a name, its own id, a goods id, a web
 * address and an integer type. It has getters and setters and no logic. Unset strings stay null
 * and type stays 0 until set.
 */
package com.obbevik.common;

/**
 * 首页轮播图
 */
public class MainBannerModel {

	private String banner;
	private String goodId;
	private String webUrl;
	private String name;
	private String bannerId;
	private int type;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBannerId() {
		return bannerId;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
