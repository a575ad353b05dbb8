/*
 * Drives the login screens as Robolectric activities and, after each step, checks the shared
 * preferences and which activity comes next. Each test builds its activity, fills EditTexts with
 * type, taps through Host.click, and reads the outcome from an alert dialog, a toast or the
 * preferences. The checks rest on preference keys the app writes: login, TEMP_MAIL,
 * subscription_status, facebook_id and the config links. The last test calls the static
 * isEmailValid of both screens directly, so the two must accept and reject the same strings.
 */
package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bit.mizzimadailynews.system.Constants;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 6: the splash's config fetch, logging in (e-mail, Facebook), password reset, sign-up and skipping. */
@RunWith(HostRunner.class)
public class LoginJobsTest {

	@Test
	public void splashStoresTheConfigAndOpensLogin() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		// The config may not be stored yet when setup returns, so the test waits for
		// message_ping_interval to appear before it reads the other links.
		Host.idleUntil(() -> Host.prefs().contains("message_ping_interval"));
		assertEquals("http://api.newsapp.example/api/message", Host.prefs().getString("message_link", ""));
		assertTrue(Host.prefs().getString("ads_link", "").startsWith("http://"));
		Host.follow(LoginOrRegister.class);
	}

	@Test
	public void splashOpensHomeWhenLoggedIn() throws Exception {
		// With the login flag set beforehand, the splash is expected to skip the login screen and
		// go straight to Home.
		Host.prefs().edit().putBoolean("login", true).commit();
		Robolectric.buildActivity(Splash.class).setup();
		Host.follow(Home.class);
	}

	@Test
	public void loginStoresTheAccountAndOpensHome() throws Exception {
		LoginOrRegister login = start();
		// Only the e-mail is typed, so the password is still empty and the screen's own refusal
		// text is expected.
		type(login, R.id.edit_email, "reader@example.com");
		Host.click(login.findViewById(R.id.btn_login));
		Host.dialogSays("Please, enter the correct email address and password!");
		type(login, R.id.edit_password, "wrong");
		Host.click(login.findViewById(R.id.btn_login));
		// This is the message NewsServer's login returns for a known e-mail whose password does
		// not match, so the dialog shows the server's reply.
		Host.dialogSays("Wrong password.");
		type(login, R.id.edit_password, "secret1");
		Host.click(login.findViewById(R.id.btn_login));
		Host.follow(Home.class);
		// TEMP_MAIL holds the logged-in e-mail; the settings tests write it directly to set up a
		// session.
		assertEquals("reader@example.com", Host.prefs().getString("TEMP_MAIL", ""));
		assertTrue(Host.prefs().getBoolean("login", false));
		assertTrue(Host.prefs().contains("subscription_status"));
	}

	@Test
	public void facebookUserLogsInAndOpensHome() throws Exception {
		LoginOrRegister login = start();
		// The callback is taken from the LoginButton so the test can hand in Graph users itself,
		// with no Facebook session.
		LoginButton.UserInfoChangedCallback callback = ((LoginButton) login.findViewById(R.id.authButton)).getUserInfoChangedCallback();
		// A user without an email property must be refused with the unknown-account message.
		GraphUser noMail = GraphObject.Factory.create(GraphUser.class);
		noMail.setId("100000000000043");
		callback.onUserInfoFetched(noMail);
		Host.dialogSays("No account for this e-mail.");
		GraphUser user = GraphObject.Factory.create(GraphUser.class);
		user.setId("100000000000042");
		user.setProperty("email", "fbuser@example.com");
		callback.onUserInfoFetched(user);
		Host.follow(Home.class);
		// The Facebook id and the e-mail from the Graph user are both kept in the preferences.
		assertEquals("100000000000042", Host.prefs().getString("facebook_id", ""));
		assertEquals("fbuser@example.com", Host.prefs().getString("TEMP_MAIL", ""));
		assertTrue(Host.prefs().getBoolean("login", false));
	}

	@Test
	public void resetPasswordAnswersInTheDialog() throws Exception {
		LoginOrRegister login = start();
		Host.click(login.findViewById(R.id.btn_reset_password));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText mail = dialog.findViewById(R.id.edit_mail);
		View confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// A string without @ is refused inside the dialog, with the error view made visible.
		mail.setText("reader.example.com");
		Host.click(confirm);
		TextView error = dialog.findViewById(R.id.error_message_tv);
		assertEquals("Invaid email address.Try again!", error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());
		mail.setText("nobody@example.com");
		Host.click(confirm);
		Host.idleUntil(() -> "No account for this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown e-mail is answered with a toast, and the dialog stays open for another try.
		assertTrue(dialog.isShowing());
		mail.setText("reader@example.com");
		Host.click(confirm);
		// Only a known e-mail closes the dialog; the toast then repeats the address from the
		// request, as NewsServer's forgot_password reply does.
		Host.idleUntil(() -> !dialog.isShowing());
		assertEquals("Password reset instructions were sent to reader@example.com.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpChecksTheFormAndRegisters() throws Exception {
		Host.click(start().findViewById(R.id.btn_signup));
		// Host.follow returns the MainRegister that was started, and the rest of the test uses its
		// views.
		MainRegister register = Host.follow(MainRegister.class);
		TextView valid = register.findViewById(R.id.show_valid_tv);
		View send = register.findViewById(R.id.btn_send_register);
		type(register, R.id.edit_email, "reader.example.com");
		// The validity label follows the e-mail text as it changes, with no press of send.
		assertEquals("Invalid email address", valid.getText().toString());
		type(register, R.id.edit_email, "reader@example.com");
		assertEquals("Valid email address", valid.getText().toString());
		type(register, R.id.edit_password, "pass1");
		type(register, R.id.edit_comfirm_password, "pass2");
		Host.click(send);
		Host.dialogSays("Try again, password and comfirm password are not same!");
		type(register, R.id.edit_comfirm_password, "pass1");
		Host.click(send);
		// With matching passwords the request goes through, and an e-mail already among
		// NewsServer's accounts is refused by its register.
		Host.dialogSays("This e-mail is already registered.");
		// System.nanoTime gives a new address on each run, because registrations stay in
		// NewsServer's in-memory accounts for the life of the process.
		String fresh = "new" + System.nanoTime() + "@example.com";
		type(register, R.id.edit_email, fresh);
		Host.click(send);
		Host.follow(Home.class);
		assertEquals(fresh, Host.prefs().getString("TEMP_MAIL", ""));
		assertTrue(Host.prefs().getBoolean("login", false));
	}

	@Test
	public void skipOpensHome() throws Exception {
		// Receivers for REMOTE_FINISH are counted before the screen exists; after destroy, the
		// count must be back to this number, so the screen must unregister whatever it registered.
		int receivers = Host.localReceivers(Constants.REMOTE_FINISH);
		ActivityController<LoginOrRegister> login = Robolectric.buildActivity(LoginOrRegister.class).setup();
		Host.click(login.get().findViewById(R.id.textVieskipped));
		Host.follow(Home.class);
		// Taking the lifecycle down to destroy runs the screen's teardown before the count is
		// compared.
		login.pause().stop().destroy();
		assertEquals(receivers, Host.localReceivers(Constants.REMOTE_FINISH));
	}

	@Test
	public void emailPatternNeedsNameDomainAndTld() {
		// These must fail in both screens: no dot after the domain, a one-letter ending, an empty
		// name, a space, and a double @.
		for (String bad : new String[] {"reader@example", "reader@example.c", "@example.com", "read er@example.com",
				"reader@@example.com"}) {
			assertFalse(bad, LoginOrRegister.isEmailValid(bad));
			assertFalse(bad, MainRegister.isEmailValid(bad));
		}
		// These must pass in both: dots and hyphens in the name, several domain parts, underscores
		// and upper case.
		for (String good : new String[] {"first.last-1@mail.example.info", "news@daily.example", "Reader_2@Example.COM"}) {
			assertTrue(good, LoginOrRegister.isEmailValid(good));
			assertTrue(good, MainRegister.isEmailValid(good));
		}
	}

	private static LoginOrRegister start() {
		// setup takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(LoginOrRegister.class).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
