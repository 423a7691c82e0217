/*
 * Keeps a context so callers can set this device's JPush alias with a single string.
 */
package com.valvotor.app.vc.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置极光推送别名
 */
public class JPushSetAlias {
	private Context context;

	public JPushSetAlias(Context context) {
		this.context = context;
	}

	public void setAlias(String alias) {
		JPushInterface.setAlias(context, alias);
	}
}
