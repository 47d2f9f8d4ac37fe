/*
 * Comment on a goods record (class JYComment) that links a sender, a recipient and the goods, with
 * display helpers that read fields from the linked users. A non-empty fromName marks the comment
 * as a reply, which changes how getContent formats the text.
 */
package com.obbevik.item;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("JYComment")
public class JYComment extends AVObject {
	public JYComment() {
		super();
	}

	public void setContent(String content) {
		this.put("content", content);
	}

	public String getContent() {
		if(getFromName() != null && !TextUtils.isEmpty(getFromName())){
			// The reply form is a reply prefix, the recipient's nickname, a colon, then the stored
			// content; it needs the to user to be present.
			return "回复@" + this.getAVObject("to").getString("nickName") + ":" + this.getString("content");
		}
		else{
			return this.getString("content");
		}
		
	}

	public AVFile getAvatar() {
		return this.getAVObject("from") != null ? this.getAVObject("from").getAVFile("avatar") : null;
 
	}

	public String getNickName() {
		// Falls back to a fixed anonymous-user label when no sender is linked.
		return this.getAVObject("from") != null ? this.getAVObject("from").getString("nickName") : "匿名用户";
	}

	public void setFrom(AVUser value) {
		this.put("from", value);
	}

	public AVUser getFrom() {
		return (AVUser) this.getAVObject("from");
	}

	public void setTo(AVUser value) {
		this.put("to", value);
	}

	public AVUser getTo() {
		return (AVUser) this.getAVObject("to");
	}

	public void setGoods(JYGoodsModel value) {
		this.put("goods", value);
	}
	public void setFromName(String fromName){
		this.put("fromName", fromName);
	}
	public String getFromName(){
		return this.getString("fromName");
	}
	/**
	 * Requires a goods link to be present.
	 */
	public String getGoodsObjectId(){
		return this.getAVObject("goods").getObjectId();
	}

	public void setIsRead(boolean isRead){
		this.put("isRead",isRead);
	}

	public boolean getIsRead(){
		return this.getBoolean("isRead");
	}
}
