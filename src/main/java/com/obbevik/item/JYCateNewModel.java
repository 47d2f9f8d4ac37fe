/*
 * Cloud-stored category record (class JYCate) that exposes a name, a sort order and a logo file as
 * typed views of keys on the underlying AVObject.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("JYCate")
public class JYCateNewModel  extends AVObject{

	public JYCateNewModel() {
		super();
	}
	public String getCateName() {
		return this.getString("cateName");
	}
	public void setCateName(String value) {
		this.put("cateName", value);
	}
	public int getSort() {
		return this.getInt("sort");
	}
	public void setSort(int value) {
		this.put("sort", value);
	}
	/**
	 * Returns the cateLogo file, or null when none is stored.
	 */
	public AVFile getCateLogo() {
		AVFile file = null;
		if(this.getAVFile("cateLogo") != null){
			file = this.getAVFile("cateLogo");
		}
		else{
			file = this.getAVFile("cateLogo");
		}
		return file;
	}
}
