/*
 * Runs the home screen that lists news issues, keeps them in a local ORMLite database and offers
 * settings and filtering menus. On creation it restores the status and progress panels from saved
 * state and opens the DAOs. It then fetches new issues and advertisements through Retrofit and
 * stores each row; a successful issue fetch ends in initUI, which re-queries the issue table by
 * the saved filter choice and refills the list adapter. initUI also rebuilds the settings and
 * filter popup windows, whose entries and actions depend on the login and subscription
 * preferences. Shared preferences carry the state between these paths: LARGEST_ISSUE as the
 * version sent to the server, lastChoice and ISSUE_NAME for the filter, and the login, TEMP_MAIL
 * and subscription_status flags.
 */
package com.bit.mizzimadailynews;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.ads.AdBanner;
import com.bit.mizzimadailynews.adapter.IssueAdapter;
import com.bit.mizzimadailynews.adapter.SettingPopupAdapter;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.messaging.SampleAlarmReceiver;
import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.object.ConfigRequest;
import com.bit.mizzimadailynews.object.IssueObj;
import com.bit.mizzimadailynews.restinterface.AdvApi;
import com.bit.mizzimadailynews.restinterface.IssueApi;
import com.bit.mizzimadailynews.sync.ChangePasswordToServer;
import com.bit.mizzimadailynews.sync.DeactiviteToServer;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.Constants;
import com.bit.mizzimadailynews.system.IssuesDownload;
import com.bit.mizzimadailynews.system.MDate;
import com.bit.mizzimadailynews.system.NetworkListener;
import com.bit.mizzimadailynews.system.UIUtil;
import com.facebook.Session;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Home extends AppCompatActivity {

	/**
	 * Set to this in onCreate and passed to IssueAdapter, IssuesDownload, Subscription and the
	 * Facebook Session, so they receive the activity itself rather than the application context.
	 */
	private Home instance;

	/**
	 * Snapshot of every stored issue row, reloaded before each filter query; only the Today filter
	 * reads it.
	 */
	private ArrayList<IssueObj> tempList;
	private ProgressBar pb;
	private TextView choose_issue_tv, statusText, progressText;
	private ListView lv;
	/**
	 * Assigned in onCreate; left null if DatabaseManager or getDao throws SQLException there.
	 */
	private Dao<IssueObj, ?> issueDao;
	private IssueAdapter adapter;
	private PopupWindow setting_popupWindow, issue_popupWindow;
	private SettingPopupAdapter settingPopupAdapter;
	private SettingPopupAdapter chooseIssuePopupAdapter;
	private ListView setting_lv, choose_issue_lv;
	private View statusPanel, progressPanel;
	private DatabaseManager dbm;
	private NotificationManager nm;
	private SharedPreferences pref;
	private Subscription subscription;
	private Context ctx;
	private Bundle savedInstanceState;
	private RestAdapter restAdapter;

	/**
	 * Milliseconds within which a second back press closes the screen; compared against KeyEvent
	 * times, which are also in milliseconds.
	 */
	private static final int PERIOD = 4000;
	/**
	 * Event time of the last back press that showed the exit toast; starts at 0.
	 */
	private long lastPressed;
	private File cacheDir;

	private ImageView todayItem;

	private AdBanner adBanner;

	private Dao<AdvObj, ?> advDao;

	/**
	 * First stored ad row of type issue_listing, loaded by initData; its large image fills
	 * todayItem under the Today filter, and it is null when no such row exists.
	 */
	private AdvObj advObj;

	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver subscriptionReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		Alerts.register(this);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(R.layout.main_action_bar_layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));
		ImageView actionbarCustomButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imgProfile);
		actionbarCustomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchIssue();
			}
		});
		// Getting a notification manager for later use.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Application context
		ctx = getApplicationContext();
		Util.GetAnalyticsService(ctx, "MizzimaDaily");
		subscription = new Subscription();
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Inflating a ViewStub replaces it in the layout, so the panel's child views are found
		// through the returned view or the activity afterwards.
		statusPanel = ((ViewStub) findViewById(R.id.stub)).inflate();
		statusText = (TextView) statusPanel.findViewById(R.id.statusText);

		if (progressPanel == null) {
			progressPanel = ((ViewStub) findViewById(R.id.stub_progress)).inflate();
			progressText = (TextView) findViewById(R.id.progress_text);
			pb = (ProgressBar) findViewById(R.id.status_progress);
		}

		if (savedInstanceState != null) {
			progressPanel.setVisibility(savedInstanceState.getInt("vprogress"));
			progressText.setText(savedInstanceState.getString("vprogressText"));
			statusPanel.setVisibility(savedInstanceState.getInt("vstatus"));
			statusText.setText(savedInstanceState.getString("vstatusText"));

			// Reads the preference as it stands now, before the next statement replaces it with
			// the value saved in the bundle.
			if (pref.getBoolean("running", false))
				UIUtil.showPanel(ctx, statusPanel, true);

			pref.edit().putBoolean("running", savedInstanceState.getBoolean("vSharedRunning")).commit();

		} else {
			// if app is cold start, the panels should be hidden.
			progressPanel.setVisibility(View.GONE);
			statusPanel.setVisibility(View.GONE);
		}
		// Failures are only printed, so the DAOs stay null and later queries on them will not run
		// normally.
		try {
			dbm = new DatabaseManager(ctx);
			issueDao = dbm.getDao(IssueObj.class);
			advDao = dbm.getDao(AdvObj.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// LogLevel.FULL makes Retrofit log the full requests and responses of every call made
		// through this adapter.
		restAdapter = new RestAdapter.Builder().setEndpoint("http://apps.publisher.example").setLogLevel(LogLevel.FULL).build();
		// fetchIssue runs asynchronously, so initUI here first shows what is already stored and
		// runs again once the fetch succeeds.
		fetchIssue();
		initUI();
		SampleAlarmReceiver alarm = new SampleAlarmReceiver();

		alarm.setAlarm(this);
		Log.i("SetAlarm", "start alarm.");
		AdvApi advRequest = restAdapter.create(AdvApi.class);
		// Each ad is written with createOrUpdate, so an ad already stored is updated rather than
		// added again; a SQLException on one row is printed and the loop goes on. The ads are read
		// back only by the next initData, so ads arriving after the first initUI appear on the
		// following refresh. A failed request is ignored and earlier stored ads stay in place.
		advRequest.postJson(new ConfigRequest(Constants.APP_ID), new Callback<List<AdvObj>>() {

			@Override
			public void success(List<AdvObj> advResponse, Response arg1) {
				for (AdvObj advObj : advResponse) {
					try {
						advDao.createOrUpdate(advObj);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void failure(RetrofitError arg0) {
			}
		});
		// Listens for the local SUBSCRIPTION broadcast and re-runs initUI only when
		// subscription_successful is true, so the settings menu is rebuilt from the updated
		// subscription preference.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ctx);
		IntentFilter intentFilter = new IntentFilter("SUBSCRIPTION");
		subscriptionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("subscription_successful", false))
					initUI();

			}
		};
		broadcastManager.registerReceiver(subscriptionReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(subscriptionReceiver);
		super.onDestroy();
	}

	/**
	 * Shows a progress dialog and posts the app ID together with the highest issue index seen so
	 * far, 0 on first run. On success every issue is stored and LARGEST_ISSUE is raised to the
	 * highest idx in the response, which becomes the version sent next time; for example, with 12
	 * stored and issues 13 and 15 returned, it ends at 15. Both callbacks dismiss the dialog.
	 */
	private void fetchIssue() {
		final ProgressDialog dialog = ProgressDialog.show(Home.this, "", "Loading new issues");
		IssueApi issueRequest = restAdapter.create(IssueApi.class);
		int version = pref.getInt("LARGEST_ISSUE", 0);
		issueRequest.postJson(version, new ConfigRequest(Constants.APP_ID), new Callback<List<IssueObj>>() {

			@Override
			public void success(List<IssueObj> issues, Response arg1) {
				dialog.dismiss();

				for (IssueObj issueObj : issues) {
					try {
						// The preference is re-read for every issue, so the response order does
						// not matter; idx is parsed as a decimal integer.
						if (Integer.parseInt(issueObj.getIdx()) > pref.getInt("LARGEST_ISSUE", 0)) {
							pref.edit().putInt("LARGEST_ISSUE", Integer.parseInt(issueObj.getIdx())).commit();
						}

						issueDao.createOrUpdate(issueObj);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Runs once, after all returned issues are stored.
				initUI();
			}

			@Override
			public void failure(RetrofitError arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * queryForFirst returns null when no ad has type issue_listing, which leaves advObj null; the
	 * Today branches catch the resulting NullPointerException.
	 */
	private void initData() {
		try {
			advObj = advDao.queryBuilder().where().eq("type", "issue_listing").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the panel views and progress bar to IssuesDownload so the download can report its
	 * progress on this screen, then starts it with the issue URL.
	 */
	public void downloadHelper(String totalSize, String issueName, String issueUrl) {
		IssuesDownload down = new IssuesDownload(getApplicationContext(), totalSize, issueName, instance, progressPanel, progressText, pb, statusPanel);
		Log.e("Issue URL", issueUrl);
		down.execute(issueUrl);
	}

	/**
	 * Shared by initUI and the filter popup's click handler; each of them replaces it with a query
	 * result and hands it to the list adapter.
	 */
	ArrayList<IssueObj> list = new ArrayList<IssueObj>();

	/**
	 * Reloads the ad, computes the highest week and picks active issues by the lastChoice code: 0
	 * to 3 select weeks max down to max minus 3, 4 selects every active issue, and 5 selects
	 * today's issue. For example, with a highest week of 20 and choice 2, only week 18 is shown.
	 * The result is sorted, the adapter is created or refilled, and both popups are rebuilt.
	 */
	public void initUI() {
		initData();
		lv = (ListView) findViewById(R.id.issueList);
		todayItem = (ImageView) findViewById(R.id.todayItem);
		todayItem.setVisibility(View.INVISIBLE);
		try {
			tempList = (ArrayList<IssueObj>) issueDao.queryForAll();
			long max = issueDao.queryRawValue("select max(week) from tbl_issue");
			// Case 5 reassigns the list only when an issue is dated today, so with no match the
			// cleared list is shown empty.
			list.clear();
			switch (pref.getInt("lastChoice", 0)) {
			case 0:
				list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max).and().eq("active", "1").query();
				break;
			case 1:
				list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 1).and().eq("active", "1").query();
				break;
			case 2:
				list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 2).and().eq("active", "1").query();
				break;
			case 3:
				list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 3).and().eq("active", "1").query();
				break;
			case 4:
				list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("active", "1").query();
				break;
			case 5:
				// Every row dated today replaces the list with a new one-element list, so when
				// several rows match only the last one stays. Picasso shows default_adv while
				// loading and on error; a null advObj is caught here, and todayItem stays visible
				// without the ad image.
				if (tempList.size() != 0)
					for (int i = 0; i < tempList.size(); i++) {
						if (MDate.isToday(tempList.get(i).getDate())) {
							todayItem.setVisibility(View.VISIBLE);
							list = new ArrayList<IssueObj>();
							list.add(tempList.get(i));
							try {
								Picasso.with(ctx).load(advObj.getLargeImage()).placeholder(R.drawable.default_adv).error(R.drawable.default_adv).into(todayItem);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
				break;
			}
			// Uses the natural ordering of IssueObj, so IssueObj must implement Comparable.
			Collections.sort(list);
			// The first call creates the adapter; later calls refill the existing one, so the
			// ListView keeps a single adapter instance.
			if (lv.getAdapter() == null) {
				adapter = new IssueAdapter(instance, list);
				lv.setAdapter(adapter);
			} else {
				((IssueAdapter) lv.getAdapter()).refill(list);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The popups are rebuilt on every refresh, so the settings entries follow the current
		// login and subscription preferences.
		Setting();
		ChooseIssue();
	}

	public void Setting() {
		final ImageView setting_btn = (ImageView) findViewById(R.id.setting_btn_iv);
		ShowSettingPopupWindow(setting_btn);
		setting_btn.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// Tapping the button while the popup is open closes it; otherwise it opens
					// below the button.
					if (setting_popupWindow.isShowing()) {
						setting_popupWindow.dismiss();
					} else {
						setting_popupWindow.showAsDropDown(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void ChooseIssue() {
		choose_issue_tv = (TextView) findViewById(R.id.choose_issue_tv);
		// The default label "This Week" matches lastChoice's default of 0.
		choose_issue_tv.setText(pref.getString("ISSUE_NAME", "This Week"));
		ShowChooseIssuePopupWindow(choose_issue_tv);
		choose_issue_tv.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					if (issue_popupWindow.isShowing()) {
						issue_popupWindow.dismiss();
					} else {
						issue_popupWindow.showAsDropDown(v);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * When logged out the menu holds only About and Login; when logged in it holds six entries:
	 * About, Logout, an unsubscribe/deactivate pair or a subscribe/code pair chosen by
	 * subscription_status, then Change Password and User Profile. The click handler maps each
	 * position to an action in this same order.
	 */
	public void ShowSettingPopupWindow(ImageView setting_iv) {
		LayoutInflater inflater = (LayoutInflater) Home.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popupwindow_lv_layout, null);
		setting_lv = (ListView) layout.findViewById(R.id.lv_popup_list);
		setting_popupWindow = new PopupWindow(layout);
		// With focus, outside touch and a background drawable set below, a touch outside the popup
		// closes it.
		setting_popupWindow.setFocusable(true);
		final ArrayList<String> objects = new ArrayList<String>();
		objects.add(0, "About");
		if (!pref.getBoolean("login", false)) {
			objects.add(1, "Login");
		} else {
			objects.add(1, "Logout");
			if (pref.getInt("subscription_status", 0) == 1) {
				objects.add(2, "Unsubscription");
				objects.add(3, "Deactive Device");
			} else {
				objects.add(2, "Subscription");
				objects.add(3, "Code ထည့္ရန္");
			}

			objects.add(4, "Change Password");
			objects.add(5, "User Profile");
		}

		settingPopupAdapter = new SettingPopupAdapter(ctx, objects);
		setting_lv.setAdapter(settingPopupAdapter);
		setting_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				setting_popupWindow.dismiss();
				// Positions 2 and 3 re-read subscription_status when clicked, so they follow the
				// value at click time rather than the value used when the menu was built; position
				// 5 and any higher position open the profile.
				if (position == 0) {
					Intent it = new Intent(ctx, About.class);
					startActivity(it);
				} else if (position == 1) {
					// The choice between login and logout depends on whether TEMP_MAIL is empty,
					// not on the login flag used to build the menu.
					if (pref.getString("TEMP_MAIL", "").equalsIgnoreCase("")) {
						startActivity(new Intent(Home.this, LoginOrRegister.class));
					} else {
						LogoutAccount();
					}
				} else if (position == 2) {
					if (pref.getInt("subscription_status", 0) == 1) {
						subscription.Unsubscription(instance);
					} else {
						if (NetworkListener.isOnline(ctx)) {
							subscription.InputPhoneNo(instance);
						} else {
							Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
						}
					}
				} else if (position == 3) {
					if (pref.getInt("subscription_status", 0) == 1) {
						DeactiveDevice();
					} else {
						subscription.CodeInput(ctx, instance);
					}
				} else if (position == 4) {
					if (NetworkListener.isOnline(ctx)) {
						ChangePassword();
					} else {
						Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
				}

			}

		});

		// measure(0, 0) passes an unspecified measure spec in both directions, so the popup takes
		// the list's natural width.
		setting_lv.measure(0, 0);
		setting_popupWindow.setWidth(setting_lv.getMeasuredWidth());
		setting_popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		setting_popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		setting_popupWindow.setOutsideTouchable(true);
	}

	/**
	 * The six labels are added in the same order as the lastChoice codes that initUI switches on,
	 * so a clicked position can be stored directly as lastChoice.
	 */
	public void ShowChooseIssuePopupWindow(TextView choose_issue_tv) {
		LayoutInflater inflater = (LayoutInflater) Home.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popupwindow_lv_layout, null);
		choose_issue_lv = (ListView) layout.findViewById(R.id.lv_popup_list);

		issue_popupWindow = new PopupWindow(layout);
		issue_popupWindow.setFocusable(true);
		final ArrayList<String> objects = new ArrayList<String>();
		objects.add("This Week");
		objects.add("Last Week");
		objects.add("Past 3 Weeks");
		objects.add("Past 4 Weeks");
		objects.add("All issues");
		objects.add("Today");

		chooseIssuePopupAdapter = new SettingPopupAdapter(ctx, objects);
		choose_issue_lv.setAdapter(chooseIssuePopupAdapter);
		choose_issue_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				issue_popupWindow.dismiss();
				// Hidden before every choice; only the Today case shows it again.
				todayItem.setVisibility(View.INVISIBLE);
				SimpleDateFormat df = new SimpleDateFormat("EEE dd/MM/yyyy");
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DAY_OF_YEAR, -7);
				Long lastWeek = cal.getTimeInMillis();
				System.out.println(df.format(cal.getTime()));
				cal.add(Calendar.DAY_OF_YEAR, -14);
				Long threeWeek = cal.getTimeInMillis();
				System.out.println(df.format(cal.getTime()));
				// Choosing the filter already in effect does nothing; otherwise the label and
				// position are saved first, so a later initUI repeats the same filter.
				if (position != pref.getInt("lastChoice", 0)) {

					pref.edit().putString("ISSUE_NAME", objects.get(position)).commit();

					choose_issue_tv.setText(objects.get(position));
					pref.edit().putInt("lastChoice", position).commit();
					try {
						tempList = (ArrayList<IssueObj>) issueDao.queryForAll();
						long max = issueDao.queryRawValue("select max(week) from tbl_issue");
						list.clear();
						switch (position) {
						case 0:
							list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max).and().eq("active", "1").query();
							break;
						case 1:
							list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 1).and().eq("active", "1").query();
							break;
						case 2:
							list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 2).and().eq("active", "1").query();
							break;
						case 3:
							list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("week", max - 3).and().eq("active", "1").query();
							break;
						case 4:
							list = (ArrayList<IssueObj>) issueDao.queryBuilder().where().eq("active", "1").query();
							break;
						case 5:
							// Unlike in initUI, todayItem is made visible before the scan, so it
							// stays visible even when no issue is dated today.
							todayItem.setVisibility(View.VISIBLE);
							if (tempList.size() != 0)
								for (int i = 0; i < tempList.size(); i++) {
									if (MDate.isToday(tempList.get(i).getDate())) {
										Log.i("Today", "today");
										todayItem.setVisibility(View.VISIBLE);
										list = new ArrayList<IssueObj>();
										list.add(tempList.get(i));
										try {
											Picasso.with(ctx).load(advObj.getLargeImage()).placeholder(R.drawable.default_adv).error(R.drawable.default_adv).into(todayItem);
										} catch (NullPointerException e) {
											e.printStackTrace();
										}
									}
								}
							break;
						}
						Collections.sort(list);
						if (lv.getAdapter() == null) {

							adapter = new IssueAdapter(instance, list);
							lv.setAdapter(adapter);
						} else {
							((IssueAdapter) lv.getAdapter()).refill(list);
						}

					} catch (SQLException e) {
						e.printStackTrace();
					} catch (Exception ex) {

					}
				}
			}
		});
		choose_issue_lv.measure(0, 0);
		issue_popupWindow.setWidth(choose_issue_lv.getMeasuredWidth());
		issue_popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		issue_popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		issue_popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Input is checked in this order: network, non-empty old password, non-empty new and
	 * confirmation, then an exact, case-sensitive match between them. Each failed check shows a
	 * toast and leaves the dialog open for another try. Valid input goes to ChangePasswordToServer
	 * together with the dialog and a new DatabaseManager.
	 */
	public void ChangePassword() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reset_password_layout);
		// Color 0 is fully transparent, so only the layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		final EditText edit_old_password = (EditText) dialog.findViewById(R.id.edit_old_password);
		final EditText edit_new_password = (EditText) dialog.findViewById(R.id.edit_new_password);
		final EditText edit_comfirm_password = (EditText) dialog.findViewById(R.id.edit_comfirm_password);
		RelativeLayout btn_confirm = (RelativeLayout) dialog.findViewById(R.id.btn_comfirm);
		btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_password = edit_old_password.getText().toString();
				String new_password = edit_new_password.getText().toString();
				String comfirm_password = edit_comfirm_password.getText().toString();

				if (NetworkListener.isOnline(ctx)) {
					if (!old_password.equalsIgnoreCase("")) {
						if (!new_password.equalsIgnoreCase("") && !comfirm_password.equalsIgnoreCase("")) {
							if (new_password.equals(comfirm_password)) {
								try {
									new ChangePasswordToServer(Home.this, new DatabaseManager(ctx), true, old_password, new_password, Home.this, dialog).execute();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								Toast.makeText(ctx, "Try again, password and comfirm password are not same!", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(ctx, "Please, enter password and comfirm password!", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ctx, "Please, enter old password!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Centers the dialog window on the screen.
		LayoutParams WMLP = dialog.getWindow().getAttributes();
		WMLP.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}

	/**
	 * After confirmation it sends the stored TEMP_MAIL and the device udid as JSON through
	 * DeactiviteToServer, using the DatabaseManager opened in onCreate. A JSONException is printed
	 * and the request still runs with whatever fields were already put.
	 */
	public void DeactiveDevice() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure want to do deactive device?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					JSONObject js = new JSONObject();
					try {
						js.put("e-mail", pref.getString("TEMP_MAIL", ""));
						js.put("udid", Util.udid(Home.this));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					new DeactiviteToServer(ctx, dbm, false, js, null).execute();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void LogoutAccount() {
		Log.e("Logout", "true");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure want to logout your account?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					// finish() only schedules the activity to close, so the rest of this handler
					// still runs.
					finish();
					// Going to the login screen and clearing the backstack.
					pref.edit().putString("TEMP_MAIL", "").commit();
					pref.edit().putBoolean("login", false).commit();
					pref.edit().putInt("subscription_status", 0).commit();
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing LoginOrRegister
					// instance instead of stacking a new copy on top of them.
					Intent register_or_login = new Intent(getApplicationContext(), LoginOrRegister.class);
					register_or_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Session session = Session.getActiveSession();
					if (session != null) {
						if (!session.isClosed()) {
							session.closeAndClearTokenInformation();
						}
					} else {
						// With no active session, a new one is created and made active so
						// closeAndClearTokenInformation can still clear any cached Facebook token.
						session = new Session(instance);
						Session.setActiveSession(session);
						session.closeAndClearTokenInformation();
					}

					startActivity(register_or_login);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving panel states.
		outState.putInt("vprogress", progressPanel.getVisibility());
		outState.putInt("vstatus", statusPanel.getVisibility());

		// Saving texts of status.
		outState.putString("vstatusText", statusText.getText().toString());

		outState.putBoolean("vSharedRunning", pref.getBoolean("running", false));
		// Saving texts of progress.
		outState.putString("vprogressText", progressText.getText().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (statusPanel == null) {
			statusPanel = ((ViewStub) findViewById(R.id.stub)).inflate();
			statusText = (TextView) statusPanel.findViewById(R.id.statusText);
		}

		if (progressPanel == null) {
			progressPanel = ((ViewStub) findViewById(R.id.stub_progress)).inflate();
			progressText = (TextView) findViewById(R.id.progress_text);
			pb = (ProgressBar) findViewById(R.id.status_progress);
		}

		// The same keys that onCreate restores are applied here when this field holds a bundle.
		if (savedInstanceState != null) {
			progressPanel.setVisibility(savedInstanceState.getInt("vprogress"));
			progressText.setText(savedInstanceState.getString("vprogressText"));
			statusPanel.setVisibility(savedInstanceState.getInt("vstatus"));
			statusText.setText(savedInstanceState.getString("vstatusText"));
			pref.edit().putBoolean("running", savedInstanceState.getBoolean("vSharedRunning")).commit();
		}

	}

	/**
	 * Compares the current time in seconds with last_update_time, so that value must be stored in
	 * seconds. The interval comes from a string preference that defaults to 86400 seconds, which
	 * is one day; for example, a last update at 1000 and a current time of 90000 give 89000, which
	 * is more than 86400, so the result is true.
	 */
	private boolean CheckUpdate() {
		Long last = pref.getLong("last_update_time", 0);
		Date d = new Date();
		long current = d.getTime() / 1000;
		long interval = Long.parseLong(pref.getString("interval", "86400"));
		if ((current - last) > interval) {
			Log.e("update", "chupdae");
			return true;
		}
		return false;
	}

	/**
	 * Clears the issue's preference flag, removes its extracted files, directory and zip, deletes
	 * its Article rows and refreshes the list.
	 */
	public void deleteIssue(String issueName) {
		pref.edit().putBoolean(issueName, false).commit();
		File image = new File("/data/data/com.bit.mizzimadailynews/images/" + issueName + ".png");
		File dir = new File("/data/data/com.bit.mizzimadailynews/issues/" + issueName);
		if (dir.isDirectory()) {
			// Only entries directly inside the directory are deleted; File.delete returns false
			// for a subdirectory that still has contents, and dir.delete then returns false as
			// well.
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
			dir.delete();
		}
		new File("/data/data/com.bit.mizzimadailynews/issues/" + issueName + ".zip").delete();

		pref.edit().putBoolean(issueName, false);
		try {
			// Opens a separate DatabaseManager; this local dbm shadows the field of the same name.
			DatabaseManager dbm = new DatabaseManager(ctx);
			Dao<Article, ?> articleDao = dbm.getDao(Article.class);
			DeleteBuilder<Article, ?> deleteBuilder = articleDao.deleteBuilder();
			deleteBuilder.where().eq("issueName", issueName);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initUI();

	}

	public void delete(String issueName) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Fetches new issues and returns false, leaving the event marked as not consumed.
		case android.R.id.home:
			fetchIssue();
			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Handles the back button: a second press within PERIOD exits.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// The first press compares against 0, so the difference is large, the toast shows
				// and the event time is stored. For example, a first press at 10000 ms stores
				// 10000; a second press at 12500 ms gives 2500, which is under 4000, so the screen
				// closes. A second press after 4000 ms shows the toast again and restarts the
				// window.
				if (event.getDownTime() - lastPressed < PERIOD) {

					finish();
				} else {
					Toast.makeText(ctx, "Press Back Again To Exit.", Toast.LENGTH_SHORT).show();
					lastPressed = event.getEventTime();
				}
				return true;
			}
		}
		// Keys other than back return false without calling super.
		return false;
	}
}
