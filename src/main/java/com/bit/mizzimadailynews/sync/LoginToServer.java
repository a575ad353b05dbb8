/*
 * Logs the user in on a plain AsyncTask, either by email and password or, when an id is passed as
 * the first execute argument, by email and that id through Util.LoginFB. doInBackground returns
 * the raw server reply. onPostExecute parses it into fields and shows the server message. On
 * result 1 it saves TEMP_MAIL, the login flag and subscription_status to preferences, then asks
 * LoginOrRegister to open the main bookshelf. Nothing is shown when the device is offline or the
 * request fails, because result is then null.
 */
package com.bit.mizzimadailynews.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.bit.mizzimadailynews.LoginOrRegister;
import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.HTTPPost;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToServer extends AsyncTask<String, String, String> {

	private boolean success;
	private String result_message, result_email;
	private int result_value, subscription_status;

	private Activity context;
	private String email;
	private String password;
	private LoginOrRegister loginOrRegister;
	private ProgressDialog dialog;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public LoginToServer(Activity c, DatabaseManager dbm, boolean showDialog,
			String email, String password, LoginOrRegister loginOrRegister) {
		this.context = c;
		this.email = email;
		this.password = password;
		this.loginOrRegister = loginOrRegister;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();
	}

	/**
	 * The e-mail key is optional and read in its own try. A missing message or subscription_status
	 * is swallowed too, leaving later fields at their previous values. For example, a reply with
	 * result 1 but no subscription_status saves 0.
	 */
	private void parseJSON(String result) throws JSONException {
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			result_value = mainJsonObj.getInt("result");
			try{
				result_email = mainJsonObj.getString("e-mail");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			result_message = mainJsonObj.getString("message");
			subscription_status = mainJsonObj.getInt("subscription_status");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;
		String id = null;
		// Reading params[0] throws when execute was called with no arguments; the catch leaves id
		// null, which selects the password login.
		try {
			id = params[0];
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (NetworkListener.isOnline(context)) {
			try {
				HTTPPost post = new HTTPPost();
				if(id!=null){
					result = post.sendJSON(Util.LoginFB(context, email, id),
							"https://apps.newsdesk.example/api/login");
				}else{
					result = post.sendJSON(Util.Login(context, email, password),
							"https://apps.newsdesk.example/api/login");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		// Shown without any condition, so this task must be started from a live Activity.
		dialog = ProgressDialog.show(context, "", "Loading");
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed first so the dialog closes even when the reply is null or cannot be parsed.
		dialog.dismiss();
		if (result != null) {
			try {
				parseJSON(result);
				Alerts.displayMessage(context, result_message);
				if (result_value == 1) {
					// Each put is committed separately. TEMP_MAIL is the key
					// ChangePasswordToServer reads to find the account email.
					edit.putString("TEMP_MAIL", email).commit();
					edit.putBoolean("login", true).commit();
					edit.putInt("subscription_status",subscription_status).commit();
					loginOrRegister.GoMainBookShelf();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
