/*
 * Lists the friends a coupon can be given to, one two-line row per friend. getView builds a row
 * only when there is no recycled view, keeps the two text views in a ViewHolder stored as the
 * row's tag, and fills in the name and phone number on every call.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovan.InfoItem.GiveToFriendItem;

import java.util.ArrayList;

/**
 * Friends a cash coupon can be given to, one row per friend with name and phone number. Rows are
 * built in code.
 */
public class GiveToFriendChooseListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GiveToFriendItem> arrayList;

    public GiveToFriendChooseListAdapter(Context context, ArrayList<GiveToFriendItem> arrayList) {
        mContext = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The 12dp padding is converted to pixels; at density 2 this gives 24 px on each side.
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);

            viewHolder = new ViewHolder();
            viewHolder.name = new TextView(mContext);
            viewHolder.name.setTextSize(16);
            viewHolder.name.setTextColor(Color.BLACK);
            viewHolder.phone = new TextView(mContext);
            viewHolder.phone.setTextSize(14);
            viewHolder.phone.setTextColor(Color.DKGRAY);
            row.addView(viewHolder.name);
            row.addView(viewHolder.phone);

            convertView = row;
            // The tag carries the holder, so a recycled row gets its text views back without
            // searching the view tree.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so a reused row always shows the current
        // friend.
        GiveToFriendItem item = arrayList.get(position);
        viewHolder.name.setText(item.getFriendName());
        viewHolder.phone.setText(item.getFriendPhoneNbr());

        return convertView;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int i) {
        return arrayList.get(i);
    }

    /**
     * The id is the position itself, so ids are not stable when the list changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        public TextView name, phone;
    }
}
