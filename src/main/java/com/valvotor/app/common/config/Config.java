/*
 * App-wide constants: storage paths under external storage, the network failure message, the
 * SharedPreferences file name and its key names. fileInPhone is computed once, when the class is
 * initialised.
 */
package com.valvotor.app.common.config;

import android.os.Environment;

/**
 * 设置类
 */
public class Config {
	/**
	 * 文件存放路径
	 */
	public final static String fileInPhone = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/xiaoboshls";

	/**
	 * 数据返回失敗提示
	 */
	public final static String failString = "连接服务器失败,请检查你的网络";

	/**
	 * 存储文件名
	 */
	public final static String SharedPreferences_valvotor = "valvotor";
	/**
	 * 临时文件存多媒体
	 */
	public final static String fileInPhone_tempimage = fileInPhone + "/tempimage";

	/**
	 * Keys inside the SharedPreferences_valvotor file. MyApplication.logout overwrites the first
	 * two with empty strings.
	 */
	public final static String valvotor_accounts = "valvotor_accounts";
	public final static String valvotor_password = "valvotor_password";
	public final static String valvotor_isfirst = "isfirst";
}
