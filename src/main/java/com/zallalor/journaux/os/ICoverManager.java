/*
 * Callbacks through which CoverManager hands a loaded cover bitmap to its caller.
 */
package com.zallalor.journaux.os;

import android.content.Context;
import android.graphics.Bitmap;

public interface ICoverManager {
	public void setMedia(Bitmap media);
	public void setMediaProgress(int progress);
	public void onMediaError();
	public Context getContext();
}
