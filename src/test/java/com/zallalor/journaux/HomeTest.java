package com.zallalor.journaux;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zallalor.journaux.app.Gallery;
import com.zallalor.journaux.app.Home;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {
	private Home login(String username, String password) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((EditText) home.findViewById(R.id.username)).setText(username);
		((EditText) home.findViewById(R.id.password)).setText(password);
		home.findViewById(R.id.login).performClick();
		return home;
	}

	@Test
	public void loginOnlineOpensGallery() {
		Home home = login("lecteur@mail.example", "lecture");
		await(() -> shadowOf(home).peekNextStartedActivity() != null
				&& Gallery.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
	}

	@Test
	public void wrongCredentialsShowTheCredentialsToast() {
		login("lecteur@mail.example", "faux");
		await(() -> app.getString(R.string.login_error_credentials).equals(ShadowToast.getTextOfLatestToast()));
	}
}
