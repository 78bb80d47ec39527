/*
 * Describes one table: its columns, CREATE statement and name.
 */
package com.selbedex.database;

public interface ISQLite {
	String[] getColumns();

	String getCreate();

	String getName();
}
