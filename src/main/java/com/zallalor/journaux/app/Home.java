/*
 * Login screen that opens the magazine gallery. onCreate registers for push notifications and
 * starts DownloadService. onResume skips the form and opens Gallery with the auto-login extra when
 * a user stored as connected is found. The login button sends the credentials through UserService,
 * and the request field tells that reply apart from the push-token registration that follows a
 * successful login. The register button opens the account-creation page in an external viewer.
 */
package com.zallalor.journaux.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zallalor.journaux.R;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.services.UserService;
import com.zallalor.journaux.tools.NotificationsReceiver;
import com.zallalor.journaux.tools.NotificationsRegistration;
import com.zallalor.journaux.util.Session;
import com.selbedex.helper.ApplicationHelper;
import com.selbedex.helper.IntentHelper;
import com.selbedex.helper.PreferencesHelper;
import com.selbedex.http.HttpRequest;
import com.selbedex.http.OnServiceListener;
import com.selbedex.util.Log;
import com.selbedex.widget.ToastManager;

public class Home extends Activity implements View.OnClickListener, OnServiceListener {
    /**
     * Read by Gallery.onResume; when it is true, Gallery registers no home-as-up listener.
     */
    public static final String EXTRA_AUTO_LOGIN = "autoLogin";

    private static final int REQUEST_LOGIN = 0;
    private static final int REQUEST_NOTIFICATION = 1;

    private EditText username = null;
    private EditText password = null;
    private Button login = null;

    /**
     * The pending call, set before each service call, because login and push registration share
     * the same callbacks.
     */
    private int request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        findViewById(R.id.register).setOnClickListener(this);

        if(ApplicationHelper.isDebuggable(this))
        	Log.setLevel(android.util.Log.DEBUG);
        else
        	Log.setLevel(android.util.Log.DEBUG);

        NotificationsRegistration.register(this);

        Intent downloadService = new Intent(this, DownloadService.class);
		startService(downloadService);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up once and kept across resumes.
        if(username == null)
            username = (EditText) findViewById(R.id.username);

        if(password == null)
        	password = (EditText) findViewById(R.id.password);

        if(login == null) {
        	login = (Button) findViewById(R.id.login);
        	login.setOnClickListener(this);
        }

        UserDAO userDAO = new UserDAO(this);
        User user = userDAO.findByConnected(true);

        // This runs on every resume, so coming back here while a connected user is stored reopens
        // the gallery straight away.
        if(user != null) {
            Session.getInstance().setUser(user);
            Intent intent = new Intent(this, Gallery.class);
            intent.putExtra(Home.EXTRA_AUTO_LOGIN, true);
            IntentHelper.start(this, intent, R.anim.slide_in_rtl, R.anim.slide_out_rtl);
       }

       if(ApplicationHelper.isDebuggable(this)) {
       	username.setText("test@mail.example");
       	password.setText("test");
       }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.login:
            ToastManager.showText(this, R.string.login_in, Toast.LENGTH_SHORT, true);

            UserService userAPI = new UserService(this);
            // Must be set before the call so onServiceResponse takes the login branch.
            request = REQUEST_LOGIN;
            userAPI.login(username.getText().toString(), password.getText().toString());
            break;

        case R.id.register:
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri u = Uri.parse("http://www.kiosk.example/creation_compte.php");
            i.setData(u);
            startActivity(i);
            break;

        }
    }

    @Override
    public Context getContext() {
        return this;
    }

	@Override
	public void onServiceResponse(Object object) {
		// Only the login reply is acted on; the push-registration reply arrives with request set
		// to REQUEST_NOTIFICATION and does nothing.
		switch (request) {
		case REQUEST_LOGIN:
			Session.getInstance().setUser((User) object);
			String registration_id = PreferencesHelper.getString(this, NotificationsReceiver.REGISTRATION_KEY, null);

	        if(registration_id != null) {
	            UserService userService = new UserService(this);
	            // The gallery opens right after this call without waiting for its reply.
	            request = REQUEST_NOTIFICATION;
	            userService.pushNotification(((User) object).getToken(), registration_id);
	        }

			IntentHelper.start(this, Gallery.class, R.anim.slide_in_rtl, R.anim.slide_out_rtl);
			// Cancels the logging-in toast shown when the button was pressed.
			ToastManager.cancel();
            break;
		}
	}

	@Override
	public void onServiceError(int error) {
		// The push registration's error is not the login's.
		if(request == REQUEST_NOTIFICATION)
			return;

		// Starts at 0, meaning no message; each case below sets a message resource.
		int errorMessage = 0;

		switch(error) {
		// ERROR_REQUEST is shown as a server error; every other code is shown as a credentials
		// error.
		case HttpRequest.ERROR_REQUEST: errorMessage = R.string.login_error_server; break;
		default: errorMessage= R.string.login_error_credentials; break;
		}

		if(errorMessage > 0)
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

}
