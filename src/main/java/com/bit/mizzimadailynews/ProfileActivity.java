/*
 * Shows the signed-in user's profile: an avatar loaded from the Facebook Graph picture URL for the
 * stored id, the stored email and a subscribed or not-subscribed label. All three values come from
 * the default shared preferences. A custom action bar built by Actionbar offers only a working
 * back button, which closes the screen.
 */
package com.bit.mizzimadailynews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity {

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(Actionbar(this));
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#04843f")));


        ImageView profile = (ImageView) findViewById(R.id.imgProfileFB);
        TextView email = (TextView) findViewById(R.id.txtProfileEmail);
        TextView sub = (TextView) findViewById(R.id.txtProfileSub);

        // The keys read here (facebook_id, TEMP_MAIL, subscription_status) hold what other screens
        // saved; a missing key falls back to "" or 0.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userID = pref.getString("facebook_id", "");
        String url = "https://graph.facebook.com/" + userID + "/picture?type=large";
        email.setText(pref.getString("TEMP_MAIL", ""));
        // Only the value 1 counts as subscribed; 0, the default, or any other number shows "Not
        // Subscribed".
        if (pref.getInt("subscription_status", 0) == 1) {
            sub.setText("Subscribed");
        } else {
            sub.setText("Not Subscribed");
        }


        try {
            // Picasso loads asynchronously; the same default thumbnail is shown while loading and
            // if the load fails, for example when the id is empty.
            Picasso.with(getApplicationContext()).load(url)
                    .placeholder(R.drawable.default_thumb_img).error(R.drawable.default_thumb_img).into(profile);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the detail action bar layout with no parent. The home text is hidden and given an
     * empty listener, so only the back button does anything.
     */
    public View Actionbar(Context context) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.issue_detail_action_bar_layout, null);
        TextView btn_home = (TextView) v.findViewById(R.id.btn_home_tv);
        btn_home.setVisibility(View.INVISIBLE);
        btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back_iv);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        return v;
    }

}
