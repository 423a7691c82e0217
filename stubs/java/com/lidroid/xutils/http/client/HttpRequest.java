// Stand-in for xUtils' HttpRequest: only the HTTP method names that the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
