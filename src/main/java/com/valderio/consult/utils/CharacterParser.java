/*
 * Converts text to pinyin one char at a time through pinyin4j, and hands out a single shared
 * instance from getInstance.
 */
package com.valderio.consult.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（全拼，小写，不带声调；多音字取第一个读音），其他字符原样保留
 */
public class CharacterParser {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		// A fresh format per call shares no mutable state; only the tone type is changed from the
		// library defaults.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder buffer = new StringBuilder();
		// A null chs throws NullPointerException here; an empty string gives an empty result.
		for (char c : chs.toCharArray()) {
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// For a char with no reading, such as a digit or Latin letter, the library gives
				// null and the char itself is kept, so "7ab" comes back unchanged.
				buffer.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
