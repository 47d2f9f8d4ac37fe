/*
 * Typed accessors over an AVObject registered under the class name ECGoods. Every getter and
 * setter reads or writes one named key in the object's own field map instead of a Java field, so a
 * value set here is the one later read back under the same key. The two Str helpers turn the
 * stored file lists into lists of URL strings.
 */
package com.valderio.consult.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@AVClassName("ECGoods")
public class ECGoods extends AVObject implements Serializable {
    public Double getSellPrice() {
        return getDouble("sellPrice");
    }

    public void setSellPrice(Double value) {
        put("sellPrice", value);
    }

    public List<AVFile> getDetailInfo() {
		return getList("detailInfo");
	}

    /**
     * Builds a fresh list of URLs from the detailInfo files. A missing list gives an empty list
     * rather than null, and null entries are skipped, so three stored files with one null yield
     * two URLs in their stored order.
     */
    public List<String> getDetailInfoStr(){
        List<AVFile> avFiles = getDetailInfo();
        List<String> detailInfoList = new ArrayList<String>();
        if(avFiles == null){
            return detailInfoList;
        }
        for(AVFile file : avFiles){
            if(file!=null){
                detailInfoList.add(file.getUrl());
            }
        }
        return detailInfoList;
    }

	public void setDetailInfo(List<AVFile> value) {
        put("detailInfo", value);
    }

    public Double getGoodType() {
        return getDouble("goodType");
    }

    public void setGoodType(Double value) {
        put("goodType", value);
    }

    public List<AVFile> getDetailInfo_2() {
        return getList("detailInfo_2");
    }

    /**
     * Same conversion for the detailInfo_2 key. The two helpers share no code, so a change to one
     * is not applied to the other.
     */
    public List<String> getDetailInfo_2Str(){
        List<AVFile> avFiles = getDetailInfo_2();
        List<String> detailInfoList = new ArrayList<String>();
        if(avFiles == null){
            return detailInfoList;
        }
        for(AVFile file : avFiles){
            if(file!=null){
                detailInfoList.add(file.getUrl());
            }
        }
        return detailInfoList;
    }

    public void setDetailInfo_2(List<AVFile> value) {
        put("detailInfo_2", value);
    }

    public int getSoldNum() {
        return getInt("soldNum");
    }

    public void setSoldNum(int value) {
        put("soldNum", value);
    }

    /**
     * Both overloads write the same store key. An AVUser argument picks this more specific
     * overload, and the class has no matching getter.
     */
    public void setStore(AVUser value) {
        put("store", value);
    }

    public void setStore(AVObject value) {
        put("store", value);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String value) {
        put("name", value);
    }

    public String getGoodsAddr() {
        return getString("goodsAddr");
    }

    public void setGoodsAddr(String value) {
        put("goodsAddr", value);
    }

    public AVFile getGoodsBanner() {
        return getAVFile("goodsBanner");
    }

    public void setGoodsBanner(AVFile value) {
        put("goodsBanner", value);
    }

    public int getStatus() {
        return getInt("status");
    }

    public void setStatus(int value) {
        put("status", value);
    }

    public Double getPrice() {
        return getDouble("price");
    }

    /**
     * Writes the price key that getPrice reads; the class has no setPrice.
     */
    public void setGoods(Double value) {
        put("price", value);
    }

    public int getGoodsNum() {
        return getInt("goodsNum");
    }

    public void setGoodsNum(int value) {
    	put("goodsNum", value);
    }

    public Double getPostPrice() {
        return getDouble("postPrice");
    }

    public void setPostPrice(int value) {
        put("postPrice", value);
    }

}
