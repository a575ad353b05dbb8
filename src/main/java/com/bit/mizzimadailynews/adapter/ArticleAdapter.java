/*
 * Feeds a ViewPager with one inflated page per article, each page a WebView that loads that
 * article's file from the issue's unpacked folder. The pager calls instantiateItem for pages it
 * needs and destroyItem for pages it drops, and the page view itself serves as the key object.
 */
package com.bit.mizzimadailynews.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bit.mizzimadailynews.R;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.system.Constants;

import java.util.ArrayList;

/**
 * A page per article, showing the article's page file from the unpacked issue folder.
 */
public class ArticleAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Article> articleList;
	private String issueName;

	public ArticleAdapter(Context context, ArrayList<Article> articleList, String issueName) {
		this.context = context;
		this.articleList = articleList;
		this.issueName = issueName;
	}

	@Override
	public int getCount() {
		return articleList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity test works because instantiateItem returns the view it added as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.article_page, container, false);
		WebView wv = (WebView) view.findViewById(R.id.article_wv);
		wv.loadUrl("file://" + Constants.BASEDIR + "issues/" + issueName + "/"
				+ articleList.get(position).getPage());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
