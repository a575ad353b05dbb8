/*
 * Asks the server to send a forgotten-password reset for the given email and reports the reply as
 * a toast. doOnBackground posts the body built by Util.ResetPassword, and parseJSON stores the
 * result code and message. doOnPostExecute closes the caller's AlertDialog only when result is 1.
 * A reply that cannot be parsed sets error, so BaseAsync skips doOnPostExecute and no toast
 * appears.
 */
package com.bit.mizzimadailynews.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.mizzimadailynews.LoginOrRegister;
import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordToServer extends BaseAsync {

	private boolean success;
	private String result_message;
	private int result_value;
	
	private Context context;
	private String email;
	private LoginOrRegister loginOrRegister;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private AlertDialog alertDialog;

	public ResetPasswordToServer(Context c, DatabaseManager dbm,
			boolean showDialog, String email, AlertDialog alertDialog, LoginOrRegister loginOrRegister) {
		super(c, dbm, showDialog);
		this.context = c;
		this.loginOrRegister = loginOrRegister;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();
		this.email = email;
		this.alertDialog = alertDialog;
	}

	@Override
	protected void doOnBackground() throws NullPointerException {
		try {
			String result = null;
			// When the device is offline or the post throws, result stays null and success stays
			// false, which later shows the connection error toast.
			if (NetworkListener.isOnline(context)) {
				try {
					result = post.sendJSON(Util.ResetPassword(context, email),
							"http://apps.newsdesk.example/api/forgot_password");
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
			Log.e("Result Value", "value is : " + result_value);
			Log.e("Result Value", "value is : " + result_message);
			Toast.makeText(context, "" + result_message, Toast.LENGTH_LONG)
					.show();
			// Only result 1 dismisses the dialog; any other code leaves it open so the user can
			// correct the email and retry.
			if (result_value == 1) {

				alertDialog.dismiss();

			}

		} else {
			Toast.makeText(context, "Connection error, try again!", Toast.LENGTH_LONG)
					.show();
		}
	}


}
