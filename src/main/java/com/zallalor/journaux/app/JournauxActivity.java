/*
 * Base activity that asks for the user's code again when the app comes back to the front, and
 * applies the saved orientation setting on each resume. A pause flag kept in the shared Session
 * singleton decides whether a resume prompts. onCreate, back presses and configuration changes
 * clear the flag, and every onResume sets it.
 */
package com.zallalor.journaux.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.zallalor.journaux.dao.PreferencesDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.util.Session;
import com.selbedex.app.Activity;

public abstract class JournauxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A newly created activity starts with the flag clear, so opening it from another screen does
	// not prompt.
	Session.getInstance().setOnPause(false);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The flag was set by an earlier onResume and has not been cleared since, so this is a return
	// to the front. A session user must be set at this point.
	if (Session.getInstance().isOnPause()) {
	    UserDAO userdao = new UserDAO(this);
	    User user = (User) userdao
		    .findById(Session.getInstance().getUser().getId());
	    if (user != null && user.getLock() != null) {
		
	    Intent intent = new Intent(this, Password.class);
	    intent.putExtra("passtype", "connect");
	    startActivity(intent);
	}
	    }
	// The flag is set after the check, so the next resume prompts unless a create, a back press or
	// a configuration change clears it first.
	Session.getInstance().setOnPause(true);

	PreferencesDAO preferencesDAO = new PreferencesDAO(this);
	Preferences preferences = preferencesDAO.find(Session.getInstance()
		.getUser());
	// The stored orientation applies only while locking is on; otherwise the sensor decides.
	if (preferences.isLockorientation()) {
	    this.setRequestedOrientation(preferences.getOrientation());
	    Log.d("orientation", "orientation locked: " + preferences.getOrientation());
	} else {
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	// This runs after the activity is finished, so the screen that comes back resumes with the
	// flag clear and shows no prompt.
	Session.getInstance().setOnPause(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	Session.getInstance().setOnPause(false);
    }

}
