/*
 * Shows the home page's news as list rows built in code, with a fixed-size image on the left and a
 * column of title and two description lines on the right. getView builds a row only when none is
 * recycled, keeps its views in a ViewHolder set as the row's tag, and fills them from the HomeItem
 * at that position on every call.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnovan.InfoItem.HomeItem;

import java.util.ArrayList;

/**
 * Home news list, one row per item: the image on the left, title and the two descriptions on the
 * right. Rows are built in code.
 */
public class HomeNewsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HomeItem> arrayList;

    public HomeNewsListAdapter(Context context, ArrayList<HomeItem> arrayList) {
        mContext = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // At density 2 the 8dp padding becomes 16 px, and the image becomes 240 by 160 px.
            int pad = (int) (8 * density);

            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);

            viewHolder = new ViewHolder();
            viewHolder.image = new ImageView(mContext);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image keeps its fixed 120 by 80 dp size whatever the text length.
            row.addView(viewHolder.image, new LinearLayout.LayoutParams((int) (120 * density), (int) (80 * density)));

            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Padding on the left only separates the text from the image.
            texts.setPadding(pad, 0, 0, 0);
            viewHolder.title = newText(16, Color.BLACK);
            viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.content1 = newText(14, Color.DKGRAY);
            viewHolder.content2 = newText(14, Color.DKGRAY);
            texts.addView(viewHolder.title);
            texts.addView(viewHolder.content1);
            texts.addView(viewHolder.content2);
            // A width of 0 with weight 1 gives the text column all the width the image leaves
            // over.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            convertView = row;
            // The tag carries the holder, so a recycled row gets its views back directly.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so a reused row shows the current item's
        // image and text.
        HomeItem item = arrayList.get(position);
        Glide.with(mContext).load(item.getImageUrl()).into(viewHolder.image);
        viewHolder.title.setText(item.getTitle());
        viewHolder.content1.setText(item.getContent1());
        viewHolder.content2.setText(item.getContent2());

        return convertView;
    }

    private TextView newText(int sp, int color) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        return textView;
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

    public class ViewHolder {
        public ImageView image;
        public TextView title, content1, content2;
    }
}
