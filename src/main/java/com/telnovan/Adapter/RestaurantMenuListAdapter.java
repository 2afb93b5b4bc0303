package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telnovan.R;

import java.util.ArrayList;

/**
 * Shows menu images, one URL string per row.
 */
public class RestaurantMenuListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> arrayList;
    private LayoutInflater inflater;

    public RestaurantMenuListAdapter(Context context, ArrayList<String> arrayList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.arrayList = arrayList;
    }

    public class ViewHolder {
        public ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_restaurant_menu_row, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_menu_image);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Each entry is used as-is as the image URL.
        final String url = arrayList.get(position);
        viewHolder.image.setTag(url);

        // The bitmap goes to a custom target, not straight into the ImageView, and is placed on
        // the holder's image only once ready and only while the row still shows this URL (a reused
        // row may have started a newer load). viewHolder is final so the callback can reach it.
        Glide.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (url.equals(viewHolder.image.getTag())) {
                    viewHolder.image.setImageBitmap(resource);
                }
            }
        });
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
