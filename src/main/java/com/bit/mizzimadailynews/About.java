/*
 * Shows an about screen with a custom action bar whose back arrow closes the activity, plus an
 * underlined website line that opens the site through a view intent when tapped. setContentView
 * runs before the findViewById calls, so tvWebsite is found in the inflated about layout. The
 * action-bar view is built separately by Actionbar and handed to the support action bar.
 */
package com.bit.mizzimadailynews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(this));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#04843f")));
		TextView view = (TextView)findViewById(R.id.tvDetail);

		TextView tvWeb = (TextView)findViewById(R.id.tvWebsite);
		final String strLink = "www.newsportal.example";
		SpannableString content = new SpannableString(strLink);
		// The span runs from index 0 to the string's length, so the whole link text is underlined;
		// a SpannableString is used because a plain String cannot carry a span.
		content.setSpan(new UnderlineSpan(), 0, strLink.length(), 0);
		tvWeb.setText(content);
		tvWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myWebLink = new Intent(Intent.ACTION_VIEW);
				// The text shown on screen has no scheme, so the intent parses its own string with
				// an explicit http prefix to give ACTION_VIEW a web URI to resolve.
				myWebLink.setData(Uri.parse("http://www.newsportal.example"));
				myWebLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myWebLink);
			}
		});
	}

	/**
	 * Inflates the shared detail action-bar layout with no parent and hides its home label.
	 * INVISIBLE still keeps the label's space in the bar. It wires the back image to finish this
	 * activity and returns the view for setCustomView.
	 */
	public View Actionbar(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.issue_detail_action_bar_layout, null);
		TextView btn_home = (TextView) v.findViewById(R.id.btn_home_tv);
		btn_home.setVisibility(View.INVISIBLE);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back_iv);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return v;
	}
}
