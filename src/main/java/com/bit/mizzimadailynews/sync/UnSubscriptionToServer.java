/*
 * Sends a caller-built unsubscription request to the unsubscription endpoint in the background and
 * applies the server's reply on the UI side. When online, the JSON body is logged and posted
 * unchanged through the inherited post helper. The reply's "result" and "message" are stored in
 * fields that doOnPostExecute reads. Result 1 closes the optional dialog, sets subscription_status
 * to 0 and announces completion by local broadcast and an alert. Results 2 to 4 toast the server's
 * message.
 */
package com.bit.mizzimadailynews.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.Logger;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UnSubscriptionToServer extends BaseAsync {
	private SharedPreferences pref;
	private Context context; 
	private boolean success;
	private String message;
	private int result_value;
	private Dialog dialog;
	private JSONObject jsonObject;	
	private SharedPreferences.Editor edit;

	public UnSubscriptionToServer(Context c, DatabaseManager dbm, boolean showDialog,
			JSONObject jsonObject, Dialog dialog) {
		super(c, dbm, showDialog);
		this.context=c;
		pref =  PreferenceManager.getDefaultSharedPreferences(context);
		edit = pref.edit();	
		this.jsonObject=jsonObject;
		this.dialog=dialog;

	}
	  @Override
	    protected void doOnBackground() {
	
		        String result=null;
		        try {
					if (NetworkListener.isOnline(context)) {

					 	try {
					 		Logger.dlog(jsonObject.toString());
					 		result=post.sendJSON(jsonObject, "http://api.newsapp.example/api/unsubscription");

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
	  * result_value is assigned before message is read, so a reply such as {"result":1} with no
	  * "message" key flags error yet still reaches the success branch in doOnPostExecute.
	  */
	 private void parseJSON(String result) throws JSONException{
		 Log.v("unSubscription Log", "" + result);
			try {
				JSONObject mainJsonObj = new JSONObject(result);
				this.result_value = mainJsonObj.getInt("result");
				this.message = mainJsonObj.getString("message");
				success=true;
				
			  } catch (Exception e){
		            e.printStackTrace();
		            error = true;
		            
		        }	
		}
	    @Override
	    protected void doOnPostExecute() {
			Log.e("Result Value", "value is : "+result_value );
			Log.e("Result Value", "value is : "+message);

			// Any other value, including the default 0 left by an offline or failed request, shows
			// nothing.
			if (result_value== 1) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				edit.putInt("subscription_status", 0).commit();
				SubscriptionRequestCompleteDailog(context);
				
			}else if (result_value== 2) {
				Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
			}else if (result_value== 3) {
				Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
			}else if (result_value== 4) {
				Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
			}

	    }
	
	
	/**
	 * Sends a local "SUBSCRIPTION" intent with subscription_successful set to true through the
	 * inherited mContext, then shows a non-cancelable alert on the given context whose only button
	 * closes it.
	 */
	public void SubscriptionRequestCompleteDailog(final Context context){
		LocalBroadcastManager broadcastManager =	LocalBroadcastManager.getInstance(mContext);
		Intent it = new Intent("SUBSCRIPTION");
		it.putExtra("subscription_successful", true);
		broadcastManager.sendBroadcast(it );
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Unsubscription request successful.\n")
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
								
							}
			
							
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

}
