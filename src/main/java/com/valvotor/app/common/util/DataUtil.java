package com.valvotor.app.common.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 数据工具类
 */
public class DataUtil {

	/**科目,下标+1为科目编号*/
	private static final String[] SUBJECTS = { "语文", "数学", "英语", "物理",
			"化学", "生物", "政治", "历史", "地理", "体育", "音乐", "美术" };

	/**
	 * 密码输入只允许字母和数字
	 */
	public static final NumberKeyListener pwdKeyListener = new NumberKeyListener() {

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
					.toCharArray();
		}
	};

	/**
	 * 判断不为空:对象不为null,字符串不为""和"null"
	 */
	public static boolean isnotnull(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof String) {
			String str = ((String) obj).trim();
			return !"".equals(str) && !"null".equals(str);
		}
		return true;
	}

	/**
	 * md5加密,返回32位小写
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断手机号码(11位,1开头,第二位3-9)
	 */
	public static boolean isMobileNo(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 科目编号转科目名称
	 */
	public static String toSubjectStrByInt(String subject) {
		for (int i = 0; i < SUBJECTS.length; i++) {
			if (String.valueOf(i + 1).equals(subject)) {
				return SUBJECTS[i];
			}
		}
		return "";
	}
}
