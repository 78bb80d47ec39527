/*
 * Supplies a Context and receives a result object or an integer error code.
 */
package com.selbedex.http;

import android.content.Context;

public interface OnServiceListener {
	public Context getContext();
	public void onServiceResponse(Object object);
	public void onServiceError(int error);
}
