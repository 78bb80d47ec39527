/*
 * Describes the users table to the shared database helper: its column names, its create statement
 * and its table name.
 */
package com.zallalor.journaux.database;

import com.selbedex.database.ISQLite;

/**
 * Columns in the order UserDAO reads them.
 */
public class UserTable implements ISQLite {
	@Override
	public String[] getColumns() {
		return new String[] { "id", "username", "password", "token", "lock", "connected" };
	}

	@Override
	public String getCreate() {
		// id alone is the key; connected defaults to 0, so a row inserted without it reads as not
		// connected.
		return "create table users (`id` integer primary key, `username` text, `password` text, "
				+ "`token` text, `lock` text, `connected` integer not null default 0)";
	}

	@Override
	public String getName() {
		return "users";
	}
}
