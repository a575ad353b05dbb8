/*
 * Registers a new account by email and password on a plain AsyncTask. When the server replies with
 * result 1, it stores the returned e-mail under TEMP_MAIL, sets the login flag and asks
 * MainRegister to open the main bookshelf. doInBackground returns the raw reply, or null when
 * offline or on failure. onPostExecute closes the progress dialog, parses the reply into fields
 * and hands off to registerResult, which shows the server message in either branch.
 */
package com.bit.mizzimadailynews.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.MainRegister;
import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.HTTPPost;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToServer extends AsyncTask<String, String, String> {

	private boolean success;
	/**
	 * Start as empty strings, so registerResult has non-null text when the reply omits those keys.
	 */
	private String  result_message="", result_email="";
	private int result_value;

	private Context context;
	private String password;
	private String email;
	private ProgressDialog dialog;
	private MainRegister mainRegister;

	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public RegisterToServer(Context c, DatabaseManager dbm, boolean showDialog,
			String password, String email, MainRegister mainRegister) {
		this.context = c;
		this.password = password;
		this.email = email;
		this.mainRegister = mainRegister;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();
		init();
	}

	/**
	 * Uses mainRegister rather than context as the dialog's owner.
	 */
	private void init() {

		dialog = new ProgressDialog(mainRegister);
		dialog.setMessage("Loading...");

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mainRegister != null) {
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;

		if (NetworkListener.isOnline(context)) {
			try {
				Log.e("AA",email);
				HTTPPost post = new HTTPPost();

				result = post.sendJSON(Util.Register(context, email, password),
						"https://apps.newsdesk.example/api/registeration");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/**
	 * message and e-mail are optional. Only a missing result or malformed JSON reaches the outer
	 * catch. Its cancel(true) comes while onPostExecute is already running, so registerResult
	 * still runs, with result_value at 0 and the default empty message.
	 */
	private void parseJSON(String result) throws JSONException {
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			result_value = mainJsonObj.getInt("result");
			try{
				result_message = mainJsonObj.getString("message");
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				result_email = mainJsonObj.getString("e-mail");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(String result) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (isCancelled()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		if (result != null) {
			try {
				parseJSON(result);
				registerResult();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Alerts.displayMessage(context, "Connection error, try again!");
		}
	}

	protected void registerResult() {
		Log.e("Result Value", "value is : " + result_value);
		Log.e("Result Value", "message is : " + result_message);
		// Stores the email the server returned, not the one typed in; if the reply lacked it, an
		// empty string is saved.
		if (result_value == 1) {
			Alerts.displayMessage(
					context,
					result_message);
			edit.putString("TEMP_MAIL", result_email).commit();
			edit.putBoolean("login", true).commit();
			mainRegister.GoMainBookShelf();
		} else {
			Alerts.displayMessage(context, result_message);
		}
	}
}
