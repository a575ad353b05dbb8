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
		return request(context, "e-mail", email, "password", password);
	}

	public static JSONObject LoginFB(Context context, String email, String facebookId) {
		return request(context, "e-mail", email, "facebook_id", facebookId);
	}

	public static JSONObject Register(Context context, String email, String password) {
		return request(context, "e-mail", email, "password", password);
	}

	public static JSONObject ResetPassword(Context context, String email) {
		return request(context, "e-mail", email);
	}

	public static JSONObject ChangePassword(Context context, String email, String oldPassword,
			String newPassword) {
		return request(context, "e-mail", email, "old_password", oldPassword, "new_password",
				newPassword);
	}

	/**
	 * The code is sent for the account stored under TEMP_MAIL.
	 */
	public static JSONObject Topup_Code(Context context, String code) {
		return request(context, "e-mail", PreferenceManager.getDefaultSharedPreferences(context)
				.getString(Constants.TEMP_MAIL, ""), "code", code);
	}

	/**
	 * A request body of the given key and value pairs and the device's udid.
	 */
	private static JSONObject request(Context context, String... pairs) {
		JSONObject jo = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				jo.put(pairs[i], pairs[i + 1]);
			}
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
