/*
 * Sends an old/new password change for the account whose email was saved under TEMP_MAIL and
 * reports the server's reply as a toast. doOnBackground posts the body built by
 * Util.ChangePassword. parseJSON reads the result code and message into fields, and
 * doOnPostExecute reads those fields on the UI thread. A result of 1 also cancels the password
 * dialog. A reply that cannot be parsed sets error, so doOnPostExecute is never reached.
 */
package com.bit.mizzimadailynews.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.mizzimadailynews.Home;
import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordToServer extends BaseAsync {

	private boolean success;
	private String result_message;
	private int result_value;

	private Context context;
	private String email;
	private String old_password, new_password;
	private Dialog password_dialog;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private Home home;


	public ChangePasswordToServer(Context c, DatabaseManager dbm,
			boolean showDialog, String old_password, String new_password,
			Home home, Dialog password_dialog) {
		super(c, dbm, showDialog);
		this.context = c;
		this.home = home;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();
		// The email comes from preferences rather than a parameter; an absent key yields an empty
		// string.
		email = pref.getString("TEMP_MAIL", "");
		this.old_password = old_password;
		this.new_password = new_password;
		this.password_dialog = password_dialog;
	}

	@Override
	protected void doOnBackground() throws NullPointerException {

		try {

			String result = null;

			// When the device is offline or the post throws, result stays null and success stays
			// false, so the post step shows the connection error toast.
			if (NetworkListener.isOnline(context)) {
				try {

					Log.e("AAAA", email);
					result = post.sendJSON(
							Util.ChangePassword(context, email, old_password, new_password),
							"https://apps.newsdesk.example/api/change_password");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					catchLog(result);
					parseJSON(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both result and message are required keys. If either is missing, the exception sets error,
	 * so BaseAsync skips doOnPostExecute and no toast appears.
	 */
	private void parseJSON(String result) throws JSONException {
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			result_value = mainJsonObj.getInt("result");
			result_message = mainJsonObj.getString("message");
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
	}

	@Override
	protected void doOnPostExecute() {
		if (success) {
			Toast.makeText(context, "" + result_message, Toast.LENGTH_SHORT)
					.show();
			// Only result 1 closes the dialog; any other code leaves it open so the user can retry
			// after reading the message.
			if (result_value == 1) {
				password_dialog.cancel();
			}

		} else {
			Toast.makeText(context, "Connection error, try again!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	
}
