/*
 * Binds RestaurantItem rows into a list, each with a logo, name, address and waiting figures. The
 * booking and waiting buttons do not open screens themselves. They broadcast an action string
 * carrying the row position, so a receiver elsewhere must map that index back to the same list.
 * Row views are recycled through the holder, which is why every visibility is set again on each
 * bind.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovan.InfoItem.RestaurantItem;
import com.telnovan.R;

import java.util.ArrayList;

/***********************************************
 * Restaurant List Adapter
 ***********************************************/

public class RestaurantListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RestaurantItem> arrayList;
    private LayoutInflater inflater;

    public RestaurantListAdapter(Context context, ArrayList<RestaurantItem> arrayList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.arrayList = arrayList;
    }

    /**
     * Caches the row's child views so a recycled row skips repeated findViewById lookups.
     */
    public class ViewHolder {
        public TextView title;
        public TextView subtitle1;
        public TextView subtitle2;
        public TextView waitMin;
        public TextView waitPeople;
        public LinearLayout bookingLayout;
        public LinearLayout reservationLayout;
        public LinearLayout waitingTimeLayout;
        public LinearLayout waitingPeopleLayout;
        public LinearLayout emptyLayout;
        public ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no row can be reused, so inflate and cache the children.
        // Otherwise the holder stored in the tag is reused.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_restaurant_row, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.subtitle1 = (TextView) convertView.findViewById(R.id.tv_subtitle_1);
            viewHolder.subtitle2 = (TextView) convertView.findViewById(R.id.tv_subtitle_2);
            viewHolder.waitMin = (TextView) convertView.findViewById(R.id.tv_wait_min);
            viewHolder.waitPeople = (TextView) convertView.findViewById(R.id.tv_wait_people);
            viewHolder.bookingLayout = (LinearLayout) convertView.findViewById(R.id.ll_booking);
            viewHolder.reservationLayout = (LinearLayout) convertView.findViewById(R.id.ll_reservation);
            viewHolder.waitingTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_waiting_time);
            viewHolder.waitingPeopleLayout = (LinearLayout) convertView.findViewById(R.id.ll_waiting_people);
            viewHolder.emptyLayout = (LinearLayout) convertView.findViewById(R.id.ll_empty);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        RestaurantItem item = arrayList.get(position);
        String brandLogo;


        final String address = item.getAddress();
        brandLogo = item.getBrandLogo();
        final String name = item.getName();
        final String estimatedWaitingTime = item.getEstimatedWaitingMinutes();
        final String waitingNumber = item.getWaitingCount();
        final String webBookingEnabled = item.getWebBookingEnabled();
        final String webWaitingEnabled = item.getWebWaitingEnabled();

        // A null or empty logo is swapped for the bare scheme string, so Glide always gets a
        // non-null string.
        if(brandLogo == null || brandLogo.equals("")) brandLogo = "http://";
        Glide.with(mContext).load(brandLogo).into(viewHolder.icon);


        // Listeners are replaced on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        viewHolder.bookingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("GO_TO_RESTAURANT_BOOKING");
                intent.putExtra("RestaurantItemBundle", position);
                mContext.sendBroadcast(intent);
            }
        });

        viewHolder.reservationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("GO_TO_RESTAURANT_WAITING");
                intent.putExtra("RestaurantItemBundle", position);
                mContext.sendBroadcast(intent);
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
        // booking is offered. The flag must be non-null, since equals is called on it.
        if(webBookingEnabled.equals("Y")){
            viewHolder.bookingLayout.setVisibility(View.VISIBLE);
        }else {
            viewHolder.bookingLayout.setVisibility(View.INVISIBLE);
        }



        viewHolder.title.setText(name);
        viewHolder.subtitle1.setText(address);
        viewHolder.waitMin.setText(estimatedWaitingTime + "分鐘");
        viewHolder.waitPeople.setText(waitingNumber + "組候位中");

        // Waiting info shows when either value is non-empty and parses to non-zero. Each value
        // must be empty or numeric; any other text makes Integer.valueOf throw
        // NumberFormatException. For example, minutes "0" with count "3" shows the waiting info,
        // while both "0" or both empty show the empty layout.
        if((!estimatedWaitingTime.equals("") && Integer.valueOf(estimatedWaitingTime) != 0) ||
                (!waitingNumber.equals("") && Integer.valueOf(waitingNumber) != 0)){
            viewHolder.emptyLayout.setVisibility(View.GONE);
            viewHolder.waitingPeopleLayout.setVisibility(View.VISIBLE);
            viewHolder.waitingTimeLayout.setVisibility(View.VISIBLE);

        }else {
            viewHolder.emptyLayout.setVisibility(View.VISIBLE);
            viewHolder.waitingPeopleLayout.setVisibility(View.GONE);
            viewHolder.waitingTimeLayout.setVisibility(View.GONE);
        }

        // Runs after the waiting check and takes priority. When web waiting is off, the empty
        // layout and both waiting layouts are hidden whatever the counts were.
        if(webWaitingEnabled.equals("Y")){
            viewHolder.reservationLayout.setVisibility(View.VISIBLE);

        }else {
            viewHolder.reservationLayout.setVisibility(View.INVISIBLE);
            viewHolder.emptyLayout.setVisibility(View.GONE);
            viewHolder.waitingPeopleLayout.setVisibility(View.GONE);
            viewHolder.waitingTimeLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
