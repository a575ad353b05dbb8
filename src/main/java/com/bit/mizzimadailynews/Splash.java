/*
 * Splash screen that refreshes the remote configuration and then routes to the next screen. It
 * first stores a default config_link, then posts the app id through Retrofit. On success the
 * returned links, intervals and advertisement setting are written to the default preferences; on
 * failure the stored values stay as they were. Separately, a background thread waits a fixed time,
 * opens Home if the saved login flag is true or LoginOrRegister otherwise, and then finishes this
 * activity, without waiting for the config reply.
 */
package com.bit.mizzimadailynews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.bit.mizzimadailynews.object.ConfigRequest;
import com.bit.mizzimadailynews.object.ConfigResponse;
import com.bit.mizzimadailynews.restinterface.ConfigApi;
import com.bit.mizzimadailynews.system.Constants;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Splash extends Activity {

    private Context ctx;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        ctx = this.getApplicationContext();

        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = pref.edit();
        // Committed synchronously, so a default link exists even if the request below fails.
        editor.putString("config_link", "http://apps.news-portal.example/central").commit();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://apps.news-portal.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        ConfigApi configRequest = restAdapter.create(ConfigApi.class);

        // Asynchronous call whose callbacks arrive later, possibly after the splash has already
        // moved on.
        configRequest.postJson(new ConfigRequest(Constants.APP_ID), new Callback<ConfigResponse>() {

            @Override
            public void success(ConfigResponse configResponse, Response response) {
                editor.putString("config_link", configResponse.getConfigLink());
                editor.putString("news_link", configResponse.getNewsLinkAndroid());
                // adb_link and ads_link are both filled from getAdsLink.
                editor.putString("adb_link", configResponse.getAdsLink());
                // The interval is stored as a string, so 30 becomes "30".
                editor.putString("interval", configResponse.getConfigInterval()+"");
                editor.putString("ads_link", configResponse.getAdsLink());
                editor.putString("message_link", configResponse.getMessageLink());
                editor.putString("advertisement", configResponse.getAdvertisement());
                editor.putInt("message_ping_interval", configResponse.getMessagePingInterval());
                editor.commit();

            }

            @Override
            public void failure(RetrofitError arg0) {
            }
        });
        // Read once, at this point, and captured by the thread, so a later change to the flag does
        // not affect routing.
        final boolean isLoggedIn = pref.getBoolean("login",false);
        Thread splash = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(Constants.SPLASH_WAIT_MILLISEC);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is inside finally, navigation happens even if the sleep is
                    // interrupted.
                    if (isLoggedIn) {

                        Intent main = new Intent(
                                getApplicationContext(), Home.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(main);

                    } else {
                        startActivity(new Intent(getApplicationContext(),LoginOrRegister.class));
                    }
                    finish();

                }

            }
        };
        splash.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
