/*
 * Shows the web page from the WebViewUrl extra, with the webTitle extra as the title, and closes
 * from the title bar.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 网页：显示横幅链接的页面，需要传入WebViewUrl、webTitle
 */
public class WebViewActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText(getIntent().getExtras().getString("webTitle"));
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.mWebView);
		// 链接在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// The default WebViewClient set just above keeps taps inside this view; without any
		// client, links would be handed to an external browser.
		mWebView.loadUrl(getIntent().getExtras().getString("WebViewUrl"));
	}
}
