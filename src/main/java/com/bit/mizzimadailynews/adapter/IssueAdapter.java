/*
 * Backs the Home screen's list of newspaper issues, building one row per IssueObj with its cover,
 * date, weekday and a main button whose action depends on whether the issue is already stored. A
 * preference flag keyed by the issue name picks the row's mode: stored issues get Read and Delete,
 * and the others get Download. A download first asks the remote check service about the issue. It
 * then either calls Home's downloadHelper or steers the user toward login or subscription. Shared
 * preferences hold the login, subscription_status and Downloading values these paths read, while
 * downloading and deleting are handed to Home.
 */
package com.bit.mizzimadailynews.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.mizzimadailynews.FillScreen;
import com.bit.mizzimadailynews.Home;
import com.bit.mizzimadailynews.LoginOrRegister;
import com.bit.mizzimadailynews.R;
import com.bit.mizzimadailynews.Subscription;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.object.AdvObj;
import com.bit.mizzimadailynews.object.CheckResultObj;
import com.bit.mizzimadailynews.object.IssueObj;
import com.bit.mizzimadailynews.restinterface.CheckIssueApi;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.Decompress;
import com.bit.mizzimadailynews.system.MDate;
import com.bit.mizzimadailynews.system.NetworkListener;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssueAdapter extends android.widget.BaseAdapter {
	private final Home ctx;
	/**
	 * Backing list; getCount and getView index into it, and refill changes it in place rather than
	 * replacing it.
	 */
	private ArrayList<IssueObj> issueList;
	/**
	 * First stored advert of type issue_listing, or null when none exists or the query throws; it
	 * is passed to FillScreen when the advert image is tapped.
	 */
	private AdvObj advObj;
	private ArrayList<AdvObj> advlist;
	private File cacheDir;
	private Display display;
	/**
	 * Screen size in pixels, filled once in the constructor from the default display.
	 */
	private Point size;
	private Dao<AdvObj, ?> advDao;
	private SharedPreferences pref;
	/**
	 * Points at the same list object as issueList, not a copy, so refill changes it too.
	 */
	private ArrayList<IssueObj> filteredItems;

	public IssueAdapter(final Home ctx, ArrayList<IssueObj> issueList) {
		this.ctx = ctx;
		this.issueList = issueList;
		filteredItems = this.issueList;
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		try {
			advDao = new DatabaseManager(ctx).getDao(AdvObj.class);
			advObj = advDao.queryBuilder().where().eq("type", "issue_listing").queryForFirst();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		size = new Point();
		display = wm.getDefaultDisplay();
		display.getSize(size);
	}

	@Override
	public int getCount() {
		return issueList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ViewHolder {
		ImageView cover;
		Button downloadStatus;
		TextView day;
		TextView date;
		Button delete;
	}

	/**
	 * Inflates a new row on every call and wires its listeners from the issue's current state, so
	 * a row reflects the downloaded flag as it stood when the row was built.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final IssueObj issueObj = issueList.get(position);
		View view = inflater.inflate(R.layout.main_list_item, null);

		final ImageView cover = (ImageView) view.findViewById(R.id.imgProfile);
		final Button downloadStatus = (Button) view.findViewById(R.id.imgDown);
		TextView day = (TextView) view.findViewById(R.id.txtDay);
		TextView date = (TextView) view.findViewById(R.id.txtDate);
		ImageView adv = (ImageView) view.findViewById(R.id.imgAdv);

		Button delete = (Button) view.findViewById(R.id.btnDelete);

		// The advert image starts hidden; its click handler is still attached and would open
		// FillScreen with advObj if the view were shown.
		adv.setVisibility(View.GONE);
		adv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ctx, FillScreen.class);
				it.putExtra("adv", advObj);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(it);
			}
		});

		// Picasso loads the cover asynchronously, showing default_adv while loading and when the
		// load fails.
		try {
			Picasso.with(ctx).load(issueObj.getCover()).placeholder(R.drawable.default_adv)
					.error(R.drawable.default_adv).into(cover);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Issues already downloaded can be read or deleted
		if (pref.getBoolean(issueObj.getIssueName(), false)) {
			// Downloaded issue: Delete asks for confirmation first, and the main button opens the
			// stored copy.
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDeleteAlert("Are you sure to delete this.", issueObj);
				}
			});
			downloadStatus.setText(" Read ");
			downloadStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decompress gets the issue name and is started; any exception from creating
					// or starting it is only printed.
					try {
						Decompress dc = new Decompress(issueObj.getIssueName(), ctx);
						dc.execute("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the delete button's space, so these rows keep the
			// same layout as downloaded ones.
			delete.setVisibility(View.INVISIBLE);
			downloadStatus.setText("Download");
			downloadStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Offline taps get both a toast and a dialog; online taps go on only while the
					// Downloading preference is false, otherwise the tap just logs.
					if (NetworkListener.isOnline(ctx)) {
						Log.e("Download", "Has Internet");
						SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
						if (!runCheck.getBoolean("Downloading", false)) {
							Log.e("Download", "Start");

							RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://apps.dailynews.example")
									.setLogLevel(RestAdapter.LogLevel.FULL).build();

							// The progress dialog covers the check request and is dismissed first
							// in both the success and the failure callback.
							final ProgressDialog dialog = new ProgressDialog(ctx);

							dialog.setMessage("Downloading...");
							dialog.show();
							CheckIssueApi checkIssueApi = restAdapter.create(CheckIssueApi.class);
							// Asks the service about this issue by its idx; the callback runs once
							// the response or error arrives.
							checkIssueApi.getJson(issueObj.getIdx(), new Callback<CheckResultObj>() {

								@Override
								public void success(CheckResultObj checkResultObj, Response response) {

									dialog.dismiss();

									// A result of 1 means the issue is free to download
									if (checkResultObj.getResult() == 1) {

										ctx.downloadHelper(issueObj.getTotalsize(), issueObj.getIssueName(),
												issueObj.getFiles());

									} else {
										// Non-free issue: the download goes ahead only for a
										// logged-in user whose subscription_status is 1; other
										// logged-in users get a subscribe prompt, and logged-out
										// users get the login dialog.
										Log.i("Check", "Login = " + pref.getBoolean("login", false));
										if (pref.getBoolean("login", false)) {
											Log.i("Check", "Login");
											if (pref.getInt("subscription_status", 0) == 1) {
												ctx.downloadHelper(issueObj.getTotalsize(), issueObj.getIssueName(),
														issueObj.getFiles());

											} else {

												Alerts.displayMessageClick(ctx, "Please Subscribe to download issues",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Login is read again when the prompt is dismissed,
																// choosing phone-number subscription input or the
																// login/register screen.
																if (pref.getBoolean("login", false)) {
																	Subscription.InputPhoneNo(ctx);
																} else {
																	Intent it = new Intent(ctx, LoginOrRegister.class);
																	ctx.startActivity(it);
																}
															}
														});
											}
										} else {
											Log.i("Check", "Not Login");
											AlertNotLoginDialog("Please login to download issues");
										}
									}
								}

								@Override
								public void failure(RetrofitError err) {
									dialog.dismiss();
									// The Retrofit error message is shown as-is in a short toast.
									Toast.makeText(ctx, err.getMessage(), Toast.LENGTH_SHORT).show();

								}
							});

						} else {
							Log.i("Click", "Click");
							Log.e("Download", "Not Start");
						}
					} else {
						Toast.makeText(ctx, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
						AlertNoInternet("Please, check internet connection!");
					}
				}
			});

		}

		Date d = MDate.getDate(issueObj.getDate());
		// Calendar is used only for the weekday. Worked example: a Saturday has DAY_OF_WEEK 7, so
		// (7 + 5) % 7 + 1 = 6, which getDateOfWeek maps to Saturday; a Sunday (1) gives 7.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);

		// The pattern gives the day without padding, the full month name and a four-digit year, in
		// the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM, yyyy");
		String dateText = sdf.format(d);

		date.setText(dateText);
		// getDateOfWeek counts from Monday (1); Calendar counts from Sunday (1).
		day.setText(getDateOfWeek((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));

		return view;
	}

	/**
	 * Shows a notice that can't be cancelled and has one button; an empty message or the text
	 * "null" in any case is replaced by Connection Error.
	 */
	public void AlertNoInternet(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(
				(message.equalsIgnoreCase("") || message.equalsIgnoreCase("null")) ? "Connection Error"
						: message)
				.setCancelable(false).setNegativeButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Yes first clears the Downloading preference, then asks Home to delete the issue by name; No
	 * just closes. An empty or "null" message shows Error instead.
	 */
	public void ConfirmDeleteAlert(String message, final IssueObj deleteIssueObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(
				(message.equalsIgnoreCase("") || message.equalsIgnoreCase("null")) ? "Error"
						: message)
				.setCancelable(false).setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
						runCheck.edit().putBoolean("Downloading", false).commit();
						ctx.deleteIssue(deleteIssueObj.getIssueName());

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * OK opens the login/register screen and Cancel just closes; an empty or "null" message falls
	 * back to Connection Error.
	 */
	public void AlertNotLoginDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(
				(message.equalsIgnoreCase("") || message.equalsIgnoreCase("null")) ? "Connection Error"
						: message)
				.setCancelable(false).setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent it = new Intent(ctx, LoginOrRegister.class);
						ctx.startActivity(it);

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Maps 1 to January through 12 to December; any other number returns null.
	 */
	private String getMonthofYear(int month) {

		String newMonth = null;

		switch (month) {
		case 1:
			newMonth = "January";
			break;
		case 2:
			newMonth = "February";
			break;
		case 3:
			newMonth = "March";
			break;
		case 4:
			newMonth = "April";
			break;
		case 5:
			newMonth = "May";
			break;
		case 6:
			newMonth = "June";
			break;
		case 7:
			newMonth = "July";
			break;
		case 8:
			newMonth = "August";
			break;
		case 9:
			newMonth = "September";
			break;
		case 10:
			newMonth = "October";
			break;
		case 11:
			newMonth = "November";
			break;
		case 12:
			newMonth = "December";
			break;
		}

		return newMonth;
	}

	/**
	 * Maps 1 to Monday through 7 to Sunday, the Monday-first numbering getView produces; other
	 * values return null.
	 */
	private String getDateOfWeek(int day) {

		String week = null;

		switch (day) {
		case 1:
			week = "Monday";
			break;
		case 2:
			week = "Tuesday";
			break;
		case 3:
			week = "Wednesday";
			break;
		case 4:
			week = "Thursday";
			break;
		case 5:
			week = "Friday";
			break;
		case 6:
			week = "Saturday";
			break;
		case 7:
			week = "Sunday";
			break;
		}

		return week;
	}

	/**
	 * Copies into the existing list, so filteredItems and any other holder of that list see the
	 * change; passing issueList itself would clear it before copying, leaving it empty.
	 */
	public void refill(ArrayList<IssueObj> list) {
		issueList.clear();
		issueList.addAll(list);

		notifyDataSetChanged();
	}
}
