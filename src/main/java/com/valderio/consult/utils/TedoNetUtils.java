package com.valderio.consult.utils;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TedoNetUtils {

	public static final String URL_PREFIX = "http://test.sample-host.example/api.php/Information/";
	public static final String IMAGE_PREFIX = "http://test.sample-host.example";
	
	/**
	 * One client is shared by every request. Its 10,000 ms timeout is set once, when the class
	 * loads.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();  
	
	static{
		client.setTimeout(10000);
	};
	
	/**
	 * Paths are relative to URL_PREFIX.
	 */
	private static void doPost(String url,RequestParams pathram,AsyncHttpResponseHandler asy){
		client.post(URL_PREFIX+url, pathram, asy);
	}
	
	private static void doGet(String url,AsyncHttpResponseHandler asy){
		client.get(URL_PREFIX+url, asy);
	}
	
	/**
	 * 获取城市、经度纬度信息
	 */
	public static void getLocation(String address,AsyncHttpResponseHandler asy){
		// Calls the geocoding service, not through URL_PREFIX, and asks for a JSON reply. The
		// service's base address comes from the system property obbevik.services.
		String url = "http://api.map.baidu.com/geocoder/v2/?address="+Uri.encode(address)+"&output=json&ak=YOUR_BAIDU_AK";
		client.get(System.getProperty("obbevik.services") + url.substring(url.indexOf("/geocoder")), asy);
	}
}
