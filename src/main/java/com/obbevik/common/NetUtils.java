/*
 * Sends order, payment and parcel-tracking requests to the app's own service, whose base address
 * is read from a system property on every call. Orders go through a blocking HttpURLConnection.
 * Payment and tracking use one shared asynchronous client that reports through the caller's
 * handler.
 */
package com.obbevik.common;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用自己的网络服务：下单、支付、物流。服务地址取自系统属性 obbevik.services（如 http://127.0.0.1:8080）
 */
public class NetUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	private static String getServices() {
		return System.getProperty("obbevik.services");
	}

	/**
	 * 提交订单（阻塞），返回服务器的回复；只用所给地址的路径
	 */
	public static String getOrderNum(String url, String json) throws IOException {
		// Only the path and query of url survive, via URL.getFile, and they are appended to the
		// service base, so the host in url is ignored.
		HttpURLConnection conn = (HttpURLConnection) new URL(getServices() + new URL(url).getFile()).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// getInputStream sends the request and throws IOException for an error status. Because
		// this call blocks, it must run off the main thread.
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("utf-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		// The reply is decoded as UTF-8 only after it is fully gathered, so multi-byte characters
		// split across 1024-byte chunks stay intact.
		return body.toString("utf-8");
	}

	/**
	 * 所给地址换成服务地址，只保留路径
	 */
	public static String getServiceUrl(String url) {
		return getServices() + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * 向支付服务申请支付凭据
	 */
	public static void payGoods(Activity activity, StringEntity entity, AsyncHttpResponseHandler handler) {
		client.post(activity, getServices() + "/pay", entity, "application/json", handler);
	}

	/**
	 * 查询物流
	 */
	public static void getExpress(String companyTag, String postNumber, AsyncHttpResponseHandler handler) {
		client.get(getServices() + "/express?com=" + companyTag + "&nu=" + postNumber, handler);
	}
}
