/*
 * Opens the web page screen on a fixed detail page, with a constant title and a URL built from the
 * intent's type and id extras.
 */
package com.valvotor.app.vc.activity;

import com.valvotor.app.common.myinterface.MyInterface;

/**
 * 广告详情页(传入type和id)
 */
public class Index_HtmlShow_Activity extends WebViewActivity {

	@Override
	protected String pageTitle() {
		return "详情";
	}

	@Override
	protected String pageUrl() {
		return MyInterface.WEBVIEW_HTML + "?type=" + getIntent().getStringExtra("type") + "&id="
				+ getIntent().getStringExtra("id");
	}
}
