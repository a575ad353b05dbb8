/*
 * Template AsyncTask for network jobs: a subclass puts its request in doOnBackground and its UI
 * update in doOnPostExecute. This base shows an optional progress dialog, checks connectivity, and
 * turns any exception into the shared error flag and message. The background step runs
 * doOnBackground only when NetworkListener reports the device online. onPostExecute then dismisses
 * the dialog and calls doOnPostExecute only if the task was not cancelled and error is still
 * false. A subclass signals failure by setting error, which suppresses its post-execute hook
 * entirely.
 */
package com.bit.mizzimadailynews.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.system.HTTPPost;
import com.bit.mizzimadailynews.system.NetworkListener;

abstract public class BaseAsync extends AsyncTask<Void, Void, Void>{
	protected HTTPPost post;
	protected SharedPreferences.Editor edit;
	protected SharedPreferences pref;
	protected ProgressDialog progressDialog;
	protected boolean error=false;
	protected DatabaseManager dbm;
	protected int status;
	protected Context mContext;
	protected String message="";
	protected boolean showDialog=false;
	
	
	public BaseAsync(Context c,DatabaseManager dbm){
		this.mContext = c;
		this.dbm=dbm;
		init();
	}
	
	public BaseAsync(Context c,DatabaseManager dbm, boolean showDialog){
		this.mContext = c;
		this.dbm = dbm;
		this.showDialog = showDialog;
		init();
	}
	
	/**
	 * Leaves dbm null, so a subclass built through this constructor must not use it.
	 */
	public BaseAsync(Context c, boolean showDialog){
		this.mContext = c;
		this.showDialog = showDialog;
		init();
	}
	
	/**
	 * Builds the HTTP helper, preference editor and dialog that subclasses share. Every
	 * constructor calls it after mContext is set, because both the preferences and the dialog need
	 * it. The later setCancelable(true) overrides the earlier false, so the back key can dismiss
	 * the dialog while touches outside cannot.
	 */
	private void init(){
		post=new HTTPPost();
		pref=PreferenceManager.getDefaultSharedPreferences(mContext);
		edit=pref.edit();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Loading.Please wait.....");
		progressDialog.setCancelable(true);
		}
	
	@Override
	protected void onPreExecute() {
		if(showDialog)
			progressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... v) {
		try {
			if (NetworkListener.isOnline(mContext)) {
				doOnBackground();
			} else {
				catchLog("NOT Connected");
				error=true;
				message="Cannot connect to internet. You are now in offline mode.";
			}
		} catch (Exception e) {
			e.printStackTrace();
			error=true;
			message="Cannot connect to internet. You are now in offline mode. "+e.getMessage();
		}
		return null;
	}
	
	protected abstract void doOnBackground();
	
	@Override
	protected void onPostExecute(Void result) {
		// The dialog is dismissed whether or not error is set, but the subclass hook runs only
		// when no failure was flagged.
		if(!isCancelled()){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			if(!error){
				doOnPostExecute();
			}
		}
	}
	
	protected abstract void doOnPostExecute();
	
	protected void catchLog(String log){
		Log.i(this.getClass().getSimpleName(), log);
	}
}
