/*
 * Binds a list of time strings into grid cells, one inflated cell per position. Each entry is read
 * as "HH:mm", and an hour of 24 or more is shown as the next calendar day after nowDate plus the
 * hour minus 24. The cell at choosePosition, fixed at construction, gets the chosen background and
 * white text.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***********************************************
 * 用餐時間選擇 Grid Adapter
 ***********************************************/

public class RestaurantEatTimeGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Untyped list; each entry's toString() must start with a two-digit hour and contain a colon
     * before the minutes.
     */
    private ArrayList eatTimeArrayList;
    /**
     * Index of the cell drawn as selected; a value outside the list highlights nothing.
     */
    private int choosePosition;
    /**
     * Base date in yyyyMMdd form, used only when a time rolls past midnight.
     */
    private String nowDate;

    public RestaurantEatTimeGridAdapter(Context context, ArrayList eat_time_array,
                                 int last_position, String nowDateFormat){
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        eatTimeArrayList = eat_time_array;
        choosePosition = last_position;
        nowDate = nowDateFormat;
    }

    @Override
    public int getCount() {
        return eatTimeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return eatTimeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A fresh view is inflated on every call, so cells other than choosePosition always start
        // from the layout's default look.
        convertView = layoutInflater.inflate(R.layout.item_restaurant_eat_time, parent, false);
        viewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_eat_time);
        viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_item_eat_time);
        convertView.setTag(viewHolder);

        String time = eatTimeArrayList.get(position).toString();
        // The first two characters give the hour; for example "25:30" gives 25.
        int hour = Integer.valueOf(time.substring(0, 2));

        // 24 點以後的時間顯示為隔天的日期與時間
        if(hour >= 24){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(nowDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            Date nextDay = cal.getTime(); //把改變後的時間取出來

            // The same formatter is reused with a month/day pattern, so the shifted day prints
            // without the year.
            sdf.applyPattern("M/d");
            String date_string = sdf.format(nextDay);
            String[] time_array = time.split(":");
            // Hours are reduced by 24, so "25:30" becomes "1:30" and is prefixed with the next
            // day's M/d.
            int nextDayHour = Integer.parseInt(time_array[0]) - 24;
            String hm_time = String.format(Locale.getDefault(),"%d:%s", nextDayHour, time_array[1]);
            time = String.format(Locale.getDefault(),"%s %s", date_string, hm_time);
        }
        viewHolder.timeText.setText(time);

        // No else branch is needed because the cell was freshly inflated above.
        if(position == choosePosition){
            viewHolder.timeLayout.setBackgroundResource(R.drawable.restaurant_eat_time_bg_choosed);
            viewHolder.timeText.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    public class ViewHolder {
        public LinearLayout timeLayout;
        public TextView timeText;

        private ViewHolder() {}
    }
}
