/*
 * Plain in-memory holder for one order's display data: company and shipping details, status
 * values, money and date, the linked store and order objects, and two kinds of cart contents.
 * Nothing here talks to the server; fields change only through the setters and addCartModels.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVObject;
import com.valderio.consult.model.ShopCartModel;

import java.util.ArrayList;
import java.util.Date;

public class OrderModel {
	private String companyName;
	private String companyTag;
	/**
	 * Two status fields coexist, orderStatus as an int and status as a string, and the class never
	 * derives one from the other.
	 */
	private int orderStatus;
	private Date createDate;
	/**
	 * Held as a double, so amounts carry binary floating-point rounding.
	 */
	private   double realPayMoney;
	private AVObject storeAVObject;
	private String userId;
	private String orderId;
	private int footer;
	private String status;
	/**
	 * Holds items grouped by shop, whereas models holds a flat list of cart entries.
	 */
	private ArrayList<NewCartItem> cartModels;
	private ArrayList<ShopCartModel> models;
	private AVObject orderObject;
	private String orderNum;
	private AVObject companyObject;
	private String postNumber;
	/**
	 * Defaults to 1 on a new instance, while the other int fields start at 0.
	 */
	private int orderType = 1;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public AVObject getStoreAVObject() {
		return storeAVObject;
	}
	public void setStoreAVObject(AVObject storeAVObject) {
		this.storeAVObject = storeAVObject;
	}
	public double getRealPayMoney() {
		return realPayMoney;
	}
	public void setRealPayMoney(double realPayMoney) {
		this.realPayMoney = realPayMoney;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyTag() {
		return companyTag;
	}
	public void setCompanyTag(String companyTag) {
		this.companyTag = companyTag;
	}
	
	public AVObject getCompanyObject() {
		return companyObject;
	}
	public void setCompanyObject(AVObject companyObject) {
		this.companyObject = companyObject;
	}
	public String getPostNumber() {
		return postNumber;
	}
	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	
	public AVObject getOrderObject() {
		return orderObject;
	}
	public void setOrderObject(AVObject orderObject) {
		this.orderObject = orderObject;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public int getFooter() {
		return footer;
	}
	public void setFooter(int footer) {
		this.footer = footer;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns null until setCartModels or addCartModels supplies a list.
	 */
	public ArrayList<NewCartItem> getCartModels() {
		return cartModels;
	}
	public void setCartModels(ArrayList<NewCartItem> cartModels) {
		this.cartModels = cartModels;
	}
	/**
	 * Creates the list lazily, so the first add works on a fresh instance. A list passed to
	 * setCartModels stays shared with the caller who passed it.
	 */
	public void addCartModels(NewCartItem item){
		if(cartModels == null){
			cartModels = new ArrayList<NewCartItem>();
		}
		cartModels.add(item);
		
	}
	/**
	 * Stays null until setModels is called; unlike cartModels, this list is not created lazily.
	 */
	public ArrayList<ShopCartModel> getModels() {
		return models;
	}
	public void setModels(ArrayList<ShopCartModel> models) {
		this.models = models;
	}
	
	
}
