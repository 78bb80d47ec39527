/*
 * Describes the magazines table to the shared database helper: its column names, its create
 * statement and its table name.
 */
package com.zallalor.journaux.database;

import com.selbedex.database.ISQLite;

/**
 * Columns in the order MagazineDAO reads them.
 */
public class MagazineTable implements ISQLite {
	@Override
	public String[] getColumns() {
		return new String[] { "id", "issue", "title", "date", "purchase", "available", "requested",
				"cover", "password", "notify", "user" };
	}

	@Override
	public String getCreate() {
		// The available, requested and notify flags are stored as integers and the dates as text;
		// the key of id, issue and user keeps one row per issue for each user.
		return "create table magazines (`id` integer, `issue` integer, `title` text, `date` text, "
				+ "`purchase` text, `available` integer, `requested` integer, `cover` text, "
				+ "`password` text, `notify` integer, `user` integer, primary key (`id`, `issue`, `user`))";
	}

	@Override
	public String getName() {
		return "magazines";
	}
}
