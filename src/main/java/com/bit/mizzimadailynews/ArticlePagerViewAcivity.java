/*
 * Pages through the articles of one issue, starting at the index passed by the caller. The issue
 * name and start position arrive as intent extras. initPager loads that issue's Article rows
 * through an ORMLite DAO and feeds them to an ArticleAdapter on a ViewPager. The issue's files
 * live in a per-issue directory: onResume unpacks them with Decompress when the directory is
 * absent, and onPause and onDestroy delete it unless INTERNAL_GO is set.
 */
package com.bit.mizzimadailynews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.mizzimadailynews.adapter.ArticleAdapter;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.system.Decompress;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArticlePagerViewAcivity extends AppCompatActivity {
	private ViewPager vp;
	private ArticleAdapter adapter;
	private ArrayList<Article> articleList;
	private String issueName;
	private int position;
	private Dao<Article, ?> newsDao;
	/**
	 * Set to true only by the back key in onKeyDown; once true, onPause and onDestroy keep the
	 * unpacked issue directory instead of deleting it.
	 */
	private boolean INTERNAL_GO = false;
	private long lastPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setCustomView(Actionbar(this));
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#04843f")));
		setContentView(R.layout.activity_article_pager_view_acivity);

		issueName = getIntent().getStringExtra("issue_name");
		// Defaults to 0, so a caller that omits the extra opens on the first article.
		position = getIntent().getIntExtra("position", 0);
		initPager();
	}

	private void initPager() {
		try {
			newsDao = new DatabaseManager(getApplicationContext())
					.getDao(Article.class);
			// Selects only rows whose issueName column equals the extra; if the query throws, the
			// exception is printed and articleList keeps its previous value when the adapter is
			// built.
			articleList = (ArrayList<Article>) newsDao.queryBuilder().where()
					.eq("issueName", issueName).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		adapter = new ArticleAdapter(getApplicationContext(), articleList,
				issueName);
		vp = (ViewPager) findViewById(R.id.content_pager);
		vp.setAdapter(adapter);
		// Selecting the start page comes after setAdapter, since the pager has no pages to select
		// until an adapter is attached.
		vp.setCurrentItem(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.article_pager_view_acivity, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The path is a fixed base with the issue name appended, e.g. issue "abc" gives
		// ".../issues/abc"; when it does not exist an asynchronous Decompress is started with an
		// empty argument.
		if (!new File("/data/data/com.bit.mizzimadailynews/issues/"
				+ issueName).exists()) {
			Decompress dc = new Decompress(issueName, getApplicationContext(),
					true);
			dc.execute("");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen by any route other than the back key removes the unpacked files, so
		// the next onResume unpacks them again.
		if (!(INTERNAL_GO)) {
			Util.deleteDirectory(new File(
					"/data/data/com.bit.mizzimadailynews/issues/" + issueName));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the onPause check so the directory is also removed when the activity is
		// destroyed without INTERNAL_GO set.
		if (!(INTERNAL_GO)) {
			Util.deleteDirectory(new File(
					"/data/data/com.bit.mizzimadailynews/issues/" + issueName));
		}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is set before finish so the onPause and onDestroy that follow keep the unpacked
		// issue in place for the list screen; false is returned for every key, back included.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			INTERNAL_GO = true;
			finish();
		}
		return false;
	}
}
