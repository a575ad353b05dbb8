/*
 * Fills an issue's contents list, where each row shows one article's title in the typeface that
 * UIUtil.mm returns.
 */
package com.bit.mizzimadailynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.mizzimadailynews.R;
import com.bit.mizzimadailynews.object.Article;
import com.bit.mizzimadailynews.system.UIUtil;

import java.util.ArrayList;

/**
 * The contents of one issue: a row per article showing its title.
 */
public class ContentAdapter2 extends BaseAdapter<Article> {

	public ContentAdapter2(Context context, ArrayList<Article> objects, String issueName) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as it is and only a null convertView inflates a new one; the
		// typeface and title are set again either way, so a reused row shows this position's
		// article.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.content_list_item, parent, false);
		}
		TextView title_tv = (TextView) convertView.findViewById(R.id.content_title_tv);
		title_tv.setTypeface(UIUtil.mm(context));
		title_tv.setText(getItem(position).getTitle());
		return convertView;
	}

}
