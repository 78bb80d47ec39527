/*
 * Signals a method code other than GET or POST; run() catches it.
 */
package com.selbedex.http;

public class HttpRequestMethodException extends Exception{
	private static final long serialVersionUID = -1509886725129715807L;

	public HttpRequestMethodException(String message)
	{
		super(message);
	}
}
