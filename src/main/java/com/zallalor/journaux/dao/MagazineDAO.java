/*
 * Stores Magazine records, one row per id, issue and user, with title, date, purchase, cover,
 * password and three flags. Finders build WHERE clauses as strings for the inherited select, and
 * the list finders wrap a lone Magazine result in a one-element list. Flags are written as
 * booleans and read back as true only when the stored int equals the matching Magazine constant.
 */
package com.zallalor.journaux.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallalor.journaux.database.MagazineTable;
import com.zallalor.journaux.database.SQLiteOpenHelper;
import com.zallalor.journaux.model.Magazine;
import com.selbedex.dao.AbstractDAO;
import com.selbedex.database.ISQLite;

import java.util.ArrayList;

public class MagazineDAO extends AbstractDAO {

	public MagazineDAO(Context context) {
		super("id", "issue");
		setSQLiteOpenHelper(new SQLiteOpenHelper(context));
	}

	@Override
	protected final ISQLite getISQLite() {
		return new MagazineTable();
	}
	
	public final ArrayList<Magazine> findRequested() {
		// Selects magazines whose requested column equals Magazine.REQUESTED, the same constant
		// fromCursor uses to read that flag back as true.
		Object obj = select(getISQLite().getColumns(), new StringBuilder()
				.append("`requested` = ")
				.append(Magazine.REQUESTED).toString());
		
		// A single Magazine from select is wrapped so the list cast below holds.
		if(obj instanceof Magazine) {
			ArrayList<Magazine> list = new ArrayList<Magazine>();
			list.add((Magazine) obj);
			obj = list;
		}
		
		return (ArrayList<Magazine>) obj;
	}
	
	public final ArrayList<Magazine> findAll() {
		Object obj = select(getISQLite().getColumns(), null);
		
		if(obj instanceof Magazine) {
			ArrayList<Magazine> list = new ArrayList<Magazine>();
			list.add((Magazine) obj);
			obj = list;
		}
		
		return (ArrayList<Magazine>) obj;
	}
	
	public final ArrayList<Magazine> findByUser(long userId) {
		Object obj = select(getISQLite().getColumns(), new StringBuilder()
									.append("`user` = ")
									.append(userId).toString());
		if(obj instanceof Magazine) {
			ArrayList<Magazine> list = new ArrayList<Magazine>();
			list.add((Magazine) obj);
			obj = list;
		}
		
		return (ArrayList<Magazine>) obj;
	}
	
	public final Magazine findByIdAndIssueAndUser(long id, long issue, long userId) {
		// The cast expects select to yield one Magazine or null for this filter; for example (5,
		// 2, 1) gives `id` = 5 and `issue` = 2 and `user` = 1.
		return (Magazine) select(getISQLite().getColumns(), new StringBuilder()
											.append("`id` = ")
											.append(id)
											.append(" and `issue` = ")
											.append(issue)
											.append(" and `user` = ")
											.append(userId)
											.toString());
	}
	
	public final Magazine save(Magazine magazine) {
		// Capacity 11 matches the eleven columns put below, in the same order that fromCursor
		// reads by position 0 to 10.
		ContentValues values = new ContentValues(11);
		values.put("`id`", magazine.getId());
		values.put("`issue`", magazine.getIssue());
		values.put("`title`", magazine.getTitle());
		values.put("`date`", magazine.getDate());
		values.put("`purchase`", magazine.getPurchase());
		// The three flags are stored from booleans; reads turn them back by comparing the int with
		// AVAILABLE, REQUESTED and NOTIFY.
		values.put("`available`", magazine.isAvailable());
		values.put("`requested`", magazine.isRequested());
		values.put("`cover`", magazine.getCover());
		values.put("`password`", magazine.getPassword());
		values.put("`notify`", magazine.isNotify());
		values.put("`user`", magazine.getUser());
		
		// Existence is checked with the two-argument findById on id and issue, while the update
		// filter also includes user.
		if(findById(magazine.getId(), magazine.getIssue()) != null) {
			update(values, new StringBuilder()
					.append("`id` = ")
					.append(magazine.getId())
					.append(" and `issue` = ")
					.append(magazine.getIssue())
					.append(" and `user` = ")
					.append(magazine.getUser())
					.toString());
		} else insert(values);
		
		return magazine;
	}
	
	public final void delete(long magazineId, long magazineIssue, long userId) {
		delete(new StringBuilder()
			.append("`id` = ")
			.append(magazineId)
			.append(" and `issue` = ")
			.append(magazineIssue)
			.append(" and `user` = ")
			.append(userId)
			.toString());
	}
	
	public final void deleteByUser(long userId) {
		delete(new StringBuilder().append("`user` = ").append(userId).toString());
	}

	@Override
	protected final Magazine fromCursor(Cursor c) {
		Magazine magazine = null;

		// An empty cursor gives null; otherwise only the first row is read, and the cursor is
		// closed either way.
		if (c.getCount() > 0) {
			magazine = new Magazine();

			c.moveToFirst();			
			magazine.setId(c.getLong(0));
			magazine.setIssue(c.getLong(1));
			magazine.setTitle(c.getString(2));
			magazine.setDate(c.getString(3));
			magazine.setPurchase(c.getString(4));
			magazine.setAvailable(c.getInt(5) == Magazine.AVAILABLE);
			magazine.setRequested(c.getInt(6) == Magazine.REQUESTED);
			magazine.setCover(c.getString(7));
			magazine.setPassword(c.getString(8));
			magazine.setNotify(c.getInt(9) == Magazine.NOTIFY);
			magazine.setUser(c.getLong(10));
		}
		
		c.close();
		
		return magazine;
	}
	
	@Override
	protected final ArrayList<Object> fromCursors(Cursor c) {
		ArrayList<Object> magazineList = new ArrayList<Object>();
		
		// Each row becomes one Magazine; an empty cursor gives an empty list, and the cursor is
		// closed after the loop.
		while(c.moveToNext()) {
			Magazine magazine = new Magazine();
			
			magazine.setId(c.getLong(0));
			magazine.setIssue(c.getLong(1));
			magazine.setTitle(c.getString(2));
			magazine.setDate(c.getString(3));
			magazine.setPurchase(c.getString(4));
			magazine.setAvailable(c.getInt(5) == Magazine.AVAILABLE);
			magazine.setRequested(c.getInt(6) == Magazine.REQUESTED);
			magazine.setCover(c.getString(7));
			magazine.setPassword(c.getString(8));
			magazine.setNotify(c.getInt(9) == Magazine.NOTIFY);
			magazine.setUser(c.getLong(10));
			
			magazineList.add(magazine);
		}
		
		c.close();
		
		return magazineList;
	}

}
