/*
 * Lists the township names of one entry in a JSON array: index picks the entry, and its "township"
 * array supplies one row per object, each labelled from its township_name field.
 */
package com.bit.mizzimadailynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.mizzimadailynews.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TownshipAdapter extends android.widget.BaseAdapter{

	private JSONArray jsonArray;
	private Context context;
	/**
	 * Selects which element of jsonArray the adapter reads; it is fixed at construction.
	 */
	private int index;
	public TownshipAdapter(Context context,JSONArray jsonArray,int index) throws JSONException {
		this.jsonArray = jsonArray;
		this.context = context;
		this.index = index;
	}

	@Override
	public int getCount() {
		// A missing entry, a missing township array or a wrong type makes the lookup throw, and
		// the count falls back to 0 so the list shows empty.
		int count = 0;
		try {
			count = jsonArray.getJSONObject(index).getJSONArray("township").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(convertView == null)
		convertView = inflate.inflate(R.layout.city_item_layout, null);
		TextView city_name = (TextView) convertView.findViewById(R.id.city_name_tv);
		// On a JSONException the text is left unchanged, so a recycled row keeps the name it last
		// showed.
		try {
			city_name.setText(
					jsonArray.getJSONObject(index).getJSONArray("township").getJSONObject(position).getString("township_name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}return convertView;
	}

}
