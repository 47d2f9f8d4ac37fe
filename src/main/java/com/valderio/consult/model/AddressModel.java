/*
 * A plain serializable holder for address fields; the setters do no checks on the values.
 */
package com.valderio.consult.model;

import java.io.Serializable;

/**
 * 收货地址，经 Intent 传递
 */
public class AddressModel implements Serializable {

	/**
	 * An explicit version id, so serialization does not rely on a computed one.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phone;
	private String address;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
