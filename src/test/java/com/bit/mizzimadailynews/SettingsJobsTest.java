/*
 * Works through each item of Home's settings popup as a logged-in reader, checking what the app
 * shows and what NewsServer then holds for the account. The helper home writes the session into
 * the preferences and waits for Home's loading dialog to close; menu opens the popup, and pick
 * taps an item by the start of its label. Results are read through Host.dialogSays, ShadowToast or
 * a dialog's error view, and server state through NewsServer.account and grantCode. Tests that
 * change the shared account undo it: one ends its subscription and another changes the password
 * back.
 */
package com.bit.mizzimadailynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.mizzimadailynews.system.Constants;
import com.facebook.Session;

import java.io.File;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 19: the items of Home's settings popup, for a logged-in reader. */
@RunWith(HostRunner.class)
public class SettingsJobsTest {

	/**
	 * Every test logs in as this account; it must exist in NewsServer's data, because grantCode
	 * throws for an unknown e-mail.
	 */
	private static final String MAIL = "reader@example.com";

	@Test
	public void aboutOpensTheWebsite() throws Exception {
		pick(home(MAIL, 0), "About");
		About about = Host.follow(About.class);
		Host.click(about.findViewById(R.id.tvWebsite));
		// The website link starts a VIEW intent, which is read from the application's started
		// activities rather than run.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.newsportal.example", web.getDataString());
	}

	@Test
	public void subscriptionRequestSendsThePhoneNumber() throws Exception {
		pick(home(MAIL, 0), "Subscription");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = dialog.findViewById(R.id.edit_phone_no);
		phone.setText("12345");
		Host.click(dialog.findViewById(R.id.btn_comfirm));
		// Five digits are refused in the dialog, which asks for at least seven.
		assertEquals("You must type at least 7 numbers!", text(dialog, R.id.error_message));
		phone.setText("7654321");
		Host.click(dialog.findViewById(R.id.btn_comfirm));
		Host.dialogSays("Subscription request successful.\nPlease wait to get subscription code,\n"
				+ "we will send subscription code by SMS soon.\nThank you!");
		// The server stores phone_no as sent, so the app is expected to prefix the seven typed
		// digits: 7654321 becomes 9597654321.
		assertEquals("9597654321", NewsServer.account(MAIL).getPhone());
		assertFalse(dialog.isShowing());
	}

	/** Job 14, then job 15 on the subscription it made, so the account is left unsubscribed. */
	@Test
	public void codeSubscribesAndUnsubscriptionEndsIt() throws Exception {
		pick(home(MAIL, 0), "Code");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = dialog.findViewById(R.id.edit_topup_code_no);
		Host.click(dialog.findViewById(R.id.btn_topup_code));
		// An empty code is refused at once, with no wait for a reply.
		assertEquals("Empty code!", text(dialog, R.id.error_message));
		code.setText("nocode");
		Host.click(dialog.findViewById(R.id.btn_topup_code));
		// A wrong code gets NewsServer's result 2, and the subscription flag stays 0.
		Host.idleUntil(() -> "Invalid Code, try again!".equals(text(dialog, R.id.error_message)));
		assertEquals(0, Host.prefs().getInt("subscription_status", 0));
		// grantCode is the only source of a valid code, and insertCode removes it once used, so
		// each code works only once.
		code.setText(NewsServer.grantCode(MAIL));
		Host.click(dialog.findViewById(R.id.btn_topup_code));
		Host.idleUntil(() -> Host.prefs().getInt("subscription_status", 0) == 1);
		assertTrue(NewsServer.account(MAIL).isSubscribed());
		assertFalse(dialog.isShowing());

		// A fresh Home with subscription_status 1 is built so the popup offers the unsubscribe
		// item.
		Home home = home(MAIL, 1);
		pick(home, "Unsubscription");
		yes();
		Host.dialogSays("Unsubscription request successful.\n");
		assertFalse(NewsServer.account(MAIL).isSubscribed());
		assertEquals(0, Host.prefs().getInt("subscription_status", 1));
		// After unsubscribing, the third popup item reads Subscription again.
		assertEquals("Subscription", menu(home).getAdapter().getItem(2));
	}

	@Test
	public void deactivationWipesTheAppFolder() throws Exception {
		// A nested file under BASEDIR gives deactivation something to wipe, and the whole folder
		// must end up empty, not just this file.
		File file = new File(Constants.BASEDIR, "issues/edition_1/page1.html");
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		pick(home(MAIL, 1), "Deactive Device");
		yes();
		Host.dialogSays("Deactivation successful.");
		// On success the app hands over to the launcher's home screen instead of opening another
		// of its own screens.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, new File(Constants.BASEDIR).list().length);
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		Home home = home(MAIL, 0);
		pick(home, "Change Password");
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.click(dialog.findViewById(R.id.btn_comfirm));
		assertEquals("Please, enter old password!", ShadowToast.getTextOfLatestToast());
		// New and confirm passwords differ, so the check fails in the dialog whatever the old
		// password is.
		passwords(dialog, "secret1", "secret9", "secret8");
		assertEquals("Try again, password and comfirm password are not same!", ShadowToast.getTextOfLatestToast());
		// The toast is reset so that the same text, seen again, is known to come from the next
		// attempt.
		ShadowToast.reset();
		// These differ only in case, so the match must be case-sensitive.
		passwords(dialog, "wrong", "Secret9", "secret9");
		assertEquals("Try again, password and comfirm password are not same!", ShadowToast.getTextOfLatestToast());
		passwords(dialog, "wrong", "secret9", "secret9");
		// A matching pair with a wrong old password reaches the server, whose refusal comes back
		// as a toast while the dialog stays open.
		Host.idleUntil(() -> "The old password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		passwords(dialog, "secret1", "secret9", "secret9");
		Host.idleUntil(() -> !dialog.isShowing());
		assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());

		// Changing back restores the password that the login tests use.
		pick(home, "Change Password");
		Dialog back = ShadowDialog.getLatestDialog();
		passwords(back, "secret9", "secret1", "secret1");
		Host.idleUntil(() -> !back.isShowing());
	}

	@Test
	public void profileShowsTheAccount() throws Exception {
		pick(home(MAIL, 1), "User Profile");
		ProfileActivity profile = Host.follow(ProfileActivity.class);
		assertEquals(MAIL, ((TextView) profile.findViewById(R.id.txtProfileEmail)).getText().toString());
		assertEquals("Subscribed", ((TextView) profile.findViewById(R.id.txtProfileSub)).getText().toString());
		Host.prefs().edit().putInt("subscription_status", 0).commit();
		// The profile reads the flag when it is created, so a new activity is built after the
		// change.
		profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("Not Subscribed", ((TextView) profile.findViewById(R.id.txtProfileSub)).getText().toString());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		pick(home(MAIL, 0), "Logout");
		yes();
		assertFalse(Host.prefs().getBoolean("login", true));
		assertEquals("", Host.prefs().getString("TEMP_MAIL", null));
		// Logout must also close the active Facebook session.
		assertTrue(Session.getActiveSession().isClosed());
		Host.follow(LoginOrRegister.class);
	}

	/** The branches where the server refuses: here a session whose e-mail it does not know. */
	@Test
	public void refusalsForAnUnknownAccountAreShown() throws Exception {
		Home home = home("", 0);
		pick(home, "Subscription");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_phone_no)).setText("7654321");
		Host.click(dialog.findViewById(R.id.btn_comfirm));
		Host.dialogSays("No account for this e-mail.");
		assertTrue(dialog.isShowing());
		pick(home, "Code");
		Dialog codes = ShadowDialog.getLatestDialog();
		((EditText) codes.findViewById(R.id.edit_topup_code_no)).setText("123456");
		Host.click(codes.findViewById(R.id.btn_topup_code));
		// With an empty e-mail, insert_code answers result 3 rather than 2, and the dialog shows
		// it as an invalid request, not an invalid code.
		Host.idleUntil(() -> "Invalid request, try again!".equals(text(codes, R.id.error_message)));

		home = home("", 1);
		pick(home, "Unsubscription");
		yes();
		Host.idleUntil(() -> "No account for this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
		// The refused unsubscription leaves the local flag at 1.
		assertEquals(1, Host.prefs().getInt("subscription_status", 0));
		pick(home, "Deactive Device");
		yes();
		Host.dialogSays("No account for this e-mail.");
		// A refused deactivation must start no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Home for a logged-in user, once its issue fetch has answered. */
	private static Home home(String mail, int subscribed) throws Exception {
		// commit writes at once, so Home reads these values during its setup.
		Host.prefs().edit().putString("TEMP_MAIL", mail).putBoolean("login", true)
				.putInt("subscription_status", subscribed).commit();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// The dialog is captured right after setup, so a later dialog is not mistaken for the
		// loading one.
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !loading.isShowing());
		return home;
	}

	/** Opens the settings popup and returns its list. */
	private static ListView menu(Home home) {
		Host.click(home.findViewById(R.id.setting_btn_iv));
		// The popup is found as the application's latest PopupWindow, and its list is looked up
		// inside the content view.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popup_list);
	}

	/** Taps the popup item whose label starts with the given one. */
	private static void pick(Home home, String label) {
		ListView list = menu(home);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first label that starts with the given text wins, so a short label can match an
			// earlier item.
			if (((String) list.getAdapter().getItem(i)).startsWith(label)) {
				list.performItemClick(null, i, i);
				// Idling the main looper lets the click's posted work, such as showing a dialog,
				// run before the caller looks for it.
				shadowOf(list.getContext().getMainLooper()).idle();
				return;
			}
		}
		// A label that is not in the list fails the test instead of doing nothing.
		throw new AssertionError("no item " + label);
	}

	private static void yes() {
		// Accepts the latest alert dialog, which is the confirmation the menu items raise.
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void passwords(Dialog dialog, String old, String password, String again) {
		((EditText) dialog.findViewById(R.id.edit_old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.edit_new_password)).setText(password);
		((EditText) dialog.findViewById(R.id.edit_comfirm_password)).setText(again);
		// All three fields are set before each tap, so no value from an earlier attempt lingers.
		Host.click(dialog.findViewById(R.id.btn_comfirm));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
