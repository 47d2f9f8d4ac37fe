/*
 * User subclass that adds typed access to the nickname, username, avatar and tedoInstallationId
 * keys. It also carries two in-memory values, a follow flag and a linked AVUser reference, and
 * neither is stored as a record key.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;

public class MyUser extends AVUser {
	private boolean isFollow = false;
	private AVUser avUser;

	public boolean isFollow() {
		return isFollow;
	}

	public AVUser getAVUser() {
		return avUser;
	}

	public void setAVUser(AVUser avUser) {
		this.avUser = avUser;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public void setNickName(String name) {
		this.put("nickName", name);
	}

	public String getNickName() {
		return this.getString("nickName");
	}

	/**
	 * Writes the username key directly through put, and getUsername reads it back with getString.
	 */
	public void setUserame(String name) {
		this.put("username", name);
	}

	public String getUsername() {
		return this.getString("username");
	}

	public void setTedoInstallationId(String name) {
		this.put("tedoInstallationId", name);
	}

	public String getTedoInstallationId() {
		return this.getString("tedoInstallationId");
	}

	/**
	 * Stores objectId as an ordinary data key through put.
	 */
	public void setObjectId(String objectId) {
		this.put("objectId", objectId);
	}

	public AVFile getAvatar() {
		return this.getAVFile("avatar");
	}

	public void setAvatar(AVFile value) {
		this.put("avatar", value);
	}
}
