/*
 * Plain mutable holder for a flash-sale item. Getters and setters store and return each reference
 * unchanged, and every field starts as null.
 */
package com.valderio.consult.model;

import java.util.Date;

public class NewFlashModel {

	private String flashId;
	private String flashBanner;
	private String flashName;
	/**
	 * Both prices are Strings, so any comparison or arithmetic requires the caller to parse them.
	 */
	private String flashsellPrice;
	private String flashPrice;
	private String flashTime;
	/**
	 * The Date setters store the caller's own object, so mutating that Date later also changes
	 * this model's value. flashTime is a separate String that is kept independently of these.
	 */
	private Date startTime;
	private Date endTime;
	private String storeId;
	/**
	 * Boxed Long, so it stays null until set, and unboxing it to a long before then would throw a
	 * NullPointerException.
	 */
	private Long count;

	
	
	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getFlashBanner() {
		return flashBanner;
	}

	public void setFlashBanner(String flashBanner) {
		this.flashBanner = flashBanner;
	}

	public String getFlashName() {
		return flashName;
	}

	public void setFlashName(String flashName) {
		this.flashName = flashName;
	}

	public String getFlashTime() {
		return flashTime;
	}

	public void setFlashTime(String flashTime) {
		this.flashTime = flashTime;
	}

	public String getFlashId() {
		return flashId;
	}

	public void setFlashId(String flashId) {
		this.flashId = flashId;
	}

	public String getFlashPrice() {
		return flashPrice;
	}

	public void setFlashPrice(String flashPrice) {
		this.flashPrice = flashPrice;
	}

	public String getFlashsellPrice() {
		return flashsellPrice;
	}

	public void setFlashsellPrice(String flashsellPrice) {
		this.flashsellPrice = flashsellPrice;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

}
