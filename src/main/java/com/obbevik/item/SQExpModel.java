/*
 * Per-user record (class SQExp) that holds experience, integral, a continuous-day count and the
 * last sign date as typed views over keys on the underlying AVObject, and links to its user.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("SQExp")
public class SQExpModel extends AVObject {
	public SQExpModel() {
		super();
	}
	public int getExp() {
		return this.getInt("exp");
	}
	public void setExp(int value) {
		this.put("exp", value);
	}
	public int getIntegral() {
		return this.getInt("integral");
	}
	public void setIntegral(int value) {
		this.put("integral", value);
	}
	/**
	 * Nothing here ties this count to lastSignDate, so callers must keep the two in step.
	 */
	public int getContinuousDayNumber() {
		return this.getInt("continuousDayNumber");
	}
	public void setContinuousDayNumber(int value) {
		this.put("continuousDayNumber", value);
	}
	public AVUser getUser() {
		return (AVUser) this.getAVObject("user");
	}
	public void setUser(AVUser value) {
		this.put("user", value);
	}
	public Date getLastSignDate(){return this.getDate("lastSignDate");}
	public void setLastSignDate(Date date){this.put("lastSignDate",date);}
}
