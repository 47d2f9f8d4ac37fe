/*
 * Order record whose shop name comes from the linked store's name, or from the owner's nickname
 * when no store is linked.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("ECOrder")
public class ECOrder extends AVObject {
	public String getShopName(){
		if(getAVObject("store") != null){
			return getAVObject("store").getString("name");
		}
		else{
			return getAVObject("owner").getString("nickName");
		}
	}
}
