/*
 * Data holder for one goods specification: its name plus a list of options. Each option has a
 * name, an image, a price change, a goodsNum and an object id. Lists and strings stay null until
 * set.
 */
package com.obbevik.item;

import java.util.ArrayList;

/**
 * 商品规格：规格名称及其可选项
 */
public class SpecSetModel {
	private String spec;
	private ArrayList<DetailSpec> detailList;

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public ArrayList<DetailSpec> getDetailList() {
		return detailList;
	}

	public void setDetailList(ArrayList<DetailSpec> detailList) {
		this.detailList = detailList;
	}

	/**
	 * 规格的一个可选项
	 */
	public class DetailSpec {
		/**
		 * DetailSpec is an inner, non-static class, so each instance needs an enclosing
		 * SpecSetModel to be created.
		 */
		private String specName;
		private String image;
		private double priceChange;
		private int goodsNum;
		private String objectId;

		public String getSpecName() {
			return specName;
		}

		public void setSpecName(String specName) {
			this.specName = specName;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public double getPriceChange() {
			return priceChange;
		}

		public void setPriceChange(double priceChange) {
			this.priceChange = priceChange;
		}

		public int getGoodsNum() {
			return goodsNum;
		}

		public void setGoodsNum(int goodsNum) {
			this.goodsNum = goodsNum;
		}

		/**
		 * objectId can be set but has no getter here.
		 */
		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}
	}
}
