// Stand-in for JPush's JPushInterface: no push service runs; setAlias keeps the alias, readable
// with getAlias.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void setAlias(Context context, String alias) {
		JPushInterface.alias = alias;
	}

	public static String getAlias() {
		return alias;
	}
}
