package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;

/**
 * 广告详情页(传入type和id)
 */
public class Index_HtmlShow_Activity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_htmlshow);
		initTitleBar();
		initView();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("详情");
	}

	private void initView() {
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(MyInterface.WEBVIEW_HTML + "?type=" + type + "&id=" + id);
	}
}
