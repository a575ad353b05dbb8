/*
 * Collects an email address and a password entered twice, checks them, and sends a registration
 * request to the server. A TextWatcher on the email field keeps the valid_email flag and a green
 * or red status line in step with each edit. The send button's onClick reads the fields through
 * GetFormData, then requires that flag and CheckPassword to pass before calling Register, which
 * starts RegisterToServer only when the network is up. onCreate has to run initForm before any
 * click, because both the watcher and the click handler depend on the views it looks up.
 */
package com.bit.mizzimadailynews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.mizzimadailynews.adapter.TownshipAdapter;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.sync.RegisterToServer;
import com.bit.mizzimadailynews.system.Alerts;
import com.bit.mizzimadailynews.system.NetworkListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MainRegister extends AppCompatActivity implements View.OnClickListener {
    private TextView skip_register;
    private SharedPreferences pref;
    /**
     * Starts false, so the form is rejected until the email field has been edited into a matching
     * address.
     */
    private boolean valid_email = false;
    private Context context;
    private EditText email, user_password, user_comfirm_password;
    /**
     * Snapshot of the field contents taken by GetFormData; the values are stale until the send
     * button has been pressed.
     */
    private String email_address, password, comfirm_password;
    private TextView show_valid_tv;
    private RelativeLayout btn_send;
    private JSONArray jsonArray = null;
    private int index;
    private String Json_Lines;
    private TownshipAdapter townshipAdapter;

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (isEmailValid(s.toString())) {
                show_valid_tv.setTextColor(Color.GREEN);
                show_valid_tv.setText("Valid email address");
                valid_email = true;
            } else {
                show_valid_tv.setTextColor(Color.RED);
                show_valid_tv.setText("Invalid email address");
                valid_email = false;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        context = getApplicationContext();
        Alerts.register(MainRegister.this);
        // Preferences file "MZPREF" opened in private mode (0).
        pref = context.getSharedPreferences("MZPREF", 0);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setCustomView(R.layout.action_bar_layout);
        // Fixed hex colour for the action bar background, parsed at runtime.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#04843f")));
        // Must come before any user input, since it binds the email watcher and the send button's
        // click listener.
        initForm();

        /****** Read city.json from assets *****/
        Json_Lines = ReadFromfile("city.json", context);

        if (NetworkListener.isOnline(context)) {
        }
    }

    /**
     * Has to run before CheckPassword and Register, which read these snapshot fields rather than
     * the views.
     */
    public void GetFormData() {

        email_address = email.getText().toString();
        password = user_password.getText().toString();
        comfirm_password = user_comfirm_password.getText().toString();
    }

    /**
     * Three outcomes: if either field is empty it shows a dialog and returns false; an exact match
     * returns true; any difference shows a dialog and returns false. The match is case-sensitive,
     * so "Secret" and "secret" fail.
     */
    public boolean CheckPassword() {
        boolean success = false;
        // equalsIgnoreCase("") acts only as an emptiness test here.
        if (password.equalsIgnoreCase("") || comfirm_password.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please, set password and comfirm password!");
            builder.setPositiveButton("Ok", null);
            builder.show();
        } else if (password.equals(comfirm_password)) {
            success = true;
        } else {
            success = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Try again, password and comfirm password are not same!");
            builder.setPositiveButton("Ok", null);
            builder.show();
        }
        return success;
    }

    /**
     * The task receives this activity twice, as context and as its last argument, along with a new
     * DatabaseManager and the snapshot password and email.
     */
    public void Register() {
        if (NetworkListener.isOnline(context)) {
            new RegisterToServer(this, new DatabaseManager(context), true, password, email_address, this).execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please, check your internet connection!");
            builder.setPositiveButton("Ok", null);
            builder.show();
        }
    }

    public void initForm() {
        email = (EditText) findViewById(R.id.edit_email);
        email.addTextChangedListener(filterTextWatcher);
        show_valid_tv = (TextView) findViewById(R.id.show_valid_tv);
        user_password = (EditText) findViewById(R.id.edit_password);
        user_comfirm_password = (EditText) findViewById(R.id.edit_comfirm_password);
        btn_send = (RelativeLayout) findViewById(R.id.btn_send_register);
        btn_send.setOnClickListener(this);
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
     * Streams an asset and joins its lines with no newline, since readLine drops line terminators,
     * so "[\n1\n]" yields "[1]". Any exception ends the read, and the text gathered so far is
     * returned, which is "" if the open failed.
     */
    public String ReadFromfile(String fileName, Context context) {
        StringBuilder ReturnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(fileName, AssetManager.ACCESS_STREAMING);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                ReturnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return ReturnString.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_register:
                GetFormData();
                Log.e("register action", "" + email_address);
                // valid_email holds the watcher's verdict on the last edit, so the regex is not
                // run again here.
                if (!valid_email || email_address == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Please , fill this form completely!");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                } else {
                    // Register is reached only with a valid email and two equal, non-empty
                    // passwords.
                    if (CheckPassword()) {
                        try {

                            Register();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Finishing first and using FLAG_ACTIVITY_CLEAR_TOP leaves Home on top without this screen
     * behind it.
     */
    public void GoMainBookShelf() {
        finish();
        Intent main = new Intent(getApplicationContext(), Home.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
    }

    public TextView getSkip_register() {
        return skip_register;
    }
}
