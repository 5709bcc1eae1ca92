/*
 * Displays a web page inside the app: onCreate makes a WebView the whole content view and loads
 * the URL from the load_url extra, and the action bar's up arrow acts like the back button.
 */
package com.almevex.client.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the load_url extra.
 */
public class HTMLViewerActivity extends TYActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		setContentView(mWebView);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// 链接在本页面内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("load_url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up is handled as back, which closes the page. The event is still passed to the
			// superclass afterwards.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}
}
