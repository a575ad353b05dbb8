/*
 * Holds app-wide constants: storage paths, service endpoints, time spans in seconds,
 * SharedPreferences key names and the broadcast action that Alerts uses.
 */
package com.bit.mizzimadailynews.system;

public class Constants {
	/**
	 * Root of the app's private data directory; Decompress and IssuesDownload place each issue's
	 * zip and extracted folder under its issues subfolder.
	 */
	public static final String BASEDIR = "/data/data/com.bit.mizzimadailynews/";
	/**
	 * Week spans in seconds: 60*60*24*7 = 604800, and the next three give 1209600, 1814400 and
	 * 2419200 for 14, 21 and 28 days.
	 */
	public static final long this_week = 60L * 60L * 24L * 7L;
	public static final long last_week = 60L * 60L * 24L * 14L;
	public static final long third_week = 60L * 60L * 24L * 21L;
	public static final long fourth_week = 60L * 60L * 24L * 28L;
	public static final String API_URL = "http://api.newsapp.example";
	public static final String CENTRAL = "http://api.newsapp.example/central";
	public static final boolean debug = false;

	public static final String SHARED_PREF = "MZPREF";
	public static final String isFinish = "isFinish";
	public static final String REMOTE_FINISH = "REMOTE_FINISH";
	public static final String LARGEST_ISSUE = "LARGEST_ISSUE";
	public static final String TEMP_MAIL = "TEMP_MAIL";	
	/**
	 * Preference key that IssuesDownload sets to true while a download runs and back to false when
	 * it ends.
	 */
	public static final String Downloading = "Downloading";
	public static final String Progress_Count ="Progress_Count";
	public static String APP_ID = "YOUR_APP_ID";
	public static final int SPLASH_WAIT_MILLISEC = 1000;
	/**
	 * Not final, so reassigning it changes the action for later broadcasts and receiver
	 * registrations alike.
	 */
	public static String INTENT_DISPLAYERROR="INTENT_DISPLAYERROR";
	public static String tracker_id="YOUR_TRACKER_ID";
	
	public static final String message_offline="Cannot connect to internet. You are now in offline mode.";

	public static final String FORGOT_PASSWORD_LINK = "forgot_password_link";
	public static final String LOGIN_LINK = "login_link";
	public static final String CHANGE_PASSWORD_LINK = "change_password_link";
	public static final String DEAUTHORIZE_LINK = "deauthorize_link";
	public static final String advertisement = "http://api.newsapp.example/adv/json";
	public static String isActivate="isActivate";


	public static final String ISSUE_NAME = "ISSUE_NAME";
	public static String message_ping_interval = "message_ping_interval";
	public static String push_message_id = "push_message_id";
	
	public static final String Error="Error";
	public static final String Download_Status="Download_Status";
	
	public static final boolean dialog_show = true;
	public static final boolean dialog_message = true;
}
