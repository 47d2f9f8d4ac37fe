// Billing stand-in for the payment service: finishes at once answering "pay_result" = "cancel" (unpaid); only a test may set payResult to "success".
package com.obbevik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

	public static String payResult = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
