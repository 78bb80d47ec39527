/*
 * Maps Bookmark objects to and from a table whose rows are identified by magazine id, issue, page
 * number and user. Every filter is built as a WHERE string and handed to the inherited select,
 * update, insert or delete. The finders pass the table's full column list to select. fromCursor
 * and fromCursors turn a cursor into one Bookmark or a list, and save checks for an existing row
 * before choosing update or insert.
 */
package com.zallalor.journaux.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallalor.journaux.database.BookmarkTable;
import com.zallalor.journaux.database.SQLiteOpenHelper;
import com.zallalor.journaux.model.Bookmark;
import com.selbedex.dao.AbstractDAO;
import com.selbedex.database.ISQLite;

import java.util.ArrayList;

public class BookmarksDAO extends AbstractDAO {

	public BookmarksDAO(Context context) {
		// Passes the same four column names that findById, save and delete combine in their
		// filters.
		super("magazineId", "magazineIssue", "pageNumber", "user");
		setSQLiteOpenHelper(new SQLiteOpenHelper(context));
	}

	@Override
	protected final ISQLite getISQLite() {
		return new BookmarkTable();
	}
	
	public final ArrayList<Bookmark> findAll() {
		Object obj = select(getISQLite().getColumns(), null);
		// select may return a single Bookmark instead of a list; wrapping it in a one-element list
		// keeps the cast below valid.
		if(obj instanceof Bookmark) {
			ArrayList<Bookmark> list = new ArrayList<Bookmark>();
			list.add((Bookmark) obj);
			obj = list;
		}
		
		return (ArrayList<Bookmark>) obj;
	}
	
	public final ArrayList<Bookmark> findByUser(long userId) {
		Object obj = select(getISQLite().getColumns(), new StringBuilder()
									.append("`user` = ")
									.append(userId).toString());
		if(obj instanceof Bookmark) {
			ArrayList<Bookmark> list = new ArrayList<Bookmark>();
			list.add((Bookmark) obj);
			obj = list;
		}
		
		return (ArrayList<Bookmark>) obj;
	}
	
	public final Bookmark findById(long id, long issue, long page, long userId) {
		// Matching all four columns picks out one bookmark; for example (3, 12, 7, 1) gives
		// `magazineId` = 3 and `magazineIssue` = 12 and `pageNumber` = 7 and `user` = 1. The cast
		// expects select to yield a single Bookmark or null here.
		return (Bookmark) select(getISQLite().getColumns(), new StringBuilder()
											.append("`magazineId` = ")
											.append(id)
											.append(" and `magazineIssue` = ")
											.append(issue)
											.append(" and `pageNumber` = ")
											.append(page)
											.append(" and `user` = ")
											.append(userId)
											.toString());
	}
	
	public ArrayList<Bookmark> findByIdAndIssueAndUser(long id, long issue,
			long user) {
		Object obj = select(getISQLite().getColumns(), new StringBuilder()
				.append("`magazineId` = ").append(id)
				.append(" and `magazineIssue` = ").append(issue)
				.append(" and `user` = ").append(user)
				.toString());

		if (obj instanceof Bookmark) {
			ArrayList<Bookmark> list = new ArrayList<Bookmark>();
			list.add((Bookmark) obj);
			obj = list;
		}

		return (ArrayList<Bookmark>) obj;
	}
	
	public final Bookmark save(Bookmark bookmark) {
		ContentValues values = new ContentValues(4);
		values.put("`magazineId`", bookmark.getMagazineId());
		values.put("`magazineIssue`", bookmark.getMagazineIssue());
		values.put("`pageNumber`", bookmark.getPageNumber());
		values.put("`user`", bookmark.getUser());
		
		// An existing row with the same four values is updated, otherwise a new row is inserted.
		// Every stored column is part of the filter, so the update writes back the values already
		// there.
		if(findById(bookmark.getMagazineId(), bookmark.getMagazineIssue(), 
				bookmark.getPageNumber(), bookmark.getUser()) != null) {
			update(values, new StringBuilder()
					.append("`magazineId` = ")
					.append(bookmark.getMagazineId())
					.append(" and `magazineIssue` = ")
					.append(bookmark.getMagazineIssue())
					.append(" and `pageNumber` = ")
					.append(bookmark.getPageNumber())
					.append(" and `user` = ")
					.append(bookmark.getUser())
					.toString());
		} else insert(values);
		
		return bookmark;
	}
	
	public final void delete(long magazineId, long magazineIssue, long pageNumber, long userId) {
		delete(new StringBuilder()
			.append("`magazineId` = ")
			.append(magazineId)
			.append(" and `magazineIssue` = ")
			.append(magazineIssue)
			.append(" and `pageNumber` = ")
			.append(pageNumber)
			.append(" and `user` = ")
			.append(userId)
			.toString());
	}
	
	public final void deleteByUser(long userId) {
		delete(new StringBuilder().append("`user` = ").append(userId).toString());
	}
	
	@Override
	protected final Bookmark fromCursor(Cursor c) {
		Bookmark bookmark = null;

		// An empty cursor yields null; with several rows only the first is read, and the cursor is
		// closed on both paths.
		if (c.getCount() > 0) {
			bookmark = new Bookmark();

			c.moveToFirst();			
			// Reads by position, so the selected columns must come as magazineId, magazineIssue,
			// pageNumber, user.
			bookmark.setMagazineId(c.getLong(0));
			bookmark.setMagazineIssue(c.getLong(1));
			bookmark.setPageNumber(c.getLong(2));
			bookmark.setUser(c.getLong(3));
		}
		
		c.close();
		
		return bookmark;
	}
	
	@Override
	protected final ArrayList<Object> fromCursors(Cursor c) {
		ArrayList<Object> bookmarksList = new ArrayList<Object>();
		
		// Starting before the first row, moveToNext visits each row once, so an empty cursor gives
		// an empty list rather than null.
		while(c.moveToNext()) {
			Bookmark bookmark = new Bookmark();
			
			bookmark.setMagazineId(c.getLong(0));
			bookmark.setMagazineIssue(c.getLong(1));
			bookmark.setPageNumber(c.getLong(2));
			bookmark.setUser(c.getLong(3));
			
			bookmarksList.add(bookmark);
		}
		
		c.close();
		
		return bookmarksList;
	}

}
