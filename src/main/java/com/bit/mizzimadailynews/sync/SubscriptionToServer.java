/*
 * Posts a caller-built JSON subscription request in the background and acts on the server's result
 * code on the UI thread. parseJSON stores the result and message. For result 1, doOnPostExecute
 * closes the caller's dialog and shows a confirmation dialog; for 2, 3 or 4 it shows the server
 * message. Codes outside 1 to 4, including the 0 left when no reply arrived, give no feedback. A
 * reply that cannot be parsed sets error, so doOnPostExecute does not run at all.
 */
package com.bit.mizzimadailynews.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.Logger;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionToServer extends BaseAsync {

	private boolean success;
	private String message;
	private int result_value;
	
	private Context context;
	/**
	 * Request body built by the caller; it is logged and sent as is.
	 */
	private JSONObject jsonObject;
	private Dialog dialog;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public SubscriptionToServer(Context c, DatabaseManager dbm,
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
					Logger.dlog("http://apps.newsdesk.example/api/subscription");
					result = post.sendJSON(jsonObject,
							"http://apps.newsdesk.example/api/subscription");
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
		Log.v("Subscription Log", "" + result);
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
		// Only code 1 dismisses the request dialog; for 2 to 4 the dialog stays open behind the
		// message.
		if(result_value == 1){
			dialog.dismiss();
			SubscriptionRequestCompleteDailog(context);
		} else if(result_value == 2){
			Alerts.displayMessage(context, message);
		} else if (result_value == 3){
			Alerts.displayMessage(context, message);
		} else if (result_value == 4){
			Alerts.displayMessage(context, message);
		}
	}
	
	/**
	 * Builds a non-cancelable dialog whose only button closes it. The listener has to do the
	 * closing, because setCancelable(false) blocks the back key.
	 */
	public void SubscriptionRequestCompleteDailog(Context context){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Subscription request successful.\n"
								+ "Please wait to get subscription code,\n"
								+ "we will send subscription code by SMS soon.\n"
								+ "Thank you!")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}


}
