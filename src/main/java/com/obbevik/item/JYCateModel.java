/*
 * Cloud-stored category record (class JYMainCate) whose typed accessors read and write named keys
 * on the underlying AVObject. The two list getters copy stored JSON arrays into fresh ArrayLists
 * on each call. setIncludeDetailCate rewrites the stored includeDetailCate array from a caller's
 * list.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@AVClassName("JYMainCate")
public class JYCateModel extends AVObject{

	public JYCateModel() {
		super();
	}
	/**
	 * The matching getter overwrites these on each call, so they hold the last copy made and are
	 * never persisted.
	 */
	private ArrayList<String> detailCate;
	private ArrayList<String> includeDetailCate;
	public String getCateName() {
		return this.getString("cateName");
	}
	public void setCateName(String value) {
		this.put("cateName", value);
	}
	public boolean getHasGood() {
		return this.getBoolean("hasGood");
	}
	public void setHasGood(boolean value) {
		this.put("hasGood", value);
	}
	public boolean getTop() {
		return this.getBoolean("top");
	}
	public void setTop(boolean value) {
		this.put("top", value);
	}
	public int getCateType() {
		return this.getInt("cateType");
	}
	public void setCateType(int value) {
		this.put("cateType", value);
	}
	public int getSort() {
		return this.getInt("sort");
	}
	public void setSort(int value) {
		this.put("sort", value);
	}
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
	public void setCateLogo(AVFile value) {
		this.put("cateLogo", value);
	}
	/**
	 * Returns null when the key is missing or the array is empty, so an empty list is never
	 * returned. If an element cannot be read as a string, the entries copied so far are returned.
	 */
	public ArrayList<String> getDetailCate() {
		detailCate = new ArrayList<String>();
		JSONArray cateArray = this.getJSONArray("detailCate");
		if(cateArray != null && cateArray.length() > 0){
			try {
				for(int i=0;i<cateArray.length();i++){
					detailCate.add(cateArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return detailCate;
		}
		else{
			return null;
		}
	}

	/**
	 * Follows the same copy and null rules as getDetailCate, applied to includeDetailCate.
	 */
	public ArrayList<String> getIncludeDetailCate() {
		includeDetailCate = new ArrayList<String>();
		JSONArray cateArray = this.getJSONArray("includeDetailCate");
		if(cateArray != null && cateArray.length() > 0){
			try {
				for(int i=0;i<cateArray.length();i++){
					includeDetailCate.add(cateArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return includeDetailCate;
		}
		else{
			return null;
		}
	}

	/**
	 * With a null list, the stored array becomes just objectId. Otherwise objectId is removed and
	 * the rest kept; for example, [a, b, c] with objectId b stores [a, c].
	 */
	public void setIncludeDetailCate(ArrayList<String> arrayList,String objectId) {
			JSONArray array = new JSONArray();
			if(arrayList == null){
				array.put(objectId);
				put("includeDetailCate",array);
			}
			else{
				for(String cate : arrayList){
					if(!cate.equals(objectId)){
						array.put(cate);
					}
				}
				put("includeDetailCate",array);
			}
	}

}
