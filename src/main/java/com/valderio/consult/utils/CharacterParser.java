package com.valderio.consult.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（按GB2312一级汉字的拼音分区），其他字符原样保留
 */
public class CharacterParser {

	private static final int[] AREA = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
			0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			buffer.append(letterOf(c));
		}
		return buffer.toString();
	}

	private char letterOf(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length(); i++) {
					if (code >= AREA[i] && code < AREA[i + 1]) {
						return LETTERS.charAt(i);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		return c;
	}
}
