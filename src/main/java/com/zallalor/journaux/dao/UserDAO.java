/*
 * Persists User accounts with id, username, password, token, lock and a connected flag, building
 * string WHERE clauses for the inherited select, update, insert and delete. The single-user
 * finders cast select's result to User, and findAll wraps a lone User into a list. save updates
 * when a row with the user's id exists, and otherwise inserts and copies the new id onto the User.
 */
package com.zallalor.journaux.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallalor.journaux.database.SQLiteOpenHelper;
import com.zallalor.journaux.database.UserTable;
import com.zallalor.journaux.model.User;
import com.selbedex.dao.AbstractDAO;
import com.selbedex.database.ISQLite;

import java.util.ArrayList;

public class UserDAO extends AbstractDAO {

	public UserDAO(Context context) {
		super("id");
		setSQLiteOpenHelper(new SQLiteOpenHelper(context));
	}

	@Override
	protected final ISQLite getISQLite() {
		return new UserTable();
	}
	
	public final User findByUsername(String username) {
		// quotes are doubled so the value stays inside the SQL string literal
		return (User) select(getISQLite().getColumns(), new StringBuilder()
									.append("`username` = '")
									.append(String.valueOf(username).replace("'", "''")).append("'").toString());
	}
	
	public final User findByToken(String token) {
		// String.valueOf turns a null token into the text null, so the query then looks for that
		// literal value.
		return (User) select(getISQLite().getColumns(), new StringBuilder()
									.append("`token` = '")
										.append(String.valueOf(token).replace("'", "''")).append("'").toString());
	}
	
	public final User findByConnected(boolean connected) {
		// Compared as 1 or 0; fromCursor likewise reads only 1 as connected.
		int cnt = (connected ? 1 : 0);
		return (User) select(getISQLite().getColumns(), new StringBuilder()
									.append("`connected` = '")
									.append(cnt).append("'").toString());
	}
	
	public final ArrayList<User> findAll() {
		Object obj = select(getISQLite().getColumns(), null);
		
		if(obj instanceof User) {
			ArrayList<User> userList = new ArrayList<User>();
			userList.add((User) obj);
			obj = userList;
		}
		
		return (ArrayList<User>) obj;
	}

	public final User save(User user) {
		ContentValues values = new ContentValues(6);
		values.put("`id`", user.getId());
		values.put("`username`", user.getUsername());
		values.put("`password`", user.getPassword());
		values.put("`token`", user.getToken());
		values.put("`lock`", user.getLock());
		values.put("`connected`", user.isConnected());
		
		if(findById(user.getId()) != null) {
			update(values, new StringBuilder().append("`id` = ")
									.append(user.getId()).toString());
		} else {
			// The value returned by insert becomes the user's id, so callers see the new key on
			// the returned object.
			long id = insert(values);
			user.setId(id);
		}
		
		return user;
	}
	
	public final void delete(long userId) {
		delete(new StringBuilder().append("`id` = ").append(userId).toString());
	}
	
	@Override
	protected final User fromCursor(Cursor c) {
		User user = null;

		if (c.getCount() > 0) {
			user = new User();

			c.moveToFirst();			
			// Positional reads assume the selected columns come as id, username, password, token,
			// lock, connected, the order save writes them in.
			user.setId(c.getLong(0));
			user.setUsername(c.getString(1));
			user.setPassword(c.getString(2));
			user.setToken(c.getString(3));
			user.setLock(c.getString(4));
			user.setConnected(c.getInt(5) == 1);
		}
		
		c.close();
		
		return user;
	}
	
	@Override
	protected final ArrayList<Object> fromCursors(Cursor c) {
		ArrayList<Object> userList = new ArrayList<Object>();
		
		// Each row becomes one User; no rows give an empty list, and the cursor is closed after
		// the loop.
		while(c.moveToNext()) {
			User user = new User();
			
			user.setId(c.getLong(0));
			user.setUsername(c.getString(1));
			user.setPassword(c.getString(2));
			user.setToken(c.getString(3));
			user.setLock(c.getString(4));
			user.setConnected(c.getInt(5) == 1);
			
			userList.add(user);
		}
		
		c.close();
		
		return userList;
	}

}
