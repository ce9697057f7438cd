/*
 * Backs a list of Coupon rows drawn by recycled QiHooWalletRecordListItemView items, reusing the
 * holder stored as each view's tag. The selectable flag is fixed at construction, passed to every
 * bind and also returned by isEnabled, so with selectable false no row is enabled for selection.
 * setData replaces the list and refreshes it without resetting any other state.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.view.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class QiHooWalletRecordAdapter extends BaseAdapter {

	public Context context;
	public ArrayList records;
	public boolean selectable = false;

	public QiHooWalletRecordAdapter(Context ctx,boolean selectable) {
		context = ctx;
		records = new ArrayList();
		this.selectable = selectable;
	}

	/**
	 * Out-of-range positions, or a null or empty list, give null, which getView passes on to bind.
	 */
	public Coupon getRecord(int pos) {
		int cnt = getCount();
		if (cnt > 0 && pos >= 0 && pos < cnt) {
			return (Coupon)records.get(pos);
		}
		return null;
	}

	public int getCount() {
		return (records != null) ? records.size() : 0;
	}

	public Object getItem(int pos) {
		return getRecord(pos);
	}

	public long getItemId(int pos) {
		return (pos >= 0 && pos < getCount()) ? pos : -1;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		WalletRecordHolder h;
		if (view == null) {
			h = new WalletRecordHolder();

			QiHooWalletRecordListItemView item = new QiHooWalletRecordListItemView(context);
			h.itemView = item;
			view = item;

			view.setTag(h);
		} else {
			h = (WalletRecordHolder)view.getTag();
		}

        h.itemView.bind(getRecord(position),selectable);

		return view;
	}

	public void setData(ArrayList list) {
		records = list;
		notifyDataSetChanged();
		PayModuleLog.logInfo("QiHooWalletRecordAdapter", "setData: records size=", getCount());
	}

    static class WalletRecordHolder {
		public QiHooWalletRecordListItemView itemView;
	}

	/**
	 * Returns the backing list itself, so changes made through it show in the list only after
	 * notifyDataSetChanged.
	 */
	public ArrayList getRecords() {
		return records;
	}

	@Override
	public boolean isEnabled(int position) {
		if(selectable){
			return true;
		}else{
			return false;
		}
	}
	
	
}
