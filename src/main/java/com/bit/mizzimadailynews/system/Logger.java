/*
 * Static wrappers around android.util.Log that fix the tag per area. MZR is used for general
 * error, verbose and debug messages, and MEM, HTTP, IMG, DBM and NEWS each have their own verbose
 * channel.
 */
package com.bit.mizzimadailynews.system;

import android.app.Activity;
import android.util.Log;

public class Logger {
	static private String TAG  	= "MZR";
	static private String MEM 	= "MEM";
	static private String HTTP 	= "HTTP";
	static private String SYS  	= "SYS";
	static private String IMG  	= "IMG";
	static private String DBM 	= "DBM";
	static private String NEWS       = "NEWS";
	
	public static void elog(String error){
		Log.e(TAG,error);
	}

	/**
	 * Concatenating with "" turns a null exception message into the text "null" before it reaches
	 * Log.
	 */
	public static void elog(String error,Exception e){
		Log.e(TAG,error);
		Log.e(TAG,""+e.getMessage());
	}
	
	public static void vlog(String error){
		Log.v(TAG,error);
	}

	/**
	 * The only instance method; its tag is the class's toString, such as "class com.example.Main".
	 */
	public void ClassLog(Activity activity , String error){
		Log.v(activity.getClass()+"",error);
	}
	

	public static void memlog(String error){
		Log.v(MEM,error);
	}

	public static void httplog(String error){
		Log.v(HTTP,error);
	}
	
	public static void imglog(String error){
		Log.v(IMG,error);
	}
	public static void dblog(String error){
		Log.v(DBM,error);
	}
	
	public static void dlog(String error){
		Log.d(TAG,error);
	}

	public static void newslog(String error){
		Log.v(NEWS,error);
	}
}
