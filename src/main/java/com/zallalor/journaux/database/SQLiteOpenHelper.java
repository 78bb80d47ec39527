/*
 * Names the app's database file and version and registers the app's table descriptions with the
 * shared helper.
 */
package com.zallalor.journaux.database;

import android.content.Context;

/**
 * The app's database with its three tables.
 */
public class SQLiteOpenHelper extends com.selbedex.database.SQLiteOpenHelper {
	private static final String DATABASE_FILE = "journaux.db";
	private static final int DATABASE_VERSION = 1;

	public SQLiteOpenHelper(Context context) {
		super(context, DATABASE_FILE, DATABASE_VERSION);
		// The tables are registered in this order: users, magazines, bookmarks.
		tables.add(new UserTable());
		tables.add(new MagazineTable());
		tables.add(new BookmarkTable());
	}
}
