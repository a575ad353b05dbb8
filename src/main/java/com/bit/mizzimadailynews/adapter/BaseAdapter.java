/*
 * Gives list adapters a shared count and item lookup over the list they hold.
 */
package com.bit.mizzimadailynews.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the list for a list adapter; subclasses only write getView.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context context;
	protected ArrayList<T> objects;

	public BaseAdapter(Context context, ArrayList<T> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

}
