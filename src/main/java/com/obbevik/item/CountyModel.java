/*
 * Serializable holder for one county name, so it can travel in an Intent extra or a Bundle.
 */
package com.obbevik.item;

import java.io.Serializable;

/**
 * 县区
 */
public class CountyModel implements Serializable {
	private String county;

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}
}
