/*
 * Describes the bookmarks table to the shared database helper: its column names, its create
 * statement and its table name.
 */
package com.zallalor.journaux.database;

import com.selbedex.database.ISQLite;

/**
 * Columns in the order BookmarksDAO reads them.
 */
public class BookmarkTable implements ISQLite {
	@Override
	public String[] getColumns() {
		return new String[] { "magazineId", "magazineIssue", "pageNumber", "user" };
	}

	@Override
	public String getCreate() {
		// The four columns together form the key, so one row per page, issue, magazine and user; a
		// second row for the same page and user conflicts with the key.
		return "create table bookmarks (`magazineId` integer, `magazineIssue` integer, `pageNumber` integer, "
				+ "`user` integer, primary key (`magazineId`, `magazineIssue`, `pageNumber`, `user`))";
	}

	@Override
	public String getName() {
		return "bookmarks";
	}
}
