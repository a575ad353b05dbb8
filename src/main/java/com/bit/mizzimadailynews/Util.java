package com.bit.mizzimadailynews;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.bit.mizzimadailynews.system.Constants;
import com.bit.mizzimadailynews.system.Logger;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * The device id, read the way Subscription.SubscriptionJson reads it. May be null.
	 */
	public static String udid(Context context) {
		return Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Deletes the folder and everything in it. A missing folder is left as it is.
	 */
	public static void deleteDirectory(File path) {
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		path.delete();
	}

	public static JSONObject Login(Context context, String email, String password) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", email);
			jo.put("password", password);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject LoginFB(Context context, String email, String facebookId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", email);
			jo.put("facebook_id", facebookId);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject Register(Context context, String email, String password) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", email);
			jo.put("password", password);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject ResetPassword(Context context, String email) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", email);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public static JSONObject ChangePassword(Context context, String email, String oldPassword,
			String newPassword) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", email);
			jo.put("old_password", oldPassword);
			jo.put("new_password", newPassword);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * The code is sent for the account stored under TEMP_MAIL.
	 */
	public static JSONObject Topup_Code(Context context, String code) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("e-mail", PreferenceManager.getDefaultSharedPreferences(context)
					.getString(Constants.TEMP_MAIL, ""));
			jo.put("code", code);
			jo.put("udid", udid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * No analytics library is part of the app: this only logs the screen name and tracker id.
	 */
	public static void GetAnalyticsService(Context context, String name) {
		Logger.vlog("Analytics " + name + " tracker " + Constants.tracker_id);
	}

}
