/*
 * HttpRequest's callbacks: the response body, or an error code.
 */
package com.selbedex.http;

public interface OnHttpRequestListener {
	public void onHttpResponse(String response);
	public void onHttpError(int error);
}
