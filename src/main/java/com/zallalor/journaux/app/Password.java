/*
 * Four-digit code screen whose mode comes from the passtype extra. Activate asks for a new code
 * and a confirmation. Change first checks the stored lock and then does the same. Disable checks
 * the lock and clears it, and connect checks it and only closes. Each key press fills cells c1 to
 * c4 in turn. At the fourth digit, genCode builds the code and step picks the action: 0 compares
 * with the lock, 1 keeps the new code, 2 checks the repeat. After step 2, nextStep saves the lock
 * and finishes.
 */
package com.zallalor.journaux.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.journaux.R;
import com.zallalor.journaux.dao.PreferencesDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Preferences;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.util.Session;

public class Password extends JournauxActivity implements View.OnClickListener {

    /**
     * Number of digits on screen, from 0 to 4; reload and genCode reset it to 0.
     */
    private int ind = 0;
    /**
     * 0 means verify the stored lock, 1 enter a new code, 2 confirm it; only nextStep advances it.
     */
    private int step = 0;
    private TextView currentNum;
    private String code;
    private String lastcode;
    private String lock;
    private boolean steplock = false;
    private boolean connect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.password);
	getSupportActionBar().hide();
	findViewById(R.id.b1).setOnClickListener(this);
	findViewById(R.id.b2).setOnClickListener(this);
	findViewById(R.id.b3).setOnClickListener(this);
	findViewById(R.id.b4).setOnClickListener(this);
	findViewById(R.id.b5).setOnClickListener(this);
	findViewById(R.id.b6).setOnClickListener(this);
	findViewById(R.id.b7).setOnClickListener(this);
	findViewById(R.id.b8).setOnClickListener(this);
	findViewById(R.id.b9).setOnClickListener(this);
	findViewById(R.id.b0).setOnClickListener(this);
	findViewById(R.id.bret).setOnClickListener(this);
	User user = Session.getInstance().getUser();
	// For activate, nextStep moves straight to step 1, so no stored lock is checked. Every other
	// passtype stays at step 0 and loads the lock to compare. A passtype other than disable or
	// connect sets neither flag, so a match goes on to a new code.
	if (getIntent().getExtras().get("passtype").equals("activate")) {
	    nextStep();
	} else {
	    if (getIntent().getExtras().get("passtype").equals("disable")) {
		steplock = true;
	    } else {
		if (getIntent().getExtras().get("passtype").equals("connect")) {
		    steplock = true;
		    connect = true;
		}
	    }
	    lock = user.getLock();
	}
    }

    @Override
    public void onClick(View v) {
	// The count is raised before the cell is chosen, so the first digit lands in c1 and the fourth
	// in c4.
	ind++;
	defineCurrentNum();
	switch (v.getId()) {
	case R.id.b0:
	    currentNum.setText(String.valueOf(0));
	    break;
	case R.id.b1:
	    currentNum.setText(String.valueOf(1));
	    break;
	case R.id.b2:
	    currentNum.setText(String.valueOf(2));
	    break;
	case R.id.b3:
	    currentNum.setText(String.valueOf(3));
	    break;
	case R.id.b4:
	    currentNum.setText(String.valueOf(4));
	    break;
	case R.id.b5:
	    currentNum.setText(String.valueOf(5));
	    break;
	case R.id.b6:
	    currentNum.setText(String.valueOf(6));
	    break;
	case R.id.b7:
	    currentNum.setText(String.valueOf(7));
	    break;
	case R.id.b8:
	    currentNum.setText(String.valueOf(8));
	    break;
	case R.id.b9:
	    currentNum.setText(String.valueOf(9));
	    break;
	// Delete clears the last digit. Example: with two digits entered, ind goes 3, then 2 to clear
	// c2, then 1. With none entered, ind goes back to 0 and nothing is cleared.
	case R.id.bret:
	    ind--;
	    if (ind > 0) {
		defineCurrentNum();
		currentNum.setText("");
		ind--;
	    }
	    break;
	}

	// Only the fourth digit triggers a check, and genCode resets the count so the next press
	// starts at c1 again.
	if (ind == 4) {
	    genCode();
	    switch (step) {
	    case 0:
		// A match with steplock set (disable or connect) closes the screen. Without steplock, the
		// flow moves on to entering a new code.
		if (code.equals(lock)) {
		    if (steplock) {

			// Disable removes the user's lock and turns the password flag off in the preferences;
			// connect stores nothing.
			if (!connect) {
			    UserDAO userdao = new UserDAO(this);
			    User user = Session.getInstance().getUser();
			    user.setLock(null);
			    userdao.save(user);
			    PreferencesDAO preferencesDAO = new PreferencesDAO(
				    this);
			    Preferences preferences = preferencesDAO
				    .find(user);
			    preferences.setActivatedpwd(false);
			    preferencesDAO.save(preferences, Session
				    .getInstance().getUser());

			}
			// Clearing the pause flag stops the screen that resumes next from opening this one
			// again.
			Session.getInstance().setOnPause(false);
			this.finish();
		    }
		    nextStep();
		} else {

		    // A wrong code only clears the cells, so step stays the same and the user can try
		    // again.
		    Toast.makeText(this, R.string.wrongpwd, Toast.LENGTH_SHORT)
			    .show();

		    reload();
		}
		break;
	    case 1:
		lastcode = code;
		nextStep();
		break;
	    case 2:
		// The repeat must equal the code kept at step 1. On a mismatch, step stays 2 and lastcode
		// is kept.
		if (code.equals(lastcode)) {
		    nextStep();
		} else {

		    Toast.makeText(this, R.string.wrongpwd2, Toast.LENGTH_SHORT)
			    .show();
		    
		    reload();
		}
		break;
	    }
	}

    }

    public void defineCurrentNum() {
	// Maps the count to its cell. A count outside 1 to 4 leaves currentNum unchanged and sets ind
	// to 5.
	switch (ind) {
	case 1:
	    currentNum = (TextView) findViewById(R.id.c1);
	    break;
	case 2:
	    currentNum = (TextView) findViewById(R.id.c2);
	    break;
	case 3:
	    currentNum = (TextView) findViewById(R.id.c3);
	    break;
	case 4:
	    currentNum = (TextView) findViewById(R.id.c4);
	    break;
	default:
	    ind = 5;
	    break;
	}
    }

    @Override
    public void onBackPressed() {
	// In connect mode the back key is refused with a message, so this screen closes only after the
	// right code.
	if (connect) {
	    Toast.makeText(this, R.string.noback, Toast.LENGTH_SHORT).show();
	} else {
	    super.onBackPressed();
	}
    }

    public void nextStep() {
	TextView title = (TextView) this.findViewById(R.id.codetitle);
	// The cells are cleared first so that each step starts with an empty entry.
	reload();
	switch (step) {

	case 0:
	    title.setText(R.string.code1);
	    step++;
	    break;
	case 1:
	    title.setText(R.string.code2);
	    step++;
	    break;
	case 2:

	    // This case is reached on the confirming entry, so code holds the confirmed value. It
	    // becomes the user's lock, the session user is replaced, and the password flag is turned
	    // on.
	    UserDAO userdao = new UserDAO(this);
	    User user = Session.getInstance().getUser();
	    user.setLock(code);
	    userdao.save(user);
	    Session.getInstance().setUser(user);
	    PreferencesDAO preferencesDAO = new PreferencesDAO(this);
	    Preferences preferences = preferencesDAO.find(user);
	    preferences.setActivatedpwd(true);
	    preferencesDAO.save(preferences, Session.getInstance().getUser());
	    Session.getInstance().setOnPause(false);
	    this.finish();
	    break;
	}

    }

    public void reload() {
	// Empties the four cells and resets the count, leaving currentNum on c1.
	currentNum = (TextView) findViewById(R.id.c4);
	currentNum.setText("");
	currentNum = (TextView) findViewById(R.id.c3);
	currentNum.setText("");
	currentNum = (TextView) findViewById(R.id.c2);
	currentNum.setText("");
	currentNum = (TextView) findViewById(R.id.c1);
	currentNum.setText("");
	ind = 0;

    }

    public void genCode() {
	code = "";
	// The cells are read from c4 back to c1, so the code is the entry reversed: pressing 1, 2, 3,
	// 4 gives "4321". The stored lock is built the same way, so comparisons still match.
	currentNum = (TextView) findViewById(R.id.c4);
	code = code + currentNum.getText();
	currentNum = (TextView) findViewById(R.id.c3);
	code = code + currentNum.getText();
	currentNum = (TextView) findViewById(R.id.c2);
	code = code + currentNum.getText();
	currentNum = (TextView) findViewById(R.id.c1);
	code = code + currentNum.getText();
	ind = 0;
    }

}
