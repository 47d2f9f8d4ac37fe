/*
 * Shows the activity_classification_city layout and nothing more; the activity keeps no state or
 * behaviour.
 */
package com.obbevik.ui.samecity;

import android.app.Activity;
import android.os.Bundle;

import com.obbevik.R;

public class ClassificationCityActivity extends Activity {

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification_city);
	}


}
