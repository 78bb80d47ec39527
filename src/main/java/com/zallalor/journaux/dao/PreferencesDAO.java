/*
 * Keeps one serialized Preferences string per user in the helper's key-value preferences, keyed by
 * the user's id as text. find rebuilds a Preferences from that string with fromString.
 */
package com.zallalor.journaux.dao;

import android.content.Context;

import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.selbedex.helper.PreferencesHelper;
import com.selbedex.util.Log;

public class PreferencesDAO {
	
	private Context context;
	
	public PreferencesDAO(Context context) {
		this.context = context;
	}
	
	public final Preferences save(Preferences preferences, User user) {
		Log.d(preferences.toString(), user.toString());
		PreferencesHelper.putString(context, String.valueOf(user.getId()), preferences.toString());
		
		return preferences;
	}
	
	public final void delete(User user) {
		PreferencesHelper.putString(context, String.valueOf(user.getId()), null);
	}
	
	public final Preferences find(User user) {
		// When nothing is stored for the user, the default null is what fromString receives.
		String prefs = PreferencesHelper.getString(context, String.valueOf(user.getId()), null);
		
		Preferences preferences = new Preferences();
		preferences.fromString(prefs);
		Log.d("prefs", preferences.toString());
		
		return preferences;
	}

}
