package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the splash's config fetch, and logging in with e-mail and password. */
@RunWith(HostRunner.class)
public class LoginJobsTest {

	@Test
	public void splashStoresTheConfigAndOpensLogin() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Host.idleUntil(() -> Host.prefs().contains("message_ping_interval"));
		assertEquals("http://api.newsapp.example/api/message", Host.prefs().getString("message_link", ""));
		assertTrue(Host.prefs().getString("ads_link", "").startsWith("http://"));
		Host.follow(LoginOrRegister.class);
	}

	@Test
	public void loginStoresTheAccountAndOpensHome() throws Exception {
		LoginOrRegister login = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
		((EditText) login.findViewById(R.id.edit_email)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
		Host.click(login.findViewById(R.id.btn_login));
		assertTrue(Host.nextDialog(null).length() > 0);
		((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
		Host.click(login.findViewById(R.id.btn_login));
		Host.follow(Home.class);
		assertEquals("reader@example.com", Host.prefs().getString("TEMP_MAIL", ""));
		assertTrue(Host.prefs().getBoolean("login", false));
	}
}
