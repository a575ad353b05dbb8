/*
 * Shows alert and progress dialogs indirectly. The public display and dismiss methods only send a
 * global broadcast carrying the INTENT_DISPLAYERROR action plus boolean extras. Each activity
 * passed to register holds an AlertReceiver that builds the dialog when that broadcast arrives. An
 * activity must call register before messages can appear, and unregister before it goes away. The
 * last progress dialog, the last alert and the pending click listener live in static fields shared
 * by every receiver.
 */
package com.bit.mizzimadailynews.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

public class Alerts {
	/**
	 * Only the most recent progress dialog is kept, so after two displayLoading calls
	 * dismissMessage reaches just the second.
	 */
	private static ProgressDialog dialog;
	private static AlertDialog alert;
	/**
	 * The listener can't travel inside an intent, so it is parked here for
	 * displayMessageInternalClick; a second displayMessageClick before delivery replaces it.
	 */
	private static DialogInterface.OnClickListener onclickListener;

	public static void register(Activity activity)
	{
		AlertReceiver.register(activity);
	}

	public static void unregister(Activity activity)
	{
		AlertReceiver.unregister(activity);
	}

	public static void displayMessage(Context context,String msg)
	{
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("message", true);
		intent.putExtra("show", true);
		context.sendBroadcast(intent,null);
	}
	
	public static void displayMessageClick(Context context,String msg
			,DialogInterface.OnClickListener onClickListener)
	{
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("message", true);
		intent.putExtra("show", true);
		intent.putExtra("click", true);
		Alerts.onclickListener=onClickListener;
		context.sendBroadcast(intent,null);
	}

	public static void displayLoading(Context context,String msg)
	{
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra("loading", true);
		intent.putExtra("show", true);
		context.sendBroadcast(intent,null);
	}

	/**
	 * show=false makes receivers dismiss only the progress dialog; alert dialogs stay until the
	 * user taps a button.
	 */
	public static void dismissMessage(Context context)
	{
		Intent intent = new Intent(Constants.INTENT_DISPLAYERROR);
		intent.putExtra("show", false);
		context.sendBroadcast(intent,null);
	}
	
	private static void displayMessageInternal(Context context,String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert= builder.create();
		alert.show();
		return;
	}
	
	private static void displayLoadingInternal(Context context,String msg)
	{
		dialog=ProgressDialog.show(context, "", msg);
	}
	
	private static class AlertReceiver extends BroadcastReceiver{

		/**
		 * One receiver is tracked per activity; registering the same activity again replaces its
		 * entry.
		 */
		private static HashMap<Activity, AlertReceiver> registrations = new HashMap<Activity, Alerts.AlertReceiver>();
		
		private Context activityContext;

		static void register(Activity activity)
		{
			AlertReceiver receiver = new AlertReceiver(activity);
			activity.registerReceiver(receiver,new IntentFilter(Constants.INTENT_DISPLAYERROR));
			registrations.put(activity, receiver);
		}
		
		static void unregister(Activity activity)
		{
			AlertReceiver receiver = registrations.get(activity);
			if (receiver != null)
			{
				activity.unregisterReceiver(receiver);
				registrations.remove(activity);
			}
		}
		
		private AlertReceiver(Activity activity) 
		{
			this.activityContext = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing show extra counts as true, and the click flag is checked before the
			// loading flag.
			if(intent.getBooleanExtra("show", true)){
				String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
				if(intent.getBooleanExtra("click", false))
				{
					displayMessageInternalClick(context, msg);
				}
				else
				{
					if(intent.getBooleanExtra("loading", false))
						displayLoadingInternal(context, msg);	
					else
						displayMessageInternal(context, msg);
				}
			}else{
				if(dialog != null)
					dialog.dismiss();
				if(alert != null)
				{}
			}
		}

		private void displayMessageInternalClick(Context context,String msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("Ok", onclickListener)
			.setNegativeButton("Cancel",
					null);
			alert= builder.create();
			alert.show();
		}
	}
}
