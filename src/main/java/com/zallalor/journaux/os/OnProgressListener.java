/*
 * Receives DownloadTask's percentage of bytes read, passed on from onProgressUpdate.
 */
package com.zallalor.journaux.os;

public interface OnProgressListener {
	public void onProgress(int progress);
}
