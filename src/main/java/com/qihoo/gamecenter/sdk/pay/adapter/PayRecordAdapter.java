/*
 * Backs a list of PayRecord rows, each drawn by a recycled PayRecordListItemView, and tracks at
 * most one expanded row. expandItem sets the selected position, and getView applies it: it expands
 * that row, then binds it with the shared expandOffset and remembers its view in expandedView.
 * showExpandView and collapseView act on a given view directly. setData swaps the backing list and
 * clears the expansion state only when the new list is null or empty.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	public Context context;
	public ArrayList records;
	public Intent intent;
	//存储展开的item的位置，默认不展开
    public int selectedPosition = -1;
    public View expandedView = null;

    public long expandOffset = 0;

	public PayRecordAdapter(Context ctx, Intent intent) {
		context = ctx;
		records = new ArrayList();
		this.intent = intent;
	}

	/**
	 * Returns null for any position outside 0..count-1, and for every position when the list is
	 * null or empty, so getView may pass null to bind.
	 */
	public PayRecord getRecord(int pos) {
		int cnt = getCount();
		if (cnt > 0 && pos >= 0 && pos < cnt) {
			return (PayRecord)records.get(pos);
		}
		return null;
	}

    /**
     * Stores the position even when it is out of range, so getView still compares rows against it;
     * only an in-range record gets its expanded flag set.
     */
    public void expandItem(int position) {
        selectedPosition = position;
        if (position >= 0 && position < getCount()) {
            PayRecord r = getRecord(position);
            r.setExpanded(true);
        }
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
		
		PayRecordHolder h;
		// Views are recycled: a new item view stores its holder as its tag and a reused view hands
		// it back, so the tag must stay a PayRecordHolder.
		if (view == null) {
			h = new PayRecordHolder();

			PayRecordListItemView item = new PayRecordListItemView(context, intent);
			h.itemView = item;
			view = item;

			view.setTag(h);
		} else {
			h = (PayRecordHolder)view.getTag();
		}

        // Expansion is applied before bind, so bind always runs on a view already expanded for the
        // selected position.
        if (selectedPosition == position) {
        	h.itemView.expand(getRecord(position));
        	expandedView = h.itemView;

            PayModuleLog.logInfo("PayRecordAdapter","mLastClickedView=",expandedView, " pos=",position);
        }
        h.itemView.bind(getRecord(position), expandOffset);

		return view;
	}

	/**
	 * A non-empty list keeps selectedPosition, so the same index stays expanded in the new data;
	 * e.g. with selectedPosition 2 and a new list of 5 records, row 2 is expanded again on its
	 * next getView.
	 */
	public void setData(ArrayList list) {
		if (list == null || list.isEmpty()) {
            selectedPosition = -1;
            expandedView = null;
		}

		records = list;
		notifyDataSetChanged();
		PayModuleLog.logInfo("PayRecordAdapter", "setData: records size=", getCount());
	}

    public boolean isViewExpanded(View view){
       if(view instanceof PayRecordListItemView){
    	   return ((PayRecordListItemView)view).isExpanded();
       }
       return false;
    }

    public View getExpandedView() {
        return expandedView;
    }

    public void showExpandView(View view, int pos) {
        PayModuleLog.logInfo("PayRecordAdapter", "-----------> showExpendview, pos = ", pos);
    	if(view instanceof PayRecordListItemView){
    		PayRecordListItemView v = (PayRecordListItemView)view;
    		PayRecord r = getRecord(pos);
    		v.expand(r);
    		expandedView = view;
    	}    	
    }

    public void collapseView(View view) {
        if (view instanceof PayRecordListItemView) {
            PayRecordListItemView v = ((PayRecordListItemView) view);
            v.collapse();
        }
    }

    public void setExpandOffset(long offset) {
        expandOffset = offset;
    }

    static class PayRecordHolder {
		public PayRecordListItemView itemView; 
	}
	
}
