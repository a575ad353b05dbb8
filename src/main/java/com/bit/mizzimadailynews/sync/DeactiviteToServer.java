/*
 * Posts a caller-built JSON request to the deauthorize_device endpoint in the background. If the
 * server answers with result 1, it deletes the app's local data directory and sends the user to
 * the home screen. parseJSON stores the result code and message. doOnPostExecute branches on the
 * code, showing the server message for 2, 3 or 4 and a connection error when nothing was parsed.
 * Because a parse failure sets BaseAsync's error flag, doOnPostExecute runs only after a
 * successful parse or when no reply came back at all.
 */
package com.bit.mizzimadailynews.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.Logger;
import com.bit.mizzimadailynews.system.NetworkListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactiviteToServer extends BaseAsync {

	private boolean success;
	/**
	 * Shadows BaseAsync.message; this field holds the server's message, not the offline text.
	 */
	private String message;
	private int result_value;

	private Context context;
	private JSONObject jsonObject;
	private Dialog dialog;

	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public DeactiviteToServer(Context c, DatabaseManager dbm,
			boolean showDialog, JSONObject jsonObject, Dialog dialog) {
		super(c, dbm, showDialog);
		this.context = c;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();
		this.jsonObject = jsonObject;
		this.dialog = dialog;
	}

	@Override
	protected void doOnBackground() {

		try {

			String result = null;

			if (NetworkListener.isOnline(context)) {
				try {
					Logger.dlog(jsonObject.toString());
					result = post.sendJSON(jsonObject,
							"https://apps.newsdesk.example/api/deauthorize_device");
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
		Log.v("Deactivate Log", "" + result);

		try {
			JSONObject mainJsonObj = new JSONObject(result);
			result_value = mainJsonObj.getInt("result");
			message = mainJsonObj.getString("message");
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
	}

	@Override
	protected void doOnPostExecute() {
		Log.e("Result Value", "value is : " + result_value);
		Log.e("Result Value", "value is : " + message);

		// The branches are checked in order. Codes 1 to 4 come from a parsed reply. With no reply,
		// success is false and result_value stays at 0, so control falls to the last branch. A
		// parsed reply with any other code shows nothing.
		if (result_value == 1) {
			DeactivateRequestCompleteDailog(context);
		} else if (result_value == 2) {
			Alerts.displayMessage(context, message);
		} else if (result_value == 3) {
			Alerts.displayMessage(context, message);
		} else if (result_value == 4) {
			Alerts.displayMessage(context, message);
		} else if (!success) {
			Alerts.displayMessage(context, "Connection error, try again!");
		}
	}

	// Wipes the app's local data, then returns to the home screen.
	public void DeactivateRequestCompleteDailog(Context context) {
		Alerts.displayMessage(context, "Deactivation successful.");
		// Deletes each entry of the hard-coded app data directory in turn. A failure on one entry
		// is logged and the loop goes on to the next.
		File dir = new File("/data/data/com.bit.mizzimadailynews/");
		for (File file : dir.listFiles()) {
			try {
				delete(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Starting the HOME category in a new task takes the user to the launcher instead of back
		// into the app's activities.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Removes children depth-first because File.delete fails on a non-empty directory. The first
	 * failed delete throws, which stops the rest of that subtree.
	 */
	void delete(File f) throws IOException {
		if (f.isDirectory()) {
			for (File c : f.listFiles())
				delete(c);
		}
		if (!f.delete())
			throw new FileNotFoundException("Failed to delete file: " + f);
	}
}
