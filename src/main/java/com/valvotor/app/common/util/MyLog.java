package com.valvotor.app.common.util;

import android.util.Log;

/**
 * 打印LOG的类
 */
public class MyLog {
	// Set to true to open all the LOG
	private static boolean isOpen = false;

	public static final String TAG_D = "debug";
	public static final String TAG_I_URL = "url";
	public static final String TAG_I_JSON = "json";
	public static final String TEST_GETINFO = "testinfo";

	/**
	 * 
	 * @param tag
	 *            must have
	 * @param data
	 *            the data can want to print
	 */
	public static void i(String tag, String data) {
		if (isOpen)
			Log.i(tag, data);
	}

	/**
	 * 
	 * @param tag
	 *            must have
	 * @param data
	 *            the data can want to print
	 */
	public static void d(String tag, String data) {
		if (isOpen)
			Log.d(tag, data);
	}
}
