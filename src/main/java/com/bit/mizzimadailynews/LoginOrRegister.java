/*
 * Handles sign-in, password reset, sign-up and skip from one form. Email and password are read
 * from the fields, checked for emptiness and, when online, sent through LoginToServer. A hidden
 * Facebook LoginButton can also start LoginToServer with the fetched user's id and email. Reset
 * opens a dialog whose confirm button validates the address before running ResetPasswordToServer.
 * A local REMOTE_FINISH broadcast is listened for only between onPause and onResume.
 */
package com.bit.mizzimadailynews;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.sync.LoginToServer;
import com.bit.mizzimadailynews.sync.ResetPasswordToServer;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.NetworkListener;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginOrRegister extends AppCompatActivity implements View.OnClickListener {

	private EditText edit_email;
	private EditText edit_password;
	private RelativeLayout btn_login;
	private RelativeLayout btn_reset_password;
	private RelativeLayout btn_signup;
	private SharedPreferences pref;
	private Context context;
	/**
	 * Email field of the reset dialog, reassigned each time ResetPassword inflates a new dialog
	 * view.
	 */
	private EditText email;
	private BroadcastReceiver broadcastReceiver;
	private String email_address;
	private String reset_email_address;
	private String password;
	private TextView error_message_tv;
	private TextView tvskip;
	//social media
	private LoginButton loginBtn;
	/**
	 * Created first in onCreate and then given onResume, onPause, onActivityResult,
	 * onSaveInstanceState and onDestroy from this activity.
	 */
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_and_login_layout);
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
		uiHelper.onCreate(savedInstanceState);
		context = getApplicationContext();
		Alerts.register(this);
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.action_bar_layout);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));
		ConfigUI();
	}

	public void ConfigUI() {
		tvskip=(TextView)findViewById(R.id.textVieskipped);
		tvskip.setOnClickListener(this);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_password = (EditText) findViewById(R.id.edit_password);
		btn_login = (RelativeLayout) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_signup = (RelativeLayout) findViewById(R.id.btn_signup);
		btn_signup.setOnClickListener(this);
		btn_reset_password = (RelativeLayout) findViewById(R.id.btn_reset_password);
		btn_reset_password.setOnClickListener(this);
		//Facebook login
		loginBtn = (LoginButton)findViewById(R.id.authButton);
		//Start Invisible
		loginBtn.setVisibility(View.INVISIBLE);
		// Add Permissions
		loginBtn.setReadPermissions(Arrays.asList("public_profile","email"));
		//setUserInfoChangedCallback
		loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// Only a non-null user is acted on: its id is saved under facebook_id and passed
				// as the task's single argument, with the profile email and an empty password.
				if(user != null){
					pref.edit().putString("facebook_id", user.getId()).commit();
					new LoginToServer(LoginOrRegister.this, new DatabaseManager(LoginOrRegister.this.context), true, (String) user.getProperty("email"), "", LoginOrRegister.this).execute(new String[]{user.getId()});
				}
			}

		});
	}

	/**
	 * The raw field text is stored without trimming, so a field holding only spaces passes the
	 * emptiness check.
	 */
	public void GetFormData() {
		email_address = edit_email.getText().toString();
		password = edit_password.getText().toString();
	}

	public boolean CheckFormData() {
		boolean success;
		GetFormData();
		if (!(email_address.equalsIgnoreCase("") || password
				.equalsIgnoreCase(""))) {
			return success = true;
		} else {
			success = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(LoginOrRegister.this);
			builder.setMessage("Please, enter the correct email address and password!");
			builder.setPositiveButton("Ok", null);
			builder.show();
		}
		return success;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id among the four controls ConfigUI registered with this listener.
		switch (v.getId()) {
		case R.id.btn_login: {
			if (CheckFormData()) {
				Log.e("Login", "Success");
				Log.e("Login UserName", email_address + "");
				// Login needs a filled form and a connection; credentials go through the
				// constructor, and execute receives an empty argument array.
				if (NetworkListener.isOnline(context)) {
					try {
						new LoginToServer(this, new DatabaseManager(context),
								true, email_address, password, this)
								.execute(new String[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Please, check your internet connection!");
					builder.setPositiveButton("Ok", null);
					builder.show();
				}
			} else {
				Log.e("Login", "unsuccessful");
			}
		}break;

		case R.id.btn_reset_password: {
			// The connection is checked before the reset dialog opens and again when Confirm is
			// pressed.
			if (NetworkListener.isOnline(context)) {
				ResetPassword();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please, check your internet connection!");
				builder.setPositiveButton("Ok", null);
				builder.show();
			}

		}
		break;

		case R.id.btn_signup: {
			Intent main = new Intent(getApplicationContext(),
					MainRegister.class);
			// CLEAR_TOP reuses an existing MainRegister in the task by removing the activities
			// above it.
			main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
		}
		break;
		case R.id.textVieskipped:{

			// Skip goes straight to Home with CLEAR_TOP, the same target and flag as
			// GoMainBookShelf.
			Intent gohome=	new Intent(getApplicationContext(),Home.class);
			gohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gohome);
		}
		break;

		}
	}

	/**
	 * Builds a themed, non-cancelable dialog whose Confirm handler on the builder does nothing.
	 * The real handler can only be attached after show(), since getButton returns the button once
	 * the dialog has been created and shown.
	 */
	public void ResetPassword() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(
				LoginOrRegister.this, R.style.Theme_AlertDialog);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_edit_email, null);
		email = (EditText) view.findViewById(R.id.edit_mail);
		error_message_tv = (TextView) view
				.findViewById(R.id.error_message_tv);
		// setCancelable(false) stops the back key and outside taps from closing the dialog,
		// leaving Cancel or the confirm handler's task as the ways out.
		builder.setMessage(
				"Please enter your account of email address for reset password!")
				.setCancelable(false)
				.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, int id) {

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.setView(view);
		final AlertDialog alert = builder.create();
		alert.show();
		// Replace the positive button's handler so the dialog stays open on invalid input
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkListener.isOnline(context)) {
							try {

								// A valid address hides the error text and starts the reset task,
								// which is also handed the dialog itself.
								if (LoginOrRegister.isEmailValid(email
										.getText().toString())) {
									error_message_tv.setVisibility(View.INVISIBLE);
									new ResetPasswordToServer(
											LoginOrRegister.this,
											new DatabaseManager(
													LoginOrRegister.this.context),
											true, email.getText().toString(),
											alert, LoginOrRegister.this)
											.execute();
								} else {
									// An invalid address leaves the dialog open and shows the
									// error text under the field.
									error_message_tv
											.setVisibility(View.VISIBLE);
									error_message_tv
											.setText("Invaid email address.Try again!");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginOrRegister.this);
							builder.setMessage("Please, check your internet connection!");
							builder.setPositiveButton("Ok", null);
							builder.show();
						}

					}
				});
	}

	/**
	 * finish only marks this activity to close, so the Home intent below is still started.
	 */
	public void GoMainBookShelf() {
		finish();
		Intent main = new Intent(getApplicationContext(), Home.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(main);
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * A new receiver replaces the field on each call; since REMOTE_FINISH is the only action in
	 * the filter it is registered with, the action check passes for every delivery it gets.
	 */
	public void SetupReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase("REMOTE_FINISH")) {
					LoginOrRegister.this.finish();
				}
			}
		};
	}

	/**
	 * true registers the current receiver for REMOTE_FINISH with the local broadcast manager;
	 * false unregisters that same instance.
	 */
	public void RegisterReceiver(boolean register) {
		if (register) {
			LocalBroadcastManager.getInstance(context).registerReceiver(
					broadcastReceiver,
					new IntentFilter("REMOTE_FINISH"));
			Log.e("Destroy Receiver", "waiting for destory activity");
		} else {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					broadcastReceiver);
			Log.e("Destroy Reciver", "unregister");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SetupReceiver();
		// Registering here and unregistering in onResume means a REMOTE_FINISH broadcast closes
		// this activity only while another screen covers it.
		RegisterReceiver(true);
		uiHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RegisterReceiver(false);
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the helper can complete a Facebook login started from this
		// screen.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters the receiver once more as the activity is torn down, then lets the helper
		// clean up.
		RegisterReceiver(false);
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState){
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}
}
