/*
 * Shows goods on the home page as cards in a RecyclerView. onCreateViewHolder builds each card in
 * code, with a square image over a bold title and two smaller text lines, and stores the child
 * views in the ViewHolder's fields. onBindViewHolder fills them from the HomeItem at that
 * position. Clicks go to the listener set with setOnItemClickListener and carry the holder's
 * current adapter position.
 */
package com.telnovan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnovan.InfoItem.HomeItem;

import java.util.ArrayList;

/**
 * Horizontal strip of goods on the home page: image, title and two descriptions per card. A tap
 * reports the item's position in the list given to the constructor.
 */
public class HomeGoodsListAdapter extends RecyclerView.Adapter<HomeGoodsListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<HomeItem> arrayList;
    /**
     * Stays null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public HomeGoodsListAdapter(Context context, ArrayList<HomeItem> arrayList) {
        mContext = context;
        this.arrayList = arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // The card width also sets the image size: at density 2 the card and its square image are
        // 280 px wide, with 8 px margins.
        int width = (int) (140 * density);
        int margin = (int) (4 * density);

        LinearLayout card = new LinearLayout(mContext);
        card.setOrientation(LinearLayout.VERTICAL);
        // The card's height wraps its contents, so cards with longer text grow taller.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(lp);

        // The holder is created before its views exist; the fields are filled in just below,
        // because the ViewHolder constructor does not set them.
        ViewHolder holder = new ViewHolder(card);
        holder.image = new ImageView(mContext);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(holder.image, new LinearLayout.LayoutParams(width, width));
        holder.title = newText(14, Color.BLACK);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        holder.content1 = newText(12, Color.DKGRAY);
        holder.content2 = newText(12, Color.DKGRAY);
        card.addView(holder.title);
        card.addView(holder.content1);
        card.addView(holder.content2);
        return holder;
    }

    /**
     * The size is in scaled pixels, because setTextSize with one argument uses that unit.
     */
    private TextView newText(int sp, int color) {
        TextView textView = new TextView(mContext);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        return textView;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Every field is set again on each bind, so a reused card shows no leftover text or image.
        HomeItem item = arrayList.get(position);
        Glide.with(mContext).load(item.getImageUrl()).into(holder.image);
        holder.title.setText(item.getTitle());
        holder.content1.setText(item.getContent1());
        holder.content2.setText(item.getContent2());
        // A new listener replaces the one from the card's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it follows later changes to the
                // list; NO_POSITION means the holder is being removed, and that click is dropped.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(holder.itemView, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, content1, content2;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
