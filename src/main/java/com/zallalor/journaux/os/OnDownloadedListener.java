/*
 * DownloadTask reports through this whether a magazine file downloaded or failed.
 */
package com.zallalor.journaux.os;

import com.zallalor.journaux.model.Magazine;

public interface OnDownloadedListener {
	public void onDownloaded(Magazine magazine);
	public void onDownloadFailed();
}
