/*
 * Holds one bank card's details as plain fields and converts them to org.json objects. Both
 * converters read the card through getEncodeNumber, so the cardNumber field itself never reaches
 * JSON; toJSONObject drops an empty sub-bank, while list2JSONArray always writes it.
 */
package com.obbevik.item;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankModel implements Serializable {
	private String bankName;
	private String subBank;
	private String cardNumber;
	/**
	 * This alternate form of the card number, not cardNumber, is what both converters emit under
	 * the cardNumber key.
	 */
	private String encodeNumber;
	private String ownerNamer;
	private String aphoneNumber;

	public String getAphoneNumber() {
		return aphoneNumber;
	}

	public void setAphoneNumber(String aphoneNumber) {
		this.aphoneNumber = aphoneNumber;
	}

	public String getEncodeNumber() {
		return encodeNumber;
	}

	public void setEncodeNumber(String encodeNumber) {
		this.encodeNumber = encodeNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getOwnerNamer() {
		return ownerNamer;
	}

	public void setOwnerNamer(String ownerNamer) {
		this.ownerNamer = ownerNamer;
	}
	/**
	 * Returns null rather than an empty array for a null or empty list, so callers must check for
	 * null. Any JSONException also yields null and discards the entries already built.
	 */
	public static JSONArray list2JSONArray(List<BankModel> list){
		if(list ==null || list.size() == 0){
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		int size = list.size();
		try{
		for(int i=0;i<size;i++){
			JSONObject obj = new JSONObject();
			obj.put("bankName", list.get(i).getBankName());
			obj.put("subBank", list.get(i).getSubBank());
			obj.put("cardNumber", list.get(i).getEncodeNumber());
			obj.put("ownerNamer", list.get(i).getOwnerNamer());
			obj.put("aphoneNumber", list.get(i).getAphoneNumber());
			jsonArray.put(obj);  
		}
		}
		catch(JSONException e){
			return null;
		}
		return jsonArray;
	}
	/**
	 * Requires a non-null bank and returns null if JSONObject.put throws.
	 */
	public static JSONObject toJSONObject(BankModel bank){
		JSONObject object = new JSONObject();
		try{
			object.put("bankName", bank.getBankName());
			object.put("cardNumber", bank.getEncodeNumber());
			object.put("ownerNamer", bank.getOwnerNamer());
			object.put("aphoneNumber", bank.getAphoneNumber());
			// A null or empty sub-bank leaves the key out entirely instead of writing an empty
			// value.
			if(bank.getSubBank() !=null && !TextUtils.isEmpty(bank.getSubBank())){
				object.put("subBank", bank.getSubBank());
			}
		}
		catch(JSONException e){
			return null;
		}
		return object;
	}
	/**
	 * Includes only four fields; subBank and encodeNumber do not appear in the text.
	 */
	public String toString() {
		return "BankModel{" +
				"bankName='" + bankName + '\'' +
				", cardNumber='" + cardNumber + '\'' +
				", ownerNamer='" + ownerNamer + '\'' +
				", aphoneNumber='" + aphoneNumber + '\'' +
				'}';
	}

	public void setSubBank(String subBank) {
		this.subBank = subBank;
	}

	public String getSubBank() {
		return subBank;
	}
}
