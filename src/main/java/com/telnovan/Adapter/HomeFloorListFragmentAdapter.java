/*
 * Shows floor activity entries as full-width images whose height follows each image. Each entry is
 * an "image|link" string, and only the part before the first pipe is loaded here through Glide.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Floor activity list, one image row per "image|link" entry; the image is the entry's first field.
 */
public class HomeFloorListFragmentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> arrayList;

    public HomeFloorListFragmentAdapter(Context context, ArrayList<String> arrayList) {
        mContext = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused directly as the ImageView, and the new Glide load replaces its
        // old image.
        if (convertView == null) {
            int pad = (int) (4 * mContext.getResources().getDisplayMetrics().density);
            imageView = new ImageView(mContext);
            // adjustViewBounds with a wrap-content height lets the row's height follow the image's
            // aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }

        // The pipe is escaped because split takes a regular expression; "a.png|link" gives
        // "a.png", and an entry with no pipe is loaded whole.
        String imageUrl = arrayList.get(position).split("\\|")[0];
        Glide.with(mContext).load(imageUrl).into(imageView);

        return imageView;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int i) {
        return arrayList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }
}
