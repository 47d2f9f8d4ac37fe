/*
 * Parsed parcel-tracking reply: an error code, a status and a list of text records with times.
 */
package com.obbevik.item;

import java.util.List;

/**
 * 物流查询结果（Gson解析）
 */
public class FlowModel {
	/**
	 * Gson matches JSON keys to these field names, so renaming a field stops it from being filled.
	 */
	private int errCode;
	private int status;
	private List<Data> data;

	public int getErrCode() {
		return errCode;
	}

	public int getStatus() {
		return status;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * 一条物流记录
	 */
	public static class Data {
		public String content;
		public String time;
	}
}
