/*
 * Serializable holder that pairs a stored object id with an image path, set through either
 * constructor or the setters.
 */
package com.obbevik.item;

import java.io.Serializable;

public class EmptyAVFile implements Serializable {
	private String objectId;
	private String imagePath;
	public String getObjectId() {
		return objectId;
	}


	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}


	public String getImagePath() {
		return imagePath;
	}


	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


	public EmptyAVFile(String objectId, String imagePath){
		this.objectId = objectId;
		this.imagePath = imagePath;
	}
	/**
	 * The no-argument form leaves both fields null until they are set.
	 */
	public EmptyAVFile(){
		
	}

}
