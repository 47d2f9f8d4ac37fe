/*
 * Comment on a post (class SQComment) with sender, recipient and post links. A type of 1 marks a
 * reply and makes getContent include the recipient's nickname.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("SQComment")
public class SQCommmentModel  extends AVObject{


	public SQCommmentModel() {
		super();
	}
	public void setContent(String content) {
		this.put("content", content);
	}

	public String getContent() {
		// Type 1 requires a linked to user; any other type value yields a full-width colon
		// followed by the content.
		if(getInt("type") == 1 ){
			return "回复@" + this.getAVObject("to").getString("nickName") + "：" + this.getString("content");
		}
		else{
			return "：" + this.getString("content");
		}
	}
	public int getType() {
		return this.getInt("type");
	}

	public void setType(int content) {
		this.put("type", content);
	}
	public AVFile getAvatar() {
		return this.getAVObject("from") != null ? this.getAVObject("from").getAVFile("avatar") : null;

	}

	public String getNickName() {
		// This anonymous fallback ends with a full-width colon, unlike the one in JYComment.
		return this.getAVObject("from") != null ? this.getAVObject("from").getString("nickName") : "匿名用户：";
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

	public void setPosts(SQPostsModel value) {
		this.put("posts", value);
	}

	public String getPostsObjectId(){
		return this.getAVObject("posts").getObjectId();
	}
}
