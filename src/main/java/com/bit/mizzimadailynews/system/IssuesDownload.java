/*
 * Downloads one issue archive to BASEDIR/issues/<issueName>.zip and drives the caller's progress
 * widgets. The background step POSTs a JSON body holding the stored TEMP_MAIL address and the
 * device udid to the URL passed to execute. It streams the body to the file while publishing a
 * percentage of the caller's expected size. Any failure records its message, sets error and
 * cancels the task, so onCancelled runs instead of onPostExecute and deletes the partial zip. On
 * success onPostExecute clears the Downloading flag and stores a true preference under the issue
 * name; both paths end with home.initUI().
 */
package com.bit.mizzimadailynews.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.mizzimadailynews.Home;
import com.bit.mizzimadailynews.Util;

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
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuesDownload extends AsyncTask<String, String, String> {

    /**
     * Expected byte count as text, parsed only in doInBackground. "0" fails with
     * ArithmeticException on the first chunk and a non-numeric value with NumberFormatException;
     * both are handled as errors.
     */
    private String totalSize = "0";
    private boolean error = false;
    private Context ctx;
    private Home home;
    private String issueName;

    private View progressPanel;
    private View statusPanel;
    private int NOTIFICATION_ID = 11;
    private NotificationManager nm;
    private SharedPreferences pref;

    private final HttpClient httpclient = new DefaultHttpClient();
    /**
     * Timeouts are written into this client's own params in doInBackground, so they apply to the
     * execute call that follows.
     */
    final HttpParams params = httpclient.getParams();
    HttpResponse response;
    private volatile int count;
    private TextView progressText;
    private ProgressBar pb;


    private String content = null;
    /**
     * 3 seconds to connect; 30 seconds both for socket reads and for waiting on a pooled
     * connection.
     */
    private static final int REGISTRATION_TIMEOUT = 3 * 1000;
    private static final int WAIT_TIMEOUT = 30 * 1000;

    public IssuesDownload(Context context, String size, String issueName, Home home
            , View progressPanel, TextView progressText, ProgressBar pb, View statusPanel) {
        this.ctx = context;
        this.totalSize = size;
        this.issueName = issueName;
        this.home = home;
        this.progressPanel = progressPanel;
        this.progressText = progressText;
        this.pb = pb;
        this.statusPanel=statusPanel;

        nm = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);

    }

    protected void onPreExecute() {
        SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
        runCheck.edit().putBoolean(Constants.Downloading, true).commit();

        // Offline only shows a toast; doInBackground still runs and its request failure goes to
        // the cancel path.
        if (NetworkListener.isOnline(ctx)) {
            progressText.setText("Preparing Download..." + issueName);
        }else{
            Toast.makeText(ctx, "You are now offline", Toast.LENGTH_SHORT)
            .show();
        }

    }

    @Override
    protected String doInBackground(String... urls) {
        String param1 = "abc";
        String param2 = "xyz";
        String email=pref.getString(Constants.TEMP_MAIL, "");
        JSONObject jo = new JSONObject();
		try {
			// A missing TEMP_MAIL sends an empty string.
			jo.put("e-mail", pref.getString(Constants.TEMP_MAIL, ""));
			jo.put("udid", Util.udid(ctx));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.e("json", jo.toString());
        try {
            String URL = urls[0];
            HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
            Log.v("issueurl", URL);
            HttpPost httpPost = new HttpPost(URL);


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
            nameValuePairs.add(new BasicNameValuePair("param1", param1));
            nameValuePairs.add(new BasicNameValuePair("param2", param2));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // setEntity keeps only the last entity given, so the request body sent is the JSON
            // text encoded as UTF-8.
            httpPost.setEntity(new ByteArrayEntity(jo.toString().getBytes(
                    "UTF8")));


            response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            // Only 200 counts as success; any other status closes the body and throws, landing in
            // the IOException handler.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // mkdirs also creates missing parent folders.
                File file=new File(Constants.BASEDIR+"issues");
                if (!file.exists()) {
					String PATH=Constants.BASEDIR+"issues";
					file = new File(PATH);
					file.mkdirs();
				}
                
                InputStream in =response.getEntity().getContent();

                OutputStream out = new FileOutputStream(Constants.BASEDIR+"issues/" + issueName + ".zip");

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Worked example: with totalSize "2048000", after 1024000 bytes the percentage is
                // 1024000*100/2048000 = 50. The product is taken in long before the cast, so large
                // files don't overflow int. A server sending more than totalSize pushes the value
                // past 100.
                long fileLength = Long.parseLong(totalSize);
                while ((count = in.read(data)) != -1) {
                    Log.i(Constants.Downloading, "Updating.." + (total * 100) + " / " +  fileLength);
                    total += count;
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    out.write(data, 0, count);
                }
                out.flush();
                out.close();
            } else {
                // Closes the connection.
                Log.w("HTTP1:", statusLine.getReasonPhrase());
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            Log.w("HTTP2:", e);
            content = e.getMessage();
            error = true;
            cancel(true);
        } catch (IOException e) {
            Log.w("HTTP3:", e);
            content = e.getMessage();
            error = true;
            cancel(true);
        } catch (Exception e) {
            Log.w("HTTP4:", e);
            content = e.getMessage();
            error = true;
            cancel(true);
        }
        return content;
    }

    @Override
    protected void onCancelled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        pref.edit().putBoolean(Constants.Downloading, false).commit();
        UIUtil.hidePanel(ctx, progressPanel, false);
        // delete the failed file
        new File(Constants.BASEDIR+"issues/" + issueName + ".zip").delete();
        home.initUI();
    }

    protected void onPostExecute(String content) {

        // Offline at completion only clears the flag, without marking the issue as downloaded.
        if (!NetworkListener.isOnline(ctx)) {
            SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
            runCheck.edit().putBoolean(Constants.Downloading, false).commit();
        } else {
            if (error) {
                // delete the failed file
                File f = new File(Constants.BASEDIR+"issues/" + issueName + ".zip");
                f.delete();
                SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
                runCheck.edit().putBoolean(Constants.Downloading, false).commit();

            } else {
                SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
                runCheck.edit().putBoolean(Constants.Downloading, false).commit();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The issue name itself is the preference key recording that its zip was fully
                // saved.
                prefs.edit().putBoolean(issueName, true).commit();
                progressPanel.setVisibility(View.GONE);
            }
        }
        home.initUI();
    }

    @Override
    protected void onProgressUpdate(String... progress) {

        // Parses back the percentage string from publishProgress; the panel is made visible again
        // on every update.
        int progress1 = Integer.parseInt(progress[0]);
        progressText.setText("Downloading Issue " + issueName);
        pb.setProgress(progress1);
        progressPanel.setVisibility(View.VISIBLE);
    }

}
