/*
 * Backs a drop-down list of plain strings. The adapter keeps the items and the currently selected
 * value. Each row is a DropDownItemView, and bind gives it its text, the selection, the shared
 * listener, its position and the list size. setItems and removeItem change the list or the
 * selection, and each ends with notifyDataSetChanged so the list redraws.
 */
package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

/**
 * 用于下拉选择的Adapter
 */
public class DropDownAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Entries are read back with a String cast, and setItems only ever adds strings.
	 */
	public ArrayList items;
	public String itemStyle;
	public String selectedItem;
	public DropDownItemView.ItemSelectListener itemListener;

	public DropDownAdapter(Context context, String itemStyle, DropDownItemView.ItemSelectListener itemListener) {
		this.context = context;
		this.items = new ArrayList();
		this.itemStyle = itemStyle;
		this.itemListener = itemListener;
	}

	public String getItemAt(int index) {
		return (String) items.get(index);
	}

	public void setSelectedItem(String item) {
		selectedItem = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is built only when there is none to recycle. The ViewHolder stored as its
		// tag lets a recycled view be reused without looking up its child view again.
		if (convertView == null) {
			holder = new ViewHolder();
			DropDownItemView newView = new DropDownItemView(context, itemStyle);
			holder.itemView = newView;
			newView.setTag(holder);
			convertView = newView;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String value = (String) items.get(position);
		holder.itemView.bind(value, selectedItem, itemListener, position, this.items.size());
		return convertView;
	}

	public void removeItem(String item) {
		if(this.items.remove(item)) {
			// If the removed entry was selected, the selection moves to the first remaining item;
			// for example, removing "b" from [a, b] selects "a". When the list becomes empty, the
			// old selection is kept.
			if(this.selectedItem != null && this.selectedItem.equals(item) && items.size() > 0) {
				this.selectedItem = (String)(items.get(0));
			}
		}
		notifyDataSetChanged();
	}
	
	public void setItems(String[] items, String selectedItem) {
		// A null or empty array returns early and leaves the current items and selection
		// untouched.
		if(items == null || items.length == 0) {
			return;
		}
		this.items.clear();
		this.selectedItem = selectedItem;
		for (String item : items) {
			this.items.add(item);
		}
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public DropDownItemView itemView;
	}
}
