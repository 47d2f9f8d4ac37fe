/*
 * Goods listing (class JYGoods) whose typed accessors map onto keys of the underlying AVObject,
 * plus three in-memory values: a like flag, a like count and a comment count. setLike(AVUser) and
 * setCommentCount fill those values with synchronous server queries, which block the calling
 * thread. Other changes stay local until a save, except addBrowse, which saves itself.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@AVClassName("JYGoods")
public class JYGoodsModel extends AVObject implements Serializable{

	/**
	 * These are kept only in this instance, not as record keys, and stay false and zero until a
	 * like method runs.
	 */
	private boolean isLike = false;
	private int count = 0;
	private int commentCount = 0;//评论数量
	/**
	 * In-memory flag with no key behind it; only its setter changes it.
	 */
	private boolean isFollow;

	public int getCount() {
		return count;
	}

	public boolean isFollow() {
		return isFollow;
	}

	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}

	public JYGoodsModel() {
		super();
	}

	public Double getCostPrice() {
		return this.getDouble("costPrice");
	}

	public void setCostPrice(Double value) {
		this.put("costPrice", value);
	}

	public int getGoodType() {
		return this.getInt("goodType");
	}

	public void setGoodType(int value) {
		this.put("goodType", value);
	}

	public Double getPrice() {
		return this.getDouble("price");
	}

	public void setPrice(Double value) {
		this.put("price", value);
	}

	public Boolean getAccess() {
		return this.getBoolean("access");
	}

	public void setAccess(Boolean value) {
		this.put("access", value);
	}

	public Boolean getRecency() {
		return this.getBoolean("recency");
	}

	public void setRecency(Boolean value) {
		this.put("recency", value);
	}

	public String getContent() {
		return this.getString("content");
	}

	public void setContent(String value) {
		this.put("content", value);
	}

	public String getName() {
		return this.getString("name");
	}

	public void setName(String value) {
		this.put("name", value);
	}

	public String getCateObjectId() {
		return this.getString("cateObjectId");
	}

	public void setCateObjectId(String value) {
		this.put("cateObjectId", value);
	}

	public String getCity() {
		return this.getString("city");
	}

	public void setCity(String value) {
		this.put("city", value);
	}

	public String getDistinct() {
		return this.getString("distinct");
	}

	public void setDistinct(String value) {
		this.put("distinct", value);
	}

	public String getMainCate() {
		return this.getString("mainCate");
	}

	public void setMainCate(String value) {
		this.put("mainCate", value);
	}

	public Double getPostMoney() {
		return this.getDouble("postMoney");
	}

	public void setPostMoney(Double value) {
		this.put("postMoney", value);
	}

	public String getDetailCate() {
		return this.getString("detailCate");
	}

	public void setDetailCate(String value) {
		this.put("detailCate", value);
	}

	public String getProvince() {
		return this.getString("province");
	}

	public void setProvince(String value) {
		this.put("province", value);
	}

	public List<AVFile> getImages() {
		return this.getList("images");
	}

	/**
	 * Never returns null: a missing list gives an empty result. Null files are skipped, so
	 * positions may not match those in getImages.
	 */
	public List<String> getImagesStr(){
		List<AVFile> imageList = getImages();
		List<String> imageStrList = new ArrayList<String>();
		if (imageList == null) {
			return imageStrList;
		}
		for(AVFile imageFile : imageList){
			if (imageFile != null) {
				imageStrList.add(imageFile.getUrl());
			}
		}
		return imageStrList;
	}
	public void setImages(List<AVFile> value) {
		this.put("images", value);
	}

	/**
	 * Falls back to the first entry of images when no banner file is stored.
	 */
	public AVFile getBanner() {
		AVFile file = null;
		if(this.getAVFile("banner") != null){
			file = this.getAVFile("banner");
		}
		else {
			file = getImages().get(0);
		}

		return file;
	}

	public void setBanner(AVFile file){
		this.put("banner", file);
	}

	public AVUser getOwner() {
		return (AVUser) this.getAVObject("owner");
	}

	public void setOwner(AVUser value) {
		this.put("owner", value);
	}

	public Date getPolishDate(){
		return this.getDate("polishDate");
	}

	public void setPolishDate(Date value){
		this.put("polishDate", value);
	}

	public int getBrowse(){
		return this.getInt("browse");
	}
	/**
	 * Takes no value and resets the browse count to zero.
	 */
	public void setBrowse(){
		this.put("browse", 0);
	}

	/**
	 * Uses increment so the server adds one to its own counter instead of overwriting it with a
	 * locally read value. The save runs in the background, and its result is not checked.
	 */
	public void addBrowse(){
		this.increment("browse", 1);
		this.saveInBackground();
	}

	/**
	 * Loads every user in the like relation with a blocking find. count becomes the number found,
	 * and isLike is true only if one of those users has avUser's object id. A query error or an
	 * empty relation gives false and zero, and a null avUser gives false with the real count. For
	 * example, three likers with one match give count 3 and isLike true.
	 */
	public void setLike(AVUser avUser){
		AVQuery<AVUser> avQuery = this.<AVUser>getRelation("like").getQuery();
		List<AVUser> likeUserList = null;
		try {
			likeUserList = avQuery.find();
		} catch (AVException e) {
			isLike = false;
			count = 0;
			return;
		}
		if(likeUserList == null || likeUserList.size()==0){
			isLike = false;
			count = 0;
		}
		else{
			count = likeUserList.size();
			for(AVObject user:likeUserList){
				if(avUser != null && user.getObjectId().equals(avUser.getObjectId())){
					isLike = true;
					return;
				}
			}
			isLike = false;
		}
	}
	public boolean getLike(){
		return isLike;
	}
	/**
	 * Changes the local flag and the "like" relation. Nothing reaches the server until the object
	 * is saved. The cached count follows the change.
	 */
	public void setLike(AVUser avUser, boolean isLike){

		this.isLike = isLike;
		// The count moves by one per call without checking the prior state, so calling twice with
		// true adds two.
		count += isLike ? 1 : -1;
		AVRelation<AVUser> relation = this.getRelation("like");
		if (isLike) {
			relation.add(avUser);
		} else {
			relation.remove(avUser);
		}
	}

	/**
	 * Counts JYComment records whose goods key points at this object, using a blocking count call;
	 * any error leaves zero.
	 */
	public void setCommentCount(){
		AVQuery<AVObject> query = new AVQuery<AVObject>("JYComment");
		query.whereEqualTo("goods", this);
		try {
			commentCount = query.count();
		} catch (AVException e) {
			commentCount = 0;
		}
	}
	public int getCommentCount(){
		return commentCount;
	}

	public void setSold(boolean isSold){
		this.put("sold",isSold);
	}

	public boolean getSold(){
		return this.getBoolean("sold");
	}

	public void setBuyer(AVUser avUser){
		this.put("buyer",avUser);
	}

	public void setOrder(AVObject object){
		this.put("order",object);
	}

}
