/*
 * Shows a list of strings as rows of single-line TextViews, 43dp high with 15dp side padding.
 * getView reuses a recycled row when one is given and fills it from getItemText.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.RSUtil;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

    public Context context;
    public List items;

    public TextListAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null for a null list or an out-of-range position, for example position 3 or -1 in a
     * three-item list. Elements are cast to String, so the list must hold strings.
     */
    public String getItemText(int position) {
        if (items == null) {
            return null;
        }
        int count = items.size();
        if (count <= 0 || position < 0 || position >= count) {
            return null;
        }
        return (String) items.get(position);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
        }
        ((TextView) convertView).setText(getItemText(position));
        return convertView;
    }

    private View createItemView() {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RSUtil.dpToPx(context, 43.0f)));
        tv.setSingleLine(true);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.7f);
        tv.setPadding(RSUtil.dpToPx(context, 15.0f), 0, RSUtil.dpToPx(context, 15.0f), 0);
        // Text too long for one line is cut in the middle with an ellipsis.
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

}
