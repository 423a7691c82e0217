// Stand-in for xUtils' HttpException: a network error or a status other than 2xx.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
