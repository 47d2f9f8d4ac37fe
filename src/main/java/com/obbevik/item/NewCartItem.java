/*
 * Groups cart entries under one shop, identified by a shop name and an object id.
 */
package com.obbevik.item;

import com.valderio.consult.model.ShopCartModel;

import java.util.ArrayList;

public class NewCartItem{
	private ArrayList<ShopCartModel> cartModels;
	private String shopName;
	private String objectId;
	/**
	 * Starts with an empty list so addShopCartModel never meets null. getCartModels returns that
	 * same list, so changes callers make to it show up here.
	 */
	public NewCartItem(){
		cartModels = new ArrayList<ShopCartModel>();
	}
	
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void addShopCartModel(ShopCartModel item){
		cartModels.add(item);
	}
	public ArrayList<ShopCartModel> getCartModels(){
		return cartModels;
	}

}
