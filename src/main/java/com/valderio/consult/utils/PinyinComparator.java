/*
 * Orders StoreModel items by their sort letters and places "#" entries after all others. Two "#"
 * entries compare equal.
 */
package com.valderio.consult.utils;

import com.valderio.consult.model.StoreModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<StoreModel> {
	public int compare(StoreModel o1, StoreModel o2) {
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
