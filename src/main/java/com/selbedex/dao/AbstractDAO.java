/*
 * Base data access for one table, described by the subclass's ISQLite and keyed by the column
 * names passed to the constructor. setSQLiteOpenHelper must be called before any query. Each
 * insert, update, delete and select opens the database, runs one statement and then closes the
 * helper, so callers need not open or close it themselves. select hands the cursor to fromCursor
 * for zero or one row and to fromCursors for more, returning either kind as Object.
 */
package com.selbedex.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.selbedex.database.ISQLite;
import com.selbedex.database.SQLiteOpenHelper;
import com.selbedex.util.Log;

import java.util.ArrayList;

public abstract class AbstractDAO {
	private static final String TAG = "AbstractModel";

	protected String[] primaryKeys;
	protected SQLiteDatabase sqliteDatabase;
	protected SQLiteOpenHelper sqliteOpenHelper;

	public void setSQLiteOpenHelper(SQLiteOpenHelper sqliteOpenHelper) {
		this.sqliteOpenHelper = sqliteOpenHelper;
	}

	public AbstractDAO(String... keys) {
		primaryKeys = keys;
	}

	/**
	 * Builds one equality clause per key, in constructor order, e.g. keys id and rev with values 3
	 * and 7 give `id` = 3 and `rev` = 7; values must hold at least as many entries as there are
	 * keys.
	 */
	public final Object findById(long... values) {
		String where = "";

		for (int i = 0; i < primaryKeys.length; ++i)
			where += (i != 0 ? " and " : "") + "`" + primaryKeys[i] + "` = "
					+ values[i];

		return select(getISQLite().getColumns(), where);
	}

	public void open() throws SQLException {
		open(false);
	}

	public void open(boolean readWrite) throws SQLException {
		if (readWrite)
			sqliteDatabase = sqliteOpenHelper.getWritableDatabase();
		else
			sqliteDatabase = sqliteOpenHelper.getReadableDatabase();
	}

	public void close() {
		sqliteOpenHelper.close();
	}

	protected abstract Object fromCursor(Cursor cursor);

	protected abstract ArrayList<Object> fromCursors(Cursor cursor);
	protected abstract ISQLite getISQLite();

	protected long insert(ContentValues values) {
		open(true);
		long id = sqliteDatabase.insert(getISQLite().getName(), null, values);
		close();
		Log.d(TAG, "insert: " + id);

		return id;
	}

	protected void update(ContentValues values, String where) {
		open(true);
		Log.d(TAG, "update: " + where);
		sqliteDatabase.update(getISQLite().getName(), values, where, null);
		close();
	}

	protected void delete(String where) {
		open(true);
		Log.d(TAG, "delete: " + where);
		sqliteDatabase.delete(getISQLite().getName(), where, null);
		close();
	}

	protected Object select(String[] columns, String where) {
		Object model = null;
		try {
			open();

			Log.d(TAG,
					SQLiteQueryBuilder.buildQueryString(false,
							getISQLite().getName(), columns, where, null, null,
							null, null));

			Cursor cursor = sqliteDatabase.query(getISQLite().getName(),
					columns, where, null, null, null, null);
			Log.d(TAG, "Results: " + cursor.getCount());

			// An empty result also goes to fromCursor, so subclasses must handle a cursor with no
			// rows there.
			model = (cursor.getCount() > 1 ? fromCursors(cursor)
					: fromCursor(cursor));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		close();

		return model;
	}
}
