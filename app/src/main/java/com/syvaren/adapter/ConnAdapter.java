/*
 * Does the BaseAdapter bookkeeping over a list held by reference: count, item by position, and the
 * position as id. Only row building is left to subclasses.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter base that keeps the caller's list and an inflater; a subclass only builds rows in
 * createView. The list is the caller's own object, so changing it and calling
 * notifyDataSetChanged refreshes the rows.
 */
public abstract class ConnAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;
	protected LayoutInflater inflater;

	public ConnAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows nothing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// No bounds or null check, so position must be below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is kept for createView, together with convertView for recycling.
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
