package com.valderio.consult.ui;

import android.app.Activity;

/**
 * Common base of the app's screens; they use only the Activity API.
 */
public class BaseActivity extends Activity {

}
