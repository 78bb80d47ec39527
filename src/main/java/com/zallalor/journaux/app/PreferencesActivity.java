/*
 * Settings screen that shows the account name, the app version and the size of the app's external
 * files folder. It offers checkboxes for textual search, links and orientation lock, and links
 * into Password to turn the code on, change it or turn it off. A logout button sends the stored
 * token to UserService; the service response clears the session user and returns to Home. Each
 * checkbox change is saved at once in onCheckedChanged, which also works out and applies the
 * orientation to lock. onResume reloads the stored preferences each time, so the password links
 * show what Password saved.
 */
package com.zallalor.journaux.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalor.journaux.R;
import com.zallalor.journaux.dao.PreferencesDAO;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.services.UserService;
import com.zallalor.journaux.util.Session;
import com.selbedex.app.OnHomeAsUpListener;
import com.selbedex.helper.FileHelper;
import com.selbedex.helper.IntentHelper;
import com.selbedex.http.OnServiceListener;

public class PreferencesActivity extends JournauxActivity implements
	OnHomeAsUpListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
	OnServiceListener {

    private CheckBox checkboxtextualresearch;
    private CheckBox checkboxactivatelinks;
    private CheckBox checkboxlockorientation;
    private LinearLayout llpwd;
    private int orientation;
    private TextView textviewchangepwd;
    private TextView textviewdisablepwd;
    private TextView textviewactivatepwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setOnHomeAsUpListener(this);
	setContentView(R.layout.preferences);

	User user = Session.getInstance().getUser();

	TextView textviewemail = (TextView) findViewById(R.id.tvemail);
	textviewemail.setText(user.getUsername());

	TextView textviewversion = (TextView) findViewById(R.id.tvversion);
	try {
	    textviewversion.setText(getPackageManager().getPackageInfo(
		    getPackageName(), 0).versionName);
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}

	TextView textviewspace = (TextView) findViewById(R.id.tvspace);

	// The size in bytes is divided by 1024 until it falls below 1024 or reaches Go. For example,
	// 5,000,000 bytes gives 4882 Ko, which is still too large, and then "4 Mo". Sizes of 1024 Go
	// or more stay in Go.
	long space = FileHelper.getFolderSize(getExternalFilesDir(null));

	String sspace = "";
	if (space < 1024) {
	    sspace = sspace + space + " octets";
	} else {
	    space = space / 1024;
	    if (space < 1024) {
		sspace = sspace + space + " Ko";
	    } else {
		space = space / 1024;
		if (space < 1024) {
		    sspace = sspace + space + " Mo";
		} else {
		    space = space / 1024;
		    sspace = sspace + space + " Go";
		}
	    }

	}

	textviewspace.setText(sspace);

	Button buttondisconnect = (Button) findViewById(R.id.diconnect);
	buttondisconnect.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
	// The preferences are loaded for every click, but only the default branch uses them.
	Intent intent = new Intent(this, Password.class);
	PreferencesDAO preferencesDAO = new PreferencesDAO(this);
	Preferences preferences = preferencesDAO.find(Session.getInstance()
		.getUser());
	switch (v.getId()) {

	// The passtype picks the flow in Password: activate asks for a new code twice, change verifies
	// the current one first, and disable verifies it and then clears it.
	case R.id.activatepwd:
	    intent.putExtra("passtype", "activate");
	    startActivity(intent);

	    break;
	case R.id.changepwd:
	    intent.putExtra("passtype", "change");
	    startActivity(intent);
	    break;
	case R.id.diconnect:
	    User user = Session.getInstance().getUser();
	    // UserService is given this activity, which implements OnServiceListener with the handlers
	    // at the end of this class.
	    UserService us = new UserService(this);
	    us.logout(user.getToken());
	    break;
	case R.id.disablepwd:
	    intent.putExtra("passtype", "disable");
	    startActivity(intent);
	    break;

	// Any other clicked view writes the three checkbox states back to the stored preferences.
	default:
	    preferences.setTextualresearch(checkboxtextualresearch.isChecked());
	    preferences.setActivatelinks(checkboxactivatelinks.isChecked());
	    preferences.setLockorientation(checkboxlockorientation.isChecked());

	    preferencesDAO.save(preferences,
		    Session.getInstance().getUser());

	}

    }

    @Override
    public void onHomeAsUp() {
	onBackPressed();

    }

    @Override
    public void onResume() {

	super.onResume();

	PreferencesDAO preferencesDAO = new PreferencesDAO(this);
	Preferences preferences = preferencesDAO.find(Session.getInstance()
		.getUser());

	// On the first resume, each listener is attached after setChecked, so loading the stored
	// values calls no save. On later resumes the listener is already attached and fires only when
	// a value changes.
	checkboxtextualresearch = (CheckBox) findViewById(R.id.checkbtextualresearch);
	checkboxtextualresearch.setChecked(preferences.isTextualresearch());
	checkboxtextualresearch.setOnCheckedChangeListener(this);

	checkboxactivatelinks = (CheckBox) findViewById(R.id.checkbactivatelinks);
	checkboxactivatelinks.setChecked(preferences.isActivatelinks());
	checkboxactivatelinks.setOnCheckedChangeListener(this);

	checkboxlockorientation = (CheckBox) findViewById(R.id.checkblockorientation);
	checkboxlockorientation
		.setChecked(preferences.isLockorientation());
	checkboxlockorientation.setOnCheckedChangeListener(this);

	LinearLayout ll = (LinearLayout) findViewById(R.id.managepwd);
	textviewchangepwd = (TextView) ll.findViewById(R.id.changepwd);
	textviewchangepwd.setOnClickListener(this);
	llpwd = (LinearLayout) ll.findViewById(R.id.llpwd);
	textviewdisablepwd = (TextView) ll.findViewById(R.id.disablepwd);
	textviewdisablepwd.setOnClickListener(this);
	textviewactivatepwd = (TextView) ll.findViewById(R.id.activatepwd);
	textviewactivatepwd.setOnClickListener(this);

	Log.d("pwd", String.valueOf(preferences.isActivatedpwd()));
	// While a code is active, change and disable are shown and activate is hidden; otherwise it is
	// the reverse. onCheckedChanged reads this visibility back as the password flag.
	if (preferences.isActivatedpwd()) {
	    textviewchangepwd.setVisibility(View.VISIBLE);
	    llpwd.setVisibility(View.VISIBLE);
	    textviewdisablepwd.setVisibility(View.VISIBLE);
	    textviewactivatepwd.setVisibility(View.GONE);
	} else {
	    textviewchangepwd.setVisibility(View.GONE);
	    llpwd.setVisibility(View.GONE);
	    textviewdisablepwd.setVisibility(View.GONE);
	    textviewactivatepwd.setVisibility(View.VISIBLE);
	}

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// Builds a fresh Preferences from the widgets instead of loading the stored one. The password
	// flag is true exactly when the activate link is hidden.
	Preferences preferences = new Preferences();
	preferences.setTextualresearch(checkboxtextualresearch.isChecked());
	preferences.setActivatelinks(checkboxactivatelinks.isChecked());
	preferences.setLockorientation(checkboxlockorientation.isChecked());
	preferences.setActivatedpwd(textviewactivatepwd.getVisibility()==View.GONE);

	if (checkboxlockorientation.isChecked()) {
	    // With the rotation, this tells the device's natural position; the switch below then
	    // overwrites it.
	    orientation = getResources().getConfiguration().orientation;
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
		    .getDefaultDisplay();
	    int rotation = display.getRotation();
	    // A device upright in portrait at rotation 0 (a phone) is a quarter turn behind one
	    // that is landscape there (a tablet).
	    if ((orientation == Configuration.ORIENTATION_PORTRAIT) == (rotation % 2 == 0))
		rotation = (rotation + 3) % 4;
	    // For a device landscape at rotation 0, maps rotation 0 to landscape, 90 to reverse
	    // portrait, 180 to reverse landscape and 270 to portrait. JournauxActivity.onResume passes
	    // the saved value to setRequestedOrientation.
	    switch (rotation) {
	    case Surface.ROTATION_90:
		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		break;
	    case Surface.ROTATION_180:
		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		break;
	    case Surface.ROTATION_270:
		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		break;
	    default:
		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		break;
	    }
	    Log.d("orientation", orientation + "");
	} else {
	    // Unlocking saves UNSPECIFIED. Because lockorientation is then false,
	    // JournauxActivity.onResume asks for the sensor orientation.
	    orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	    Log.d("orientation", orientation + "");

	}
	preferences.setOrientation(orientation);
	// The orientation is applied at once because a checkbox change does not run onResume.
	this.setRequestedOrientation(orientation);

	PreferencesDAO preferencesDAO = new PreferencesDAO(this);
	preferencesDAO.save(preferences, Session.getInstance().getUser());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	// The inherited handler still clears the session pause flag, so rotating this screen does not
	// bring up the code screen.
	super.onConfigurationChanged(newConfig);

    }

    @Override
    public Context getContext() {
	// Returns this activity as the Context that OnServiceListener asks for.
	return PreferencesActivity.this;
    }

    @Override
    public void onServiceResponse(Object object) {
	// The session user is cleared before going up to Home.
	Session.getInstance().setUser(null);
	IntentHelper.upTo(this, Home.class);
    }

    @Override
    public void onServiceError(int error) {
    }

}
