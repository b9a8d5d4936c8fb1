/*
 * Holds its own list of items of any type and shows String items as text in a tag_item row; other
 * types leave the layout's text as it is. Items are only ever appended through addItems, which
 * refreshes the view. As a Selectable it reports even positions as selectable and odd ones as not.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrelio.android.app.R;
import com.evrelio.android.app.widget.Selectable;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements Selectable {

    private final Context context;
    private final List<T> items;

	public TagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return  position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		// A new view is inflated on every call and any view offered for reuse is discarded.
		view = LayoutInflater.from(context).inflate(R.layout.tag_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tag);

		T item = items.get(position);
		if (item instanceof String) {
            String t = (String) item;
            tv.setText(t);
        }

		return view;
	}

	public void addItems(List<T> tags) {
        // Appends in order and keeps duplicates; a null list makes addAll throw.
        items.addAll(tags);
		notifyDataSetChanged();
	}

	@Override
	public boolean isSelectable(int position) {
		// Positions 0 and 2 are selectable; 1 and 3 are not.
		return position % 2 == 0;
	}
}
