/*
 * Holds a selected and an unselected value plus a list of FaceItem entries, and derives a list of
 * their URLs on demand.
 */
package com.obbevik.item;

import java.util.ArrayList;
import java.util.List;

public class FaceModel {
	private String select;
	private String unSelect;
	private List<FaceItem> backImageList;
	private List<String> imageList;
	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}
	public String getUnSelect() {
		return unSelect;
	}
	public void setUnSelect(String unSelect) {
		this.unSelect = unSelect;
	}
	public List<FaceItem> getBackImageList() {
		return backImageList;
	}
	public void setBackImageList(List<FaceItem> backImageList) {
		this.backImageList = backImageList;
	}
	/**
	 * Rebuilt from backImageList on each call and ignores the imageList field. Yields null, not an
	 * empty list, when backImageList is null.
	 */
	public List<String> getImageList(){
		List<String> strList = null;
		if(backImageList != null){
			strList = new ArrayList<String>();
			int size = backImageList.size();
			for(int i=0;i<size;i++){
				FaceItem item = backImageList.get(i);
				strList.add(item.getUrl());
			}
		}
		return strList;
	}
}
