/*
 * Renders BirthdayItem rows for a ListView, each with a title, an optional location line, a
 * formatted expiry line and an image loaded through Glide. The adapter keeps its own reference to
 * the same list it hands to ArrayAdapter, and getView, getItem, getCount and getItemId all read
 * from that reference. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.telnovan.GlobalUtils.StringParser;
import com.telnovan.InfoItem.BirthdayItem;
import com.telnovan.R;

import java.util.ArrayList;

public class BirthdayBatchListAdapter extends ArrayAdapter<BirthdayItem> {

    private Context mContext;
    private LayoutInflater inflater;
    private int layoutId;
    private ArrayList<BirthdayItem> birthdayItemArrayList;

    public BirthdayBatchListAdapter(@NonNull Context context, @NonNull ArrayList<BirthdayItem> objects, int resource) {
        super(context, resource, objects);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        birthdayItemArrayList = objects;
        layoutId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its four child views are looked up once; a recycled row reuses
        // the holder from its tag, so the layout passed as resource must contain all four ids.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_more_coupon_title);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.counterName = (TextView) convertView.findViewById(R.id.tv_more_coupon_counter_name);
            viewHolder.useDate = (TextView) convertView.findViewById(R.id.tv_more_coupon_use_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String title = birthdayItemArrayList.get(position).getT554913(); // 壽星單優惠券標題
        String counterName = birthdayItemArrayList.get(position).getT554937(); // 壽星單通用類,專櫃名稱
        String date = birthdayItemArrayList.get(position).getT554902(); // 壽星單使用期限
        String image = birthdayItemArrayList.get(position).getT554910(); // 壽星單優惠券圖片網址
        String counterCode = birthdayItemArrayList.get(position).getT554914(); // 壽星單通用類專櫃代號
        String branchCode = birthdayItemArrayList.get(position).getT554917(); // 壽星單使用支號

        // A null or empty location becomes "" so the equals calls below cannot fail on null, and
        // only a non-empty location gets the label prefix.
        if (counterName == null || counterName.equals("")) {
            counterName = "";
        }

        if (!counterName.equals("")) {
            counterName = "活動地點：" + counterName;
        }

        // 專櫃代號與使用支號相同時不顯示活動地點
        if (counterCode != null && !counterCode.isEmpty() && !counterCode.equals("null")) {
            // Reached only when counterCode is non-null, non-empty and not the text "null";
            // branchCode must be non-null here because equals is called on it, and a match clears
            // the prefix as well.
            if (branchCode.equals(counterCode))
                counterName = "";
        }
        // Only the first eight characters go to StringParser.getDateFormat, so a 14-character
        // value is cut to its first 8 while a shorter one is passed whole; date must be non-null
        // here.
        date = "使用期限：" + StringParser.getDateFormat(date.length()>=8? date.substring(0, 8):date);

        // A null or empty URL is replaced by a bare scheme string, so Glide always receives a
        // non-null string to load.
        if (image == null || image.equals("")) {
            image = "http://";
        }

        viewHolder.title.setText(title);
        viewHolder.counterName.setText(counterName);
        viewHolder.useDate.setText(date);
        Glide.with(mContext).load(image).into(viewHolder.image);

        return convertView;

    }

    public BirthdayItem getItem(int position) {
        return birthdayItemArrayList.get(position);
    }

    public int getCount() {
        return birthdayItemArrayList.size();
    }

    /**
     * The id comes from BirthdayItem's hashCode, so whether ids are unique depends on how that
     * class defines it.
     */
    public long getItemId(int position) {
        return birthdayItemArrayList.get(position).hashCode();
    }

    public class ViewHolder {
        public TextView title, counterName, useDate;
        public ImageView image;

        private ViewHolder() {}
    }
}
