/*
 * Polls for a pushed message in the background and shows it as a notification when it is newer
 * than the last one seen. doInBackground runs only when NetworkListener reports the device online.
 * It fetches text from the URL stored under the "message_link" preference and passes it to
 * parseJSON, which fills the id, status and message fields. onPostExecute reads those fields on
 * the main thread, so the value doInBackground returns carries nothing. A fetch or parse failure
 * calls cancel(true), and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so
 * nothing is shown.
 */
package com.bit.mizzimadailynews.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.system.Constants;
import com.bit.mizzimadailynews.system.HTTPPost;
import com.bit.mizzimadailynews.system.NetworkListener;
import com.bit.mizzimadailynews.system.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMessage extends AsyncTask<String, String, String> {
	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private HTTPPost post;
	/**
	 * Set true only after parseJSON has read all three keys. onPostExecute does nothing while it
	 * is false.
	 */
	private boolean success = false;
	private int status = 0;
	private int id = 0;
	private String result_message;

	public CheckMessage(Context context) throws NullPointerException, Exception {
		this.context = context;
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		edit = pref.edit();
	}

	@Override
	protected String doInBackground(String... params) throws NullPointerException,
			RuntimeException {
		try {
			String result = null;
			if (NetworkListener.isOnline(context)) {
				try {
					post = new HTTPPost();
					// With no stored link, the empty string is passed on as the URL.
					result = post.getHttpData(pref.getString("message_link", ""));
					Log.i("Result>>", result + " *");
				} catch (Exception e) {
					e.printStackTrace();
					cancel(true);
				}
				// result is still null when the fetch threw, so parsing is skipped.
				if (result != null) {
					parseJSON(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cancel(true);
		}
		return null;
	}

	private void parseJSON(String result) throws JSONException {
		try {
			JSONObject mainJsonObj = new JSONObject(result);
			id = mainJsonObj.getInt("id");
			status = mainJsonObj.getInt("status");
			result_message = mainJsonObj.getString("message");
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(String result) throws NullPointerException {
		if (success) {
			// The stored id defaults to 0, so the first message with a positive id is shown.
			// Example: with 5 stored, a fetched id of 6 stores 6 and notifies, while a fetched 5
			// or lower does nothing, so one message is not pushed twice.
			if (pref.getInt(Constants.push_message_id, 0) < id) { // new
																	// message
																	// exists,
																	// push this
																	// message
				edit.putInt(Constants.push_message_id, id).commit();
				// Each new message resets the ping interval preference to 10.
				edit.putInt(Constants.message_ping_interval, 10).commit();
				NotificationHelper.PushNotification(context, "", result_message, "Check it out!");
			}
			Log.v("Message status", status + "");
			Log.v("Message text", result_message + "");
		}
	}
}
