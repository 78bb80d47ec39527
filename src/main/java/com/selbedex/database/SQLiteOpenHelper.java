/*
 * Android open helper that creates each table in the protected tables list by running its ISQLite
 * create statement. On a version change it drops every listed table and recreates them, so stored
 * rows are lost. Tables must be added before the database is first opened, because Android calls
 * onCreate at that point.
 */
package com.selbedex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selbedex.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class SQLiteOpenHelper extends
		android.database.sqlite.SQLiteOpenHelper {
	private static final String TAG = "SQLiteOpenHelper";
	private Context context;

	public Context getContext() {
		return context;
	}

	protected ArrayList<ISQLite> tables;

	public SQLiteOpenHelper(Context context, String databaseFile,
			int databaseVersion) {
		super(context, databaseFile, null, databaseVersion);
		this.context = context;
		this.tables = new ArrayList<ISQLite>();
	}

	public void onCreate(SQLiteDatabase database) {
		Iterator<ISQLite> tablesIterator = tables.iterator();
		while (tablesIterator.hasNext()) {
			database.execSQL(tablesIterator.next().getCreate());
		}
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion);

		Iterator<ISQLite> tablesIterator = tables.iterator();
		while (tablesIterator.hasNext()) {
			database.execSQL("drop table if exists "
					+ tablesIterator.next().getName());
		}

		onCreate(database);
	}
}
