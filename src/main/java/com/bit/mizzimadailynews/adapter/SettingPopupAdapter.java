/*
 * Shows a list of strings as popup rows, one text view per row, each set in the typeface UIUtil.mm
 * returns for the context.
 */
package com.bit.mizzimadailynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.mizzimadailynews.R;
import com.bit.mizzimadailynews.system.UIUtil;

import java.util.ArrayList;

public class SettingPopupAdapter extends BaseAdapter<String> {
	private TextView type_name_tv;
	private Context context;
	private ArrayList<String> objects;

	public SettingPopupAdapter(Context context, ArrayList<String> objects) {
		super(context, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates popupwindow_item only when no recycled row is given; the text view is looked
		// up, restyled and filled on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popupwindow_item, null);
		}
		type_name_tv = (TextView) convertView.findViewById(R.id.tv_list_item);
		type_name_tv.setTypeface(UIUtil.mm(context));

		type_name_tv.setText(objects.get(position));
		return convertView;
	}

}
