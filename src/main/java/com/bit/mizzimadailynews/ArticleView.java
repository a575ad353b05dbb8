/*
 * Lists the articles of one issue and opens the pager at the tapped row. onCreate reads the issue
 * name, loads the matching Article rows through an ORMLite DAO and binds them to a
 * ContentAdapter2. Like the pager screen, it keeps the issue's unpacked files in a per-issue
 * directory. onResume clears INTERNAL_GO and runs Decompress if the directory is missing; onPause
 * and onDestroy delete the directory unless a row tap set INTERNAL_GO.
 */
package com.bit.mizzimadailynews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bit.mizzimadailynews.adapter.ContentAdapter2;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.system.Decompress;
import com.bit.mizzimadailynews.system.UIUtil;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleView extends AppCompatActivity {
	private ListView content_list;
	private String issue_name;
	private Context ctx;
	private List<Article> articleList;
    private Bundle savedInstanceState;
    private Dao<Article, ?> articleDao;
	private WebView wv;
	/**
	 * Marks navigation into the pager; it is set on a row tap and cleared in each onResume, so
	 * coming back to the list restores the delete-on-leave behaviour.
	 */
	private boolean INTERNAL_GO = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(this));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#04843f")));
		this.ctx = getApplicationContext();
		PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
        // Read under the key "issueName", while the pager launched below is given the same value
        // under "issue_name".
        issue_name = getIntent().getStringExtra("issueName");
		try {
			articleDao = new DatabaseManager(ctx).getDao(Article.class);
			// Only rows whose issueName column equals the extra are listed; a SQLException is
			// printed and leaves articleList unassigned.
			articleList = articleDao.queryBuilder().where()
					.eq("issueName", issue_name).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		TextView header_title = (TextView) findViewById(R.id.list_header_tv);
		header_title.setTypeface(UIUtil.mm(getApplicationContext()));
		content_list = (ListView) findViewById(R.id.content_list);
		ContentAdapter2 content_list_adapter = new ContentAdapter2(ctx,
				(ArrayList) articleList, issue_name);
		content_list.setAdapter(content_list_adapter);
		content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set before startActivity so this screen's onPause, which runs as the pager comes
				// up, keeps the unpacked issue directory in place for the pager.
				INTERNAL_GO = true;
				Intent it = new Intent(getApplicationContext(),
						ArticlePagerViewAcivity.class);
				it.putExtra("issue_name", issue_name);
				// The list position becomes the pager's start page, so row n opens article n,
				// given both screens query the same issue's rows.
				it.putExtra("position", position);
				startActivity(it);
			}
		});
	}

	/**
	 * Same construction as the other screens: hidden home label, and a back image that finishes
	 * this activity.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item finishes the activity and returns false; any other item is handed to the
		// superclass.
		case android.R.id.home:
			finish();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume so that returning from the pager resets the flag before the
		// screen is next left.
		INTERNAL_GO = false;

        if (!new File("/data/data/com.bit.mizzimadailynews/issues/" + issue_name)
                .exists()) {
            // Any exception from building or starting the Decompress task is caught and printed
            // here.
            try {
                Decompress dc = new Decompress(issue_name,
                        getApplicationContext(), true);
                dc.execute("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Without a row tap since the last resume, leaving the screen deletes the unpacked issue,
		// and the next onResume unpacks it again.
		if (!(INTERNAL_GO)) {
			Util.deleteDirectory(new File(
					"/data/data/com.bit.mizzimadailynews/issues/" + issue_name));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same check as onPause, so the directory is also removed when the activity is destroyed
		// without INTERNAL_GO set.
		if (!(INTERNAL_GO)) {
			Util.deleteDirectory(new File(
					"/data/data/com.bit.mizzimadailynews/issues/" + issue_name));
		}
	}
}
