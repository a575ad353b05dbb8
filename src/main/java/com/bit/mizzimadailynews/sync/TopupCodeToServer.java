/*
 * Submits a top-up code for this device to the insert_code endpoint and reacts to the server's
 * numeric verdict. The background step runs only when NetworkListener reports a connection. It
 * posts the request built by Util.Topup_Code through the inherited post helper and parses the
 * reply's "result" integer into result_value. The post-execute step reads that field. A value of 1
 * records subscription_status 1 in default preferences, shows a success alert and closes the
 * caller's dialog. Values 0, 2 and 3 write a retry message into the caller's TextView.
 */
package com.bit.mizzimadailynews.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TopupCodeToServer extends BaseAsync {
	private SharedPreferences pref;
	private Context context; 
	private boolean success;
	private String code;
	/**
	 * Stays 0 when the device is offline, the request fails or the reply cannot be parsed, so
	 * doOnPostExecute then takes the 0 branch.
	 */
	private int result_value;
	private TextView message;
	private Dialog dialog;
	public TopupCodeToServer(Context c, DatabaseManager dbm, boolean showDialog,
			String code, TextView message, Dialog dialog) {
		super(c, dbm, showDialog);
		this.context=c;
		this.code=code;
		this.message=message;
		pref =  PreferenceManager.getDefaultSharedPreferences(context);
		this.dialog=dialog;

	}
	 @Override
	    protected void doOnBackground() throws NullPointerException {
	
		        String result=null;
		        try {
					if (NetworkListener.isOnline(context)) {
					 	try {
								result=post.sendJSON(Util.Topup_Code(context, code), "http://api.newsapp.example/api/insert_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
		
					 	if (result!=null) {
					 		catchLog(result);
					 		parseJSON(result);
					 	}
						
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	 }
	 /**
	  * A reply that isn't JSON or lacks an integer "result" key sets the inherited error flag and
	  * leaves result_value unchanged.
	  */
	 private void parseJSON(String result) throws JSONException{
			try {
				JSONObject mainJsonObj = new JSONObject(result);
				this.result_value = mainJsonObj.getInt("result");
				success=true;
				
			  } catch (Exception e){
		            e.printStackTrace();
		            error = true;
		            
		        }	
		}
	    @Override
	    protected void doOnPostExecute() {
			Log.e("Result Value", "value is : "+result_value );

			if (result_value== 1) {
				Log.e("Result Value", "value is : "+result_value );

				Alerts.displayMessage(context, "Subscription successful!");
				pref.edit().putInt("subscription_status", 1).commit();
				dialog.dismiss();
			}else if (result_value== 0) {
				Log.e("Result Value", "value is : "+result_value );
				message.setText("Invalid Device, try again!");
			}else if (result_value== 2) {
				Log.e("Result Value", "value is : "+result_value );
				message.setText("Invalid Code, try again!");
			}else if (result_value== 3) {
				Log.e("Result Value", "value is : "+result_value );
				message.setText("Invalid request, try again!");
			}

	    }

}
