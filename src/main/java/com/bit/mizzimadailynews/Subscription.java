/*
 * Static helpers, each driven from a Home activity, that open the subscription dialogs and start
 * the matching server task. InputPhoneNo checks a phone number, adds a prefix and sends the
 * SubscriptionJson payload through SubscriptionToServer. CodeInput sends a top-up code through
 * TopupCodeToServer only when the device is online. Unsubscription asks for confirmation and posts
 * the email and device id to UnSubscriptionToServer. Each helper passes a new DatabaseManager and
 * the Home instance to its task, and the first two also hand over their dialog.
 */
package com.bit.mizzimadailynews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.sync.SubscriptionToServer;
import com.bit.mizzimadailynews.sync.TopupCodeToServer;
import com.bit.mizzimadailynews.sync.UnSubscriptionToServer;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.NetworkListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {

    /**
     * Static, so it holds the field of the most recently opened phone dialog; the confirm listener
     * reads it at click time rather than capturing its own.
     */
    private static EditText phone_no;

    /**
     * Builds the payload with the keys udid, phone_no and e-mail, taking the email from the
     * TEMP_MAIL preference or "" if it is unset. A JSONException stops the filling, so any keys
     * after the failing put are left out.
     */
    public static JSONObject SubscriptionJson(Context context, String real_no) {
        // get device id
        String udid = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject mainJsonObject = new JSONObject();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            mainJsonObject.put("udid", udid);
            mainJsonObject.put("phone_no", real_no);
            mainJsonObject.put("e-mail", pref.getString("TEMP_MAIL", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("" + mainJsonObject.toString());
        Log.e("AAAA", mainJsonObject.toString());
        return mainJsonObject;
    }

    public static void InputPhoneNo(final Home home) {
        final Dialog dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.subscription_phone_no_popup_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        phone_no = (EditText) dialog.findViewById(R.id.edit_phone_no);

        final TextView error_message = (TextView) dialog.findViewById(R.id.error_message);

        RelativeLayout btn_confirm = (RelativeLayout) dialog
                .findViewById(R.id.btn_comfirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: empty first, then fewer than 7 characters. The length
                // counts any character, not only digits.
                if (phone_no.getText().toString().length() == 0) {
                    error_message.setText("Empty number");
                } else if (phone_no.getText().length() < 7) {
                    error_message.setText("You must type at least 7 numbers!");
                } else {
                    error_message.setText("");
                    // The fixed prefix is joined to the typed text, so "1234567" becomes
                    // "9591234567".
                    String real_no = "959" + phone_no.getText();
                    try {
                        // The dialog is passed to the task rather than dismissed here, so it stays
                        // open while the request runs.
                        new SubscriptionToServer(home, new DatabaseManager(home), true, SubscriptionJson(home, real_no), dialog).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        RelativeLayout btn_cancel = (RelativeLayout) dialog
                .findViewById(R.id.btn_cancel);

        // Cancel only dismisses the dialog; nothing is sent.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Centres the dialog by rewriting the window's own layout attributes.
        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);

        dialog.show();
    }

    /**
     * context drives the connectivity check and the offline message, while home owns the dialog
     * and is passed to the task.
     */
    public static void CodeInput(final Context context, final Home home) {
        final Dialog dialog = new Dialog(home);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fill_code_popup_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText code = (EditText) dialog.findViewById(R.id.edit_topup_code_no);

        final TextView error_message = (TextView) dialog.findViewById(R.id.error_message);

        RelativeLayout btn_code_submit = (RelativeLayout) dialog
                .findViewById(R.id.btn_topup_code);
        btn_code_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any non-empty code is accepted; its format is left to the server.
                if (code.getText().toString().length() == 0) {
                    Log.e("Subscription Code", "empty code");
                    error_message.setText("Empty code!");
                } else {
                    Log.e("Subscription Code", "" + code.getText().toString());
                    String real_code = code.getText().toString();
                    error_message.setText("");

                    try {
                        if(NetworkListener.isOnline(context)) {
                            // The task receives error_message along with the dialog.
                            new TopupCodeToServer(home, new DatabaseManager(home), true, real_code, error_message, dialog).execute();
                        }
                        else{
                            Alerts.displayMessage(context, "Please, check internet connection!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(WMLP);
        dialog.show();
    }

    /**
     * The dialog is not cancelable, so the user has to pick Yes or Cancel.
     */
    public static void Unsubscription(final Home home) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(home);
        builder.setMessage("Do you want to stop subscription?").setCancelable(
                false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(home);
                                JSONObject js = new JSONObject();
                                try {
                                    js.put("e-mail", pref.getString("TEMP_MAIL", ""));
                                    // The device id here comes from Util.udid, not from the
                                    // Settings lookup used in SubscriptionJson.
                                    js.put("udid", Util.udid(home));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Unlike the other two tasks, this one gets null where they pass a
                                // dialog.
                                new UnSubscriptionToServer(home, new DatabaseManager(home), true, js, null).execute();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }
}
