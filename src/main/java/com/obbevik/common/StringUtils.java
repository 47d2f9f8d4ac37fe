/*
 * Static helpers for price rounding, date formatting and shifting, and small string-array checks.
 * None of them keep state between calls.
 */
package com.obbevik.common;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringUtils {

	/**
	 * 价格保留两位小数，如 12.5 得 "12.50"；与语言设置无关，Double.parseDouble 可读回
	 */
	public static String setDoublePrice(double price) {
		// BigDecimal.valueOf starts from the double's decimal text, so 2.675 rounds HALF_UP to
		// "2.68". toPlainString never uses exponent notation.
		return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 价格四舍五入到两位小数
	 */
	public static double setDoublePricetoDouble(double price) {
		// Uses the same rounding but returns a double, so 1.005 becomes 1.01.
		return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 显示用的时间
	 */
	public static String getTime(Date date) {
		// A new formatter is made per call, in the default locale and time zone, so no formatter
		// is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 本地时间按 GMT+0 表示：减去本地时区的偏移
	 */
	public static Date getGMT0Time(Date date) {
		// The offset is taken at that instant, so daylight saving is included. In a zone at UTC+8,
		// 20:00 local becomes a Date that prints as 12:00 locally.
		return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
	}

	/**
	 * 数组的每一项都已填写
	 */
	public static boolean isArrayFull(String[] array) {
		for (String str : array) {
			// An empty array counts as full, and an entry of only spaces counts as filled.
			if (str == null || str.length() == 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isContain(String[] array, String str) {
		for (String item : array) {
			// equals is called on str, so str must not be null. Null entries in the array are
			// simply unequal.
			if (str.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 用分隔符连接数组
	 */
	public static String array2String(String[] array, String separator) {
		StringBuilder builder = new StringBuilder();
		// The separator goes before every item except the first. {"a","b"} with "," gives "a,b",
		// and an empty array gives "".
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(array[i]);
		}
		return builder.toString();
	}

	/**
	 * 卡号存储编码（Base64），decodeCardNum 还原
	 */
	public static String encodeCardNum(String cardNum) {
		return Base64.encodeToString(cardNum.getBytes(), Base64.NO_WRAP);
	}

	public static String decodeCardNum(String encodeNum) {
		return new String(Base64.decode(encodeNum, Base64.NO_WRAP));
	}
}
