/*
 * Shows a web page in a WebView below the base screen's title bar. The title and URL come from two
 * overridable hooks, which by default read the intent's title and url extras.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvotor.app.R;

/**
 * 网页显示(传入title和url)
 */
public class WebViewActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks up the WebView in this layout, so the layout is set before either init
		// call.
		setContentView(R.layout.activity_webview);
		initTitleBar();
		initView();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText(pageTitle());
	}

	protected String pageTitle() {
		return getIntent().getStringExtra("title");
	}

	protected String pageUrl() {
		return getIntent().getStringExtra("url");
	}

	private void initView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(pageUrl());
	}
}
