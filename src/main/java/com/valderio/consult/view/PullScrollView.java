/*
 * Plain ScrollView that also declares OnTurnListener, a no-argument callback; this class itself
 * never calls it.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView，外加翻页回调接口
 */
public class PullScrollView extends ScrollView {

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTurnListener {
		void onTurn();
	}
}
