package com.selbedex.helper;

import java.io.File;

public class FileHelper {
	/**
	 * Bytes of every file below folder, counted recursively; 0 for a missing folder.
	 */
	public static final long getFolderSize(File folder) {
		long size = 0;
		File[] files = (folder == null ? null : folder.listFiles());

		if (files != null) {
			for (File file : files)
				size += (file.isDirectory() ? getFolderSize(file) : file.length());
		}

		return size;
	}
}
