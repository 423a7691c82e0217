// Stand-in for JPush's JPushInterface: no push service runs; setAlias keeps the alias, readable
// with getAlias, and answers the callback (if any) with success.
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

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias() {
		return alias;
	}
}
