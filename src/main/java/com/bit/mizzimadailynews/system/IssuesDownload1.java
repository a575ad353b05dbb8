/*
 * Downloads one issue as a zip and reports its progress while it runs. It POSTs two form fields to
 * the URL passed as the first execute argument and streams the response body to
 * BASEDIR/issues/<name>.zip. A "Downloading" boolean in the default shared preferences is set
 * before the request, when the device is online, and cleared on success, error or cancel.
 * Percentages go from doInBackground through publishProgress to onProgressUpdate, which updates
 * the NotificationHelper progress view and sends local "Download_Status" broadcasts. SendError
 * posts an error notification and a broadcast flagged "Error".
 */
package com.bit.mizzimadailynews.system;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bit.mizzimadailynews.Home;
import com.bit.mizzimadailynews.object.IssueObj;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The type arguments are a String URL as input, a String percentage as progress, and a String
 * result that is null on success or holds the exception message on failure.
 */
public class IssuesDownload1 extends AsyncTask<String, String, String> {
	private final HttpClient httpclient = new DefaultHttpClient();
	private HttpResponse response;
	private String content = null;
	private boolean error = false;
	/**
	 * Holds the highest percentage reported so far, so repeated equal percentages from small reads
	 * do not re-post the notification or the broadcast.
	 */
	private volatile int count;
	private Context ctx;
	private String issueName;
	private NotificationHelper notificationHelper;
	/**
	 * Timeouts are in milliseconds: 3 seconds to connect, and 30 seconds for each socket read and
	 * for the connection-manager wait.
	 */
	private static final int REGISTRATION_TIMEOUT = 3 * 1000;
	private static final int WAIT_TIMEOUT = 30 * 1000;
	private IssueObj issuesObj;
	/**
	 * This is the client's own parameter object, so the timeouts set on it in doInBackground apply
	 * to the execute call that follows.
	 */
	final HttpParams params = httpclient.getParams();
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;

	public IssuesDownload1(Context context, String Name, Home home,
			View progressPanel, TextView progressText, ProgressBar pb,
			View statusPanel) {

	}

	/**
	 * Reads the default shared preferences and keeps one editor for onPreExecute and
	 * onPostExecute, and creates the helper that every later notification goes through.
	 */
	public IssuesDownload1(Context context, String Name, IssueObj issuesObj) {
		ctx = context;
		issueName = Name;
		this.issuesObj = issuesObj;
		pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		edit = pref.edit();

		notificationHelper = new NotificationHelper(context);
		setDownloadingState();
	}

	@Override
	protected void onPreExecute() {

		// The flag is set only when online, but the start notification is posted either way.
		if (NetworkListener.isOnline(ctx)) {
			edit.putBoolean("Downloading", true).commit();

		}
		notificationHelper.createNotification(issueName
				+ " is start downloading", issueName, "Downloading...");

	}

	@Override
	protected String doInBackground(String... urls) {
		// These fixed values are sent as the form fields param1 and param2.
		String param1 = "abc";
		String param2 = "xyz";
		try {
			String URL = urls[0];
			HttpConnectionParams.setConnectionTimeout(params,
					REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);

			Log.v("issueurl", URL);
			HttpPost httpPost = new HttpPost(URL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("param1", param1));
			nameValuePairs.add(new BasicNameValuePair("param2", param2));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			response = httpclient.execute(httpPost);

			StatusLine statusLine = response.getStatusLine();
			// Only HTTP 200 writes a file; any other status closes the body and throws an
			// IOException, so the reason phrase ends up as the result through the IOException
			// handler.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				File file = new File(Constants.BASEDIR + "issues");

				// mkdirs also creates any missing parent folders of BASEDIR.
				if (!file.exists()) {

					String PATH = Constants.BASEDIR + "issues";
					File dir = new File(PATH);
					dir.mkdirs();
				}
				InputStream in = response.getEntity().getContent();
				OutputStream out = new FileOutputStream(Constants.BASEDIR + "issues/" + issueName + ".zip");

				// The declared body length in bytes is the denominator for every percentage below.
				int fileLength = (int) response.getEntity().getContentLength();
				byte data[] = new byte[1024];
				long total = 0;
				int len = 0;
				while ((len = in.read(data)) != -1) {
					total += len;
					// total is a long, so total * 100 is worked out in long before the division;
					// for example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
					publishProgress("" + (int) (total * 100 / fileLength));
					out.write(data, 0, len);
				}
				out.flush();
				out.close();

			} else {
				Log.w("HTTP1:", statusLine.getReasonPhrase());
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {

			Log.w("HTTP2:", e);
			content = e.getMessage();
			error = true;
			// After cancel, AsyncTask runs onCancelled instead of onPostExecute, and onCancelled
			// clears the flag again and removes the partly written zip.
			this.cancel(true);
			SendError();
		} catch (IOException e) {
			Log.w("HTTP3:", e);
			content = e.getMessage();
			error = true;
			SendError();
			this.cancel(true);

		} catch (Exception e) {
			Log.w("HTTP4:", e);
			content = e.getMessage();
			error = true;
			this.cancel(true);
			SendError();
		}
		// Stays null when the file was written without an exception.
		return content;
	}

	@Override
	protected void onCancelled() {
		// Uses a fresh editor rather than the shared one; AsyncTask calls this instead of
		// onPostExecute once cancel has been requested.
		pref.edit().putBoolean("Downloading", false).commit();
		new File(Constants.BASEDIR + "issues/" + issueName + ".zip").delete();

	}

	@Override
	protected void onPostExecute(String content) {

		// When the device is offline at the end, an error is reported even if the body was fully
		// written, and the zip is left in place.
		if (!NetworkListener.isOnline(ctx)) {

			SendError();
		} else {

			// The error path also deletes the zip, so a partial file does not stay behind.
			if (error) {
				SendError();
				File f = new File(Constants.BASEDIR + "issues/" + issueName + ".zip");
				f.delete();
			} else {
				edit.putBoolean("Downloading", false).commit();

			}

		}

	}

	@Override
	public void onProgressUpdate(String... progress) {
		// The progress string from doInBackground is parsed back into a whole percentage from 0
		// upward.
		int gd_progress = Integer.parseInt(progress[0]);

		if (count < gd_progress) {
			count = gd_progress;

			notificationHelper.progressUpdate(count);

			Log.e("downloading progress", gd_progress + "");
			// Local receivers listening for "Download_Status" read the current percentage from the
			// "Progress_Count" extra.
			Intent intent = new Intent("Download_Status");
			intent.putExtra("Progress_Count", count);

			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		}
	}

	/**
	 * Called from doInBackground on the worker thread as well as from onPostExecute, so it may run
	 * on either thread; it also clears the preference flag through its own editor.
	 */
	public void SendError() {

		notificationHelper.errorNotification(issueName
				+ ", download error!", "Connection error...",
				"Try again!");

		Intent intent = new Intent("Download_Status");
		intent.putExtra("Error", true);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		pref.edit().putBoolean("Downloading", false).commit();
		cancelDownloadingState();

	}

	public void setDownloadingState() {
	}

	public void cancelDownloadingState() {
	}

	
}
